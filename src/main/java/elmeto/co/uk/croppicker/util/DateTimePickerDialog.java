/*
 * Shows an alert dialog where a date and time are picked on three number wheels: a day wheel
 * spanning 31 days either side of a base date, an hour wheel and a minute wheel. The day wheel's
 * index counts days from the base date minus 31, so index 31 is the base day. Every wheel change
 * rebuilds dateCurr from the three values. The constructor sets the wheels from the date to show,
 * and only the OK button passes dateCurr to the listener. Both dates are saved and restored with
 * instance state as milliseconds.
 */
package elmeto.co.uk.croppicker.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import elmeto.co.uk.croppicker.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class DateTimePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

	/**
	 * The callback interface used to indicate the user is done filling in the
	 * date (they clicked on the 'OK' button).
	 */
	public interface OnDateTimeSetListener {

		/**
		 * @param view
		 *            The view associated with this listener.
		 * @param dateTime
		 *            The date that was set
		 */
		void onDateTimeSet(DateTimePickerDialog view, Date dateTime);
	}

	private NumberPicker datePicker = null;
	private NumberPicker hourPicker = null;
	private NumberPicker minsPicker = null;
	private OnDateTimeSetListener mCallback = null;
	private String[] dates;

	private DateTime dateBase = new DateTime();
	private DateTime dateCurr = new DateTime();

	/**
	 * @param context
	 * @param callBack
	 * @param dateBase
	 *            date the selectable range is centred on
	 * @param dateToShow
	 *            date time initially shown
	 */
	public DateTimePickerDialog(Context context, OnDateTimeSetListener callBack, Date dateBase, Date dateToShow) {
		// The base date centres the 63-day range, while dateToShow only sets the wheels' starting
		// positions.
		this(context, 0, callBack, dateBase, dateToShow);
	}

	/**
	 * @param context
	 * @param callBack
	 * @param dateToShow
	 *            date time
	 */
	public DateTimePickerDialog(Context context, OnDateTimeSetListener callBack, Date dateToShow) {
		// Centres the range on the shown date itself.
		this(context, 0, callBack, dateToShow, dateToShow);
	}

	/**
	 * @param context
	 * @param callBack
	 */
	public DateTimePickerDialog(Context context, OnDateTimeSetListener callBack) {
		// Centres the range on the current moment and shows it.
		this(context, 0, callBack, new Date(), new Date());
	}

	/**
	 * @param context
	 * @param theme
	 *            the theme to apply to this dialog
	 * @param callBack
	 *            how parent is notified.
	 */
	public DateTimePickerDialog(Context context, int theme, OnDateTimeSetListener callBack, Date dateBase, Date dateToShow) {
		super(context, theme);
		mCallback = callBack;
		// Only the millisecond values are copied into the dialog's own DateTime fields, so later
		// changes to the caller's Date objects don't reach the dialog.
		this.dateBase.setTime(dateBase.getTime());
		dateCurr.setTime(dateToShow.getTime());

		setIcon(0);
		setTitle("Set date/time");
		Context themeContext = getContext();
		setButton(BUTTON_POSITIVE, themeContext.getText(android.R.string.ok), this);
		setButton(BUTTON_NEGATIVE, themeContext.getText(android.R.string.cancel), this);
		LayoutInflater inflater = (LayoutInflater) themeContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = inflater.inflate(R.layout.dialog_datetimepicker, null);
		setView(view);

		hourPicker = (NumberPicker) view.findViewById(R.id.malertDateTimeHourPicker);
		hourPicker.setMinValue(0);
		hourPicker.setMaxValue(23);
		hourPicker.setFormatter(new TwoDigitFormatter());
		hourPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				getDateTime();
			}
		});

		minsPicker = (NumberPicker) view.findViewById(R.id.malertDateTimeMinsPicker);
		minsPicker.setMinValue(0);
		minsPicker.setMaxValue(59);
		minsPicker.setFormatter(new TwoDigitFormatter());
		minsPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				getDateTime();
			}
		});

		datePicker = (NumberPicker) view.findViewById(R.id.malertDateTimeDatePicker);
		dates = getDatesFromCalender();
		datePicker.setMinValue(0);
		// Indices 0 to 62 map one-to-one onto the 63 day labels.
		datePicker.setMaxValue(dates.length - 1);
		datePicker.setDisplayedValues(dates);
		datePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				getDateTime();
			}
		});

		// Runs last because it reads all three wheels created above.
		setDateTime(dateCurr);
	}

	// day labels from 31 days before to 31 days after the base date
	private String[] getDatesFromCalender() {
		// Takes the day of base minus 31 and the time of dateCurr. With base 15 Mar, labels run
		// from 12 Feb to 15 Apr.
		DateTime startDate = new DateTime(dateBase.plusDays(-31), dateCurr);
		List<String> items = new ArrayList<String>();

		// The inclusive bound gives 63 labels, and i = 31 is the base day.
		for (int i = 0; i <= 62; i++) {
			items.add(startDate.plusDays(i).toString("dd MMM"));
		}

		return items.toArray(new String[items.size() - 1]);
	}

	/**
	 * Works from the start of the range, not from the wheel's label, which has no year. Hour and
	 * minute are set first, seconds and milliseconds are zeroed, and then the day index is added.
	 */
	private void getDateTime() {
		GregorianCalendar c = new GregorianCalendar();
		c.setTime(dateBase.plusDays(-31));
		c.set(Calendar.HOUR_OF_DAY, hourPicker.getValue());
		c.set(Calendar.MINUTE, minsPicker.getValue());
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// With base 15 Mar, index 33 and wheels at 09 and 05, this gives 12 Feb plus 33 days,
		// which is 17 Mar at 09:05:00.
		c.add(Calendar.DAY_OF_MONTH, datePicker.getValue());

		dateCurr.setTime(c.getTime().getTime());
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only OK notifies the listener; Cancel leaves it uncalled.
		if (which == BUTTON_POSITIVE)
			tryNotifyTimeSet();
	}

	private void setDateTime(java.util.Date dateTime) {
		Calendar c = new GregorianCalendar();
		c.setTime(dateTime);
		hourPicker.setValue(c.get(Calendar.HOUR_OF_DAY));
		minsPicker.setValue(c.get(Calendar.MINUTE));
		// daysBetweenDates compares both dates cut to whole days, so the index is the calendar-day
		// offset from the range start. Showing 17 Mar with base 15 Mar gives 33.
		datePicker.setValue((int) dateBase.daysBetweenDates(dateBase.plusDays(-31), c.getTime()));
	}

	private void tryNotifyTimeSet() {
		if (mCallback != null) {
			// Passes the dialog's own dateCurr instance, which any later wheel change keeps
			// updating.
			mCallback.onDateTimeSet(this, dateCurr);
		}
	}

	private static final String DATETIMEPICKERBASE = "datetimebase";
	private static final String DATETIMEPICKERCURR = "datetimecurr";

	@Override
	public Bundle onSaveInstanceState() {
		Bundle state = super.onSaveInstanceState();

		// Stored as epoch milliseconds under fixed keys, which onRestoreInstanceState reads back.
		state.putLong(DATETIMEPICKERBASE, dateBase.getTime());
		state.putLong(DATETIMEPICKERCURR, dateCurr.getTime());
		return state;
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		dateBase.setTime(savedInstanceState.getLong(DATETIMEPICKERBASE));
		dateCurr.setTime(savedInstanceState.getLong(DATETIMEPICKERCURR));
	}

	/**
	 * Pads wheel values to two digits, so 7 shows as 07.
	 */
	private static class TwoDigitFormatter implements NumberPicker.Formatter {

		@Override
		public String format(int value) {
			return String.format("%02d", value);
		}
	}
}

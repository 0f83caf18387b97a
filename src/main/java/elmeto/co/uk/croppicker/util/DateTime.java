package elmeto.co.uk.croppicker.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.TimeUnit;

/**
 * Date with calendar helpers. Overloads taking a Date work on that argument and use this instance
 * only for its format strings.
 */
public class DateTime extends java.util.Date {

	public String DATEFMT_DEFAULT = "yyyy-MM-dd HH:mm:ss";
	public String DATEFMT_DATEONLY = "dd-MMM-yyyy";

	public class DateInfo {
		public int Year = 0;
		public int Month = 0;
		public int Day = 0;
	}

	public DateTime() {
	}

	public DateTime(long propDate) {
		super(propDate);
	}

	/**
	 * timeOf gives milliseconds since local midnight, so the sum is the date's midnight plus that
	 * offset, e.g. 5 Mar plus 14:30 gives 5 Mar 14:30.
	 */
	public DateTime(java.util.Date date, java.util.Date time) {
		// day taken from date, time of day taken from time
		this.setTime(dateOf(date).getTime() + timeOf(time).getTime());
	}

	/**
	 * gets the date component of a date
	 */
	public java.util.Date dateOf() {
		return dateOf(this);
	}

	/**
	 * Gets the date component of a date
	 */
	public java.util.Date dateOf(java.util.Date fromdate) {
		// Uses the default time zone, so "midnight" is local midnight.
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(fromdate);

		// HOUR_OF_DAY is used rather than HOUR so afternoon times are cleared too.
		gc.set(Calendar.MINUTE, 0);
		gc.set(Calendar.HOUR_OF_DAY, 0);
		gc.set(Calendar.SECOND, 0);
		gc.set(Calendar.MILLISECOND, 0);
		return gc.getTime();
	}

	/**
	 * Number of days between dates
	 */
	public long daysBetweenDates(java.util.Date fromDate, java.util.Date toDate) {

		// Both dates are cut to whole days by formatting and reparsing. If a parse fails, the
		// current time is used.
		long diff = SetDate(toDate, DATEFMT_DATEONLY).getTime() - SetDate(fromDate, DATEFMT_DATEONLY).getTime();
		// Rounding absorbs 23 or 25 hour days at daylight-saving changes, e.g. 23h/24h = 0.96
		// rounds to 1. The result is negative when toDate is earlier.
		return Math.round((double) diff / TimeUnit.DAYS.toMillis(1));
	}

	/**
	 * Gets date information from this date
	 */
	public DateInfo getDateInformation() {
		return getDateInformation(this);
	}

	/**
	 * Gets date information
	 */
	public DateInfo getDateInformation(java.util.Date fromDate) {

		DateInfo dateInfo = new DateInfo();
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(fromDate);
		dateInfo.Day = gc.get(Calendar.DAY_OF_MONTH);
		// Calendar.MONTH is zero-based, so +1 gives 1 to 12.
		dateInfo.Month = gc.get(Calendar.MONTH) + 1;
		dateInfo.Year = gc.get(Calendar.YEAR);
		return dateInfo;
	}

	/**
	 * Increase a date by a certain number of days
	 */
	public void increaseDays(int numDays) {
		this.setTime(plusDays(numDays).getTime());
	}

	/**
	 * Return a new date by adding a certain number of days
	 */
	public DateTime plusDays(int numDays) {
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(this);

		// Calendar addition keeps the wall-clock time across daylight-saving changes, unlike
		// adding 24-hour blocks of milliseconds.
		gc.add(Calendar.DAY_OF_MONTH, numDays);
		return new DateTime(gc.getTime().getTime());
	}

	/**
	 * Truncates a date to the precision of the supplied format
	 */
	public Date SetDate(java.util.Date fromDate, String format) {
		return SetDate(this.toString(fromDate, format), format);
	}

	/**
	 * Parses a date string with a format, returning the current date if it fails
	 */
	public Date SetDate(String fromDate, String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);

		Date dated = new Date();
		try {
			dated = sdf.parse(fromDate);
		} catch (Exception E) {
			dated = new Date();
		}
		return dated;
	}

	/**
	 * Parses a date string with the default format
	 */
	public Date SetDate(String fromDate) {
		return SetDate(fromDate, DATEFMT_DEFAULT);
	}

	/**
	 * Returns the time component of this date
	 */
	public java.util.Date timeOf() {
		return timeOf(this);
	}

	/**
	 * Returns the time component of a date
	 */
	public java.util.Date timeOf(java.util.Date fromdate) {
		// The result is an offset near the epoch, not a real date, e.g. 14:30 gives 52,200,000 ms.
		return new java.util.Date(fromdate.getTime() - dateOf(fromdate).getTime());
	}

	/**
	 * Converts this datetime to a string with the format supplied
	 */
	public String toString(String format) {
		return this.toString(this, format);
	}

	/**
	 * Converts a javadate to a string with the format supplied
	 */
	public String toString(java.util.Date fromDate, String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(fromDate);
	}
}

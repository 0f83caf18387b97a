/*
 * Lets the user tick one or more jobs from the local job table and passes their IDs on to the
 * statistics report. onCreate loads the job IDs through subPopLV, which picks the query, sets the
 * progress text and hands the list to LoadListViewAndMapTask. That task rebuilds hmJobs off the UI
 * thread, one map per job, and its onPostExecute binds a fresh CustomAdapter. Checkbox clicks
 * change a row's "ticked" entry in place, while Select All and Select None rebuild the whole list
 * with every row ticked or unticked. The OK button reads hmJobs to build a semicolon-separated ID
 * list; Cancel and Back both open the Reports screen.
 */
package elmeto.co.uk.croppicker;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import elmeto.co.uk.croppicker.reports.Statistics;
import elmeto.co.uk.croppicker.viewmodels.ClockingDetails;
import elmeto.co.uk.croppicker.viewmodels.PPCJobDetails;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectJobsMultiple extends AppCompatActivity {
	private final static String TAG = "croppicker";
	private static String jobid = "";
	private static String qty = "1";
	private static String strActivityTitle = "Select Jobs";
	/**
	 * SQL fragment appended to the job query; onCreate sets it to " and created=1", so only jobs
	 * with that flag are listed unless MyApplication.hideHrs selects the statistics query instead.
	 */
	private static String strFilter = "";
	private static String strAction = "";
	/**
	 * Stays "0" in the code here; it is the job key used when reading HHCMode and when the OK
	 * button loads job details.
	 */
	private static String JobID = "0";
	private static String strScanBCs = "";
	private static String strTaskID = "0";
	private static String strDeductableID = "0";
	private static String strDeductionCost = "0";
	private static String strDuration = "0";
	private static String strTime = "";
	private static String scannertype = "";
	private static String strLocAscBCID = " COLLATE NOCASE asc";
	private static String strLocAscDesc = " COLLATE NOCASE asc";
	private static Context appContext = MyApplication.getAppContext();
	private static MyApplication myApp = MyApplication.getNMAConfig();
	private static View previouslySelectedItem;
	private static int counter;
	private static TextView lblSelectedName;
	private static TextView lblListHeaderLocation, lblListHeaderTasks;
	private static String HHCMode = "0";
	/**
	 * One map per listed job with keys jobid, location, tasks, ticked and selectall; ticked holds
	 * the string "1" or "0". Filled by LoadListViewAndMapTask, read by CustomAdapter and the OK
	 * button.
	 */
	ArrayList<HashMap<String, Object>> hmJobs;
	LayoutInflater inflater;
	public static int selectedPosition;
	private DatabaseHelper databaseHelper;
	private ClockingDetails clockingDetails;
	private PPCJobDetails JobData;
	private ListView lvSelectedJobs;
	// UI references.
	private View mProgressView;
	private View linlayData;
	private Runnable myHoneywellBarcodeRunnable;
	private EditText txtSelectedJobs;
	private EditText txtOrderBy;
	private Button btnOK = null;
	private Button btnCancel = null;
	private Button btnSelectAll = null;
	private Button btnSelectNone = null;
	private TextView lblProgressBarinsideText = null;
	/**
	 * Non-null while a list load is running; subPopulateLVvAsync uses it to refuse a second load,
	 * and the task clears it when it finishes or is cancelled.
	 */
	private LoadListViewAndMapTask mAuthTask = null;
	ProgressDialog myProgressDialog = null;
	private Button btnBlueToothDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_jobs_multiple);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		databaseHelper = DatabaseHelper.getInstance(SelectJobsMultiple.this);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey("action"))
				strAction = extras.getString("action");
		}

		mProgressView = findViewById(R.id.progProgress);
		linlayData = findViewById(R.id.linlayData);
		lblProgressBarinsideText = (TextView) findViewById(R.id.lblProgressBarinsideText);

		// Must be set before subPopLV runs, because the job query reads it.
		strFilter = " and created=1";

		inflater = (LayoutInflater) SelectJobsMultiple.this.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
		HHCMode = databaseHelper.getPPCJobData(JobID, "HHCMode");

		txtSelectedJobs = (EditText) findViewById(R.id.txtSelectedJobs);
		txtOrderBy = (EditText) findViewById(R.id.txtOrderBy);
		txtOrderBy.setVisibility(View.GONE); // use this to order by jobid

		txtSelectedJobs.setVisibility(View.GONE);
		lvSelectedJobs = (ListView) findViewById(R.id.lvSelectedJobs);
		btnOK = (Button) findViewById(R.id.btnOK);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnSelectAll = (Button) findViewById(R.id.btnSelectAll);
		btnSelectNone = (Button) findViewById(R.id.btnSelectNone);

		hmJobs = new ArrayList<HashMap<String, Object>>();
		
		lblListHeaderLocation = (TextView) findViewById(R.id.lblListHeaderLocation);
		lblListHeaderTasks = (TextView) findViewById(R.id.lblListHeaderTasks);
		
		// The hidden field carries the order-by text; the Select buttons read it again, so every
		// reload passes the same value.
		txtOrderBy.setText("JobID");
		
		// The initial load leaves every row unticked ("0"), with no pre-ticked IDs.
		subPopLV(txtOrderBy.getText().toString(), "0", "load", "");
		subButtons();
		subViewHide(false);
	}

	/**
	 * Returns the index of the row in hmJobs whose jobid matches fromJobID ignoring case, or -1 if
	 * there is none, and marks that row ticked. The loop bound comes from a fresh query with the
	 * same filter, and each access sits in a try, so indexes past the end of hmJobs are skipped
	 * instead of throwing. With duplicates, the last match wins.
	 */
	private int intJobPosition(String fromJobID) {
		int i = -1;
		String strJobID = "";
		Object[] JobData = new ArrayList<>(databaseHelper.arraylistPPCJob(strFilter, "J.JobID desc")).toArray();

		for (int j = 0; j < JobData.length; j++) {
			try {
				strJobID = hmJobs.get(j).get("jobid").toString();
				if (fromJobID.equalsIgnoreCase(strJobID)) {
					i = j;
					try {
						hmJobs.get(j).put("ticked", "1");
					} catch (Exception ex) {
					}
				}
			} catch (Exception ex) {
			}
		}
		return i;
	}

	private void subButtons() {
		btnSelectAll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Reloads the whole list with ticked "1", so every row starts checked in the new
				// adapter; any manual unticks are replaced.
				subPopLV(txtOrderBy.getText().toString(), "1", "all", "");
				subViewHide(true);
			}
		});

		btnSelectNone.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Reloads with ticked "0", so every row starts unchecked and earlier ticks are
				// discarded.
				subPopLV(txtOrderBy.getText().toString(), "0", "none", "");
				subViewHide(false);
			}
		});

		btnOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String strJobID = "";
				String strJobDesc = "";

				txtSelectedJobs.setText("");

				// Walks the rows in list order and joins the IDs of ticked rows with semicolons.
				// For example, rows 12 (ticked), 14 (not ticked) and 15 (ticked) give "12;15". The
				// hidden txtSelectedJobs field is the accumulator.
				for (int i = 0; i < hmJobs.size(); i++) {
					// get data for jobs
					strJobID = hmJobs.get(i).get("jobid").toString();
					strJobDesc = hmJobs.get(i).get("location").toString();
					if (hmJobs.get(i).get("ticked").toString()
							.equalsIgnoreCase("1")) {
						if (txtSelectedJobs.getText().toString()
								.equalsIgnoreCase("")) {
							txtSelectedJobs.setText(strJobID);
						} else {
							txtSelectedJobs.setText(txtSelectedJobs.getText()
									.toString() + ";" + strJobID);
						}
					}
				}

				// An empty string means no row was ticked, so only the message is shown and
				// nothing is opened.
				if (TextUtils.isEmpty(txtSelectedJobs.getText().toString())) {
					myApp.showActivityDialogMessage(SelectJobsMultiple.this,
							"Oops!", "You forgot to select any jobs!");
				} else {
					SelectJobsMultiple.this.JobData = databaseHelper.getPPCJobDetails("and logicaldelete=0 and JobID=" + JobID, "id");
					Intent intStatistics = new Intent(
							appContext, Statistics.class);
					// Statistics receives the semicolon-joined ID list under the "jobs" key.
					intStatistics.putExtra("jobs",
							txtSelectedJobs.getText().toString());
					startActivity(intStatistics);
				}
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intReports = new Intent(
						appContext, Reports.class);
				// Reports is opened with an empty job list.
				intReports.putExtra("jobs", "");
				startActivity(intReports);
			}
		});
	}

	/**
	 * Starts the background load only when none is running. A call made while a load is active is
	 * dropped, not queued, so its ticked values are lost.
	 */
	private void subPopulateLVvAsync(String ticked, ArrayList arJobs,
			String fromwhere, String scanticked) {
		if (mAuthTask != null) {
			return;
		}

		showProgress(true);
		mAuthTask = new LoadListViewAndMapTask(ticked, arJobs, fromwhere,
				scanticked);
		mAuthTask.execute((Void) null);
	}

	/**
	 * Hides the data layout and shows the spinner and its label while show is true, and does the
	 * reverse when false. On newer platforms both views fade over the short animation time and set
	 * their final visibility again when the fade ends.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	private void showProgress(final boolean show) {
		// On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
		// for very easy animations. If available, use these APIs to fade-in
		// the progress spinner.

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			int shortAnimTime = getResources().getInteger(
					android.R.integer.config_shortAnimTime);

			linlayData.setVisibility(show ? View.GONE : View.VISIBLE);
			linlayData
					.animate()
					.setDuration(shortAnimTime)
					.alpha(show ? 0 : 1)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							linlayData.setVisibility(show ? View.GONE
									: View.VISIBLE);
						}
					});

			lblProgressBarinsideText
					.setVisibility(show ? View.VISIBLE : View.GONE);

			mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
			mProgressView.animate().setDuration(shortAnimTime)
					.alpha(show ? 1 : 0)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							lblProgressBarinsideText
									.setVisibility(show ? View.VISIBLE
											: View.GONE);
							mProgressView.setVisibility(show ? View.VISIBLE
									: View.GONE);
						}
					});
		} else {
			// The ViewPropertyAnimator APIs are not available, so simply show
			// and hide the relevant UI components.
			lblProgressBarinsideText
					.setVisibility(show ? View.VISIBLE : View.GONE);
			mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
			linlayData.setVisibility(show ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * Picks the job list source: the statistics query when MyApplication.hideHrs is set, otherwise
	 * the filtered job query ordered by descending job ID. fromwhere only changes the progress
	 * message; for example, 25 jobs with "all" show "Selecting all 25 jobs".
	 */
	private void subPopLV(String orderby, String ticked, String fromwhere, String scanticked) {
		String strMsg = "";
		ArrayList arJobData;
		if (MyApplication.hideHrs) {
			arJobData = new ArrayList<>(databaseHelper.arraylistStatsPPCJob());
		} else {
			arJobData = new ArrayList<>(databaseHelper.arraylistPPCJob(strFilter, "J.JobID desc"));
		}

		strMsg = "Loading\n" + arJobData.size() + " jobs\n\nPlease wait...";

		if (fromwhere.equalsIgnoreCase("all")) {
			strMsg = "Selecting all\n" + arJobData.size() + " jobs\n\nPlease wait...";
		}
		if (fromwhere.equalsIgnoreCase("none")) {
			strMsg = "De-selecting all\n" + arJobData.size() + " jobs\n\nPlease wait...";
		}

		// The text is set before showProgress(true) makes the label visible, so the right message
		// appears at once.
		lblProgressBarinsideText.setText(strMsg);

		subPopulateLVvAsync(ticked, arJobData, fromwhere, scanticked);
	}

	private void subViewHide(boolean blnTicked) {
		// the colours are looked up but not applied
		ContextCompat.getColor(appContext, R.color.Silver);
		ContextCompat.getColor(appContext, R.color.Black);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Fetches the helper instance again each time the activity returns to the foreground.
		databaseHelper = DatabaseHelper.getInstance(SelectJobsMultiple.this);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Back is routed here to onBackPressed only on platforms before Eclair; later versions call
	 * onBackPressed themselves. The event is still passed to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR) {
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {
				onBackPressed();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// Back acts like Cancel and opens Reports.
		btnCancel.performClick();
	}

	/**
	 * Turns the list of job IDs into row maps in hmJobs on a background thread, then binds them to
	 * the list on the UI thread.
	 */
	private class LoadListViewAndMapTask extends AsyncTask<Void, Void, Boolean> {
		private final String mTicked;
		private final String mScanTicked;
		private final String mFromWhere;
		private final ArrayList arJobs;

		LoadListViewAndMapTask(String ticked, ArrayList ar, String fromwhere, String scanticked) {
			mScanTicked = scanticked;
			mTicked = ticked;
			mFromWhere = fromwhere;
			arJobs = ar;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			HashMap<String, Object> hmJobFields;
			String strJobID = "";
			String strLocationLines = "";
			String strOrderLines = "";
			try {
				int i = 0;
				Object[] databaseJobData = arJobs.toArray();
				// clean up
				hmJobs.clear();
				for (i = 0; i < databaseJobData.length; i++) {
					hmJobFields = new HashMap<String, Object>();
					// Each element's trimmed string form is used as the job ID. The location is
					// shown as "ID) description", for example "12) North Field".
					strJobID = arJobs.get(i).toString().trim();
					strLocationLines = strJobID + ") " + databaseHelper.getPPCJobData(strJobID, "LocDesc");
					strOrderLines = myApp.strJobTasks(strJobID, false, "", false);

					hmJobFields.put("jobid", strJobID);
					hmJobFields.put("location", strLocationLines);
					hmJobFields.put("tasks", strOrderLines);

					// A row is forced ticked when scanticked contains its ID followed by a
					// semicolon; for example, "12;15;" ticks 12 and 15. Other rows take the batch
					// ticked value.
					if (mScanTicked.indexOf(strJobID + ";") > -1) {
						hmJobFields.put("ticked", "1");
					} else {
						hmJobFields.put("ticked", mTicked);
					}

					hmJobFields.put("selectall", mTicked);
					hmJobs.add(hmJobFields);
				}
			} catch (Exception ex) {
			}

			// Any exception ends the loop early and leaves hmJobs with the rows built so far. The
			// false result sends onPostExecute to the branch that binds the list.
			return false;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			// Cleared first, so a new load can be started from this point on.
			mAuthTask = null;
			if (success) {
				showProgress(false);
				finish();
			} else {
				showProgress(false);

				// setup list adapter
				CustomAdapter adapter = new CustomAdapter(
						SelectJobsMultiple.this,
						R.layout.selectjobsmultiplerowlayout, hmJobs);
				// Each load creates a new adapter, which resets the checkbox flag array to the
				// current row count.
				lvSelectedJobs.setAdapter(adapter);
			}
		}

		@Override
		protected void onCancelled() {
			// Clearing the reference lets the next load start after a cancel.
			mAuthTask = null;
			showProgress(false);
		}
	}

	/**
	 * Draws each row from hmJobs and writes checkbox clicks back into the row's ticked entry.
	 * checkBoxState keeps the checked state per position, so recycled row views show the right
	 * state.
	 */
	private class CustomAdapter extends ArrayAdapter<HashMap<String, Object>> {
		boolean[] checkBoxState;
		ViewHolder viewHolder;

		public CustomAdapter(Context context, int layout,
				ArrayList<HashMap<String, Object>> jobs) {
			super(context, layout, jobs);
			// One flag per row, all false until getView or a click sets them.
			checkBoxState = new boolean[jobs.size()];
		}

		public View getView(final int position, android.view.View convertView,
				android.view.ViewGroup parent) {
			// Row views are recycled: a new view is inflated and its child views cached in a
			// ViewHolder tag only when convertView is null.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.selectjobsmultiplerowlayout, null);
				viewHolder = new ViewHolder();

				viewHolder.lblTasks = (TextView) convertView
						.findViewById(R.id.lblTasks);
				viewHolder.chkJob = (CheckBox) convertView
						.findViewById(R.id.chkJob);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.chkJob.setText(hmJobs.get(position)
					.get("location").toString());
			viewHolder.lblTasks.setText(hmJobs.get(position)
					.get("tasks").toString());

			// A ticked value of "1" in the map sets the flag; "0" leaves it unchanged, so a flag
			// set by a click stays until another click clears it.
			if (hmJobs.get(position).get("ticked").toString()
					.equalsIgnoreCase("1")) {
				checkBoxState[position] = true;
				viewHolder.chkJob.setChecked(checkBoxState[position]);
			}

			viewHolder.chkJob.setChecked(checkBoxState[position]);

			// The listener is replaced on every bind, so it always refers to the position
			// currently shown.
			viewHolder.chkJob.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CheckBox chkSelection = (CheckBox) v;

					if (chkSelection.isChecked()) {
						checkBoxState[position] = true;
						// Rows with an empty jobid keep their ticked value; only the flag changes.
						if (!hmJobs.get(position).get("jobid").toString().equalsIgnoreCase("")) {
							hmJobs.get(position).put("ticked", "1");
							subViewHide(true);
						}
					} else {
						checkBoxState[position] = false;
						if (!hmJobs.get(position).get("jobid")
								.toString().equalsIgnoreCase("")) {
							hmJobs.get(position).put("ticked", "0");
							subViewHide(false);
						}
					}
				}
			});
			return convertView;
		}// end getView

		private class ViewHolder {
			TextView lblTasks;
			CheckBox chkJob;
		}
	}// end custom adapter class
}

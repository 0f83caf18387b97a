/*
 * Lists jobs that have been created and not yet stopped, filtered by the Site setting when it is
 * not "0", and lets the user pick one to start, stop, record work on, set a threshold or bonus
 * for, or delete. The selected job ID is kept in the hidden field txtSelectedJob and copied into
 * the static JobID. onCreate takes it from the "JobID" intent extra, subPopLV fills and highlights
 * the list, and subViewHide derives the button states, label and background colour from the job's
 * IsRunning, PayType and Colour data. Start and Stop open a time picker through subSetTime, which
 * saves through subSaveJobTime and then refreshes the list and buttons. Button listeners are
 * attached in onResume, so the buttons react only once the activity has resumed.
 */
package elmeto.co.uk.croppicker;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;
import android.widget.Toast;

import elmeto.co.uk.croppicker.listviewadapters.JobsArrayAdapter;
import elmeto.co.uk.croppicker.viewmodels.ClockingDetails;
import elmeto.co.uk.croppicker.viewmodels.JobInformation;
import elmeto.co.uk.croppicker.viewmodels.PPCJobDetails;
import elmeto.co.uk.croppicker.viewmodels.PPCTskDetails;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@SuppressWarnings("deprecation")
public class ManageJobs extends AppCompatActivity {

    private static final String TAG = "croppicker";
    /**
     * Both statics are read once when the class loads, so every instance of this activity shares
     * the same application object and context.
     */
    private static MyApplication myApp = MyApplication.getNMAConfig();
    private static Context appContext = MyApplication.getAppContext();
    /**
     * The row view last highlighted by a list click; it is static, so it survives list refreshes
     * and new instances of the activity.
     */
    private static View previouslySelectedItem;
    /**
     * ID of the selected job, where "0" means none; set in onCreate and on each row click, and
     * compared against in the row click listener.
     */
    private static String JobID = "0";
    /**
     * Whether the selected job is a team job; it is set whenever job details load and decides in
     * FixClockOut whether tbl_Workers or tbl_Team is updated.
     */
    private static boolean blIsTeam;
    private DatabaseHelper dh;
    private PPCJobDetails JobDetails;
    private PPCTskDetails TaskDetails;
    private ListView lvJobs;
    private EditText txtSelectedJob;
    private EditText txtSelectedJobName;
    private Button btnStart = null;
    private Button btnStop = null;
    private Button btnRecordWork = null;
    private Button btnThreshold = null;
    private Button btnDelete = null;
    private Button btnMenu = null;
    /**
     * Fixed when the activity is constructed; saved start and stop times take their date from this
     * value and only their hour and minute from the picker.
     */
    private final Date dtToday = new Date();
    private static int selectedIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_jobs);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // A DeviceID of "0" or empty opens Login, but onCreate still carries on building this
        // screen because nothing returns or finishes here.
        String strLoggedIn = myApp.strGetUserData("DeviceID");

        if (strLoggedIn.equalsIgnoreCase("0") || (TextUtils.isEmpty(myApp.strGetUserData("DeviceID")))) {
            startActivity(new Intent(appContext, Login.class));
        }

        // A missing extras bundle, a missing "JobID" key and a null or empty value all end up as
        // "0", the no-selection value.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("JobID")) {
                JobID = extras.getString("JobID");
            } else {
                JobID = "0";
            }
        } else {
            JobID = "0";
        }
        if (TextUtils.isEmpty(JobID)) {JobID = "0";}

        dh = DatabaseHelper.getInstance(this);

        // Both text fields are hidden and serve as state holders: txtSelectedJob carries the
        // selected ID and txtSelectedJobName its name, and the rest of the activity reads the
        // selection from them.
        txtSelectedJob = (EditText) findViewById(R.id.txtSelectedJob);
        txtSelectedJob.setVisibility(View.GONE);

        txtSelectedJobName = (EditText) findViewById(R.id.txtSelectedJobName);
        txtSelectedJobName.setVisibility(View.GONE);

        lvJobs = (ListView) findViewById(R.id.lvJobs);

        this.btnStart = (Button) this.findViewById(R.id.btnStart);
        this.btnStop = (Button) this.findViewById(R.id.btnStop);
        this.btnRecordWork = (Button) this.findViewById(R.id.btnRecordWork);
        this.btnThreshold = (Button) this.findViewById(R.id.btnThreshold);
        this.btnDelete = (Button) this.findViewById(R.id.btnDelete);
        this.btnMenu = (Button) this.findViewById(R.id.btnMenu);

        if (!(TextUtils.isEmpty(JobID))) {txtSelectedJob.setText(JobID);}

        // Only a real job ID loads the details, setting blIsTeam and the background colour; any
        // exception is swallowed, leaving blIsTeam as it was and the default background.
        if (!(TextUtils.isEmpty(txtSelectedJob.getText().toString()))&&(!txtSelectedJob.getText().toString().equalsIgnoreCase("0"))) {
            try {
                JobDetails = dh.getPPCJobDetails("and logicaldelete=0 and JobID=" + txtSelectedJob.getText().toString(), "id");
                blIsTeam = JobDetails.getIsTeam();
                setActivityBackgroundColor(dh.getPPCJobData(txtSelectedJob.getText().toString(), "Colour"));
            } catch (Exception e) {
            }
        }

        // The list must be filled before subViewHide runs, because subViewHide reads the same
        // selection to set the button states.
        subPopLV(txtSelectedJob.getText().toString());

        subViewHide();
    }

    /**
     * Converts the colour name through myApp.intColourID and paints the window's decor view, so
     * the colour fills the whole screen behind the layout.
     */
    public void setActivityBackgroundColor(String colourName) {
        int intColourID = myApp.intColourID(appContext, colourName);
        View view = this.getWindow().getDecorView();
        view.setBackgroundColor(intColourID);
    }

    /**
     * Called from onResume, so each resume installs fresh listeners that replace the earlier ones.
     */
    private void subButtonClicks() {
        this.btnMenu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intentNew = new Intent(appContext, Home.class);
                startActivity(intentNew);
            }
        });
        this.btnStart.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The picker opens at the stored Started time if there is one, otherwise at the
                // current time.
                subSetTime(txtSelectedJob.getText().toString(), "Started", "Select Start Time");
            }
        });
        this.btnStop.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Counts workers whose clocking on this job is not deleted and still open, meaning
                // Stopped is empty, null or no later than 1900-01-01 00:00:01; any count above
                // zero blocks the stop.
                if (dh.intTableCountSQL("SELECT W.id FROM tbl_Workers w LEFT JOIN tbl_Clocking c ON w.BCID = c.WrkBCID WHERE c.JobID = " + txtSelectedJob.getText().toString() + " AND (c.Stopped = '' OR (c.Stopped IS NULL) OR C.Stopped<='1900-01-01 00:00:01') and c.logicaldelete=0") > 0) {
                    myApp.showActivityDialogMessage(ManageJobs.this, "Warning", "You cannot stop this job with workers clocked on!");
                } else {
                    // FixClockOut runs before the picker appears, so its updates stay in place
                    // even if the user then cancels the picker.
                    FixClockOut(Integer.parseInt(txtSelectedJob.getText().toString()), blIsTeam);
                    subSetTime(txtSelectedJob.getText().toString(), "Stopped", "Select Stop Time");
                }
            }
        });
        this.btnRecordWork.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intentNew = new Intent(appContext, RecordWork.class);
                intentNew.putExtra("JobID",txtSelectedJob.getText().toString());
                intentNew.putExtra("action","");
                intentNew.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                startActivity(intentNew);
			}
        });
        this.btnThreshold.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                String strBonus = "0";
                // subViewHide relabels this button "Bonus" when a task has PayType 3; the label
                // alone decides whether the bonus extra is "1" or "0".
                if (btnThreshold.getText().toString().equalsIgnoreCase("Bonus")) { strBonus = "1"; }

                Intent intentNew = new Intent(appContext, Threshold.class);
				intentNew.putExtra("JobID", txtSelectedJob.getText().toString());
				intentNew.putExtra("taskid", "0");
				intentNew.putExtra("bonus",strBonus);
				intentNew.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				startActivity(intentNew);
			}
        });
        this.btnDelete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                subDeleteJobMessage(txtSelectedJob.getText().toString());
            }
        });
    }

    /**
     * Collects the IDs of the job's non-deleted clockings whose Stopped is exactly ''; the stop
     * check in subButtonClicks also treats null and early timestamps as open, but this query does
     * not. For each clocking it loads the details and writes the job ID onto the matching worker
     * row by BCID, or for team jobs onto the team row whose TeamBCID GetWorkersTeam returns for
     * that worker. The 2 passed to subUpdateTblWithArgs matches the two ? placeholders, and the
     * remaining argument slots are null.
     */
    private void FixClockOut(int intJobID, boolean blIsTeam) {
        ArrayList<String> arraylistClockingID = new ArrayList<>(dh.arraylistTableSelectVal("id as _id", "tbl_Clocking", " and JobID = " + intJobID + " and Stopped = '' and logicaldelete=0", "id"));
        //all open clockings of the job
        Object[] objClockingID = arraylistClockingID.toArray();
        for (int i = 0; i <= objClockingID.length - 1; i++) {
            ClockingDetails ClockingDetails = dh.getClockingDetails("and logicaldelete=0 and id=" + arraylistClockingID.get(i).toString().trim(), "id");
            if (!blIsTeam) {
                dh.subUpdateTblWithArgs("UPDATE tbl_Workers SET JobID=? WHERE (BCID=?)",2, String.valueOf(intJobID), String.valueOf(ClockingDetails.getWrkBCID()), null, null, null, null, null,null, null, null);
            } else {
                dh.subUpdateTblWithArgs("UPDATE tbl_Team SET JobID=? WHERE (TeamBCID=?)",2, String.valueOf(intJobID), myApp.GetWorkersTeam(String.valueOf(ClockingDetails.getWrkBCID())), null, null, null, null, null,null, null, null);
            }
        }
    }

    /**
     * The confirmation shows the upper-cased job name followed by the task summary from
     * strJobTasks. The positive button, labelled NO, only cancels, and the negative button,
     * labelled YES, deletes.
     */
    private void subDeleteJobMessage(final String JobIDx) {
		//show dialog
        dh = DatabaseHelper.getInstance(this);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("DELETE JOB?");
        AlertDialog alert = builder
                .setMessage("Are you sure you wish to delete the job shown below?\n\n" + txtSelectedJobName.getText().toString().toUpperCase()+"\n" + myApp.strJobTasks(JobIDx, true, "", false))
                .setCancelable(true)
                .setPositiveButton("NO - do not delete",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                .setNegativeButton("YES - delete job",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
                                // Deletes the ID held in txtSelectedJob when the button is
                                // pressed, not the JobIDx parameter.
                                subDeleteJob(txtSelectedJob.getText().toString());
                            }
                        }).create();
        alert.show();
	}

    /**
     * Removes the job and its tasks, then starts a fresh ManageJobs with no extras, so the new
     * screen opens with JobID "0" and nothing selected.
     */
    private void subDeleteJob(String JobIDx) {
        dh.subDeleteJobsByJobID(JobIDx);
        dh.subDeleteTasksByJobID(JobIDx);
        startActivity(new Intent(appContext, ManageJobs.class));
    }

    /**
     * Only created jobs with an empty Stopped are listed, newest JobID first; when Site is not
     * "0", jobs with that site, site 0 or an empty site are all kept. If a job is selected but the
     * list is empty, Home is opened. Otherwise the loop finds the row whose trimmed ID equals
     * JobIDx, and the last match wins; for example, rows "12", "9", "5" with JobIDx "9" give
     * intSelected 1, and row 1 is then checked.
     */
    private void subPopLV(final String JobIDx) {
        String filterCondition;
        int intSelected = -1;
        String strSiteID = dh.getSettingsData("Site");
        if (!strSiteID.equalsIgnoreCase("0")) {
            filterCondition = " and created=1 and Stopped='' AND ((site=" + strSiteID + ") OR (site=0) OR (site=''))";
        } else {filterCondition = " and created=1 and Stopped=''";}

        ArrayList<String> arraylistJobID = new ArrayList<>(dh.arraylistPPCJob(filterCondition, "J.JobID desc"));
                    String[] from = new String[arraylistJobID.size()];
                    arraylistJobID.toArray(from);

        if (!(TextUtils.isEmpty(txtSelectedJob.getText().toString())) && (!txtSelectedJob.getText().toString().equalsIgnoreCase("0"))) {
            Object[] objPPCJobID = arraylistJobID.toArray();
            if (objPPCJobID.length < 1) {
                startActivity(new Intent(appContext, Home.class));
            }
            for (int i = 0; i <= objPPCJobID.length - 1; i++) {
                try {
                    String strPPCJobID = String.valueOf(arraylistJobID.get(i).toString().trim());
                    String strSearchJobID = JobIDx;
                    if (strPPCJobID.equalsIgnoreCase(strSearchJobID)) {
                        intSelected = i;
                    }
                } catch (Exception e) {}
            }
        }
            lvJobs.setAdapter(new JobsArrayAdapter(this, from));
            //1) Add Click Listener to the listView
            lvJobs.setOnItemClickListener(
            //2) Create this listener
            new AdapterView.OnItemClickListener() {
                // The previous row goes back to White unless the clicked row is the job already
                // selected; the clicked row is then shaded PaleGrey, remembered, and its ID
                // becomes the new selection.
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // 3)Here we have the clicked item
                    if (previouslySelectedItem != null) {
                        if (!(position == -1)) {
                            if (!(lvJobs.getItemAtPosition(position).toString().equalsIgnoreCase(JobID))) {
                                //do not change back color if we are on selected item
                                previouslySelectedItem.setBackgroundResource(R.color.White);
                            }
                        }
                    }
                    view.setBackgroundResource(R.color.PaleGrey); // 4)Highlight the clicked view and remember it as the selected one
                    previouslySelectedItem = view;
                    subGetClickableItem(lvJobs.getItemAtPosition(position).toString());
                }
            });

        // A value of -1 means no row matched, and then nothing is checked.
        if (intSelected >= 0) {
            lvJobs.setItemChecked(intSelected, true);
        }
    }

    /**
     * Removes the extra so that if onCreate runs again with this intent, the original job is not
     * restored. invalidateOptionsMenu makes onCreateOptionsMenu re-check the add-task item for the
     * new job.
     */
    private void subGetClickableItem(String strSearchJobID) {
        getIntent().removeExtra("JobID");
        txtSelectedJob.setText(strSearchJobID);
        JobID = strSearchJobID;
        invalidateOptionsMenu();
        subViewHide();
    }

    /**
     * Resets the threshold label, then for a real job loads its name, switches the label to
     * "Bonus" if any task has PayType 3, and applies the job colour. All five action buttons are
     * first disabled in Silver and then re-enabled in Black by IsRunning: "0" enables Start and
     * Delete, plus Threshold only when a task has PayType 2 or 3; "1" enables Stop and Record
     * Work. Any other value leaves all five disabled, and the Menu button is never touched.
     */
    private void subViewHide() {

        btnThreshold.setText("Threshold");

        boolean blEnabledButtons = false;

		if ((!txtSelectedJob.getText().toString().equalsIgnoreCase("")) && (!txtSelectedJob.getText().toString().equalsIgnoreCase("0"))) {
			txtSelectedJobName.setText(dh.getPPCJobData(txtSelectedJob.getText().toString(), "LocDesc"));
            //define color and statuses
            blEnabledButtons = true; //job exists

            if (myApp.blValueInJobTasks(txtSelectedJob.getText().toString(), "PayType", "3")) {
                btnThreshold.setText("Bonus");
            }

            setActivityBackgroundColor(dh.getPPCJobData(txtSelectedJob.getText().toString(), "Colour"));
		}

        int intColor = ContextCompat.getColor(appContext, R.color.Silver);
        int intColor2 = ContextCompat.getColor(appContext, R.color.Black);

        //we enable only when job is chosen
        btnStart.setEnabled(false);
        btnStart.setTextColor(intColor);
        btnStop.setEnabled(false);
        btnStop.setTextColor(intColor);
        btnRecordWork.setEnabled(false);
        btnRecordWork.setTextColor(intColor);
        btnThreshold.setEnabled(false);
        btnThreshold.setTextColor(intColor);
        btnDelete.setEnabled(false);
        btnDelete.setTextColor(intColor);

        //enable buttons as needed for the job's running state
        if (blEnabledButtons) {
            String strIsRunning = dh.getPPCJobData(txtSelectedJob.getText().toString(), "IsRunning");
            String strStarted = dh.getPPCJobData(txtSelectedJob.getText().toString(), "Started");
            if (strIsRunning.equalsIgnoreCase("0")) {
                //job not running
                btnStart.setEnabled(true);
                btnStart.setTextColor(intColor2);
                btnStop.setEnabled(false);
                btnRecordWork.setEnabled(false);
                btnThreshold.setEnabled(false);
                btnDelete.setEnabled(true);
                btnDelete.setTextColor(intColor2);
                if (myApp.blValueInJobTasks(txtSelectedJob.getText().toString(), "PayType", "2")||myApp.blValueInJobTasks(txtSelectedJob.getText().toString(), "PayType", "3")){
                    btnThreshold.setEnabled(true);
                    btnThreshold.setTextColor(intColor2);
                }
            }
            if (strIsRunning.equalsIgnoreCase("1")) {
                //job running
                btnStart.setEnabled(false);
                btnStop.setEnabled(true);
                btnStop.setTextColor(intColor2);
                btnRecordWork.setEnabled(true);
                btnRecordWork.setTextColor(intColor2);
                btnThreshold.setEnabled(false);
                btnDelete.setEnabled(false);
            }
        }
    }

    /**
     * Opens a 24-hour picker seeded with the hour and minute of the stored field, parsed as
     * yyyy-MM-dd HH:mm:ss, or with the current time when that value is empty or fails to parse. It
     * returns true whether or not anything is saved.
     */
    private boolean subSetTime(final String strJobID, final String strFieldName, String strHeader) {
        Date currentDate = new Date();
        SimpleDateFormat dateFormatFull = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        final SimpleDateFormat dateFormatDateOnly = new SimpleDateFormat("yyyy-MM-dd");

        SimpleDateFormat sdfHH = new SimpleDateFormat("HH");
        SimpleDateFormat sdfmm = new SimpleDateFormat("mm");

        String strDate = dh.getPPCJobData(strJobID, strFieldName);
        if (!(strDate.equalsIgnoreCase(""))) {
            try {
                currentDate = dateFormatFull.parse(strDate);
            } catch (Exception e) {currentDate = new Date();}
        } else {currentDate = new Date();}

        int hour = Integer.parseInt(sdfHH.format(currentDate));
        int minute = Integer.parseInt(sdfmm.format(currentDate));

        TimePickerDialog mTimePicker;
        mTimePicker = new TimePickerDialog(ManageJobs.this, new TimePickerDialog.OnTimeSetListener() {
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minuteOfHour) {
                // The save runs only while the picker view is still shown.
                if (timePicker.isShown()) {
                    // Picking 7 and 5, for example, gives the date of dtToday followed by "
                    // 07:05:00".
                    String DateTime = dateFormatDateOnly.format(dtToday) + " "+ String.format("%02d:%02d", hourOfDay, minuteOfHour) +":00";
                    if (strFieldName.equalsIgnoreCase("Stopped")) {
                        String strStartTime = dh.getPPCJobData(strJobID, "Started");
                        // A stop time strictly earlier than Started is rejected; an equal time is
                        // accepted.
                        if (myApp.dtSetDate(DateTime).before(myApp.dtSetDate(strStartTime))) {
                            myApp.showActivityDialogMessage(ManageJobs.this,"Stop Job Error!","Sorry, you cannot this job at '" + myApp.strGetFormattedDate(DateTime, "HH:mm") + "' because it was started later at '" + myApp.strGetFormattedDate(strStartTime, "HH:mm") + "'!");
                        } else {
                            if (subSaveJobTime(strJobID, strFieldName, DateTime)) {
                                // A stopped job no longer passes the Stopped='' filter, so the
                                // selection is cleared before the list is rebuilt.
                                txtSelectedJob.setText("");
                                subPopLV(txtSelectedJob.getText().toString());
                                subViewHide();
                            }
                        }
                    } else {
                        // After a start, the selection is kept and the list and buttons are
                        // refreshed to show the running state.
                        subSaveJobTime(strJobID, strFieldName, DateTime);
                        subPopLV(txtSelectedJob.getText().toString());
                        subViewHide();
                    }
                }
            }
        }, hour, minute, true);
        mTimePicker.setTitle(strHeader);
        mTimePicker.show();
        return true;
    }

    /**
     * Returns false at once with a toast while myApp.isSendingJob is set. Otherwise it writes the
     * chosen field, then IsRunning ("1" for Started, "0" for anything else). It then sleeps in
     * 2-second steps until isSendingJob clears, and finally resets senttocloud to "0". A failed
     * write shows its numbered error, (1) to (3), and makes the result false, but the later writes
     * are still attempted.
     */
    private Boolean subSaveJobTime(String strJobID, String strFieldName, String TimeValue) {
        Boolean returnValue = false;
        returnValue = true;
        String strIsRunning = "0";
        if (strFieldName.equalsIgnoreCase("Started")) {
            strIsRunning = "1";
        }
        if (myApp.isSendingJob) {
            Toast.makeText(getApplicationContext(), "Please Wait.", Toast.LENGTH_SHORT).show();
            return false;
        }
        try {
            dh.subUpdatePPCJob(strJobID, strFieldName, TimeValue);
        } catch (Exception e) {
            returnValue = false;
            myApp.showActivityDialogMessage(ManageJobs.this, "Job Error!", "Sorry, An Error when updating this job!(1)");
        }
        try {
            dh.subUpdatePPCJob(strJobID, "IsRunning", strIsRunning);
        } catch (Exception e) {
            returnValue = false;
            myApp.showActivityDialogMessage(ManageJobs.this, "Job Error!", "Sorry, An Error when updating this job!(2)");
        }
        while (myApp.isSendingJob) {
            try {
                Toast.makeText(getApplicationContext(), "Please Wait..", Toast.LENGTH_SHORT).show();
                Thread.sleep(2000);
            } catch (InterruptedException e) {
            }
        }
        try {
            dh.subUpdatePPCJob(strJobID, "senttocloud", "0");
        } catch (Exception e) {
            returnValue = false;
            myApp.showActivityDialogMessage(ManageJobs.this, "Job Error!", "Sorry, An Error when updating this job!(3)");
        }

        // The buttons are refreshed only when all three writes succeeded.
        if (returnValue) {subViewHide();}

        return returnValue;
    }

    /**
     * The add-task item is shown only when a real job is selected and its details load without an
     * exception; blIsTeam is refreshed on the way.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_managejobs, menu);

        dh = DatabaseHelper.getInstance(this);

        MenuItem task = menu.findItem(R.id.menu_addtask);
        MenuItem teams = menu.findItem(R.id.menu_teams);
        MenuItem worgroups = menu.findItem(R.id.menu_groups);


        task.setVisible(false);

        String strJobID = txtSelectedJob.getText().toString();

        if (!(TextUtils.isEmpty(strJobID)) && (!strJobID.equalsIgnoreCase("0"))) {
            try{
                JobDetails = dh.getPPCJobDetails("and logicaldelete=0 and JobID=" + strJobID, "id");
                blIsTeam = JobDetails.getIsTeam();
                task.setVisible(true);
            }catch (Exception e){
                task.setVisible(false);
            }
        }

        return true;
    }

    /**
     * For a selected job, the job and task details are loaded and the task's BCID becomes the
     * taskid extra; with no selection both IDs stay "0". Teams also receives teamid "0". Add Task
     * stores a new JobInformation in the static MyApplication.createJobInfo with no current task
     * and the adding state, which the JobTask screen then receives with the job ID.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        String strJobID = txtSelectedJob.getText().toString();
        if (TextUtils.isEmpty(strJobID)) { strJobID = "0"; }

        String strTaskID = "0";

        dh = DatabaseHelper.getInstance(this);

        if (!strJobID.equalsIgnoreCase("0")) {
            JobDetails = dh.getPPCJobDetails("and logicaldelete=0 and JobID=" + strJobID, "id");
            TaskDetails = dh.getPPCTskDetails("and logicaldelete=0 and JobID=" + strJobID, "id");
            JobDetails.getIsTeam();
            strTaskID = String.valueOf(TaskDetails.getBCID());
        }

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.menu_teams) {

            Intent intentNew = new Intent(appContext, Teams.class);
            intentNew.putExtra("JobID",strJobID);
            intentNew.putExtra("taskid",strTaskID);
            intentNew.putExtra("teamid","0");
            startActivity(intentNew);

            return true;
        }

        //noinspection SimplifiableIfStatement
        if (id == R.id.menu_groups) {

            Intent intentNew = new Intent(appContext, Workgroups.class);
            intentNew.putExtra("JobID",strJobID);
            intentNew.putExtra("taskid",strTaskID);
            startActivity(intentNew);

            return true;
        }

        if (id == R.id.menu_addtask) {
            //add a task
            if (!strJobID.equalsIgnoreCase("")) {

                MyApplication.createJobInfo = new JobInformation(dh, Integer.parseInt(strJobID));
                MyApplication.createJobInfo.currentTask = null;
                MyApplication.createJobInfo.setCurrentState(JobInformation.JiState.STATE_ADDING);

                Intent intentNew = new Intent(appContext, JobTask.class);
                intentNew.putExtra("JobID",strJobID);
                startActivity(intentNew);
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Listeners are attached here instead of in onCreate, so they are rebuilt on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        subButtonClicks();
    }

    /**
     * Only below Eclair does the back key get routed by hand to onBackPressed; later platform
     * versions call onBackPressed themselves.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Back behaves like the Menu button and opens Home, because super.onBackPressed is never
     * called.
     */
    @Override
    public void onBackPressed() {
        btnMenu.performClick();
    }
}

/*
 * Shows the workers held in the local database so the user can pick one, then hands that choice to
 * a record-work, team or work-group screen, depending on the intent extras. onCreate copies the
 * extras into static fields and fills the list through subPopLV. Tapping a row stores the worker
 * id in a hidden field, and subViewHide then reveals OK. OK either adds the worker to a team,
 * clocking them in through a time picker when the team is already working, or records the work
 * group; it then starts the next screen with the same extras. The fields are static, so their
 * values outlive one opening of the screen.
 */
package elmeto.co.uk.croppicker;

import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import elmeto.co.uk.croppicker.listviewadapters.WorkersArrayAdapter;
import elmeto.co.uk.croppicker.viewmodels.JobInformation;

import java.util.ArrayList;
import java.util.Date;

public class Workers extends AppCompatActivity {

    private final static String TAG = "croppicker";

    /**
     * Taken from the application singletons when the class loads, and shared by every instance of
     * this screen.
     */
    private static MyApplication myApp = MyApplication.getNMAConfig();
    private static Context appContext = MyApplication.getAppContext();
    private DatabaseHelper dh;
    private ListView lvWorkers;
    private EditText txtSelectedWorker;
    private static TextView lblListHeaderLocation, lblListHeaderBarcode, lblSelectedWorkerName;

    private Button btnOK = null;
    private Button btnCancel = null;

    /**
     * Static, so an extra that is missing from the next intent leaves the value from the previous
     * opening in place.
     */
    private static String JobID = "0";
    private static String strTaskID = "0";
    private static String workerid = "";
    private static String qty = "1";
    private static String teamid = "0";
    private static String workgroupid = "0";
    private static String action = "";
    private static String HHCMode = "0";

    /**
     * ORDER BY suffixes that the header clicks toggle; being static, the chosen direction persists
     * between openings.
     */
    private static String strLocAscDesc = " COLLATE NOCASE asc";
    private static String strLocAscBCID = " asc";

    /**
     * The last tapped row view, kept so its highlight can be cleared when another row is tapped.
     */
    private static View previouslySelectedItem;

    public static int selectedPosition;

    private static int index;
    ArrayList<String> arBCIDs;

    /**
     * Built in subAddWorkerToTeam and read later by the time picker callback when it clocks the
     * worker in.
     */
    private JobInformation CurrJob = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workers);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        dh = DatabaseHelper.getInstance(this);

        // get parameters
        Bundle b = getIntent().getExtras();

        // JobID, taskid, workerid and qty are only overwritten when their key is present.
        if (b.containsKey("JobID")) {
            JobID = b.getString("JobID");
        }
        if (b.containsKey("taskid")) {
            strTaskID = b.getString("taskid");
        }
        if (b.containsKey("workerid")) {
            workerid = b.getString("workerid");
        }
        if (b.containsKey("qty")) {
            qty = b.getString("qty");
        }
        // not kept from the last opening: adding to a team or a work group is chosen by these
        teamid = b.getString("teamid");
        workgroupid = b.getString("workgroupid");
        if (b.containsKey("action")) {
            action = b.getString("action");
        } else {
            action = "";
        }

        // Blank or null values fall back to defaults; qty becomes "0" here, although the field
        // starts at "1".
        if (TextUtils.isEmpty(JobID)) {
            JobID = "0";
        }
        if (TextUtils.isEmpty(strTaskID)) {
            strTaskID = "0";
        }
        if (TextUtils.isEmpty(workerid)) {
            workerid = "";
        }
        if (TextUtils.isEmpty(qty)) {
            qty = "0";
        }
        if (TextUtils.isEmpty(teamid)) {
            teamid = "0";
        }
        if (TextUtils.isEmpty(workgroupid)) {
            workgroupid = "0";
        }
        if (TextUtils.isEmpty(action)) {
            action = "";
        }
        // Non-numeric ids collapse to "0", so "12a" is treated as no job; workgroupid is not
        // passed through this check.
        JobID = numericId(JobID);
        teamid = numericId(teamid);
        setActivityBackgroundColor(dh.getPPCJobData(JobID, "Colour"));
        HHCMode = dh.getPPCJobData(JobID, "HHCMode");
        lblSelectedWorkerName = (TextView)findViewById(R.id.lblSelectedWorkerName);
        lblSelectedWorkerName.setVisibility(View.GONE);
        txtSelectedWorker = (EditText)findViewById(R.id.txtSelectedWorker);
        txtSelectedWorker.setVisibility(View.GONE);
        lvWorkers = (ListView)findViewById(R.id.lvWorkers);

        btnOK = (Button) findViewById(R.id.btnOK);
        btnCancel = (Button) findViewById(R.id.btnCancel);

        lblListHeaderLocation = (TextView)findViewById(R.id.lblListHeaderLocation);
        lblListHeaderBarcode = (TextView)findViewById(R.id.lblListHeaderBarcode);

        // The first fill uses the ordering stored in settings, unlike the header clicks, which
        // build their own.
        subPopLV(dh.getSettingsData("OrderWorkers"));

        // At creation no worker is selected yet, so this hides OK.
        subViewHide();

        // event listeners
        lblListHeaderLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sorts with the current direction and only then flips it, so the first click
                // sorts ascending and the next one descending.
                if (dh.getSettingsData("OrderWorkers").equalsIgnoreCase("Forenames")) {
                    subPopLV("Forenames" + strLocAscDesc + ", Surname"+strLocAscDesc);
                } else {
                    subPopLV("Surname" + strLocAscDesc + ", Forenames" + strLocAscDesc);
                }

                if (strLocAscDesc.equalsIgnoreCase(" COLLATE NOCASE asc")) {
                    strLocAscDesc = " COLLATE NOCASE desc";
                } else {
                    strLocAscDesc = " COLLATE NOCASE asc";
                }
            }
        });
        lblListHeaderBarcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same toggle for the barcode column: sort with the current suffix, then flip "
                // asc" and " desc".
                subPopLV("BCID" + strLocAscBCID);
                if (strLocAscBCID.equalsIgnoreCase(" asc")) {
                    strLocAscBCID = " desc";
                } else {
                    strLocAscBCID = " asc";
                }
            }
        });

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts true so the record-work and work-group paths always navigate;
                // subAddWorkerToTeam returns false, so on the team path the progress dialog thread
                // does the navigating instead.
                boolean blClockedIn = true;
                Class<?> classIntent = RecordWork.class;

                if (!teamid.equalsIgnoreCase("0") && !TextUtils.isEmpty(teamid)) {
                    // adding worker to team
                    blClockedIn = subAddWorkerToTeam(txtSelectedWorker.getText().toString());
                    classIntent = Teams.class;
                }
                // Checked after the team branch, so when both ids are set the work-group screen is
                // the destination.
                if (!workgroupid.equalsIgnoreCase("0") && !TextUtils.isEmpty(workgroupid)) {
                    // adding worker to work group
                    subAddWorkerToWorkGroup(txtSelectedWorker.getText().toString());
                    classIntent = Workgroups.class;
                }

                // An incoming worker id is prefixed to the selection, separated by ";": "17"
                // followed by a selection of "23" becomes "17;23".
                String worksseleted = txtSelectedWorker.getText().toString();
                if (!workerid.equalsIgnoreCase("")) {
                    worksseleted = workerid + ";" + txtSelectedWorker.getText().toString();
                }

                if (blClockedIn) {
                    Intent i = new Intent(appContext, classIntent);
                    i.putExtra("JobID", JobID);
                    i.putExtra("taskid", strTaskID);
                    i.putExtra("workgroupid", workgroupid);
                    i.putExtra("workerid", worksseleted);
                    i.putExtra("qty", qty);
                    i.putExtra("action", action);
                    i.putExtra("teamid", teamid);
                    startActivity(i);
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Later checks override earlier ones, so tools beats work group, work group beats
                // team, and team beats record work; the original workerid goes back, not the
                // selection.
                Class<?> classIntent = RecordWork.class;
                if (!teamid.equalsIgnoreCase("0")) {
                    classIntent = Teams.class;
                }
                if (!workgroupid.equalsIgnoreCase("0")) {
                    classIntent = Workgroups.class;
                }
                if (action.equalsIgnoreCase("toolslistworkers")) {
                    classIntent = Tools.class;
                }

                Intent i = new Intent(appContext, classIntent);
                i.putExtra("JobID", JobID);
                i.putExtra("taskid", strTaskID);
                i.putExtra("workerid", workerid);
                i.putExtra("workgroupid", workgroupid);
                i.putExtra("qty", qty);
                i.putExtra("action", action);
                i.putExtra("teamid", teamid);
                startActivity(i);
            }
        });
    }


    /**
     * Returns the value unchanged when Long.parseLong accepts it, so "-5" or "0042" pass as they
     * are; anything else, including "", becomes "0".
     */
    private static String numericId(String value) {
        try {
            Long.parseLong(value);
            return value;
        } catch (NumberFormatException e) {
            return "0";
        }
    }


    /**
     * Joins a worker to the team. If the team is clocked in and the worker is not, it first asks
     * for a clock-in time; otherwise it inserts the link row straight away.
     */
    private boolean subAddWorkerToTeam(final String workerid) {
        boolean retval = false;

        // With no job given, the job is taken from the team's own row.
        if (JobID.equalsIgnoreCase("0")) {
            JobID = dh.getTableData("tbl_Team", " and TeamBCID="+teamid, "JobID");
        }
        CurrJob = new JobInformation(dh, Integer.parseInt(JobID));
        boolean blTeamClockedIn = false;
        if (dh.blTeamClockedInToAnyJob(teamid)) {
            blTeamClockedIn = true;
        }
        boolean blClockedIn = dh.blWorkersClockedIn(JobID, workerid);

        boolean blAddToTeam = true;

        // does worker exist in team table?
        if (dh.intTableCount("tbl_TeamWorker", " and WrkBCID="+ workerid +" and TeamBCID="+ teamid) > 0) {
            blAddToTeam = false;
            myApp.showActivityDialogMessage(Workers.this, "Cannot Add Worker!", "Sorry! The worker '"+ dh.getWorkersData(workerid, "(UPPER(Surname) || ', ' || Forenames) as workername") +"' is already in this team.");
        }

        if (blTeamClockedIn) {
            // This runs after CurrJob was built, so the job found here affects the later queries
            // but not CurrJob.
            if (JobID.equalsIgnoreCase("0")) {
                JobID = dh.getTableData("tbl_Clocking", " and TeamBCID="+teamid, "JobID");
            }
            if (!blClockedIn) {
                // clock in worker with open time picker
                String strClockedDateTime = dh.getTableData("tbl_Clocking", " and logicaldelete=0 and JobID=" + JobID, "Max(DateTime(Started))");
                if (TextUtils.isEmpty(strClockedDateTime)) {
                    strClockedDateTime = dh.getTableData("tbl_PPCJob", " and logicaldelete=0 and JobID=" + JobID, "Started");
                }
                Date dtSetDate = myApp.dtSetDate(strClockedDateTime);
                // The hour and minute are taken by formatting the date and parsing the text back
                // to numbers.
                int intHour = Integer.parseInt(myApp.dateFormatH.format(dtSetDate));
                int intMinute = Integer.parseInt(myApp.dateFormatM.format(dtSetDate));

                TimePickerDialog mTimePicker;
                mTimePicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(final TimePicker timePicker, int hour, int minute) {
                        // Acts only when the picker view is still shown.
                        if (timePicker.isShown()) {
                            boolean blSuccess;
                            String strClockingDate = myApp.dateFormatDateOnly.format(myApp.getDatetToday());
                            // Today's date joined with the chosen time, so 7:05 gives "<today>
                            // 07:05:00".
                            String strDateTime = strClockingDate + " " + String.format("%02d:%02d", hour, minute) + ":00";

                            // clock the worker in
                            blSuccess = myApp.ClockOnWorker(Workers.this, CurrJob, Integer.parseInt(workerid), myApp.dtSetDate(strDateTime), Integer.parseInt(teamid), false, null,  null, null, null, null, null, null, null);

                            if (blSuccess) {
                                // add worker to team list
                                if (dh.intTableCount("tbl_TeamWorker", " and WrkBCID="+ workerid +" and TeamBCID="+ teamid) < 1) dh.subUpdateTblWithArgs("INSERT INTO tbl_TeamWorker (TeamBCID, WrkrGuid, WrkBCID, lastupdated) VALUES (?, ?, ?, ?)", 4, teamid, dh.getWorkersData(workerid, "WrkrGuid"), workerid, myApp.strGetFormattedDateFromDate(myApp.getDatetToday(), "yyyy-MM-dd HH:mm:ss"), null, null, null, null, null, null);
                                openCreatingAddedWorkerDialog(workerid);
                            } else {
                                myApp.showActivityDialogMessage(Workers.this, "Clock In Error", "The worker '"+ dh.getWorkersData(workerid, "(UPPER(Surname) || ', ' || Forenames) as workername") +" ("+ workerid +")' is already working.");
                            }
                        }
                    }
                }, intHour, intMinute, true);

                mTimePicker.setTitle("Clock In " + dh.getWorkersData(workerid, "(UPPER(Surname) || ', ' || Forenames) as workername") + " (" + workerid + ")");
                mTimePicker.show();
                // The picker owns the insert from here, so the direct insert below is skipped to
                // avoid a second row.
                blAddToTeam = false;
            }
        }

        // Reached when the team is not clocked in, or the worker already is, and the worker is not
        // yet linked.
        if (blAddToTeam) {
            // add worker to team list
            if (dh.intTableCount("tbl_TeamWorker", " and WrkBCID="+ workerid +" and TeamBCID="+ teamid) < 1) dh.subUpdateTblWithArgs("INSERT INTO tbl_TeamWorker (TeamBCID, WrkrGuid, WrkBCID, lastupdated) VALUES (?, ?, ?, ?)", 4, teamid, dh.getWorkersData(workerid, "WrkrGuid"), workerid, myApp.strGetFormattedDateFromDate(myApp.getDatetToday(), "yyyy-MM-dd HH:mm:ss"), null, null, null, null, null, null);
            openCreatingAddedWorkerDialog(workerid);
        }

        // retval is never reassigned, so this always returns false.
        return retval;
    }


    /**
     * Shows a progress dialog, then a background thread waits 2 seconds, opens Teams and dismisses
     * the dialog; any exception in the thread is swallowed.
     */
    private void openCreatingAddedWorkerDialog(final String workerid) {
        final ProgressDialog progDailog = ProgressDialog.show(this, "Added worker "+ myApp.strWorkerData(workerid,"(UPPER(Surname) || ', ' || Forenames) as workername") + " ("+ workerid +") to team", "Please wait...", true);

        new Thread() {
            public void run() {
                try {
                    sleep(2000);
                    subBackToTeams(workerid);
                    // Dismiss the Dialog
                    progDailog.dismiss();
                } catch (Exception e) {
                }
            }
        }.start();
    }

    /**
     * Returns to Teams carrying the single added worker id rather than a ";" list.
     */
    private void subBackToTeams(String workerid) {
        Intent i = new Intent(appContext, Teams.class);
        i.putExtra("JobID", JobID);
        i.putExtra("taskid", strTaskID);
        i.putExtra("workgroupid", workgroupid);
        i.putExtra("workerid", workerid);
        i.putExtra("qty", qty);
        i.putExtra("action", action);
        i.putExtra("teamid", teamid);
        startActivity(i);
    }


    /**
     * The clocked-in result is discarded; only the GroupID update changes data.
     */
    private void subAddWorkerToWorkGroup(String workerid) {
        dh.blWorkersClockedIn(JobID, workerid);

        // record the workers workgroup id
        dh.subUpdateTblWithArgs("UPDATE tbl_Workers SET GroupID=? WHERE (BCID=?)", 2, workgroupid, workerid, null, null, null,null, null, null, null, null);
    }


    public void setActivityBackgroundColor(String color) {
        // Maps the job's colour name to a colour int through the application helper.
        int iColor = myApp.intColourID(appContext, color);
        View view = this.getWindow().getDecorView();
        view.setBackgroundColor(iColor);
    }


    /**
     * Builds a WHERE fragment for arraylistWorkers; each later rule replaces the text built so
     * far, so the team rule overrides afterjob, which overrides the job and site filters.
     */
    private void subPopLV(String strOrderBy) {
        // build the worker filter
        String strSQL = " and (W.JobID="+JobID+" or W.JobID=0)";
        // With no job, workers on any job are listed.
        if (JobID.equalsIgnoreCase("0")) {
            strSQL = "";
        }
        // A current group filter takes the place of the site filter; rows with site 0 or empty
        // also pass the site filter.
        if (myApp.CurrentGroup() > 0) {
            strSQL = strSQL + " and (GroupID = " + myApp.CurrentGroup() + ")";
        } else {
            if (myApp.CurrentSite() > 0) strSQL = strSQL + " AND ((site="+ myApp.CurrentSite() +") OR (site=0) OR (site=''))";
        }
        if (action.equalsIgnoreCase("afterjob")) {
            // After a job, only workers with a live clocking on this job are offered.
            strSQL = " and W.BCID in (select C.WrkBCID from tbl_Clocking C where C.WrkBCID = W.BCID and C.logicaldelete=0 and C.JobID="+ JobID +")";
        }
        if (!teamid.equalsIgnoreCase("0") && !TextUtils.isEmpty(teamid)) {
            // When adding to a team, only workers who are in no team and not assigned to a job are
            // listed.
            strSQL = " and (NOT EXISTS (SELECT * FROM tbl_TeamWorker T WHERE (W.BCID = T.WrkBCID))) AND (w.JobID=0)";
            if (myApp.CurrentSite() > 0) strSQL = " and (NOT EXISTS (SELECT * FROM tbl_TeamWorker T WHERE (W.BCID = T.WrkBCID))) AND (w.JobID=0) and (Site = "+ myApp.CurrentSite() +" or Site = 0)";
        }
        ArrayList<String> arWorkers = new ArrayList<>(dh.arraylistWorkers(strSQL, strOrderBy));
        // The adapter takes an array, so the list is copied into one of matching size.
        String[] strWorkers = new String[arWorkers.size()];
        arWorkers.toArray(strWorkers);
        final WorkersArrayAdapter mWorkersArrayAdapter = new WorkersArrayAdapter(this, strWorkers);

        lvWorkers.setAdapter(mWorkersArrayAdapter);


        // In tools mode the list is read-only, so no row can be selected and OK stays hidden.
        if (!action.equalsIgnoreCase("toolslistworkers")) {
            lvWorkers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Clears the last highlight before marking the tapped row.
                    if (previouslySelectedItem != null) {
                        previouslySelectedItem.setBackgroundResource(R.color.White);
                    }
                    view.setBackgroundResource(R.color.PaleGrey);
                    Workers.previouslySelectedItem = view;
                    // The row's string is used as the worker id for the lookups in subViewHide and
                    // on OK.
                    subGetClickableItem(lvWorkers.getItemAtPosition(position).toString());
                }
            });
        }
    }


    private void subGetClickableItem(String listviewdata) {
        txtSelectedWorker.setText(listviewdata);

        subViewHide();
    }


    /**
     * OK appears only when a worker is selected outside tools mode, and the selected name is
     * looked up from the stored id.
     */
    private void subViewHide() {
        btnOK.setVisibility(View.INVISIBLE);
        if (!txtSelectedWorker.getText().toString().equalsIgnoreCase("")) {
            if (!action.equalsIgnoreCase("toolslistworkers")) {
                btnOK.setVisibility(View.VISIBLE);
                lblSelectedWorkerName.setVisibility(View.VISIBLE);
                lblSelectedWorkerName.setText("Selected Worker: " + dh.getWorkersData(txtSelectedWorker.getText().toString(), "(UPPER(Surname) || ', ' || Forenames) as workername"));
            }
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only on platforms older than ECLAIR does the back key route to onBackPressed here; newer
        // ones call it themselves.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR) {
            if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
                // Take care of calling this method on earlier versions of the platform where it doesn't exist.
                onBackPressed();
            }
        }

        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onBackPressed() {
        // Back reuses Cancel, so it follows the same destination choice and extras.
        btnCancel.performClick();
    }


}

/*
 * Lets the user pick a team for a job, and then clock that team on, clock it off, or pass it back
 * to the RecordWork screen. onCreate reads the job and task values from the launching Intent into
 * static fields and loads the job record. It then wires the column headers to re-sort the list and
 * the OK and Cancel buttons to the next step. onResume fills the list, and a tap stores the chosen
 * team in a hidden EditText. The OK handler, the clock dialogs and the outgoing Intents all read
 * that EditText, so nothing can proceed until a row has been tapped.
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import elmeto.co.uk.croppicker.listviewadapters.TeamsArrayAdapter;
import elmeto.co.uk.croppicker.viewmodels.ClockingDetails;
import elmeto.co.uk.croppicker.viewmodels.JobInformation;
import elmeto.co.uk.croppicker.viewmodels.PPCJobDetails;

import java.util.ArrayList;
import java.util.Date;

public class SelectTeams extends AppCompatActivity {

    private static final String TAG = "croppicker";
    private static MyApplication myApp = MyApplication.getNMAConfig();
    private static Context appContext = MyApplication.getAppContext();

    /**
     * These job and task values are static, so they persist across launches of this screen: any
     * extra missing from a new Intent leaves the value from the previous launch in place.
     */
    private static String JobID = "0";
    private static String HHCMode = "0";
    private static PPCJobDetails myJob;
    private static String strTaskID = "0";
    private static String workerid = "";
    private static String qty = "1";
    private static String action = "";
    private static JobInformation jobData;
    /**
     * Hidden field holding the string of the tapped list row, which the clock-off query uses as a
     * TeamBCID. The OK button, the clock dialogs and subViewHide all read it, and an empty value
     * means no team is chosen.
     */
    private EditText txtSelectedTeam;


    public static int selectedPosition;
    /**
     * The row view highlighted last, kept so it can be reset to white when another row is tapped.
     */
    private static View previouslySelectedItem;
    /**
     * Sort suffixes appended to the ORDER BY column; each header click uses the current value and
     * then flips it for the next click.
     */
    private static String strLocAscBCID = " COLLATE NOCASE asc";
    private static String strLocAscDesc = " COLLATE NOCASE asc";
    private static int clockIndex;
    private ClockingDetails clockingDetails;
    ArrayList<String> arBCIDs;

    /**
     * Hidden field holding the ORDER BY text last passed to subPopLV.
     */
    private EditText txtOrderBy;
    private ListView lvTeams;

    private Button btnOK = null;
    private Button btnCancel = null;


    private static TextView lblSelectedTeamName;
    private static TextView lblListHeaderLocation;
    private static TextView lblListHeaderBarcode;

    private DatabaseHelper dh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_teams);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // A single DatabaseHelper serves every query in this screen.
        dh = DatabaseHelper.getInstance(this);

        // read the incoming bundle
        Bundle extras = getIntent().getExtras();

        // check and assign values
        if (extras.containsKey("JobID")) {
            // getExtras() must return a bundle here; the launching Intent is expected to carry at
            // least JobID, which must parse as an integer just below.
            JobID = extras.getString("JobID");
        }
        if (extras.containsKey("taskid")) {
            strTaskID = extras.getString("taskid");
        }
        if (extras.containsKey("qty")) {
            qty = extras.getString("qty");
        }
        if (extras.containsKey("workerid")) {
            workerid = extras.getString("workerid");
        }
        if (extras.containsKey("action")) {
            action = extras.getString("action");
        }
        // A null action from the bundle is turned into "", so the equalsIgnoreCase calls later
        // never run on null.
        if (TextUtils.isEmpty(action)){
            action = "";
        }

        // initialise the JobInformation class, a model for the current record
        jobData = new JobInformation(dh, Integer.parseInt(JobID));

        // The job record loaded just above supplies both the window colour and the HHC mode.
        setActivityBackgroundColor(jobData.getColour());

        HHCMode = Integer.toString(jobData.getHHCMode());


        // The selected-team label and the two helper EditTexts start hidden; the EditTexts are
        // never shown and only carry state.
        lblSelectedTeamName = (TextView) findViewById(R.id.lblSelectedTeamName);
        lblSelectedTeamName.setVisibility(View.GONE);

        txtSelectedTeam = (EditText) findViewById(R.id.txtSelectedTeam);
        txtSelectedTeam.setVisibility(View.GONE);

        txtOrderBy = (EditText) findViewById(R.id.txtOrderBy);
        txtOrderBy.setVisibility(View.GONE);

        lvTeams = (ListView) findViewById(R.id.lvTeams);
        btnOK = (Button) findViewById(R.id.btnOK);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        lblListHeaderLocation = (TextView) findViewById(R.id.lblListHeaderLocation);
        lblListHeaderBarcode = (TextView) findViewById(R.id.lblListHeaderBarcode);


        // Hides the OK button unless txtSelectedTeam already holds a team.
        subViewHide();


        lblListHeaderLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The current direction is used before it is flipped. After onResume the first
                // click sorts by "Description COLLATE NOCASE asc" and sets desc, so a second click
                // sorts descending.
                txtOrderBy.setText("Description" + strLocAscDesc);
                if (strLocAscDesc.equalsIgnoreCase(" COLLATE NOCASE asc")) {
                    strLocAscDesc = " COLLATE NOCASE desc";
                } else {
                    strLocAscDesc = " COLLATE NOCASE asc";
                }

                subPopLV(txtOrderBy.getText().toString());
            }
        });

        lblListHeaderBarcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Builds the ORDER BY from TeamBCID and the current barcode suffix, then flips
                // that suffix for the next click, as the location header does.
                txtOrderBy.setText("TeamBCID" + strLocAscBCID);
                if (strLocAscBCID.equalsIgnoreCase(" asc")) {
                    strLocAscBCID = " desc";
                } else {
                    strLocAscBCID = " asc";
                }
                subPopLV(txtOrderBy.getText().toString());
            }
        });

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // The action extra decides what OK does: "clockin" and "clockout" open a time
                    // picker, and any other value returns the selected team to RecordWork as
                    // workerid.
                    if (action.equalsIgnoreCase("clockin")) {
                        subTeamClockOn();
                    } else if (action.equalsIgnoreCase("clockout")) {
                        subTeamClockOff();
                    } else {
                        Intent activityRecordWork = new Intent(appContext, RecordWork.class);
                        activityRecordWork.putExtra("JobID", JobID);
                        activityRecordWork.putExtra("taskid", strTaskID);
                        activityRecordWork.putExtra("workerid", txtSelectedTeam.getText().toString());
                        activityRecordWork.putExtra("qty", qty);
                        startActivity(activityRecordWork);
                    }
            }
        });


        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel returns to RecordWork with the same job, task and qty but an empty
                // workerid; onBackPressed routes here too.
                Intent activityRecordWork = new Intent(appContext, RecordWork.class);
                activityRecordWork.putExtra("JobID", JobID);
                activityRecordWork.putExtra("taskid", strTaskID);
                activityRecordWork.putExtra("workerid", "");
                activityRecordWork.putExtra("qty", qty);
                startActivity(activityRecordWork);
            }
        });


    }

    /**
     * Asks for a clock-off time, defaulting to the current hour and minute, and applies it to
     * every open clocking row of the selected team on this job. On success it clears the team's
     * JobID and moves to RecordWork.
     */
    private void subTeamClockOff() {
        Date dToday = myApp.getDatetToday();
        int mHour = Integer.parseInt(myApp.dateFormatH.format(dToday));
        int mMinute = Integer.parseInt(myApp.dateFormatM.format(dToday));
        TimePickerDialog mTimePicker;
        mTimePicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                // The listener acts only while the picker view is still shown.
                if (timePicker.isShown()) {
                    String clockOffDate = myApp.dateFormatDateOnly.format(myApp.getDatetToday());
                    // Only hour and minute come from the picker; the date is today's. For example,
                    // 7 and 5 give "07:05:00" after today's date.
                    String clockTime = String.format("%02d:%02d", selectedHour, selectedMinute) + ":00";
                    clockOffDate = clockOffDate + " " + clockTime;
                    boolean blnClockOff = false;
                    boolean blnProcessed = false;
                    boolean blnBeforeClockOn = false;
                    String teamBCID = txtSelectedTeam.getText().toString();
                    // With no team selected, the dialog closes without doing anything.
                    if (!TextUtils.isEmpty(teamBCID)) {
                        // Fetches the ids of this team's clocking rows on this job whose Stopped
                        // value is empty, meaning the team is still clocked on.
                        ArrayList<String> clockRecords = new ArrayList<>(dh.arraylistTable("tbl_Clocking", "and JobID=" + JobID + " and logicaldelete=0 AND TeamBCID=" + teamBCID + " and Stopped = ''", "Date(Started)"));
                        clockIndex = 0;
                        int clockingQty = clockRecords.toArray().length;
                        if (clockingQty > 0) {
                            // Walks the rows from the last index down to 0. For example, three
                            // rows are visited at indexes 2, 1 and 0.
                            clockIndex = clockingQty - 1;
                            while (clockIndex >= 0) {
                                String clockingRecID;
                                try {
                                    clockingRecID = clockRecords.get(clockIndex).toString().trim();
                                    if (!TextUtils.isEmpty(clockingRecID)) {
                                        // get the workers clocking record (in a data class)
                                        clockingDetails = dh.getClockingDetails("and logicaldelete=0 and id=" + clockingRecID, "id");
                                        Date dClockOff = myApp.dtSetDate(clockOffDate);
                                        // If the chosen time is earlier than a row's Started time,
                                        // the loop stops and the error dialog is shown instead of
                                        // navigating. Rows handled in earlier iterations have
                                        // already been passed to ClockOff.
                                        if (dClockOff.before(myApp.dtSetDate(clockingDetails.getStarted()))) {
                                            // chosen time is earlier than the clock on time
                                            blnProcessed = false;
                                            blnBeforeClockOn = true;
                                            break;
                                        } else {
                                            blnProcessed = true;
                                            // blnClockOff is overwritten on each pass, so only the
                                            // result of the last ClockOff call decides the
                                            // navigation below.
                                            blnClockOff = myApp.ClockOff(SelectTeams.this, jobData, clockingDetails.getWrkBCID(), myApp.dtSetDate(clockOffDate), Integer.parseInt(teamBCID));
                                        }
                                    }
                                } catch (Exception ex) {
                                }
                                clockIndex--;
                            }
                        }
                        // if we have actually processed anything then get out of here.
                        if (blnProcessed) {
                            if (blnClockOff) {
                                // finally clear team JobID
                                dh.subUpdateNoArgs("UPDATE tbl_Team SET JobID=0 WHERE TeamBCID=" + teamBCID);

                                Intent activityRecordWork = new Intent(appContext, RecordWork.class);

                                activityRecordWork.putExtra("JobID", JobID);
                                activityRecordWork.putExtra("taskid", strTaskID);
                                activityRecordWork.putExtra("workers", txtSelectedTeam.getText().toString());
                                activityRecordWork.putExtra("qty", qty);
                                startActivity(activityRecordWork);
                            }
                        } else if (blnBeforeClockOn) {
                            myApp.showActivityDialogMessage(SelectTeams.this, "Clock Off Error!", "Sorry, you cannot clock off a team before it was clocked on!");
                        }
                    }
                }
            }
        }, mHour, mMinute, true);
        mTimePicker.setTitle("Clock Off Team");

        mTimePicker.show();
    }

    /**
     * Asks for a clock-on time and clocks the selected team onto the job. The default time is the
     * latest Started value among this job's clocking rows, or the job's own Started value when
     * there are none.
     */
    private void subTeamClockOn() {
        Date dToday;
        int mHour;
        int mMinute;
        String maxDate = dh.getTableData("tbl_Clocking", " and logicaldelete=0 and JobID=" + JobID, "Max(DateTime(Started))");
        if (TextUtils.isEmpty(maxDate)) {
            maxDate = dh.getTableData("tbl_PPCJob", " and logicaldelete=0 and JobID=" + JobID, "Started");

        }
        dToday = myApp.dtSetDate(maxDate);
        mHour = Integer.parseInt(myApp.dateFormatH.format(dToday));
        mMinute = Integer.parseInt(myApp.dateFormatM.format(dToday));
        TimePickerDialog mTimePicker;
        mTimePicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                if (timePicker.isShown()) {

                    // Shown and dismissed within this same callback, around the ClockOn call.
                    final ProgressDialog pd = ProgressDialog.show(SelectTeams.this, "Clocking In", "Depending on the number of teams this could take a few seconds. Please be patient...");

                    String clockedInTime = myApp.dateFormatDateOnly.format(myApp.getDatetToday()) + " " + String.format("%02d:%02d", selectedHour, selectedMinute) + ":00";
                    boolean blnClockOn = false;
                    try {
                        // The team id is passed with a trailing ";" as the list of ids to clock
                        // on. The chosen time is combined with today's date, as in clock-off.
                        blnClockOn = myApp.ClockOn("SelectTeams Line 173",
                                                SelectTeams.this, jobData,
                                                txtSelectedTeam.getText().toString() + ";",
                                                myApp.dtSetDate(clockedInTime)
                                );
                        if (blnClockOn){
                            Intent activityRecordWork = new Intent(appContext, RecordWork.class);
                            activityRecordWork.putExtra("JobID", JobID);
                            activityRecordWork.putExtra("taskid", strTaskID);
                            activityRecordWork.putExtra("workerid", txtSelectedTeam.getText().toString());
                            activityRecordWork.putExtra("qty", qty);
                            startActivity(activityRecordWork);
                        } else {
                            myApp.showActivityDialogMessage(SelectTeams.this, "Clock In Error", "The selected team could not be clocked in.");
                        }
                    } catch (Exception ex) {
                        // A failure is only logged; the progress dialog below is still dismissed
                        // and the screen stays open.
                        Log.e(TAG, ex.getMessage());
                    }

                    pd.dismiss();
                }
            }
        }, mHour, mMinute, true);
        String strAction = "Clock In Team";
        mTimePicker.setTitle(strAction);

        mTimePicker.show();
    }

    /**
     * Converts a colour name from the job record into a colour int through the application helper
     * and paints the window's decor view with it.
     */
    public void setActivityBackgroundColor( String strColour) {
        int colour = myApp.intColourID(appContext, strColour);
        View view = this.getWindow().getDecorView();
        view.setBackgroundColor(colour);
    }


    /**
     * Reloads the team list for the current action with the given ORDER BY, and re-attaches the
     * row click handler each time.
     */
    private void subPopLV(String strOrderBy) {
        // Default filter: teams with at least one worker that are not still clocked on to a
        // different job.
        String sSQL = " and T.TeamBCID in (select TW.TeamBCID from tbl_TeamWorker TW where TW.TeamBCID=T.TeamBCID) and not T.TeamBCID in (SELECT C.TeamBCID FROM tbl_Clocking C WHERE T.TeamBCID = C.TeamBCID AND C.JobID<>" + JobID + " and C.logicaldelete=0 and C.Started <> '' and C.Stopped = '')";

        if (action.equalsIgnoreCase("clockin")) {
            // For clock-in: teams with workers that are not already clocked on to this job.
            sSQL = " and T.TeamBCID in (select TW.TeamBCID from tbl_TeamWorker TW where TW.TeamBCID=T.TeamBCID and not TW.TeamBCID in (SELECT C.TeamBCID FROM tbl_Clocking C WHERE TW.TeamBCID = C.TeamBCID AND C.JobID=" + JobID + " and C.logicaldelete=0 and C.Started <> '' and C.Stopped = ''))";
        }

        if (action.equalsIgnoreCase("clockout")) {
            // For clock-out: only teams still clocked on to this job, which is the set
            // subTeamClockOff can act on.
            sSQL = " and T.TeamBCID in (select TW.TeamBCID from tbl_TeamWorker TW where TW.TeamBCID=T.TeamBCID and TW.TeamBCID in (SELECT C.TeamBCID FROM tbl_Clocking C WHERE TW.TeamBCID = C.TeamBCID AND C.JobID=" + JobID + " and C.logicaldelete=0 and C.Started <> '' and C.Stopped = ''))";
        }

        ArrayList<String> arTeamWorkers = new ArrayList<String>(dh.arraylistTeams(sSQL, strOrderBy));

        String[] strTeams;
        strTeams = new String[arTeamWorkers.size()];
        arTeamWorkers.toArray(strTeams);

        // Each row's string is the value later stored in txtSelectedTeam.
        lvTeams.setAdapter(new TeamsArrayAdapter(this, strTeams));

        lvTeams.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {

                // Moves the grey highlight to the tapped row by resetting the previous one to
                // white.
                if (previouslySelectedItem != null) {
                    previouslySelectedItem.setBackgroundResource(R.color.White);
                }

                view.setBackgroundResource(R.color.PaleGrey);
                previouslySelectedItem = view;

                subGetClickableItem(lvTeams.getItemAtPosition(position).toString());

            }
        });
    }


    /**
     * Stores the tapped row's value as the selection and refreshes the OK button and label.
     */
    private void subGetClickableItem(String strInput) {

        txtSelectedTeam.setText(strInput);

        subViewHide();
    }

    /**
     * The OK button stays hidden until a team is selected; once one is, the label shows that
     * team's description, looked up by the stored value.
     */
    private void subViewHide() {
        btnOK.setVisibility(View.INVISIBLE);

        String strSelectedTeam = txtSelectedTeam.getText().toString();
        if (!strSelectedTeam.equalsIgnoreCase("")) {

            btnOK.setVisibility(View.VISIBLE);
            lblSelectedTeamName.setVisibility(View.VISIBLE);
            lblSelectedTeamName.setText("Selected Team: " + dh.getTeamData(txtSelectedTeam.getText().toString(), "description"));
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_selectteam, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_home) {
            // The home menu item opens the Home screen.
            startActivity(new Intent(appContext, Home.class ));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each time the screen resumes, the list is rebuilt sorted by Description ascending, and
        // both header toggles restart at ascending.
        txtOrderBy.setText("Description");
        strLocAscDesc = " COLLATE NOCASE asc";
        strLocAscBCID = " COLLATE NOCASE asc";

        subPopLV(txtOrderBy.getText().toString());


    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On platforms older than ECLAIR, a first press of the back key is routed to
        // onBackPressed; newer platforms call it themselves.
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR)
                && (keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Back behaves like Cancel: it returns to RecordWork with no team, rather than simply closing
     * this screen.
     */
    @Override
    public void onBackPressed() {

        //back button
        btnCancel.performClick();
    }

}

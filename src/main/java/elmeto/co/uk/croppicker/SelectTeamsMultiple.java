/*
 * Lets the user tick several teams from a database-backed list and then clock them in or out of a
 * job at a time picked in a time picker dialog, before moving on to RecordWork. onCreate reads the
 * job, task and action from the intent extras into static fields and builds a SQL filter clause
 * from the action. Every reload goes through subPopLV, which queries team ids and starts
 * LoadListViewAndMapTask to build one row map per team off the UI thread; this covers onResume,
 * header clicks, the select buttons and barcode scans. The finished rows replace hmTeams, which
 * CustomAdapter draws and whose "ticked" values checkbox clicks and scans change, and the OK
 * button reads that list back to decide which teams to clock. Scanned barcodes arrive through
 * sendData while the activity is registered as the scanner listener, from onResume until onPause.
 */
package elmeto.co.uk.croppicker;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import elmeto.co.uk.croppicker.scanners.CropwareScannerBase;
import elmeto.co.uk.croppicker.viewmodels.ClockingDetails;
import elmeto.co.uk.croppicker.viewmodels.JobInformation;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Implements the scanner listener so that decoded barcodes are delivered to sendData.
 */
public class SelectTeamsMultiple extends AppCompatActivity implements CropwareScannerBase.ScannerListener {
    public static int selectedPosition;
    /**
     * strLimit is appended after the order-by text in every team query, and strFilter holds the
     * WHERE fragment that onCreate chooses from the action.
     */
    private static String strLimit = "",
            strFilter = "";
    /**
     * Sort suffixes for the two column headers; each header click sorts with the current suffix
     * and then flips it for the next click.
     */
    private static String strLocAscDesc = " COLLATE NOCASE asc";
    private static String strLocAscBCID = " COLLATE NOCASE asc";
    private static String strActivityTitle = "Select Teams";
    /**
     * These are static, so they outlive one instance. Only JobID and strTaskID are reset when
     * their extra is missing; the others keep whatever an earlier launch in the same process
     * stored.
     */
    private static String strTaskID = "0",
            Teamid = "",
            JobID = "0",
            qty = "1",
            strAction = "",
            HHCMode = "0",
            strTime = "",
            strDuration = "0",
            strDeductableID = "0",
            strDeductionCost = "0";
    /**
     * Semicolon-terminated ids of the teams ticked by scanning, e.g. "12;7;". It is cleared in
     * onResume and matched against each row when the list is rebuilt.
     */
    private static String strScanBCs = "";
    private static View previouslySelectedItem;
    private static TextView lblSelectedName;
    private static TextView lblListHeaderLocation,
            lblListHeaderBarcode;
    /**
     * Application-wide helper used here for date formats, dialogs, clocking, colours and the
     * current scanner.
     */
    private static MyApplication myApp = MyApplication.getNMAConfig();
    private static Context appContext = MyApplication.getAppContext();
    private static final String TAG = "croppicker";
    /**
     * Cursor for the backwards walk over a team's open clocking records during clock-off.
     */
    private static int clockIndex;
    /**
     * The clocking record currently being clocked off, reloaded for each record in the walk.
     */
    private ClockingDetails clockingDetails;
    private DatabaseHelper dh;
    private View linlayData;
    private EditText txtOrderBy;
    private EditText txtSelectedTeams;
    private ListView lvSelectedTeams;
    private Button btnOK = null,
            btnCancel = null;
    private Button btnSelectAll = null;
    private Button btnSelectNone = null;
    private TextView lblProgressBarinsideText = null;
    private View mProgressView;
    private JobInformation jobData = null;
    /**
     * The list-building task that was started last; it is set back to null when a task finishes or
     * is cancelled.
     */
    private LoadListViewAndMapTask mAuthTask = null;
    ProgressDialog myProgressDialog = null;
    private Handler handlerRefreshData = new Handler();
    private Button btnBlueToothDialog = null;
    LayoutInflater inflater;
    /**
     * Rows shown in the list. Each map has the keys Teamid, Teamname, ticked ("1" means ticked)
     * and selectall, and the whole list is replaced when a load task completes.
     */
    ArrayList<HashMap<String, Object>> hmTeams;

    /**
     * Forwards the result to the current scanner after a 3 second delay, and any exception the
     * scanner throws is dropped.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent result) {
        final Handler mHandler = new Handler();

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    myApp.getCurrentScanner().ProcessActivityResult(requestCode, resultCode, result);
                } catch (Exception e) {
                }
            }
        }, 3000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_teams_multiple);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Build a reference to the DatabaseHelper class
        dh = DatabaseHelper.getInstance(SelectTeamsMultiple.this);
        // get intent data so we know how to populate the fields etc
        Intent i = getIntent();
        // Receiving the Data
        Bundle extras = i.getExtras();
        // A missing JobID or taskid falls back to "0". Other keys are only copied when present.
        if (extras != null) {
            if (extras.containsKey("JobID"))
                JobID = extras.getString("JobID");
            else
                JobID = "0";

            if (extras.containsKey("taskid"))
                strTaskID = extras.getString("taskid");
            else
                strTaskID = "0";

            if (extras.containsKey("Teamid"))
                Teamid = (extras.getString("Teamid"));

            if (extras.containsKey("qty"))
                qty = extras.getString("qty");

            if (extras.containsKey("action"))
                strAction = extras.getString("action");

            if (extras.containsKey("time"))
                strTime = extras.getString("time");

            if (extras.containsKey("duration"))
                strDuration = extras.getString("duration");

            if (extras.containsKey("dedid"))
                strDeductableID = extras.getString("dedid");

            if (extras.containsKey("dedcost"))
                strDeductionCost = extras.getString("dedcost");
        } else {
            JobID = "0";
        }

        // Blank or null ids become "0", so the Integer.parseInt on JobID below and the SQL
        // fragments built from these values never receive an empty string.
        if (TextUtils.isEmpty(JobID))
            JobID = "0";

        // this is the task id
        if (TextUtils.isEmpty(strTaskID))
            strTaskID = "0";

        if (TextUtils.isEmpty(qty))
            qty = "0";

        if (TextUtils.isEmpty(strDeductableID))
            strDeductableID = "0";

        if (TextUtils.isEmpty(strDeductionCost))
            strDeductionCost = "0";

        // Progress Bar Stuff for the background task
        mProgressView = findViewById(R.id.progProgress);
        linlayData = findViewById(R.id.linlayData);
        lblProgressBarinsideText = (TextView) findViewById(R.id.lblProgressBarinsideText);

        // Default filter: only teams that have at least one row in tbl_TeamWorker.
        strFilter = " and T.TeamBCID in (select TW.TeamBCID from tbl_TeamWorker TW where TW.TeamBCID=T.TeamBCID)";
        // Clock-in leaves out teams that still have an open clocking row, meaning not logically
        // deleted, Started set and Stopped blank.
        if (strAction.equalsIgnoreCase("clockin")) {
            strActivityTitle = "Clock In Teams";
            strFilter = " and T.TeamBCID in (select TW.TeamBCID from tbl_TeamWorker TW where TW.TeamBCID=T.TeamBCID and not TW.TeamBCID in (SELECT C.TeamBCID FROM tbl_Clocking C WHERE TW.TeamBCID = C.TeamBCID AND C.logicaldelete=0 and C.Started <> '' and C.Stopped = ''))";
        }

        // Clock-out keeps only teams assigned to this JobID that have an open clocking row on this
        // job. For JobID "42" the clause starts " and JobID = 42 and T.TeamBCID in (...".
        if (strAction.equalsIgnoreCase("clockout")) {
            strActivityTitle = "Clock Out Teams";
            strFilter = " and JobID = " + JobID + " and T.TeamBCID in (select TW.TeamBCID from tbl_TeamWorker TW where TW.TeamBCID=T.TeamBCID and TW.TeamBCID in (SELECT C.TeamBCID FROM tbl_Clocking C WHERE TW.TeamBCID = C.TeamBCID AND C.JobID=" + JobID + " and C.logicaldelete=0 and C.Started <> '' and C.Stopped = ''))";
        }

        setTitle(strActivityTitle);
        // Build the job class
        jobData = new JobInformation(dh, Integer.parseInt(JobID));
        setActivityBackgroundColor(jobData.getColour());
        // Build an inflater so we can inject it into the adapter
        inflater = (LayoutInflater) getSystemService(this.LAYOUT_INFLATER_SERVICE);
        // set the hand held clocking mode
        HHCMode = Integer.toString(jobData.getHHCMode());
        txtSelectedTeams = (EditText) findViewById(R.id.txtSelectedTeams);
        txtOrderBy = (EditText) findViewById(R.id.txtOrderBy);
        // Both edit texts stay hidden and only hold text: txtOrderBy holds the current ORDER BY
        // expression, and txtSelectedTeams is used by OK to build the list of ticked ids.
        txtOrderBy.setVisibility(View.GONE);
        txtSelectedTeams.setVisibility(View.GONE);
        // Find the list view and button controls
        lvSelectedTeams = (ListView) findViewById(R.id.lvSelectedTeams);
        btnOK = (Button) findViewById(R.id.btnOK);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnSelectAll = (Button) findViewById(R.id.btnSelectAll);
        btnSelectNone = (Button) findViewById(R.id.btnSelectNone);
        hmTeams = new ArrayList<HashMap<String, Object>>();
        btnBlueToothDialog = (Button) findViewById(R.id.btnBlueToothDialog);
        btnBlueToothDialog.setVisibility(View.GONE);
        lblListHeaderLocation = (TextView) findViewById(R.id.lblListHeaderLocation);
        lblListHeaderBarcode = (TextView) findViewById(R.id.lblListHeaderBarcode);
        // Setup the onclick handlers
        subButtons();
        subViewHide(false);

        // Sorts by Description with the current suffix and then flips it. After onResume the first
        // click sorts ascending and stores desc, the second sorts descending, and so on.
        lblListHeaderLocation.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                txtOrderBy.setText("Description" + strLocAscDesc);
                if (strLocAscDesc.equalsIgnoreCase(" COLLATE NOCASE asc"))
                    strLocAscDesc = " COLLATE NOCASE desc";
                else
                    strLocAscDesc = " COLLATE NOCASE asc";
                subPopLV(txtOrderBy.getText().toString(), "0", "load", "");
            }
        });

        // Sorts by TeamBCID with the current suffix and then toggles it. After onResume the suffix
        // is " COLLATE NOCASE asc", which is not " asc", so the first click sorts with that and
        // stores " asc"; the second sorts " asc" and stores " desc".
        lblListHeaderBarcode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                txtOrderBy.setText("TeamBCID" + strLocAscBCID);
                if (strLocAscBCID.equalsIgnoreCase(" asc"))
                    strLocAscBCID = " desc";
                else
                    strLocAscBCID = " asc";
                subPopLV(txtOrderBy.getText().toString(), "0", "load", "");
            }
        });
    }

    /**
     * Shows a small dialog with a text field that takes typed barcode input and passes each
     * complete value to subHandleBarcodeData.
     */
    private void subBlueToothBarcodeDialog() {
        // Build the layout inflater and inflate the layout to be used by the alertdialog builder
        LayoutInflater factory = LayoutInflater.from(appContext);
        View myBluToothDialogView = factory.inflate(R.layout.recordworkbluetoothdialog, null);
        View myCustomTitlebar = factory.inflate(R.layout.custdialogtitlebar, null);
        // Build the alertdialog to show the barcode dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(SelectTeamsMultiple.this, R.style.myDialogBluetooth));
        builder.setView(myBluToothDialogView);
        builder.setCustomTitle(myCustomTitlebar);
        final AlertDialog ad = builder.create();
        // The dialog is pinned to the top left at offset (2, 2) with no dimming, so the team list
        // behind it stays readable.
        WindowManager.LayoutParams wmlp = ad.getWindow().getAttributes();
        wmlp.dimAmount = 0.0f;
        wmlp.gravity = Gravity.TOP | Gravity.LEFT;
        wmlp.x = 2;   //x position
        wmlp.y = 2;   //y position
        ad.getWindow().setAttributes(wmlp);
        ad.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        TextView lblDialogTitle = (TextView) myCustomTitlebar.findViewById(R.id.lblDialogTitle);
        lblDialogTitle.setText("Scan Barcode");
        // Get Controls for the body view
        final EditText txtBluetoothDialogBarcode = (EditText) myBluToothDialogView.findViewById(R.id.recworkbluetoothdialog_txtBluetoothDialogBarcode);
        final Button btnCancel = (Button) myBluToothDialogView.findViewById(R.id.recworkbluetoothdialog_btnCancel);
        // Finally display the dialog
        ad.show();
        // Touching outside the dialog does not close it; only its Cancel button does.
        ad.setCanceledOnTouchOutside(false);
        txtBluetoothDialogBarcode.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                String strBarcode = s.toString();
                // A value of exactly five characters that starts with "W", such as "W0012", counts
                // as a complete barcode. The field is cleared and refocused for the next value
                // before the barcode is handled.
                if (strBarcode.length() == 5 && strBarcode.startsWith("W")) {
                    btnCancel.setFocusable(false);
                    btnCancel.setFocusableInTouchMode(false);
                    // Clearing the field fires afterTextChanged again with an empty value, which
                    // fails the length test, so this branch runs once per barcode.
                    txtBluetoothDialogBarcode.setText("");
                    txtBluetoothDialogBarcode.setFocusableInTouchMode(true);
                    txtBluetoothDialogBarcode.setFocusable(true);
                    txtBluetoothDialogBarcode.requestFocus();
                    subHandleBarcodeData(strBarcode);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                try {
                    // When one character is inserted at the start of the text and the whole text
                    // parses as a non-negative integer (for example a lone "5"), the field is
                    // cleared. So input must begin with a non-digit such as "W". For a letter,
                    // parseInt throws and the exception is ignored.
                    if (start == 0 && count == 1 && before == 0 && Integer.parseInt(s.toString()) >= 0) {
                        btnCancel.setFocusable(false);
                        btnCancel.setFocusableInTouchMode(false);
                        txtBluetoothDialogBarcode.setText("");
                        txtBluetoothDialogBarcode.setFocusableInTouchMode(true);
                        txtBluetoothDialogBarcode.setFocusable(true);
                        txtBluetoothDialogBarcode.requestFocus();
                    }
                } catch (Exception ex1) {
                }
                int lstrBarcode = txtBluetoothDialogBarcode.getText().toString().length();
            }
        });
        // Setup the onclick handler for the cancel button
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ad.dismiss();
            }
        });
    }

    /**
     * Runs the team query again only to get a row count, then walks that many entries of hmTeams
     * comparing Teamid without regard to case. Each match is set to ticked "1", and the method
     * returns the last matching index, or -1 when none matches. A failure on any row is swallowed
     * and the walk continues.
     */
    private int intTeamPosition(String strBarcode) {
        ArrayList<String> alTeams = new ArrayList<String>(dh.arraylistTeams(strFilter, txtOrderBy.getText().toString() + strLimit));
        Object[] objTeamCount = alTeams.toArray();
        int intPosition = -1;
        for (int i = 0; i < objTeamCount.length; i++) {
            try {
                if (strBarcode.equalsIgnoreCase(hmTeams.get(i).get("Teamid").toString())) {
                    intPosition = i;
                    try {
                        hmTeams.get(i).put("ticked", "1");
                    } catch (Exception ex1) {
                    }
                }
            } catch (Exception ex) {
            }
        }
        return intPosition;
    }

    private void subHandleBarcodeData(String strBarcode) {
        try {
            // Only barcodes that the current scanner accepts as Worker barcodes are handled.
            if (myApp.getCurrentScanner().ValidateBarcode(CropwareScannerBase.BarcodeTypes.Worker, strBarcode)) {
                // Drops the first character and strips leading zeros, so "W0012" becomes "0012"
                // and then "12", matching the ids stored in the rows. If the remainder is not
                // numeric, parseInt throws; finally still re-enables the scanner and the exception
                // propagates.
                strBarcode = strBarcode.substring(1);
                if (strBarcode.startsWith("0"))
                    strBarcode = String.valueOf(Integer.parseInt(strBarcode));
                final int intWP = intTeamPosition(strBarcode);
                final int size = hmTeams.size();
                if (intWP > -1) {
                    // add the barcode to our list
                    strScanBCs = strScanBCs + strBarcode + ";";
                    lvSelectedTeams.smoothScrollToPosition(size);
                    // The list is rebuilt only for clock-out or when it has fewer than 20 rows.
                    // Otherwise the tick exists only in hmTeams, set by intTeamPosition, and shows
                    // when getView next binds that row.
                    if (strAction.equalsIgnoreCase("clockout") || size < 20)
                        subPopLV(txtOrderBy.getText().toString(), "0", "load", strScanBCs);
                    // After a 300 ms pause on a separate thread, scrolls to the matched row, which
                    // follows the scroll towards the end started above.
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                sleep(300);
                                lvSelectedTeams.smoothScrollToPosition(intWP);
                            } catch (Exception e) {
                            }
                        }
                    }.start();
                }
            }
        } finally {
            //Re-enable the barcode scanner to receive another barcode swipe.
            myApp.getCurrentScanner().enable();
        }
    }

    /**
     * Converts the job's colour name through myApp.intColourID and paints the whole window with
     * it.
     */
    public void setActivityBackgroundColor(String strColour) {
        int resID = myApp.intColourID(appContext, strColour);
        View view = this.getWindow().getDecorView();
        view.setBackgroundColor(resID);
    }

    private void subButtons() {
        // Select All reloads every row with status "1" and an empty scan list, so all rows come
        // back ticked.
        btnSelectAll.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                subPopLV(txtOrderBy.getText().toString(), "1", "all", "");
                subViewHide(true);
            }
        });
        // Select None reloads with status "0" and an empty scan list, so no row stays ticked,
        // scanned ones included; strScanBCs itself is kept.
        btnSelectNone.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                subPopLV(txtOrderBy.getText().toString(), "0", "none", "");
                subViewHide(false);
            }
        });
        btnOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Builds the semicolon list of ticked ids in list order, e.g. "3;7;12". The loop
                // length comes from a fresh query while the values are read from hmTeams by index.
                txtSelectedTeams.setText("");
                ArrayList<String> alTeams = new ArrayList<String>(dh.arraylistTeams(strFilter, txtOrderBy.getText().toString() + strLimit));
                Object[] objTeamCount = alTeams.toArray();
                for (int i = 0; i < objTeamCount.length; i++) {
                    // for each ticked one, add its team code to the text control
                    String strLocCode = hmTeams.get(i).get("Teamid").toString();
                    String strLocDesc = hmTeams.get(i).get("Teamname").toString();
                    if (hmTeams.get(i).get("ticked").toString().equalsIgnoreCase("1")) {
                        if (txtSelectedTeams.getText().toString().equalsIgnoreCase(""))
                            txtSelectedTeams.setText(strLocCode);
                        else
                            txtSelectedTeams.setText(txtSelectedTeams.getText().toString() + ";" + strLocCode);
                    }
                }

                // With nothing ticked, only a message is shown and no clocking takes place.
                if (TextUtils.isEmpty(txtSelectedTeams.getText().toString())) {
                    myApp.showActivityDialogMessage(SelectTeamsMultiple.this, "Oops!", "You forgot to select any teams!");
                } else {
                    // either clock out the teams or clock in the teams
                    // Work out the final time
                    if (strAction.equalsIgnoreCase("clockout")) {
                        // Clock-out path: the time picker opens at the current hour and minute in
                        // 24-hour mode.
                        final String[] bcList = txtSelectedTeams.getText().toString().split(";");
                        Date clockingDate = myApp.getDatetToday();
                        int intHour = Integer.parseInt(myApp.dateFormatH.format(clockingDate));
                        int intMins = Integer.parseInt(myApp.dateFormatM.format(clockingDate));
                        // Show the time picker dialog so the user can select the time for the clock off and then update the table
                        TimePickerDialog mTimePicker = new TimePickerDialog(SelectTeamsMultiple.this, new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                                // The listener does its work only while the picker view is still
                                // shown.
                                if (timePicker.isShown()) {
                                    // Get the clock off time from the date/time picker dialog, append 0 seconds and continue
                                    String strTimeClockedOffDate = myApp.dateFormatDateOnly.format(myApp.getDatetToday()) + " " + String.format("%02d:%02d", selectedHour, selectedMinute) + ":00";
                                    boolean blClockedOff = false;
                                    int intClockOffSucessful = 0;
                                    boolean boolPostBeforeClockOn = false;
                                    try {
                                        for (String strTeamCode : bcList) {
                                            boolean blTeamOff = false;
                                            if (TextUtils.isEmpty(strTeamCode) == false) {
                                                // find all the teams clocking records for that selected team
                                                // for each of the selected team records, select the clocking details
                                                // and do the clock off
                                                String strClockingWhere = "and JobID=" + JobID + " and " + "logicaldelete=0 AND TeamBCID=" + strTeamCode + " and Stopped = ''";
                                                String strClockingReturn = "Date(Started)";
                                                ArrayList<String> alClockRecords = new ArrayList<String>(dh.arraylistTable("tbl_Clocking", strClockingWhere, strClockingReturn));
                                                Object[] objPeopleCount = alClockRecords.toArray();
                                                clockIndex = 0;
                                                // read it backwards
                                                int intPeopleCount = objPeopleCount.length;
                                                // Walks the records from last to first.
                                                // intClockOffSucessful and blClockedOff are shared
                                                // across all teams, so after the loop they reflect
                                                // the last record processed.
                                                if (intPeopleCount > 0) {
                                                    clockIndex = intPeopleCount - 1;
                                                    while (clockIndex >= 0) {
                                                        try {
                                                            String strTheClockingID = alClockRecords.get(clockIndex).toString().trim();
                                                            if (TextUtils.isEmpty(strTheClockingID) == false) {
                                                                clockingDetails = dh.getClockingDetails("and logicaldelete=0 and id=" + strTheClockingID, "id");
                                                                // Do final validation on the clock off time
                                                                Date dtClockOnTime = myApp.dtSetDate(clockingDetails.getStarted());
                                                                Date dtClockOffTime = myApp.dtSetDate(strTimeClockedOffDate);
                                                                // A picked time earlier than the record's Started
                                                                // ends this team's walk and flags the error. The
                                                                // outer loop still goes on to the next team, which
                                                                // can set intClockOffSucessful back to 1.
                                                                if (dtClockOffTime.before(dtClockOnTime)) {
                                                                    intClockOffSucessful = 0;
                                                                    boolPostBeforeClockOn = true;
                                                                    break;
                                                                }

                                                                try {
                                                                    // The flag is set before ClockOff is called, so it
                                                                    // reads 1 even if ClockOff throws; blTeamOff then
                                                                    // keeps the value it had for this team.
                                                                    intClockOffSucessful = 1;
                                                                    blClockedOff = blTeamOff = myApp.ClockOff(SelectTeamsMultiple.this, jobData, clockingDetails.getWrkBCID(), myApp.dtSetDate(strTimeClockedOffDate), Integer.parseInt(strTeamCode));
                                                                } catch (Exception err) {
                                                                }
                                                            }
                                                        } catch (Exception ex) {
                                                        }
                                                        clockIndex--;
                                                    }
                                                }
                                            }
                                            // Only update the team job if the clock off was completed successfully
                                            if (intClockOffSucessful != 0 && blTeamOff)
                                                dh.subUpdateNoArgs("UPDATE tbl_Team SET JobID=0 WHERE TeamBCID=" + strTeamCode);
                                        }

                                        // Moves on to RecordWork with the job, task and selected
                                        // team list only when the last ClockOff call returned
                                        // true. Otherwise the before-clock-on error is shown if it
                                        // was hit.
                                        if (intClockOffSucessful != 0) {
                                            if (blClockedOff) {
                                                Intent intent2 = new Intent(appContext, RecordWork.class);
                                                intent2.putExtra("JobID", JobID);
                                                intent2.putExtra("taskid", strTaskID);
                                                intent2.putExtra("Teams", txtSelectedTeams.getText().toString());
                                                startActivity(intent2);
                                            }
                                        } else if (boolPostBeforeClockOn) {
                                            myApp.showActivityDialogMessage(SelectTeamsMultiple.this, "Clock Off Error!", "Sorry, you cannot clock off a team before it was clocked on!");
                                        }
                                    } catch (Exception ex) {
                                        Log.e(TAG, ex.getMessage());
                                    }
                                }
                            }
                        }, intHour, intMins, true);//Yes 24 hour time
                        // The title counts the split entries of the selection, e.g. "Clock Off 3
                        // Teams".
                        mTimePicker.setTitle("Clock Off " + bcList.length + " Teams");
                        mTimePicker.show();
                    }
                    // Clock-in path: the picker opens at the latest Started among this job's
                    // clocking rows. If there are none, it falls back to the job's own Started, so
                    // a latest start of 08:30 opens the picker at 08:30.
                    if (strAction.equalsIgnoreCase("clockin")) {
                        final String[] selTeams = txtSelectedTeams.getText().toString().split(";");
                        String strStartDate = dh.getTableData("tbl_Clocking", " and logicaldelete=0 and JobID=" + JobID, "Max(" + "DateTime(Started)" + ")");
                        // If the start value is still blank (nothing clocked on yet), get the start date from the job table
                        if (TextUtils.isEmpty(strStartDate)) {
                            strStartDate = dh.getTableData("tbl_PPCJob", " and logicaldelete=0 and JobID=" + JobID, "Started");
                        }
                        // Change this to a date time object so we can split the hours and minutes of the date time
                        Date clockingDate = myApp.dtSetDate(strStartDate);
                        int intHour = Integer.parseInt(myApp.dateFormatH.format(clockingDate));
                        int intMins = Integer.parseInt(myApp.dateFormatM.format(clockingDate));
                        // Show the time picker dialog so the user can select the time for the clock on
                        TimePickerDialog mTimePicker = new TimePickerDialog(SelectTeamsMultiple.this, new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                                if (timePicker.isShown()) {
                                    // The wait dialog is shown before ClockOn runs inside this
                                    // callback, and it is dismissed after either outcome.
                                    final ProgressDialog pleaseWaitDialog = ProgressDialog.show(SelectTeamsMultiple.this, "Clocking In " + selTeams.length + " Teams", "Depending on the number of Teams this could take a few seconds. Please be patient...");
                                    // Get the clock on time from the date/time picker dialog, append 0 seconds and continue
                                    String strTimeClockedOnDate = myApp.dateFormatDateOnly.format(myApp.getDatetToday()) + " " + String.format("%02d:%02d", selectedHour, selectedMinute) + ":00";
                                    // Unlike clock-off, every selected team is passed to ClockOn
                                    // at once as the semicolon list; the first argument is just a
                                    // label string.
                                    if (myApp.ClockOn("SelectTeamsMultiple Line 378", SelectTeamsMultiple.this, jobData, txtSelectedTeams.getText().toString(), myApp.dtSetDate(strTimeClockedOnDate))) {
                                        // Popup the next activity to record the work done
                                        Intent intent2 = new Intent(appContext, RecordWork.class);
                                        intent2.putExtra("JobID", JobID);
                                        intent2.putExtra("taskid", strTaskID);
                                        intent2.putExtra("Teams", txtSelectedTeams.getText().toString());
                                        startActivity(intent2);
                                    } else {
                                        myApp.showActivityDialogMessage(SelectTeamsMultiple.this, "Clock In Error", "The selected Teams could not be clocked in.");
                                    }
                                    pleaseWaitDialog.dismiss();
                                }
                            }
                        }, intHour, intMins, true);//Yes 24 hour time
                        mTimePicker.setTitle("Clock In " + selTeams.length + " Teams");
                        mTimePicker.show();
                    }
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Goes to RecordWork with an empty Teamid and the incoming qty, and no clocking
                // takes place; back press reaches here as well through performClick.
                Intent intent2 = new Intent(appContext, RecordWork.class);
                intent2.putExtra("JobID", JobID);
                intent2.putExtra("taskid", strTaskID);
                intent2.putExtra("Teamid", "");
                intent2.putExtra("qty", qty);
                startActivity(intent2);
            }
        });
    }

    /**
     * Shows the progress view and starts a new load task. Each call replaces mAuthTask, and the
     * task whose onPostExecute runs last decides what hmTeams holds.
     */
    private void subPopulateLVvAsync(final String strSelStatus, final ArrayList<String> arTeams, final String strFromWhere, final String strScanTicked) {
        // Show a progress dialog and issue an asynctask to populate the lv
        AsyncTask asTask = mAuthTask;
        showProgress(true);
        mAuthTask = new LoadListViewAndMapTask(strSelStatus, arTeams, strFromWhere, strScanTicked);
        mAuthTask.execute((Void) null);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // From API 13 on, the data layout and the spinner cross-fade over the platform's short
            // animation time. Visibility is set both at once and again when each animation ends.
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
            linlayData.setVisibility(show ? View.GONE : View.VISIBLE);
            linlayData.animate().setDuration(shortAnimTime).alpha(show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    linlayData.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });
            lblProgressBarinsideText.setVisibility(show ? View.VISIBLE : View.GONE);
            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            mProgressView.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    lblProgressBarinsideText.setVisibility(show ? View.VISIBLE : View.GONE);
                    mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            lblProgressBarinsideText.setVisibility(show ? View.VISIBLE : View.GONE);
            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            linlayData.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    private void subPopLV(String orderBy, String strSelStatus, String strFromWhere, String strScanTicked) {
        // Build an array list so we can get the number of records to process
        ArrayList<String> alist = new ArrayList<String>(dh.arraylistTeams(strFilter, orderBy + strLimit));
        String strProgress = "Loading\n" + alist.size() + " teams";
        strProgress += "\n";
        strProgress += "\n" + "Please wait...";
        if (strFromWhere.equalsIgnoreCase("all"))
            strProgress = "Selecting all" + "\n" + alist.size() + " teams" + "\n\n" + "Please wait...";
        if (strFromWhere.equalsIgnoreCase("none"))
            strProgress = "De-selecting all" + "\n" + alist.size() + " teams" + "\n\n" + "Please wait...";
        lblProgressBarinsideText.setText(strProgress);
        subPopulateLVvAsync(strSelStatus, alist, strFromWhere, strScanTicked);
    }

    private void subViewHide(boolean blnHide) {
        ContextCompat.getColor(appContext, R.color.Silver);
        ContextCompat.getColor(appContext, R.color.Black);
    }

    /**
     * Runs subHandleBarcodeData on the UI thread, since that method touches the list view and
     * starts a reload.
     */
    @Override
    public void sendData(String strData) {
        final String mStrData = strData;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                subHandleBarcodeData(mStrData);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Build a reference to the DatabaseHelper class
        dh = DatabaseHelper.getInstance(SelectTeamsMultiple.this);
        // Every resume resets the sort to plain "Description" with both suffixes back to
        // ascending, reloads the list with nothing ticked, and then registers for scans.
        txtOrderBy.setText("Description");
        strLocAscDesc = " COLLATE NOCASE asc";
        strLocAscBCID = " COLLATE NOCASE asc";
        subPopLV(txtOrderBy.getText().toString(), "0", "load", "");
        // Add the listener to the scanner
        myApp.getCurrentScanner().addListener(SelectTeamsMultiple.this, SelectTeamsMultiple.this);
        // Clears the scan list after the reload started above, which was already given an empty
        // scan list.
        strScanBCs = "";
    }

    /**
     * Unregisters so that scans made while this screen is paused are not delivered to it;
     * onDestroy repeats the same removal.
     */
    @Override
    public void onPause() {
        super.onPause();
        //Unregister the scanner receiver
        myApp.getCurrentScanner().removeListener(SelectTeamsMultiple.this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //Unregister the scanner receiver
        myApp.getCurrentScanner().removeListener(SelectTeamsMultiple.this);
    }

    /**
     * Only below API 5 is the back key sent to onBackPressed by hand. In every case the key event
     * is still passed on to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * super.onBackPressed is never called, so back opens RecordWork through the Cancel handler
     * instead of closing this screen.
     */
    @Override
    public void onBackPressed() {
        btnCancel.performClick();
    }

    /**
     * Builds the team rows for the list view in the background.
     */
    private class LoadListViewAndMapTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * mScanTicked is the semicolon-terminated list of scanned ids, and mTicked is the default
         * tick value ("1" or "0") for every other row.
         */
        private final String mScanTicked;
        private final String mTicked;
        private final String mFromWhere;
        private final ArrayList arTeams;
        private final ArrayList<HashMap<String, Object>> hmRows = new ArrayList<HashMap<String, Object>>();

        LoadListViewAndMapTask(String strSelStatus, ArrayList arTeamIDs, String strFromWhere, String strScanTicked) {
            mScanTicked = strScanTicked;
            mTicked = strSelStatus;
            mFromWhere = strFromWhere;
            arTeams = arTeamIDs;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean bresult = false;
            // attempt to load the listview
            try {
                // For each id this makes three database lookups: the description, the latest open
                // Started, and the worker count.
                Object[] strTeamArr = arTeams.toArray();
                int intRecordCount = strTeamArr.length;
                for (int i = 0; i < intRecordCount; i++) {
                    HashMap<String, Object> hmItem = new HashMap<String, Object>();
                    String strTeamID = arTeams.get(i).toString().trim();
                    String strTeamname = dh.getTeamData(strTeamID, "description");
                    // Now get the clocked on time
                    String strTeamRecordReturn = "Max(DateTime(Started))";
                    String strTeamRecord = dh.getTableData("tbl_Clocking", " and logicaldelete=0 and Stopped='' and TeamBCID=" + strTeamID, strTeamRecordReturn);
                    int intTeamCount = dh.intTableCount("tbl_TeamWorker", " and TeamBCID = " + strTeamID);
                    if (intTeamCount > 0)
                        strTeamname += "\n" + "Workers: " + intTeamCount;
                    // If we found a record, then update the text display to reflect that fact
                    if (TextUtils.isEmpty(strTeamRecord) == false) {
                        strTeamRecord = myApp.strGetFormattedDate(strTeamRecord, "HH:mm");
                        strTeamname += "\n" + "(clocked in at " + strTeamRecord + ")";
                    }
                    hmItem.put("Teamid", strTeamID);
                    hmItem.put("Teamname", strTeamname);
                    // A row whose id followed by ";" occurs in the scan list is ticked regardless
                    // of mTicked.
                    if (mScanTicked.indexOf(strTeamID + ";") > -1)
                        hmItem.put("ticked", "1");
                    else
                        hmItem.put("ticked", mTicked);
                    hmItem.put("selectall", mTicked);
                    hmRows.add(hmItem);
                }
            } catch (Exception ex) {
            }
            return bresult;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Clears the reference so a finished task is no longer held.
            mAuthTask = null;
            if (success) {
                showProgress(false);
                // finish activity to return to parent
                finish();
            } else {
                // Swaps in the newly built rows and binds a new adapter over them, which discards
                // checkbox states held by the previous adapter.
                showProgress(false);
                // Show the listview with the loaded team rows
                hmTeams = hmRows;
                CustomAdapter adapter = new CustomAdapter(SelectTeamsMultiple.this, R.layout.selectteamsmultiplerowlayout, hmTeams);
                lvSelectedTeams.setAdapter(adapter);
            }
        }

        /**
         * When the task is cancelled, the progress view is hidden and no rows are replaced.
         */
        @Override
        protected void onCancelled() {
            mAuthTask = null;
            showProgress(false);
        }
    }

    /**
     * Draws each row map as a team id label and a checkbox carrying the team's display text.
     */
    private class CustomAdapter extends ArrayAdapter<HashMap<String, Object>> {
        boolean[] checkBoxState;
        ViewHolder viewHolder;

        public CustomAdapter(Context mContext, int layoutResourceId, ArrayList<HashMap<String, Object>> hmTeams) {
            super(mContext, layoutResourceId, hmTeams);
            // One checkbox state per row, sized when the adapter is built and all false at first.
            checkBoxState = new boolean[hmTeams.size()];
        }

        private class ViewHolder {
            TextView lblBCID;
            CheckBox chkTeam;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Inflates a row only when no recycled view is supplied, and keeps its child views in
            // a ViewHolder tag so findViewById is not repeated.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.selectteamsmultiplerowlayout, null);
                viewHolder = new ViewHolder();
                viewHolder.lblBCID = (TextView) convertView.findViewById(R.id.lblBCID);
                viewHolder.chkTeam = (CheckBox) convertView.findViewById(R.id.chkTeam);
                convertView.setTag(viewHolder);
            } else
                viewHolder = (ViewHolder) convertView.getTag();
            viewHolder.chkTeam.setText(hmTeams.get(position).get("Teamname").toString());
            viewHolder.lblBCID.setText(hmTeams.get(position).get("Teamid").toString());
            // A row ticked in its map forces its state to true. Otherwise the stored state is
            // used, so a row stays checked until its own checkbox is clicked off.
            if (hmTeams.get(position).get("ticked").toString().equalsIgnoreCase("1")) {
                checkBoxState[position] = true;
                viewHolder.chkTeam.setChecked(checkBoxState[position]);
            }
            viewHolder.chkTeam.setChecked(checkBoxState[position]);
            // Each bind attaches a new listener for the current position. A click updates the
            // state array and, for rows with a non-empty Teamid, the map's ticked value that OK
            // reads.
            viewHolder.chkTeam.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (((CheckBox) v).isChecked()) {
                        checkBoxState[position] = true;
                        if (hmTeams.get(position).get("Teamid").toString().equalsIgnoreCase("") == false) {
                            hmTeams.get(position).put("ticked", "1");
                            subViewHide(true);
                        }
                    } else {
                        checkBoxState[position] = false;
                        if (hmTeams.get(position).get("Teamid").toString().equalsIgnoreCase("") == false) {
                            hmTeams.get(position).put("ticked", "0");
                            subViewHide(false);
                        }
                    }
                }
            });
            return convertView;
        }
    }
}

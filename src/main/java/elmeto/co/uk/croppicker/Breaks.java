/*
 * Records timed breaks for workers on a job and lists the job's existing breaks. The user picks a
 * start time and a duration from a spinner, and gives worker codes by typing them, by choosing
 * them on SelectWorkers or by scanning a barcode. Each code then goes through subAddBreakStep1 and
 * AddBreaks, which check the break against the job start, the worker's latest clock-in and the
 * worker's other breaks, then insert a row into tbl_Breaks. After a break is added or deleted,
 * each stopped clocking of that worker that overlaps the break window is passed to
 * myApp.RecalcClocking. Tapping a list row copies its worker code and start into hidden fields
 * that drive delete. Many fields are static, so job ids, sort directions and the chosen duration
 * carry over between instances in the same process.
 */
package elmeto.co.uk.croppicker;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.TimePicker;

import elmeto.co.uk.croppicker.listviewadapters.WorkerBreaksArrayAdapter;
import elmeto.co.uk.croppicker.scanners.CropwareScannerBase;
import elmeto.co.uk.croppicker.viewmodels.BreakDetails;
import elmeto.co.uk.croppicker.viewmodels.ClockingDetails;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Implements ScannerListener so the current scanner can deliver barcode text through sendData. The
 * activity registers as a listener in onResume and removes itself in onPause and onDestroy.
 */
public class Breaks extends AppCompatActivity implements CropwareScannerBase.ScannerListener {

    /**
     * The list row view that was highlighted last. It is reset to white when another row is
     * clicked.
     */
    private static View previouslySelectedItem;
    /**
     * "0" stands for no job. onCreate reads the value from the intent, and it is passed on to
     * RecordWork and SelectWorkers.
     */
    private static String JobID = "0";
    private static String strTaskID = "0";
    /**
     * Start time, duration and worker codes can arrive as intent extras. Being static, each keeps
     * its previous value when an intent lacks that key. strDuration defaults to "15" and picks the
     * spinner entry shown first.
     */
    private static String strTime = "";
    private static String strDuration = "15";
    /**
     * Worker codes separated by ';', as split in subAddBreakStep1.
     */
    private static String strWorkers = "";
    /**
     * Sort suffixes for the four column headers. Each click uses the current suffix and then flips
     * it, so the first tap sorts ascending and the next descending.
     */
    private static String strLocAscBCID = " asc";
    /**
     * COLLATE NOCASE makes the name column sort without regard to letter case.
     */
    private static String strLocAscWorker = " COLLATE NOCASE asc";
    private static String strLocAscStart = " asc";
    private static String strLocAscMins = " asc";

    private static final String TAG = "croppicker";
    private Spinner ddDuration=null;
    private EditText txtStartTime=null;
    private EditText txtWorkers=null;
    private Button btnWorkersList = null;
    private Button btnDelete = null;
    private Button btnMenu = null;
    private Button btnBack = null;
    private Button btnDoScan = null;
    private Button btnBlueToothDialog = null;
    /**
     * Hidden field holding the WrkBCID of the selected row. Delete is enabled only while it is
     * non-empty.
     */
    private EditText txtSelectedWorker=null;
    /**
     * Hidden field holding the Started text of the selected row. The delete queries use it as a
     * key, together with the job id and the worker code.
     */
    private EditText txtSelectedWorkerStarted = null;
    /**
     * Hidden field holding the current ORDER BY text. Add and delete reuse it when they refresh
     * the list, so a column sort survives the refresh.
     */
    private EditText txtOrderBy=null;
    private Button btnAdd=null;
    private ListView lvWorkers;
    private LinearLayout linlayListviewHeader = null;
    static private TextView lblListHeaderBCID;
    static private TextView lblListHeaderWorker;
    static private TextView lblListHeaderStart;
    static private TextView lblListHeaderMins;
    public static int selectedPosition;
    private DatabaseHelper dh;
    private ClockingDetails clockingDetails;
    private BreakDetails breakDetails;
    /**
     * One shared counter for the loops in IsValidBreak, AddBreaks, the delete handler and
     * subddDuration. Each loop sets it before use, and none of those loops runs another of them
     * inside its body.
     */
    private static int loopIndex;

    /**
     * Application-wide config and context, captured once when the class loads.
     */
    private static MyApplication myApp = MyApplication.getNMAConfig();
    private static Context appContext = MyApplication.getAppContext();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById call below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_breaks);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Create a new Instance of the database handler class
        dh = DatabaseHelper.getInstance(this);

        //get intent extras
        final Bundle extras = this.getIntent().getExtras();

        // A missing JobID or taskid is reset to "0". time, duration and workers change only when
        // their key is present.
        if (extras != null) {

            if (extras.containsKey("JobID")) {
                JobID  = extras.getString("JobID");
            } else {
                JobID = "0";
            }
            if (extras.containsKey("taskid")) {
                strTaskID = extras.getString("taskid");
            } else {
                strTaskID = "0";
            }
            if (extras.containsKey("time")) {
                strTime = extras.getString("time");
            }
            if (extras.containsKey("duration")) {
                strDuration = extras.getString("duration");
            }
            if (extras.containsKey("workers")) {
                strWorkers = extras.getString("workers");
            }

        } else {
            JobID  = "0";
        }
        // String.equalsIgnoreCase(null) returns false, so in practice only an empty string is
        // normalised to "0" here.
        if (JobID.equalsIgnoreCase(null) || JobID.equalsIgnoreCase("")){
            JobID  = "0";
        }
        if (strTaskID.equalsIgnoreCase(null) || strTaskID.equalsIgnoreCase("")){
            strTaskID  = "0";
        }

        // Tints the window with the job's Colour value, read through getPPCJobData.
        if (JobID != "0") {
            String strReturnField = "Colour";
            String strJobColour = dh.getPPCJobData(JobID, strReturnField);
            setActivityBackgroundColor(strJobColour);
        }

        txtStartTime = (EditText) findViewById(R.id.txtStartTime);
        ddDuration = (Spinner) findViewById(R.id.ddDuration);
        txtWorkers = (EditText) findViewById(R.id.txtWorkers);
        btnWorkersList = (Button) findViewById(R.id.btnWorkersList);
        btnAdd = (Button) findViewById(R.id.btnAdd);
        btnDelete = (Button) findViewById(R.id.btnDelete);
        btnMenu = (Button) findViewById(R.id.btnMenu);
        btnBack = (Button) findViewById(R.id.btnBack);
        btnDoScan = (Button) findViewById(R.id.btnDoScan);
        txtSelectedWorker = (EditText) findViewById(R.id.txtSelectedWorker);
        // The selection and ORDER BY fields are hidden because they serve only as value stores.
        txtSelectedWorker.setVisibility(View.GONE);
        txtSelectedWorkerStarted = (EditText) findViewById(R.id.txtSelectedWorkerStarted);
        txtSelectedWorkerStarted.setVisibility(View.GONE);
        lvWorkers = (ListView) findViewById(R.id.lvWorkers);
        linlayListviewHeader = (LinearLayout) findViewById(R.id.linlayListviewHeader);
        linlayListviewHeader.setVisibility(View.GONE);
        txtOrderBy = (EditText) findViewById(R.id.txtOrderBy);
        txtOrderBy.setVisibility(View.GONE);

        // Restores the time and worker codes that came in with the intent.
        txtStartTime.setText(strTime);
        txtWorkers.setText(strWorkers);

        btnBlueToothDialog = (Button) findViewById(R.id.btnBlueToothDialog);
        // The Bluetooth dialog button is hidden on this screen.
        btnBlueToothDialog.setVisibility(View.GONE);

        // Only non-empty text triggers a button refresh. When the field is cleared, the caller
        // must call subViewHide, as subAddBreakStep1 does at its end.
        txtWorkers.addTextChangedListener(new TextWatcher(){
            public void onTextChanged(CharSequence s, int start, int before, int count){
                if (txtWorkers.getText().toString().length() >= 1) {
                    subViewHide();
                }
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after){
            }
            public void afterTextChanged(Editable s){
            }
        });


        //select workers
        subSelectWorkers();
        // subddDuration has to fill the spinner before Add or the worker picker read its selected
        // item.
        subGetTime();
        subddDuration();
        subViewHide();

        // Newest breaks come first, and the OrderWorkers setting text is appended unchanged as a
        // secondary sort.
        txtOrderBy.setText("DateTime(Started) desc, " + dh.getSettingsData("OrderWorkers") );
        subPopLV(txtOrderBy.getText().toString());

        lblListHeaderBCID = (TextView) findViewById(R.id.lblListHeaderBCID);
        lblListHeaderBCID.setOnClickListener (new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
                //sort the grid by selected column
                txtOrderBy.setText("W.BCID"+ strLocAscBCID);
                subPopLV(txtOrderBy.getText().toString());
                if (strLocAscBCID.equalsIgnoreCase(" asc")){
                    strLocAscBCID = " desc";
                } else {
                    strLocAscBCID = " asc";
                }
            }
        });

        lblListHeaderWorker = (TextView) findViewById(R.id.lblListHeaderWorker);
        lblListHeaderWorker.setOnClickListener (new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
                //sort the grid by selected column
                txtOrderBy.setText("W.Surname"+ strLocAscWorker);
                // The worker column sorts by forenames when the OrderWorkers setting equals
                // "Forenames", otherwise by surname.
                if (dh.getSettingsData("OrderWorkers").equalsIgnoreCase("Forenames")) {
                    txtOrderBy.setText("W.Forenames"+ strLocAscWorker);
                }
                subPopLV(txtOrderBy.getText().toString());
                if (strLocAscWorker.equalsIgnoreCase(" COLLATE NOCASE asc")){
                    strLocAscWorker = " COLLATE NOCASE desc";
                } else {
                    strLocAscWorker = " COLLATE NOCASE asc";
                }
            }
        });

        lblListHeaderStart = (TextView) findViewById(R.id.lblListHeaderStart);
        lblListHeaderStart.setOnClickListener (new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
                //sort the grid by selected column
                txtOrderBy.setText("B.Started"+ strLocAscStart);
                subPopLV(txtOrderBy.getText().toString());
                if (strLocAscStart.equalsIgnoreCase(" asc")){
                    strLocAscStart = " desc";
                } else {
                    strLocAscStart = " asc";
                }
            }
        });

        lblListHeaderMins = (TextView) findViewById(R.id.lblListHeaderMins);
        lblListHeaderMins.setOnClickListener (new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
                //sort the grid by selected column
                txtOrderBy.setText("B.Duration"+ strLocAscMins);
                subPopLV(txtOrderBy.getText().toString());
                if (strLocAscMins.equalsIgnoreCase(" asc")){
                    strLocAscMins = " desc";
                } else {
                    strLocAscMins = " asc";
                }
            }
        });



        btnAdd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // false keeps the start time after adding, so further workers can be given the
                // same break.
                subAddBreakStep1(false);
            }
        });

        btnDelete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //delete selected break
                showDeleteBreakDialog();
            }
        });

        btnMenu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Goes to Home without passing the job or task ids.
                final Intent mIntent = new Intent(appContext,Home.class);
                startActivity(mIntent);
            }
        });
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // CLEAR_TOP returns to RecordWork and removes any activities above it in the task,
                // passing the job and task ids back.
                final Intent mIntent = new Intent(appContext,RecordWork.class);
                mIntent.putExtra("JobID", JobID);
                mIntent.putExtra("taskid", strTaskID);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mIntent);
            }
        });

        // The scan result comes back through sendData or onActivityResult, not from this call.
        btnDoScan.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //Perform a software scan
                myApp.getCurrentScanner().softwareScan();
            }
        });

        // Runs again after every listener is wired, so the button states match the restored
        // inputs.
        subViewHide();
    }

    /**
     * Shows a text field for a scanner that types keystrokes. A complete code in the field is
     * turned into a worker code and a break is added at once.
     */
    private void subBlueToothBarcodeDialog() {
        //blue tooth scan dialog
        final LayoutInflater inflater = LayoutInflater.from(appContext);
        final View recworkbluetoothdialog = inflater.inflate(R.layout.recordworkbluetoothdialog, null);
        final View custdialogtitlebar = inflater.inflate(R.layout.custdialogtitlebar, null);
        AlertDialog.Builder bluetoothDialog = new AlertDialog.Builder(new ContextThemeWrapper(Breaks.this, R.style.myDialogBluetooth));
        bluetoothDialog.setView(recworkbluetoothdialog);
        bluetoothDialog.setCustomTitle(custdialogtitlebar);
        final AlertDialog ad = bluetoothDialog.create();

        //position the dialog in the top left corner without dimming the background
        WindowManager.LayoutParams wm = ad.getWindow().getAttributes();
        // No dimming, and the window is placed 2 px from the top left so the list stays visible
        // behind it.
        wm.dimAmount = 0f;
        wm.gravity = Gravity.TOP | Gravity.LEFT;
        wm.x = 2;
        wm.y = 2;
        ad.getWindow().setAttributes(wm);
        ad.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        //set the dialog title
        TextView lblDialogTitle = (TextView) custdialogtitlebar.findViewById(R.id.lblDialogTitle);
        lblDialogTitle.setText("Scan Barcode");

        final EditText txtBluetoothDialogBarcode = (EditText) recworkbluetoothdialog.findViewById(R.id.recworkbluetoothdialog_txtBluetoothDialogBarcode);
        final Button btnCancel = (Button) recworkbluetoothdialog.findViewById(R.id.recworkbluetoothdialog_btnCancel);


        ad.show();
        // Touching outside does not close the dialog; only Cancel does.
        ad.setCanceledOnTouchOutside(false);

        txtBluetoothDialogBarcode.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try{


                    // A single character inserted at position 0 that makes the whole text a
                    // non-negative integer, such as a lone "5", clears the field. Text that is not
                    // a number throws NumberFormatException, which the empty catch swallows.
                    if (start == 0 && count == 1 && before == 0){
                        if (Integer.parseInt(s.toString()) >= 0){
                            btnCancel.setFocusable(false);
                            btnCancel.setFocusableInTouchMode(false);
                            txtBluetoothDialogBarcode.setText("");
                            txtBluetoothDialogBarcode.setFocusableInTouchMode(true);
                            txtBluetoothDialogBarcode.setFocusable(true);
                            txtBluetoothDialogBarcode.requestFocus();
                        }

                    }

                } catch (Exception e){
                }
                if (txtBluetoothDialogBarcode.getText().toString().length() > 0) {
                }
            }

            public void beforeTextChanged(CharSequence s,
                                          int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {

                // A 10-character code starting with U or T yields its characters 1 to 4 as the
                // worker code. Example: "U0123xxxxx" gives "0123", which parseInt turns into
                // "123".
                if (s.toString().length() == 10 && (s.toString().startsWith("U") || s.toString().startsWith("T"))) {

                    btnCancel.setFocusable(false);
                    btnCancel.setFocusableInTouchMode(false);
                    txtBluetoothDialogBarcode.setText("");
                    txtBluetoothDialogBarcode.setFocusableInTouchMode(true);
                    txtBluetoothDialogBarcode.setFocusable(true);
                    txtBluetoothDialogBarcode.requestFocus();

                    txtWorkers.setText(String.valueOf(Integer.parseInt(s.toString().substring(1, 5))));

                    subAddBreakStep1(false);

                }

                // A 5-character code starting with W yields everything after the W. Example:
                // "W0042" gives "42".
                if (s.toString().length() == 5 && s.toString().startsWith("W")) {

                    btnCancel.setFocusable(false);
                    btnCancel.setFocusableInTouchMode(false);
                    txtBluetoothDialogBarcode.setText("");
                    txtBluetoothDialogBarcode.setFocusableInTouchMode(true);
                    txtBluetoothDialogBarcode.setFocusable(true);
                    txtBluetoothDialogBarcode.requestFocus();

                    txtWorkers.setText(String.valueOf(Integer.parseInt(s.toString().substring(1))));

                    subAddBreakStep1(false);
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ad.dismiss();
            }
        });
    }



    /**
     * Returns false when the new break overlaps any break found for the worker on this job. The
     * loop does not stop at the first overlap, and a single failed lookup also makes the result
     * false.
     */
    private boolean IsValidBreak(String strJobID, String strWrkBCID, Date dtStart, int intDuration) {

        Calendar cal = Calendar.getInstance();
        cal.setTime(dtStart);
        cal.add(Calendar.MINUTE, intDuration);
        cal.getTime();
        new Date();
        // End of the new break, the start plus intDuration minutes. Example: 10:00 with 15 gives
        // 10:15.
        Date dtStop = cal.getTime();

        Date dtCompareStart;
        Date dtCompareStop;

        boolean blnIsValidBreak = true;

        String strReturnField;
        String strSQL;

        //load all of the breaks for the worker and create an array list
        strSQL = "and JobID=" + toSqlInteger(strJobID) + " and logicaldelete=0 and CloudAction<>2 AND WrkBCID=" + toSqlInteger(strWrkBCID);
        strReturnField = "Date(Started)";
        ArrayList<CharSequence> alBreaks = new ArrayList<>(dh.arraylistTable("tbl_Breaks", strSQL, strReturnField));

        loopIndex = 0;

        //check each existing break for an overlap with the new one
        if (alBreaks.toArray().length > 0) {
            for (loopIndex = alBreaks.toArray().length - 1; loopIndex >= 0; loopIndex--) {

                try {
                    // Each non-empty list entry is used as the id in the lookup of break details.
                    String strBreakID = alBreaks.get(loopIndex).toString().trim();
                    if (!strBreakID.isEmpty()) {

                        strSQL = "and logicaldelete=0 and CloudAction<>2 and id=" + strBreakID;
                        breakDetails = dh.getBreakDetails(strSQL, "id");
                        dtCompareStart = myApp.dtSetDate(breakDetails.getStarted());
                        cal = Calendar.getInstance();
                        cal.setTime(dtCompareStart);
                        cal.add(Calendar.MINUTE, breakDetails.getDuration());
                        dtCompareStop = cal.getTime();

                        // The first test rejects a new start that falls at or after an existing
                        // start and before that break's end. Example: existing 10:00 for 15
                        // minutes ends at 10:15; a start of 10:10 is rejected, a start of 10:15 is
                        // not. continue skips the second test once the result is already false.
                        if (myApp.CompareTime(dtStart, dtCompareStart) < 0 || myApp.CompareTime(dtStart, dtCompareStop) >= 0){

                        } else {
                            //the two overlap
                            blnIsValidBreak = false;
                            continue;
                        }
                        // The second test catches a new break that starts earlier and runs into an
                        // existing one. Example: 09:50 for 15 minutes ends at 10:05, which is
                        // after 10:00 and before 10:15, so it is rejected.
                        if (myApp.CompareTime(dtStop, dtCompareStart) <= 0 || myApp.CompareTime(dtStart, dtCompareStop) >= 0){

                        } else {
                            //the two overlap
                            blnIsValidBreak = false;
                        }
                    }
                } catch (Exception e) {
                    //a break that cannot be checked is taken as an overlap
                    blnIsValidBreak = false;
                }
            }
        }

        return blnIsValidBreak;
    }


    /**
     * Checks run in order: job start, then whether a clock-in exists, then that the break starts
     * after that clock-in, then overlap, then the insert. Every failing check shows a dialog.
     */
    private boolean AddBreaks(String strJobID, Date dtStart, int intDuration, String strWrkBCID) {

        Calendar cal = Calendar.getInstance();
        // These lookups run outside the try, so their exceptions reach the per-worker catch in
        // subAddBreakStep1 without any message.
        String strWrkrGuid = dh.getWorkersData(strWrkBCID, "WrkrGuid");
        String strSQL;
        String strJobGuid = dh.getPPCJobData(strJobID, "JobGuid");

        String strJobStartDate = dh.getPPCJobData(strJobID, "Started");
        Date dtJobStart = myApp.dtSetDate(strJobStartDate);

        String strTableName = "tbl_Clocking";
        String strReturnField = "Max(DateTime(Started))";


        //get the last time a started field was entered for the worker and JobID
        String strLastClockIn = dh.getTableData(strTableName, " and JobID=" + toSqlInteger(strJobID) + " and logicaldelete=0 and WrkBCID=" + toSqlInteger(strWrkBCID), strReturnField);

        try {

            if (dtStart.compareTo(dtJobStart) < 0) {
                //cannot create a break if it's before the job was started

                myApp.showActivityDialogMessage(Breaks.this, "Break Invalid!", "Sorry, you cannot create a break before '"
                        + myApp.strGetFormattedDate(dh.getPPCJobData(strJobID, "Started"), "HH:mm")
                        + "' when the Job was started!");

            } else {

                // An empty result means the worker has no clocking row on this job.
                if (!TextUtils.isEmpty(strLastClockIn)) {


                    if (dtStart.compareTo(myApp.dtSetDate(strLastClockIn)) < 0) {
                        //cannot create a break if it's before the worker was clocked in

                        myApp.showActivityDialogMessage(Breaks.this, "Break Invalid!", "Sorry, you cannot create a break before '"
                                + myApp.strGetFormattedDate(strLastClockIn, "HH:mm")
                                + "' when the worker was clocked in!");

                    } else {

                        if (IsValidBreak(strJobID, strWrkBCID, dtStart, intDuration)) {


                            // Started is stored as "yyyy-MM-dd HH:mm:ss", the form the delete
                            // queries match against.
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            strSQL = "INSERT INTO tbl_Breaks(JobGuid, JobID, WrkrGuid, WrkBCID, Started, Duration, UserID, DeviceID, lastupdated, senttocloud, logicaldelete) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
                            // Eleven placeholders are filled; the remaining slots of the
                            // 20-argument helper are passed as null. senttocloud and logicaldelete
                            // both start at "0".
                            dh.subUpdateTblWithArgs20(strSQL, 11, strJobGuid, strJobID, strWrkrGuid, strWrkBCID, dateFormat.format(dtStart), String.valueOf(intDuration), myApp.strGetUserID(), myApp.strGetUserData("DeviceID"), myApp.strGetFormattedToday(), "0", "0", null, null, null, null, null, null, null, null, null);


                            //now update any stopped clockings that overlap the new break

                            String strSQL2 = "and JobID=" + toSqlInteger(strJobID) + " and logicaldelete=0 AND WrkBCID=" + toSqlInteger(strWrkBCID) + " and Stopped <> ''" ;
                            // Only stopped clockings are checked, because an open clocking has no
                            // end to compare.
                            String strReturnField2 = "Date(Started)";
                            // Each non-empty entry is later used as a clocking id, as in
                            // IsValidBreak.
                            ArrayList<CharSequence> alClockingIDs = new ArrayList<>(dh.arraylistTable(strTableName, strSQL2, strReturnField2));

                            loopIndex = 0;

                            //loop through each clocking and recalculate it if needed
                            if (alClockingIDs.toArray().length > 0) {
                                for (loopIndex = alClockingIDs.toArray().length - 1; loopIndex >= 0; loopIndex--) {

                                    try {
                                        String strClockingID = alClockingIDs.get(loopIndex).toString().trim();
                                        if (!strClockingID.isEmpty()) {

                                            String strWhere = "and logicaldelete=0 and id=";
                                            clockingDetails = dh.getClockingDetails(strWhere + strClockingID, "id");
                                            Date dtClockingStart = myApp.dtSetDate(clockingDetails.getStarted());
                                            Date dtClockingStop = myApp.dtSetDate(clockingDetails.getStopped());

                                            //add the duration to the break start time;
                                            cal = Calendar.getInstance();
                                            cal.setTime(dtStart);
                                            // The break window runs from dtStart to dtStart plus
                                            // intDuration minutes.
                                            cal.add(Calendar.MINUTE, intDuration);

                                            //now compare the start / stop dates to see if they overlap with the selected break
                                            if (myApp.TimeOverlap(dtClockingStart, dtClockingStop, dtStart, cal.getTime())) {
                                                //update the clocking record that overlaps
                                                myApp.RecalcClocking(clockingDetails, dtClockingStart, dtClockingStop);
                                            }
                                        }

                                    } catch (Exception e) {
                                    }
                                }
                            }
                        } else {

                            myApp.showActivityDialogMessage(Breaks.this, "Break Overlap!", "Sorry, you cannot create a break that overlaps an existing break.");

                        }

                    }
                } else {


                    myApp.showActivityDialogMessage(Breaks.this, "Invalid start time!", "Sorry, the worker does not appear to be clocked in.");


                }
            }
        }
        catch (Exception e) {

            // Any exception in the checks or the insert, including a bad date parse, ends up here.
            myApp.showActivityDialogMessage(Breaks.this, "Invalid start time!", "Sorry, the start time entered is not a valid time.");

            return false;
        }
        return false;
    }


    /**
     * Adds the chosen break for every code in txtWorkers, then clears the inputs and refreshes the
     * list. When restart is true the start time is cleared as well.
     */
    private void subAddBreakStep1(boolean restart) {

        try {

            String strJobGuid = dh.getPPCJobData(JobID, "JobGuid");
            String strDeviceID = myApp.strPreferenceNameValuePair("DeviceID");
            String strNow = myApp.strGetFormattedToday();

            String strReturnField = "Started";
            String strJobStartDate = dh.getPPCJobData(JobID, strReturnField );
            // The break date is the first 10 characters of the job's Started, the yyyy-MM-dd part.
            // A break is therefore always dated on the job's start day, even if its time falls
            // after midnight.
            String strTodaysDate = strJobStartDate.substring(0,10);

            // Example: a start time of "10:30" becomes "<job date> 10:30:00". The ":00" matches
            // the HH:mm text written by the time picker.
            String strStart = strTodaysDate + " " + txtStartTime.getText().toString()  +  ":00";
            String strBreakDate = myApp.strGetFormattedDate(strStart, "yyyy-MM-dd HH:mm:ss");

            Boolean blnError = false;

            // Saves the spinner value in strDuration so it stays selected when subddDuration runs
            // again.
            clDuration selectedDuration = (clDuration) ddDuration.getItemAtPosition(ddDuration.getSelectedItemPosition());
            strDuration = selectedDuration.getVal();


            //check that the break does not start before the Job was started
            if (myApp.dtSetDate(strBreakDate).before(myApp.dtSetDate(dh.getPPCJobData(JobID, "Started")))) {
                //cannot create a break if it's before the job was started

                myApp.showActivityDialogMessage(Breaks.this, "Sorry!", "You cannot create a break before '" + myApp.strGetFormattedDate(dh.getPPCJobData(JobID, "Started"), "HH:mm") + "' when the Job was started!");


                blnError =true;
            }



            if (!blnError) {
                //add the break for each selected worker

                String[] strWorkerSelected = txtWorkers.getText().toString().split(";");
                for (String strWrkBCID : strWorkerSelected) {

                    if (!TextUtils.isEmpty(strWrkBCID)) {
                        // A worker whose break fails to add does not stop the remaining workers.
                        try {

                            if (AddBreaks(JobID, myApp.dtSetDate(strBreakDate), Integer.parseInt(strDuration), strWrkBCID)) {

                            }
                        } catch (Exception e) {

                        }
                    }
                }


                if (restart == true) {
                    txtStartTime.setText("");
                }
                // The watcher ignores empty text, so subViewHide at the end is what disables Add
                // after this clear.
                txtWorkers.setText("");


                subPopLV(txtOrderBy.getText().toString());


            }

        } catch (Exception e) {
        }

        subViewHide();
    }



        /**
         * Colours the window's decor view with the resource id that myApp.intColourID returns for
         * the colour name.
         */
        public void setActivityBackgroundColor(String strColour) {
        int intColourID = myApp.intColourID(appContext, strColour);
        View view = this.getWindow().getDecorView();
        view.setBackgroundColor(intColourID);
    }

    /**
     * Parses the value as a long and writes it back, so " 007 " becomes "7". Anything non-numeric
     * throws NumberFormatException instead of reaching the SQL text.
     */
    private static String toSqlInteger(String strValue) {
        return String.valueOf(Long.parseLong(strValue.trim()));
    }

    /**
     * Barcode types are tried in order: Worker, then Task, then Unique. A task code fills
     * txtWorkers with the team's workers for the task number in characters 1 to 4. An unrecognised
     * code leaves the field unchanged.
     */
    private void subHandleBarcodeData(String strBarcodeData) {

        Integer intTotal = 0;

        try {
            // calculate what this barcode represents
            if (myApp.getCurrentScanner().ValidateBarcode(CropwareScannerBase.BarcodeTypes.Worker, strBarcodeData)) {
                //this is a worker barcode
                txtWorkers.setText(String.valueOf(Integer.parseInt(strBarcodeData.substring(1))));

            } else if (myApp.getCurrentScanner().ValidateBarcode(CropwareScannerBase.BarcodeTypes.Task, strBarcodeData)) {
                //this is a task barcode
                txtWorkers.setText(myApp.GetTeamWorkers(String.valueOf(Integer.parseInt(strBarcodeData.substring(1, 5)))));

            } else if (myApp.getCurrentScanner().ValidateBarcode(CropwareScannerBase.BarcodeTypes.Unique, strBarcodeData)) {
                //this is a unique barcode
                txtWorkers.setText(String.valueOf(Integer.parseInt(strBarcodeData.substring(1, 5))));

            }

            subViewHide();

        } finally {
            //Re enable the scanner so it may be used again
            myApp.getCurrentScanner().enable();
        }
    }



    @Override
    public void onResume() {
        super.onResume();
        // Registers for scan results only while the activity is in the foreground, and fetches the
        // database helper again.
        myApp.getCurrentScanner().addListener(this, this);
        dh = DatabaseHelper.getInstance(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        myApp.getCurrentScanner().removeListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listener again, as a second guard in addition to onPause.
        myApp.getCurrentScanner().removeListener(this);
    }

    /**
     * Asks for confirmation, then removes or flags the selected break and recalculates affected
     * clockings. YES sits in the negative-button slot and NO in the positive one, so their
     * on-screen order follows the platform's button layout.
     */
    private void showDeleteBreakDialog() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(Breaks.this);
        builder.setTitle("Delete Break!");
        String strStarted = myApp.strGetFormattedDate(txtSelectedWorkerStarted.getText().toString(), "HH:mm");
        String strWorkerName = myApp.strWorkerData(txtSelectedWorker.getText().toString(), "(UPPER(Surname) || ', ' || Forenames) as workername");
        builder.setMessage("Are you sure you want to delete the '" + strStarted + "' break for " + strWorkerName + "?").setCancelable(true);
        builder.setNegativeButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The duration is read before the row is deleted or flagged, because the
                // recalculation below needs the break's end time.
                int intBreakDuration = Integer.parseInt(dh.getResult("SELECT Duration FROM tbl_Breaks WHERE JobID = ? AND WrkBCID = ? AND Started = ? AND CloudAction != 2", JobID, txtSelectedWorker.getText().toString(), txtSelectedWorkerStarted.getText().toString()));
                //If the break has not been sent to the cloud yet, delete it outright, otherwise flag it for deletion

                    if (DatabaseHelper.CloudAction.getEnum(Integer.parseInt(dh.getResult(R.string.SQL_SLCT_BreaksCloudAction, new Object[]{JobID, txtSelectedWorker.getText().toString(), txtSelectedWorkerStarted.getText().toString()}))) == DatabaseHelper.CloudAction.CloudAction_INSERT) {
                        // Every delete and update statement is keyed by job id, worker code and
                        // the exact Started text taken from the selected row.
                        dh.dbUpdate(R.string.SQL_DELT_BreaksNotOnCloud, new Object[]{DatabaseHelper.CloudAction.CloudAction_INSERT.getValue(), JobID, txtSelectedWorker.getText().toString(), txtSelectedWorkerStarted.getText().toString()});
                    } else {
                        dh.dbUpdate(R.string.SQL_UPDT_BreaksSetCA, new Object[]{DatabaseHelper.CloudAction.CloudAction_DELETE.getValue(), JobID, txtSelectedWorker.getText().toString(), txtSelectedWorkerStarted.getText().toString()});
                        dh.dbUpdate(R.string.SQL_UPDT_BreaksSetCA, new Object[]{DatabaseHelper.CloudAction.CloudAction_DELETE.getValue(), JobID, txtSelectedWorker.getText().toString(), txtSelectedWorkerStarted.getText().toString()});
                    }

                // recalculate any stopped clockings that overlapped the deleted break

                Calendar cal = Calendar.getInstance();

                // Mirrors the recalculation in AddBreaks, but the window runs from the selected
                // start for the duration read above.
                String strSQL2 = "and JobID=" + toSqlInteger(JobID) + " and logicaldelete=0 AND WrkBCID=" + toSqlInteger(txtSelectedWorker.getText().toString()) + " and Stopped <> ''" ;
                String strReturnField2 = "Date(Started)";
                ArrayList<CharSequence> alClockingIDs = new ArrayList<>(dh.arraylistTable("tbl_Clocking", strSQL2, strReturnField2));

                loopIndex = 0;

                //loop through each clocking and recalculate it if needed
                if (alClockingIDs.toArray().length > 0) {
                    for (loopIndex = alClockingIDs.toArray().length - 1; loopIndex >= 0; loopIndex--) {

                        try {
                            String strClockingID = alClockingIDs.get(loopIndex).toString().trim();
                            if (!strClockingID.isEmpty()) {

                                String strWhere2 = "and logicaldelete=0 and id=";
                                clockingDetails = dh.getClockingDetails(strWhere2 + strClockingID, "id");
                                Date dtClockingStart = myApp.dtSetDate(clockingDetails.getStarted());
                                Date dtClockingStop = myApp.dtSetDate(clockingDetails.getStopped());

                                //add the duration to the break start time;
                                cal = Calendar.getInstance();
                                cal.setTime(myApp.dtSetDate(txtSelectedWorkerStarted.getText().toString()));
                                cal.add(Calendar.MINUTE, intBreakDuration);

                                //now compare the start / stop dates to see if they overlap with the selected break
                                if (myApp.TimeOverlap(dtClockingStart, dtClockingStop, myApp.dtSetDate(txtSelectedWorkerStarted.getText().toString()), cal.getTime())) {
                                    //update the clocking record that overlaps
                                    myApp.RecalcClocking(clockingDetails, dtClockingStart, dtClockingStop);
                                }
                            }

                        } catch (Exception e) {
                        }
                    }
                }




                // Clearing the worker field is enough to disable Delete; the Started field is left
                // as it was.
                txtSelectedWorker.setText("");
                    //do a grid refresh
                    subPopLV(txtOrderBy.getText().toString());
                    //hide or disable buttons in an orderly fashion
                    subViewHide();
                // The list is refreshed and the buttons updated before the dialog closes.
                dialog.cancel();
            }
                    
        });
        builder.setPositiveButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
                dialog.cancel();
            }
        });
        android.app.AlertDialog alert = builder.create();
        //display the alert
        alert.show();
    }

    /**
     * Builds a new adapter from the job's break rows in the given order on every call, replacing
     * the item listener each time. The header is shown once rows exist; this method never hides it
     * again.
     */
    private void subPopLV(String strOrderBy) {

        ArrayList<CharSequence> mList = new ArrayList<>(dh.arraylistWorkerBreaks(JobID, strOrderBy));
        String[] arrlistNames = new String[mList.size()];
        mList.toArray(arrlistNames);

        if (arrlistNames.length > 0) {
            linlayListviewHeader.setVisibility(View.VISIBLE);
        }

        WorkerBreaksArrayAdapter adapter = new WorkerBreaksArrayAdapter(this, arrlistNames);

        lvWorkers.setAdapter(adapter);
        lvWorkers.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id){
                                    // remove selection from the previous item:
                                    if (previouslySelectedItem != null) {
                                        // Un-highlights the last row clicked, which may belong to
                                        // an earlier adapter.
                                        previouslySelectedItem.setBackgroundResource((R.color.White));
                                    }
                                    // set selection to the item just clicked:
                                    view.setBackgroundResource((R.color.PaleGrey));
                                    previouslySelectedItem = view;

                                    // The row's string is the key that subGetClickableItem passes
                                    // to getBreaksData.
                                    Breaks.this.subGetClickableItem(lvWorkers.getItemAtPosition(position).toString());
                            }
        });
    }

    private void subGetClickableItem(String strLocID) {

        // Looks up the worker code and start of the selected break. Delete depends on the worker
        // field being non-empty.
        txtSelectedWorker.setText(dh.getBreaksData(strLocID, "WrkBCID"));
        txtSelectedWorkerStarted.setText(dh.getBreaksData(strLocID, "Started"));

        subViewHide();
    }

    /**
     * Refreshes the button states from the current fields. Delete needs a selected row, Add needs
     * both worker codes and a start time, and the scan button shows only when the scanner offers a
     * software scan.
     */
    private void subViewHide(){

        int silver = ContextCompat.getColor(appContext, R.color.Silver);
        int black = ContextCompat.getColor(appContext, R.color.Black);

        btnDelete.setEnabled(false);
        btnDelete.setTextColor(silver);
        if (txtSelectedWorker.getText().toString().isEmpty()){
        } else {
            btnDelete.setEnabled(true);
            btnDelete.setTextColor(black);
        }

        btnAdd.setEnabled(false);
        btnAdd.setTextColor(silver);
        if (txtWorkers.getText().toString().isEmpty() || txtStartTime.getText().toString().isEmpty()){
        } else {
            btnAdd.setEnabled(true);
            btnAdd.setTextColor(black);
        }

        // INVISIBLE keeps the button's space in the layout while it is hidden.
        btnDoScan.setVisibility(View.INVISIBLE);

        if (myApp.getCurrentScanner().isSoftwareScanAvailable()) {
            btnDoScan.setVisibility(View.VISIBLE);
            btnDoScan.setEnabled(true);
            btnDoScan.setTextColor(black);
        }

    }


    private void subSelectWorkers() {

        // Only wires the button; the navigation itself is in subGoToSelectedWorkers.
        btnWorkersList.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {

                subGoToSelectedWorkers();

            }
        });



    }


    private void subGoToSelectedWorkers() {

        // Saves the spinner value first so the chosen duration goes along with the intent.
        clDuration selectedDuration = (clDuration) ddDuration.getItemAtPosition(ddDuration.getSelectedItemPosition());
        strDuration = selectedDuration.getVal();

        final Intent mIntent = new Intent(this,SelectWorkers.class);
        mIntent.putExtra("JobID", JobID);
        mIntent.putExtra("taskid", strTaskID);
        mIntent.putExtra("time", txtStartTime.getText().toString());
        mIntent.putExtra("duration", strDuration);
        // "break" sets the action extra sent to SelectWorkers; the other extra names match the
        // keys that onCreate reads.
        mIntent.putExtra("action", "break");
        startActivity(mIntent);

    }
    private void subGetTime(){

        // Opens a 24-hour picker set to the current time. Example: 9 and 5 are written as "09:05",
        // the HH:mm form that subAddBreakStep1 expects.
        txtStartTime.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Calendar mcurrentTime = Calendar.getInstance();
                int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                int minute = mcurrentTime.get(Calendar.MINUTE);
                TimePickerDialog mTimePicker;
                mTimePicker = new TimePickerDialog(Breaks.this, new TimePickerDialog.OnTimeSetListener() {
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        txtStartTime.setText(String.format("%02d:%02d", selectedHour, selectedMinute));
                        subViewHide();
                    }
                }, hour, minute, true);// 24 hour time
                mTimePicker.setTitle("Select Break Start Time");
                mTimePicker.show();
            }
        });

    }

    /**
     * Pairs the breakduration_values and breakduration_titles arrays by index into spinner items,
     * then preselects the item whose value matches strDuration. With no match, index 0 is
     * selected.
     */
    private void subddDuration(){

        List<String> list_Values = Arrays.asList(this.getResources().getStringArray(R.array.breakduration_values));
        ArrayList<String> arraylist_Values = new ArrayList<>(list_Values);
        ArrayList<String> listValues = new ArrayList<>(arraylist_Values);

        List<String> list_Titles = Arrays.asList(this.getResources().getStringArray(R.array.breakduration_titles));
        ArrayList<String> arraylist_Titles = new ArrayList<>(list_Titles);

        ArrayList<String> listTitles = new ArrayList<>(arraylist_Titles);

        int intSelectedIdx = 0;
        loopIndex = 0;

        List<clDuration> mList = new ArrayList<>();

        // The loop runs over the titles. If the values array is shorter, get throws, the catch
        // skips that item, and the remaining items keep their places.
        for (loopIndex = 0; loopIndex <= listTitles.toArray().length - 1; loopIndex++) {

            try {

                String strValue = listValues.get(loopIndex).toString().trim();
                String strTitle = listTitles.get(loopIndex).toString().trim();

                mList.add(new clDuration(strTitle, strValue));


                // Example: with strDuration "15", the item whose value is "15" becomes the
                // starting selection.
                if (String.valueOf(strValue).equalsIgnoreCase(strDuration)) {
                    intSelectedIdx = loopIndex;
                }

            } catch (Exception e) {
            }
        }


        MyDurationAdapter adapter = new MyDurationAdapter(mList);
        ddDuration.setAdapter(adapter);

        ddDuration.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                clDuration selectedDuration = (clDuration) parent.getItemAtPosition(position);

            }
            @Override

            public void onNothingSelected(AdapterView parent) {
            }

        });

        // Set after the adapter is attached so the index refers to the new items.
        ddDuration.setSelection(intSelectedIdx);


    }


    /**
     * A spinner entry: name is the title shown, and the value is the minutes text used when adding
     * a break.
     */
    private class clDuration
    {
        private final String name;
        private final String owVal;

        public clDuration(String strName, String strVal)
        {
            this.name = strName;
            this.owVal = strVal;
        }

        public String getName()
        {
            return name;
        }

        public String getVal()
        {
            return owVal;
        }
    }

    /**
     * Spinner adapter over clDuration items that shows each title in a myspinner_row TextView.
     */
    private class MyDurationAdapter extends BaseAdapter implements SpinnerAdapter {

        private final List<clDuration> data;

        public MyDurationAdapter(List<clDuration> data)
        {
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView;
            // Reuses the recycled row when one is given, instead of inflating a new one.
            if (convertView != null) {
                textView = (TextView) convertView;
            } else {
                textView = (TextView) getLayoutInflater().inflate(R.layout.myspinner_row, parent, false);
            }

            textView.setText(data.get(position).name);
            return textView;
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Hands the result to the current scanner 3000 ms later on this thread's Handler.
        new Handler().postDelayed(new Runnable() {
            public void run() {

                try {
                    myApp.getCurrentScanner().ProcessActivityResult(requestCode, resultCode, data);
                } catch (Exception e) {
                    // errors while processing the scan result are ignored
                }
            }
        },3000);
    }

    @Override
    public void sendData(final String strData) {
        // subHandleBarcodeData updates views, so it is posted to the UI thread whichever thread
        // the scanner calls from.
        runOnUiThread(new Runnable() {
            public void run() {
                subHandleBarcodeData(strData);
            }
        });
    }

    //this will handle the back button press
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Before ECLAIR the framework does not call onBackPressed itself, so the first Back key
        // press routes there by hand.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR
                && keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // The device Back key acts like the on-screen Back button and returns to RecordWork with
        // the job and task ids.
        btnBack.performClick();
    }

}

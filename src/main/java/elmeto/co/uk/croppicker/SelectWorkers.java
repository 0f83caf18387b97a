/*
 * Activity that shows a checkable list of workers for one of five actions named in the launch
 * Intent (clockout, clockin, break, deduction, gang) and passes the chosen worker barcode IDs on.
 * onCreate copies the extras into static string fields, loads the job, and picks one of four inner
 * SelectWorkersAdapter subclasses whose loadItems queries the database for candidate rows. The OK
 * button reads the adapter's semicolon-separated selection and then either asks for a time and
 * calls the application's ClockOff or ClockOn, or starts Breaks, Deductions or RecordWork with
 * extras. Scanned barcodes arrive through the sendData listener callback, are moved to the UI
 * thread and tick matching rows. The listener is registered in onResume and removed in onPause and
 * onDestroy.
 */
package elmeto.co.uk.croppicker;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import elmeto.co.uk.croppicker.listviewadapters.SelectWorkersAdapter;
import elmeto.co.uk.croppicker.scanners.CropwareScannerBase;
import elmeto.co.uk.croppicker.viewmodels.ClockingDetails;
import elmeto.co.uk.croppicker.viewmodels.JobInformation;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Implements the scanner listener so that the current scanner can push barcode text into sendData
 * while this screen is in the foreground.
 */
public class SelectWorkers extends AppCompatActivity 
    implements CropwareScannerBase.ScannerListener {
    private static final String TAG = "croppicker";
    /**
     * Screen state is static, so it is shared by every instance and survives between launches.
     * onCreate resets JobID, strTaskID and strInitialBCs on each launch, but action, time,
     * duration, qty, dedid and dedcost change only when their key is present, so a missing key
     * keeps the previous launch's value.
     */
    private static String HHCMode = "0", 
        JobID = "0", 
        strActivityTitle ="Select Workers",
        strAction = "", 
        strTaskID = "0", 
        strTime = "", 
        strDuration = "0", 
        strDeductableID ="0",
        strDeductionCost = "0",
        strFilter = "", 
        strInitialBCs = "", 
        strScanBCs = "", 
        strLimit = "" , 
        strLocAscBCID = " COLLATE NOCASE asc", 
        strLocAscDesc = " COLLATE NOCASE asc",
        qty = "1";
    /**
     * These labels are filled in onCreate; the two list headers act as sort toggles.
     */
    private static TextView lblSelectedName, lblListHeaderLocation, lblListHeaderBarcode;
    /**
     * Set in onCreate from strAction. It stays null when the action matches none of the five
     * names, which is why every handler checks it before use.
     */
    private SelectWorkersAdapter tAdapter = null; //our adapter!
    private DatabaseHelper dh;
    /**
     * Loop index used by the clock-out time check in the OK handler.
     */
    private static int i;
    ArrayList<HashMap<String, Object>> hmWorkers;
    private ListView lvSelectedWorkers;
    private TextView lblProgressBarinsideText = null;
    private EditText txtOrderBy, txtWorkerCount ;
    private Button btnOK = null, btnDoScan=null, btnCancel = null,
        btnSelectAll = null, btnSelectNone = null;
    private JobInformation jobData = null;
    ProgressDialog myProgressDialog = null;

    /**
     * Application configuration and context are fetched once, when the class loads, and are then
     * used by every instance.
     */
    private static MyApplication myApp = MyApplication.getNMAConfig();
    private static Context c =  MyApplication.getAppContext();
    LayoutInflater inflater;
    private View mProgressView;
    private View linlayData;
    /**
     * Worker barcode ID passed in as "workerid". When non-empty it becomes the prefix
     * strInitialBCs that the gang action puts in front of the selection.
     */
    private static String workerid = "";
    private ClockingDetails clockingDetails;

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        // The Handler is created on the UI thread, so the delayed Runnable also runs there.
        Handler handler = new Handler();
        Runnable r = new Runnable() {
            public void run() {
                try {
                    // Forwards the result, for example from a camera-based software scan, to the
                    // current scanner. Any exception it throws is swallowed.
                    myApp.getCurrentScanner().ProcessActivityResult(requestCode, resultCode, data);
                } catch (Exception e) {
                }
            }
        };
        // The result is handed over 3000 ms after this activity receives it, not at once.
        handler.postDelayed(r, 3000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        /*
         * The onCreate method should always call through to the superclass onCreate method! The
         * superclass implementation handles the state of the activity.
         *
         *
         *
         * Note that you should always call through to the superclass first and then implement your
         * own code afterwards. This allows the superclass to handle any fundamental tasks prior to
         * the your implementation of onCreate.
         */

        super.onCreate(savedInstanceState);

        //call the method to set the view for this Activity.
        //To set the View for an Activity, always use setContentView()
        //give the resource id of the layout that you want to UI to use

        setContentView(R.layout.activity_select_workers);

        Toolbar mytoolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mytoolbar);

        //create our database helper
        dh = DatabaseHelper.getInstance(this);

        // Retrieve any parameters.
        Bundle bundle = getIntent().getExtras();
        // Every extra is read as a string. With no extras at all, only JobID is reset and the
        // other static fields keep their earlier values.
        if (bundle != null) {

            if (bundle.containsKey("JobID")) {
                String strJobID = bundle.getString("JobID");
                // Normalises the job ID by parsing and reformatting it, so " 042 " becomes "42". A
                // null or empty value gives "0", and a non-numeric value makes Integer.parseInt
                // throw during onCreate.
                JobID = TextUtils.isEmpty(strJobID) ? "0" : Integer.toString(Integer.parseInt(strJobID.trim()));
            } else {
                JobID = "0";
            }
            if (bundle.containsKey("taskid")) {
                strTaskID = bundle.getString("taskid");
            } else {
                strTaskID = "0";
            }
            strInitialBCs = "";
            if (bundle.containsKey("workerid")) {
                workerid = bundle.getString("workerid");
                if (!TextUtils.isEmpty(workerid)) {
                    // The trailing separator lets this be concatenated directly in front of the
                    // adapter's list. For example, workerid "101" gives "101;".
                    strInitialBCs = workerid + ";";
                }
            }
            if (bundle.containsKey("qty")) {
                qty = bundle.getString("qty");
            }

            if (bundle.containsKey("action")) {
                strAction = bundle.getString("action");
            }
            if (bundle.containsKey("time")) {
                strTime = bundle.getString("time");
            }
            if (bundle.containsKey("duration")) {
                strDuration = bundle.getString("duration");
            }
            if (bundle.containsKey("dedid")) {
                strDeductableID = bundle.getString("dedid");
            }
            if (bundle.containsKey("dedcost")) {
                strDeductionCost = bundle.getString("dedcost");
            }
        } else {
            JobID = "0";
        }

        // Null or empty values fall back to "0", because these strings are later parsed as
        // integers or placed straight into SQL conditions and Intent extras.
        if(TextUtils.isEmpty(JobID)){JobID ="0";}
        if(TextUtils.isEmpty(strTaskID)){strTaskID ="0";}
        if(TextUtils.isEmpty(qty)){qty ="0";}
        if(TextUtils.isEmpty(strDeductableID)){strDeductableID ="0";}
        if(TextUtils.isEmpty(strDeductionCost)){strDeductionCost ="0";}
        //find our progress view!
        mProgressView =  findViewById(R.id.progProgress);
        linlayData = findViewById(R.id.linlayData);
        lblProgressBarinsideText = (TextView) findViewById(R.id.lblProgressBarinsideText);

        strFilter = "";
        strLimit = "";

        // Job data is loaded before anything that depends on it: the background colour, HHCMode
        // and the ClockOn and ClockOff calls.
        jobData = new JobInformation(dh, Integer.parseInt(JobID));

        // The task is looked up only when a task ID was supplied. Any failure, including a
        // non-numeric ID, is ignored and setup continues.
        if (!strTaskID.equals("0")) {
            try {
                jobData.getTask4BCID(Integer.parseInt(strTaskID));
            }catch (Exception ex){}
        }

        // The whole window takes the job's colour through setActivityBackgroundColor.
        setActivityBackgroundColor(jobData.getColour());

        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        HHCMode = Integer.toString(jobData.getHHCMode());

        // Both edit texts stay hidden. txtOrderBy's text is read only by the Select None fallback,
        // which runs when there is no adapter.
        txtOrderBy = (EditText)findViewById(R.id.txtOrderBy);
        txtOrderBy.setVisibility(View.GONE);

        txtWorkerCount = (EditText)findViewById(R.id.txtWorkerCount);
        txtWorkerCount.setVisibility(View.GONE);

        // create the list view!
        lvSelectedWorkers = (ListView)findViewById(R.id.lvSelectedWorkers);



        // Separate ifs compare the action case-insensitively, so at most one matches. Deduction
        // and gang share one adapter class. For an unknown action the title keeps whatever static
        // value it already had, which starts as "Select Workers".
        if(strAction.equalsIgnoreCase("clockout")){
            strActivityTitle = "Clock Out Workers (max 100 at a time)";
            tAdapter = new TWorkerClockOutAdapter(this,inflater,dh);
        }
        if(strAction.equalsIgnoreCase("clockin")){
            strActivityTitle = "Clock In Workers";
            tAdapter = new TWorkerClockOnAdapter(this,inflater,dh);
        }
        if(strAction.equalsIgnoreCase("break")){
            strActivityTitle = "Select Workers for Break";
            tAdapter = new TWorkerBreaksAdapter(this,inflater,dh);
        }
        if(strAction.equalsIgnoreCase("deduction")){
            strActivityTitle = "Select Workers for Deduction";
            tAdapter = new TWorkerDeductionsGangsAdapter(this,inflater,dh);
        }
        if(strAction.equalsIgnoreCase("gang")){
            strActivityTitle = "Select Workers for Gang";
            tAdapter = new TWorkerDeductionsGangsAdapter(this,inflater,dh);
        }
        setTitle(strActivityTitle);
        // The adapter is attached only when both the list view and an adapter exist. With no
        // adapter the list stays empty.
        if (lvSelectedWorkers != null) {
            if (tAdapter != null) {lvSelectedWorkers.setAdapter(tAdapter);}
        }


        //Find our buttons
        btnOK = (Button)findViewById(R.id.btnOK);
        btnCancel = (Button)findViewById(R.id.btnCancel);
        btnSelectAll = (Button)findViewById(R.id.btnSelectAll);
        btnSelectNone = (Button)findViewById(R.id.btnSelectNone);
        btnDoScan = (Button)findViewById(R.id.btnDoScan);
        // The scan button stays hidden unless the current scanner offers a software scan. When it
        // does, the button is shown, enabled and drawn in black.
        btnDoScan.setVisibility(View.INVISIBLE);
        if(myApp.getCurrentScanner().isSoftwareScanAvailable()){
            int colorID = ContextCompat.getColor(c,R.color.Black);
            btnDoScan.setVisibility(View.VISIBLE);
            btnDoScan.setEnabled(true);
            btnDoScan.setTextColor(colorID);
        }


        hmWorkers = new ArrayList<>();

        // Set up our list header titles.
        lblListHeaderLocation = (TextView) findViewById(R.id.lblListHeaderLocation);
        lblListHeaderBarcode = (TextView) findViewById(R.id.lblListHeaderBarcode);

        // Listeners are wired only after every button has been found above, because subButtons
        // dereferences each of them.
        subButtons();
        subViewHide(false);


        // Tapping the location header when the list is already sorted by description flips the
        // direction. Otherwise it switches the column to description and leaves the direction as
        // it was. invalidateViews then redraws the visible rows in the new order.
        lblListHeaderLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tAdapter != null) {
                    if (tAdapter.getSortColumn() == SelectWorkersAdapter.swaSortColumn.SWA_SORT_DESCRIPTION) {
                        // Change sorting.
                        tAdapter.setSortDirection(tAdapter.getSortDirection() == SelectWorkersAdapter.swaSortDirection.SWA_SORT_ASCENDING ? SelectWorkersAdapter.swaSortDirection.SWA_SORT_DESCENDING : SelectWorkersAdapter.swaSortDirection.SWA_SORT_ASCENDING);
                    } else {
                        tAdapter.setSortColumn(SelectWorkersAdapter.swaSortColumn.SWA_SORT_DESCRIPTION);
                    }
                    lvSelectedWorkers.invalidateViews();
                }
            }
        });


        // The same toggle as the location header, for the barcode ID column. A first tap changes
        // only the column, and a second tap reverses the direction.
        lblListHeaderBarcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tAdapter != null) {
                    if (tAdapter.getSortColumn() == SelectWorkersAdapter.swaSortColumn.SWA_SORT_BCID) {
                        // Change sorting.
                        tAdapter.setSortDirection(tAdapter.getSortDirection() == SelectWorkersAdapter.swaSortDirection.SWA_SORT_ASCENDING ? SelectWorkersAdapter.swaSortDirection.SWA_SORT_DESCENDING : SelectWorkersAdapter.swaSortDirection.SWA_SORT_ASCENDING);
                    } else {
                        tAdapter.setSortColumn(SelectWorkersAdapter.swaSortColumn.SWA_SORT_BCID);
                    }
                    lvSelectedWorkers.invalidateViews();
                }
            }
        });


        // Starts a software scan. The decoded barcode returns through the listener's sendData, or
        // through onActivityResult when the scanner uses another activity.
        btnDoScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myApp.getCurrentScanner().softwareScan();
            }
        });
    }


    /**
     * Matches a scanned barcode to a list row and ticks it. It runs on the UI thread, through
     * sendData.
     */
    private void subHandleBarcodeData(String barcode) {
        // get the type of barcode
        CropwareScannerBase.BarcodeTypes foundType = CropwareScannerBase.BarcodeTypes.Unknown;

        try {
            // Each BarcodeTypes value is tried in declaration order, and the first type the
            // scanner validates wins. If none validates, the type stays Unknown and nothing is
            // ticked.
            for (CropwareScannerBase.BarcodeTypes t : CropwareScannerBase.BarcodeTypes.values()) {
                if (myApp.getCurrentScanner().ValidateBarcode(t, barcode)) {
                    foundType = t;
                    break;
                }
            }

            if ((foundType == CropwareScannerBase.BarcodeTypes.Worker) || (foundType == CropwareScannerBase.BarcodeTypes.Unique)) {
                //
                // the barcode could be a worker or a unique ID
                //
                String ID = "";
                switch (foundType) {
                    // Worker codes drop the first character and keep the rest, so "X0042" gives
                    // "0042" and parses to 42. Unique codes keep only characters 1 to 4, so
                    // "Y12345678" gives "1234".
                    case Worker: ID = barcode.substring(1); break;
                    case Unique: ID = barcode.substring(1,5); break;
                }
                if (tAdapter != null) {
                    // findItemId returns -1 when the worker is not in the loaded list, and the
                    // scan is then ignored. A non-numeric ID makes parseInt throw, and the finally
                    // block still runs.
                    int iPos = tAdapter.findItemId(Integer.parseInt(ID));

                    if (iPos > -1) {
                        tAdapter.getItem(iPos).setChecked(true);
                        lvSelectedWorkers.invalidateViews();

                        // The scroll to the ticked row is started after a 300 ms pause on a new
                        // thread, so the redraw from invalidateViews can happen first.
                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    sleep(300);
                                    lvSelectedWorkers.smoothScrollToPosition(iPos);
                                } catch (Exception ex) {
                                }
                            }
                        }.start();
                    }
                }
            }

        } finally {
            //wake up the scanner again
            myApp.getCurrentScanner().enable();
        }
    }

    /**
     * Resolves a colour name to a colour int through the application's intColourID and paints the
     * decor view, so the colour fills the whole screen behind the layout.
     */
    public void setActivityBackgroundColor(String colour) {
        int colorID = myApp.intColourID(c, colour);
        View view = this.getWindow().getDecorView();
        view.setBackgroundColor(colorID);
    }

    /**
     * Asks for confirmation before ticking every loaded worker, and shows the adapter's item count
     * in the message.
     */
    private void showSelectAllDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(this.getString(R.string.word_Warning));

        builder.setMessage(String.format(getString(R.string.message_clockInAll), tAdapter.Items.size())).setCancelable(true);
        // The button labelled "Yes" is registered as the negative button and is the one that
        // selects everyone. "No" is the positive button and only closes the dialog.
        builder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                subSelectAll();
            }
        });
        builder.setPositiveButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }

        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Ticks every item through ChangeStateAll(true) and redraws the list. Progress is shown and
     * hidden within the same UI-thread call.
     */
    private void subSelectAll()
    {
        if (tAdapter != null) {
            // The count shown is Items.size() + 1, so 24 loaded workers appear as 25.
            showProgress(true, String.format(getString(R.string.message_selectingWorkers), tAdapter.Items.size() + 1));
            tAdapter.ChangeStateAll(true);
            lvSelectedWorkers.invalidateViews();
            showProgress(false);
        }
    }

    private void subButtons() {
        btnSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tAdapter == null) {
                    subSelectAll();
                }
                else {
                    // The warning is shown only for clock-in when neither a group nor a site is
                    // current, that is when the list is filtered by neither. Every other case
                    // selects all at once.
                    if (strAction.equalsIgnoreCase("clockin") && (myApp.CurrentGroup() <= 0) && (myApp.CurrentSite() <= 0)) {
                        //show warning!
                        //
                        showSelectAllDialog();
                    } else subSelectAll();
                }
            }
        });

        // With an adapter, every item is unticked and the list is redrawn. The progress text
        // counts Items.size() + 1, as in subSelectAll.
        btnSelectNone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tAdapter != null) {
                    showProgress(true, String.format(getString(R.string.message_deselectingWorkers), tAdapter.Items.size() + 1));
                    tAdapter.ChangeStateAll(false);
                    lvSelectedWorkers.invalidateViews();
                    showProgress(false);
                } else {
                    // Fallback for the no-adapter case. It passes the hidden order-by text to
                    // subPopLV and calls subViewHide(false).
                    subPopLV(txtOrderBy.getText().toString(),
                            "0", "none", "");
                    subViewHide(false);
                }
            }
        });

        // Handles confirmation. Each action has its own branch, and an action outside the five
        // names does nothing here.
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tAdapter != null) {
                    // selectedIds returns the ticked barcode IDs joined by ";". An empty result
                    // stops here with a message.
                    String strIDs = tAdapter.selectedIds();

                    if (TextUtils.isEmpty(strIDs)) {
                        myApp.showActivityDialogMessage(SelectWorkers.this, getString(R.string.title_Oops), getString(R.string.message_NoWorkersSelected));
                        return;
                    } else {
                        if (strAction.equalsIgnoreCase("clockout")) {
                            final String strWrkBCIDList = strIDs;
                            // String.split drops trailing empty strings, so "12;15;" gives two
                            // entries. arrWorkers.length is therefore the number of workers shown
                            // in the picker title.
                            final String arrWorkers[] = strIDs.split(";");
                            Date curDt = myApp.getDatetToday();
                            // For clock-out the picker starts at the current hour and minute given
                            // by the application's clock, in 24-hour form.
                            int hour = Integer.parseInt(myApp.dateFormatH.format(curDt));
                            int minute = Integer.parseInt(myApp.dateFormatM.format(curDt));
                            TimePickerDialog mTimePicker;
                            mTimePicker = new TimePickerDialog(SelectWorkers.this, new TimePickerDialog.OnTimeSetListener() {
                                @Override
                                public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                                    // The time is acted on only while the picker view is still
                                    // shown.
                                    if (timePicker.isShown()) {
                                        //User has changed the time;
                                        //now check whether curDt here is a future date against prev clock in
                                        boolean blnIsValid = false;
                                        boolean blNeedNotClockedInError = false;
                                        // Builds the clock-out timestamp from today's date and the
                                        // chosen time, padding both fields to two digits. Choosing
                                        // 7:05 gives the date followed by " 07:05:00".
                                        String strDT = myApp.dateFormatDateOnly.format(myApp.getDatetToday()) + " " + (String.format("%02d", selectedHour) + ":" + String.format("%02d", selectedMinute)) + ":00";
                                        try {

                                            // Checks that the chosen time is not before any open
                                            // clocking. For each worker it fetches the Started
                                            // values of that worker's non-deleted clockings on
                                            // this job whose Stopped is empty. Once any start
                                            // falls after the chosen time, the error flag stays
                                            // set and blnIsValid stays false. A worker with no
                                            // open clocking changes neither flag. For example, a
                                            // start of 08:00 against a chosen 07:30 sets the
                                            // error.
                                            for (String strwrkid : arrWorkers) {
                                                if (!TextUtils.isEmpty(strwrkid)) {
                                                    String strWhere = "and JobID=" + JobID + " and logicaldelete=0 AND WrkBCID=" + strwrkid + " and Stopped = ''";
                                                    ArrayList<String> alStartDate = new ArrayList<>(dh.arraylistTableSelectVal("Started", "tbl_Clocking", strWhere, "DateTime(Started)"));
                                                    i = 0;
                                                    int alLength = alStartDate.toArray().length;
                                                    if (alLength > 0) {
                                                        // Walks the start times from last to first. The
                                                        // break leaves only this worker's loop, and the
                                                        // remaining workers are still checked.
                                                        for (i = alLength - 1; i >= 0; i--) {
                                                            try {
                                                                // Blank start values are skipped, and a start that
                                                                // fails to parse is ignored without affecting the
                                                                // flags.
                                                                if (!TextUtils.isEmpty(alStartDate.get(i).toString().trim())) {
                                                                    if (myApp.dtSetDate(strDT).before(myApp.dtSetDate(alStartDate.get(i).toString().trim()))) {
                                                                        blNeedNotClockedInError = true;
                                                                        blnIsValid = false;
                                                                        break;
                                                                    } else {
                                                                        blnIsValid = !blNeedNotClockedInError;
                                                                    }
                                                                }
                                                            } catch (Exception ex) {
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            // ClockOff is called only when at least one worker had
                                            // an open clocking and none started after the chosen
                                            // time. Its parsed time and the whole ID list are
                                            // passed, and a true result returns to RecordWork with
                                            // the job and task.
                                            if (blnIsValid) {
                                                if (myApp.ClockOff(SelectWorkers.this, jobData, strWrkBCIDList, myApp.dtSetDate(strDT))) {
                                                    Intent theSWMainScreen = new Intent(c, RecordWork.class);
                                                    theSWMainScreen.putExtra("JobID", JobID);
                                                    theSWMainScreen.putExtra("taskid", strTaskID);
                                                    startActivity(theSWMainScreen);
                                                }
                                            } else {
                                                // When no selected worker had any open clocking,
                                                // both flags stay false and no message appears.
                                                if (blNeedNotClockedInError) {
                                                    String strTitle = getString(R.string.title_ClockOutError);
                                                    String strMessage = getString(R.string.message_NoClockOutB4ClockIn);
                                                    myApp.showActivityDialogMessage(SelectWorkers.this, strTitle, strMessage);
                                                }
                                            }

                                        } catch (Exception ex) {
                                            // Any exception in the check or in ClockOff is only
                                            // logged, and the screen stays open.
                                            Log.e(TAG, ex.getMessage());
                                        }
                                    }
                                }
                            }, hour, minute, true);//24 hour time

                            mTimePicker.setTitle(String.format(getString(R.string.message_clockOffWorkers), arrWorkers.length));
                            mTimePicker.show();


                        }

                        // For clock-in the picker's starting time is the job's latest non-deleted
                        // clock-in start. If the job has none, the job's own Started value is
                        // used.
                        if (strAction.equalsIgnoreCase("clockin")) {
                            final String selectedWrkBCIDList = strIDs;
                            final String selworkers[] = strIDs.split(";");
                            int foundWorkerRowCnt = selworkers.length;
                            //Check any prev clock in
                            String strWhere = " and logicaldelete=0 and JobID=" + JobID;
                            String startDt = dh.getTableData("tbl_Clocking", strWhere, "Max(DateTime(Started))");
                            if (TextUtils.isEmpty(startDt)) {
                                startDt = dh.getTableData("tbl_PPCJob", " and logicaldelete=0 and JobID=" + JobID, "Started");
                            }
                            //If only one worker selected get that worker last stopped time as start date
                            if (foundWorkerRowCnt < 2) {
                                String strWrkBCID = selectedWrkBCIDList;
                                if (!TextUtils.isEmpty(strWrkBCID)) {
                                    // Removes the separator so the ID can go straight into SQL, so
                                    // "57;" becomes "57".
                                    strWrkBCID = strWrkBCID.replace(";", "");
                                }
                                strWhere = " and logicaldelete=0 and WrkBCID=" + strWrkBCID + " and JobID=" + JobID;
                                startDt = dh.getTableData("tbl_Clocking", strWhere, "Max(DateTime(Stopped))");
                                if (TextUtils.isEmpty(startDt)) {
                                    strWhere = " and logicaldelete=0 and JobID=" + JobID;
                                    startDt = dh.getTableData("tbl_Clocking", strWhere, "Max(DateTime(Started))");
                                }
                                if (TextUtils.isEmpty(startDt)) {
                                    startDt = dh.getTableData("tbl_PPCJob", " and logicaldelete=0 and JobID=" + JobID, "Started");
                                }
                            }
                            // dtSetDate parses whichever start value was chosen, and its hour and
                            // minute seed the 24-hour picker.
                            Date curDt = myApp.dtSetDate(startDt);
                            int hour = Integer.parseInt(myApp.dateFormatH.format(curDt));
                            int minute = Integer.parseInt(myApp.dateFormatM.format(curDt));
                            TimePickerDialog mTimePicker;
                            mTimePicker = new TimePickerDialog(SelectWorkers.this, new TimePickerDialog.OnTimeSetListener() {
                                @Override
                                public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                                    if (timePicker.isShown()) {
                                        // The progress dialog names the number of selected workers
                                        // and stays up while ClockOn runs on the UI thread.
                                        ProgressDialog dlg = ProgressDialog.show(SelectWorkers.this, String.format(getString(R.string.message_clockInWorkers), selworkers.length), getString(R.string.message_pleaseWaitClockingIn));
                                        // Uses the same timestamp format as clock-out: today's
                                        // date plus the chosen hour and minute, with seconds fixed
                                        // at 00.
                                        final String strDT = myApp.dateFormatDateOnly.format(myApp.getDatetToday()) + " " + (String.format("%02d", selectedHour) + ":" + String.format("%02d", selectedMinute)) + ":00";
                                        Thread t = new Thread() {
                                            @Override
                                            public void run() {
                                                try {
                                                    sleep(500);
                                                } catch (Exception ex) {
                                                }
                                            }
                                        };

                                        t.start();

                                        try {

                                            // ClockOn receives the whole semicolon-separated list
                                            // and the parsed time. A true result moves on to
                                            // RecordWork, and false shows an error dialog.
                                            if (myApp.ClockOn("SelectWorkers Line 378", SelectWorkers.this, jobData, selectedWrkBCIDList, myApp.dtSetDate(strDT))) {
                                                Intent theSWMainScreen = new Intent(c, RecordWork.class);
                                                theSWMainScreen.putExtra("JobID", JobID);
                                                theSWMainScreen.putExtra("taskid", strTaskID);
                                                startActivity(theSWMainScreen);
                                            } else {
                                                myApp.showActivityDialogMessage(SelectWorkers.this, "Clock In Error", "The selected workers could not be clocked in.");
                                            }
                                        }catch (Exception ex){

                                        }
                                        // Because the catch above swallows every exception, the
                                        // dialog is dismissed on every path.
                                        dlg.dismiss();
                                    }
                                }
                            }, hour, minute, true);//24 hour time
                            mTimePicker.setTitle("Clock In " + selworkers.length + " Workers");
                            mTimePicker.show();
                        }

                        // Break selection goes to Breaks, with the time and duration that were
                        // passed into this screen.
                        if (strAction.equalsIgnoreCase("break")) {
                            Intent theSWMainScreen = new Intent(c, Breaks.class);
                            theSWMainScreen.putExtra("JobID", JobID);
                            theSWMainScreen.putExtra("taskid", strTaskID);
                            theSWMainScreen.putExtra("workers", strIDs);
                            theSWMainScreen.putExtra("time", strTime);
                            theSWMainScreen.putExtra("duration", strDuration);
                            startActivity(theSWMainScreen);
                        }

                        // Deduction selection goes to Deductions with the deductable ID and cost
                        // received at launch. The job and task are not passed on.
                        if (strAction.equalsIgnoreCase("deduction")) {
                            Intent theSWMainScreen = new Intent(c, Deductions.class);
                            theSWMainScreen.putExtra("dedid", strDeductableID);
                            theSWMainScreen.putExtra("dedcost", strDeductionCost);
                            theSWMainScreen.putExtra("workers", strIDs);
                            startActivity(theSWMainScreen);
                        }

                        // Puts the launching worker first. For example, workerid 101 and a
                        // selection of 205;310 send 101;205;310.
                        if (strAction.equalsIgnoreCase("gang")) {
                            Intent theSWMainScreen = new Intent(c, RecordWork.class);
                            theSWMainScreen.putExtra("JobID", JobID);
                            theSWMainScreen.putExtra("taskid", strTaskID);
                            theSWMainScreen.putExtra("workers", strInitialBCs + strIDs);
                            startActivity(theSWMainScreen);
                        }
                    }
                }

            }
        });
        // Cancel returns to the screen each action came from, passing an empty worker value.
        // Breaks is used for break and Deductions for deduction; every other action goes to
        // RecordWork with JobID, taskid and qty.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Class<?> nextClass = RecordWork.class;
                if (strAction.equalsIgnoreCase("break")) {
                    nextClass = Breaks.class;
                }
                Intent theSWMainScreen = new Intent(c, nextClass);
                // For deduction the RecordWork intent built above is never started. Only the
                // Deductions intent below is used.
                if (!strAction.equalsIgnoreCase("deduction")) {
                    theSWMainScreen.putExtra("JobID", JobID);
                    theSWMainScreen.putExtra("taskid", strTaskID);
                    theSWMainScreen.putExtra("workerid", "");
                    theSWMainScreen.putExtra("qty", qty);
                    startActivity(theSWMainScreen);
                }
                if (strAction.equalsIgnoreCase("deduction")) {
                    theSWMainScreen = new Intent(c, Deductions.class);
                    theSWMainScreen.putExtra("dedid", strDeductableID);
                    theSWMainScreen.putExtra("dedcost", strDeductionCost);
                    theSWMainScreen.putExtra("workers", "");
                    startActivity(theSWMainScreen);
                }
            }
        });
    }
    /**
     * Hides or shows the progress panel with an empty caption.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(boolean show) {
        showProgress(show, "");
    }

    /**
     * Formats the item count into the loading caption, so the adapters can report how many rows
     * they are reading.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(boolean show, int items ) {
        showProgress(show,String.format(getString(R.string.message_loadingWorkers), items));
    }

    /**
     * Swaps the data layout and the progress spinner. Visibility is set both before the fade and
     * again when it ends, so the final state is right whichever way the fade finishes.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show, String strInsideText) {
        lblProgressBarinsideText.setText(strInsideText);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
            // for very easy animations.If available, use these APIs to fade-in
            // the progress spinner.
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            // The data layout fades to alpha 0 while the spinner fades to 1, and the reverse when
            // hiding, over the platform's short animation time.
            linlayData.setVisibility(show ? View.GONE : View.VISIBLE);
            linlayData.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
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
            // On platforms older than Honeycomb MR2 the views are switched without animation.
            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            linlayData.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }
    private void subViewHide(boolean blnHide) {
        int colorID = ContextCompat.getColor(c, R.color.Silver);
        int colorIDA = ContextCompat.getColor(c, R.color.Black);
      }

    private void subPopLV(String strSqlScript, String strView, String strSort, String strLimit) {

    }


    /**
     * Scanner callback. Posting the work to the UI thread lets subHandleBarcodeData touch the
     * adapter and the list view whatever thread the scanner calls from.
     */
    public void sendData(final String strText) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                subHandleBarcodeData(strText);
            }
        });
    }

    // Add resume event.
    public void onResume() {
        // The database helper is fetched again on each resume, and this screen becomes the
        // scanner's listener only while it is in the foreground.
        super.onResume();
        //create our database helper
        dh = DatabaseHelper.getInstance(this);

        myApp.getCurrentScanner().addListener(this, this);

        // Clear the scan BCs string.
        strScanBCs = "";
    }

    public void onPause() {
        super.onPause();
        // Stops receiving scans once another screen takes the foreground.
        myApp.getCurrentScanner().removeListener(this);
    }

    public void onDestroy() {
        super.onDestroy();
        // Removing the listener again on destroy covers the case where the listener is still
        // registered at that point.
        myApp.getCurrentScanner().removeListener(this);
    }

    /**
     * On platforms before Eclair the back key with no repeat is routed to onBackPressed by hand.
     * The key event is still passed to the superclass afterwards.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ECLAIR) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Runs the Cancel handler first, which starts the destination activity with its extras,
        // and then lets the superclass finish this one.
        btnCancel.performClick();
        super.onBackPressed();
    }

    /**
     * Adapter for clock-out. It lists the rows returned by the clock-out worker query for this job
     * and adds each worker's last clock-in time to the row text.
     */
    public class TWorkerClockOutAdapter extends SelectWorkersAdapter
    {
        public TWorkerClockOutAdapter(Context context,LayoutInflater inflater,DatabaseHelper db)
        {
            super(context,inflater, db);
        }
        public void loadItems(DatabaseHelper db)
        {
            Cursor cur = null;
            try
            {
                // The query takes the job ID as its only bound argument. Column 0 is read as the
                // worker ID and column 1 as the display description.
                cur = db.dbGetCursor(getString(R.string.SQL_SLCT_WorkersNotClockedOt), new Object[] {JobID});
                // An empty result adds nothing and shows no progress. The finally block still
                // closes the cursor and hides the panel.
                if (cur.moveToFirst())
                {
                    //show progress!
                    showProgress(true, cur.getCount());
                    do
                    {
                        Items.add(new TSelectionItem(cur.getInt(0),cur.getString(1)));
                    }
                    while (cur.moveToNext());
                }
            }
            finally
            {
                //dispose of our cursor if its still open
                if ((cur != null) && (!cur.isClosed()))
                {
                    cur.close();
                }

                showProgress(false);
            }
        }



        /**
         * The last clock-in time is looked up lazily and cached in the item, so only the first
         * draw of each row queries the database. The lookup takes the latest non-deleted start for
         * the worker, with no job filter. An empty result is not cached, so that row queries again
         * on each draw.
         */
        public String getDisplayText(int pos)
        {
            String clockedInTime = Items.get(pos).getClockedOn();
            if(clockedInTime.equalsIgnoreCase("")){
                String strwhere = " and logicaldelete=0 and WrkBCID=" + String.valueOf(Items.get(pos).getBCID());
                clockedInTime = SelectWorkers.this.dh.getTableData("tbl_Clocking",strwhere, "Max(DateTime(Started))");
                Items.get(pos).setClockedOn(clockedInTime);
            }
            // The time is shown as HH:mm through the application's formatter, inserted into the
            // clockedIn message after the description.
            return Items.get(pos).getDescription()+String.format(getString(R.string.message_clockedIn), myApp.strGetFormattedDate(clockedInTime, "HH:mm"));
        }
    }

    /**
     * Adapter for clock-in. It lists the workers from the clock-in query, filtered by the current
     * group or site, and shows only their descriptions.
     */
    public class TWorkerClockOnAdapter extends SelectWorkersAdapter
    {
        public TWorkerClockOnAdapter(Context context,LayoutInflater inflater,DatabaseHelper db)
        {
            super(context,inflater, db);
        }

        public void loadItems(DatabaseHelper db)
        {
            Cursor cur = null;
            try
            {
                // A current group takes priority over a site. The chosen filter fragment is
                // formatted into the query's placeholder, and its value is bound after JobID.
                if (myApp.CurrentGroup() > 0) {
                    cur = db.dbGetCursor(String.format(getString(R.string.SQL_SLCT_WorkersNotClockedIn), getString(R.string.SQL_FLTR_GroupID)), new Object[] {  JobID, myApp.CurrentGroup()});
                } else {
                    if (myApp.CurrentSite() > 0) {
                        // Site based...
                        cur = db.dbGetCursor(String.format(getString(R.string.SQL_SLCT_WorkersNotClockedIn), getString(R.string.SQl_FLTR_SiteNull)), new Object[] {  JobID, myApp.CurrentSite()});
                    } else {
                        // Company based.
                        cur = db.dbGetCursor(String.format(getString(R.string.SQL_SLCT_WorkersNotClockedIn), ""), new Object[] { JobID});
                    }
                }

                // Rows are read the same way as in the clock-out adapter: column 0 is the ID and
                // column 1 the description.
                if (cur.moveToFirst())
                {
                    //show progress!
                    showProgress(true, cur.getCount());
                    do
                    {
                        Items.add(new TSelectionItem(cur.getInt(0),cur.getString(1)));
                    }
                    while (cur.moveToNext());
                }
            }
            finally
            {
                //dispose of our cursor if its still open
                if ((cur != null) && (!cur.isClosed()))
                {
                    cur.close();
                }

                showProgress(false);
            }
        }

        public String getDisplayText(int pos)
        {
            // Clock-in rows show only the description, with no time lookup.
            return Items.get(pos).getDescription();
        }
    }

    /**
     * Adapter for breaks. It loads from the break query for this job and shows each worker's last
     * clock-in time in the same way as the clock-out adapter.
     */
    public class TWorkerBreaksAdapter extends SelectWorkersAdapter
    {
        public TWorkerBreaksAdapter(Context context,LayoutInflater inflater,DatabaseHelper db)
        {
            super(context,inflater, db);
        }
        public void loadItems(DatabaseHelper db)
        {
            Cursor cur = null;
            try
            {
                // Only JobID is bound, and the rows fill Items just as in the other adapters.
                cur = db.dbGetCursor(getString(R.string.SQL_SLCT_WorkersNotClockedBk), new Object[] { JobID});
                if (cur.moveToFirst())
                {
                    //show progress!
                    showProgress(true, cur.getCount());
                    do
                    {
                        Items.add(new TSelectionItem(cur.getInt(0),cur.getString(1)));
                    }
                    while (cur.moveToNext());
                }
            }
            finally
            {
                //dispose of our cursor if its still open
                if ((cur != null) && (!cur.isClosed()))
                {
                    cur.close();
                }

                showProgress(false);
            }
        }
        public String getDisplayText(int pos)
        {
            // The clock-in time is cached per item after the first lookup. An empty result is
            // looked up again on the next draw.
            String clockedInTime = Items.get(pos).getClockedOn();
            if(clockedInTime.equalsIgnoreCase("")){
                String strwhere = " and logicaldelete=0 and WrkBCID=" + String.valueOf(Items.get(pos).getBCID());
                clockedInTime = SelectWorkers.this.dh.getTableData("tbl_Clocking",strwhere, "Max(DateTime(Started))");
                Items.get(pos).setClockedOn(clockedInTime);
            }
            return Items.get(pos).getDescription()+String.format(getString(R.string.message_clockedIn), myApp.strGetFormattedDate(clockedInTime, "HH:mm"));
        }
    }

    /**
     * Adapter for both deductions and gangs. It uses the group, site or no-filter choice of the
     * clock-in adapter, but binds no job ID.
     */
    public class TWorkerDeductionsGangsAdapter extends SelectWorkersAdapter
    {
        public TWorkerDeductionsGangsAdapter(Context context,LayoutInflater inflater,DatabaseHelper db)
        {
            super(context,inflater, db);
        }

        public void loadItems(DatabaseHelper db)
        {
            Cursor cur = null;
            try
            {
                if (myApp.CurrentGroup() > 0) {
                    // The group branch uses the GroupIDNull fragment and binds only the group
                    // number. The site branch binds only the site number.
                    cur = db.dbGetCursor(String.format(getString(R.string.SQL_SLCT_WorkersNotClockedDg), getString(R.string.SQL_FLTR_GroupIDNull)), new Object[] { myApp.CurrentGroup()});
                } else {
                    if (myApp.CurrentSite() > 0) {
                        // Site based...
                        cur = db.dbGetCursor(String.format(getString(R.string.SQL_SLCT_WorkersNotClockedDg), getString(R.string.SQl_FLTR_SiteNull)), new Object[] {  myApp.CurrentSite()});
                    } else {
                        // Company based.
                        cur = db.dbGetCursor(String.format(getString(R.string.SQL_SLCT_WorkersNotClockedDg), ""), new Object[] {});
                    }
                }
                // Each row adds one item with its ID and description. The progress panel is hidden
                // in finally whether or not any rows were read.
                if (cur.moveToFirst())
                {
                    //show progress!
                    showProgress(true, cur.getCount());
                    do
                    {
                        Items.add(new TSelectionItem(cur.getInt(0),cur.getString(1)));
                    }
                    while (cur.moveToNext());
                }
            }
            finally
            {
                //dispose of our cursor if its still open
                if ((cur != null) && (!cur.isClosed()))
                {
                    cur.close();
                }
                showProgress(false);
            }
        }

        public String getDisplayText(int pos)
        {
            // The row shows only the description, as for clock-in.
            return Items.get(pos).getDescription();
        }
    }

}

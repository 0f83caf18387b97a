/*
 * Records production work against one job's tasks. The job comes from the "JobID" extra, and the
 * task spinner, summary card and worker list are built from it. Barcodes arrive from the scanner
 * listener (sendData), the Bluetooth-style dialog or the Add button. subHandleBarcodeData routes
 * them by prefix into subNMAClockInWorkerBeforeProd. That method either records production at
 * once, or first opens a clock-in time picker and records once a time is set. Static fields such
 * as currentJob, action, qty and the sort toggles outlive any one instance. The quantity is kept
 * in preferences and reset after each record by bdlQtyToSave.
 */
package elmeto.co.uk.croppicker;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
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

import elmeto.co.uk.croppicker.databases.TempDatabaseHelper;
import elmeto.co.uk.croppicker.listviewadapters.JobWorkersArrayAdapter;
import elmeto.co.uk.croppicker.scanners.CropwareScannerBase;
import elmeto.co.uk.croppicker.viewmodels.JobInformation;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements the scanner listener, so the current scanner passes barcodes to sendData. It does so
 * only between onResume, which adds this activity as a listener, and onPause or onStop, which
 * remove it.
 */
public class RecordWork extends AppCompatActivity implements CropwareScannerBase.ScannerListener {
    /**
     * True when the "action" extra is "afterjob". It is recomputed in onCreate and onResume. When
     * true, the clock-in, clock-out and break buttons are hidden, the back button goes to Tools,
     * and the flag is passed to every clock-in and production call.
     */
    private static boolean AfterRecordWork;
    /**
     * Static, so the card from the most recent onCreate is the one subSummary hides and shows.
     */
    private static CardView card_summary;
    private static JobInformation currentJob;
    private static Context appContext = MyApplication.getAppContext();
    /**
     * Sort direction appended to each list header's ORDER BY text. A click uses the current value
     * and then flips it, so the first click sorts " asc" and the next " desc". Being static, the
     * directions carry over to the next RecordWork instance.
     */
    private static String strLocAscBarcode = " asc", strLocAscWorker = " asc", strLocAscQty = " asc", strLocAscTransTime = " asc";
    /**
     * Set to the raw text of every barcode that reaches subHandleBarcodeData, before any checks.
     */
    private static String strLastScanBarcode = "";
    private static TextView lblListHeaderBarcode, lblListHeaderWorker, lblListHeaderQty, lblListHeaderTransTime;
    /**
     * The string to get the passed in worker
     */
    private static String workerid = "";
    /**
     * The passed in quantity
     */
    private static double qty = 1;
    /**
     * Copied from the "action" extra. "afterjob" switches on after-the-job mode. The workers list
     * button overwrites it with "gang" in HHCMode 3, and the task spinner passes it on when it
     * relaunches this activity.
     */
    private static String action = "";
    private static boolean blIsTeam;
    private static MyApplication myApp = MyApplication.getNMAConfig();
    private static final String TAG = "croppicker";
    /**
     * intScanCount counts productions recorded through barcode or clock-in paths. subSummary shows
     * it as a counter and subSaveScanCount uses it for backups. intBackupScanFreq comes from the
     * "BackUpFrequency" setting, and 0 turns backups off. taskIndex is the loop index in
     * subGetTasks.
     */
    private static int taskIndex, intWorkers, intTeams, intFreq = 20000, intScanCount, intBackupScanFreq;
    /**
     * Setting and preference strings compared with "0" and "1". bdlQtyToSave rereads both on every
     * call, so changes made elsewhere take effect on the next quantity reset.
     */
    private static String ScreenQty, KeepScreenQty;
    private TextView lblLocation = null, lblBarcodeTitle = null, lblUnitRate = null, lblTotalQty = null, lblTaskCost = null, lblJobTotalCost = null;
    private Spinner ddTask = null;
    private Button btnClockIn = null, btnClockOut = null, btnBack = null, btnBreaks = null, btnMenu = null, btnWorkersList = null, btnAdd = null, btnQty = null, btnDoScan = null, btnBlueToothDialog = null;
    private EditText txtOrderBy = null, txtQty = null, txtBarcode = null, txtSelectedTask = null, txtStopScanning = null;
    private ListView lvWorkers;
    /**
     * blRecProd holds the result of the production recorded after a clock-in picker. blClckngIn is
     * true from when the picker is built until its OK handler finishes.
     */
    private boolean blRecProd = false, blClckngIn = false;
    /**
     * Counts task spinner selection callbacks. Only a count above 1 is treated as a user choice;
     * see subGetTasks.
     */
    int intTaskSpinCheck = 0;
    SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    DateFormat dateFormat_yyyy = new SimpleDateFormat("yyyy");
    DateFormat dateFormat_MM = new SimpleDateFormat("MM");
    DateFormat dateFormat_dd = new SimpleDateFormat("dd");
    DateFormat dateFormatH = new SimpleDateFormat("HH");
    DateFormat dateFormatM = new SimpleDateFormat("mm");
    DateFormat dateFormatDateOnly = new SimpleDateFormat("yyyy-MM-dd");
    private Date dtLastScanTime = new java.util.Date();
    private long intLastScanMS = 0;
    private LinearLayout linlayListviewHeader = null;
    private DatabaseHelper dh;
    MyTasksAdapter myTask = null;
    Bundle bundle = null;
    MediaPlayer mp = null;
    /**
     * Stops the message carried in the "showmsgtitle" and "showmsgmsg" extras from being shown
     * more than once by this instance.
     */
    private boolean blBundleDialogShown = false;
    private String showmsgtitle = "", showmsgmsg = "";
    /**
     * Unit rate of the selected task, set by subSummary: the task rate when its pay type is 2,
     * otherwise 0. It is shown on the card and passed to subPopLV.
     */
    double dblProdRate = 0;
    /**
     * strBCmode is cleared when the Bluetooth dialog opens. bundleworkers is the "workers" extra,
     * which fills the barcode box when no "workerid" extra is given.
     */
    String strBCmode = "", bundleworkers = "";

    /**
     * Second database helper, used here to empty tbl_ScanCounter when the counter is reset from
     * the menu.
     */
    private TempDatabaseHelper tempdh;
    private boolean blUseDefaultQty = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_work);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Beep player for this instance. It is released in onPause, onStop and onDestroy.
        mp = MediaPlayer.create(this, R.raw.beep);
        ScreenQty = myApp.strGetSettingsData("ScreenQty");
        KeepScreenQty = myApp.strPreferenceNameValuePair("KeepScreenQty");
        dh = DatabaseHelper.getInstance(this);
        // Extras drive the whole screen. All numeric extras arrive as strings and are parsed here,
        // so a non-numeric "JobID", "taskid" or "qty" throws from Integer or Double parsing.
        bundle = this.getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("JobID")) {
                // currentJob is static. When no "JobID" extra is present it keeps the job of an
                // earlier instance, and the rest of onCreate dereferences it without a check, so a
                // job must be set by this point.
                currentJob = new JobInformation(dh, Integer.parseInt(bundle.getString("JobID")));
            }
            // A "taskid" extra selects that task by its BCID. Otherwise the first task is taken if
            // none is selected yet, which needs Tasks to be non-empty.
            if (bundle.containsKey("taskid") && currentJob != null) {
                currentJob.getTask4BCID(Integer.parseInt(bundle.getString("taskid")));
            } else {
                if (currentJob != null && currentJob.currentTask == null) {
                    currentJob.currentTask = currentJob.Tasks.get(0);
                }
            }
            if (bundle.containsKey("workerid")) {
                workerid = bundle.getString("workerid");
            } else {
                workerid = "";
            }
            if (bundle.containsKey("workers")) {
                bundleworkers = bundle.getString("workers");
            } else {
                bundleworkers = "";
            }
            if (bundle.containsKey("qty")) {
                qty = Double.parseDouble(bundle.getString("qty"));
            } else {
                qty = 1;
            }
            if (bundle.containsKey("action")) {
                action = bundle.getString("action");
            } else {
                action = "";
            }
            // Both a title and a message must be non-empty for the dialog to show. It is shown
            // without the error sound.
            if (!blBundleDialogShown) {
                if (bundle.containsKey("showmsgtitle")) {
                    showmsgtitle = bundle.getString("showmsgtitle");
                }
                if (bundle.containsKey("showmsgmsg")) {
                    showmsgmsg = bundle.getString("showmsgmsg");
                }
                if (!TextUtils.isEmpty(showmsgtitle) && !TextUtils.isEmpty(showmsgmsg)) {
                    blBundleDialogShown = true;
                    showDialogMessage(showmsgtitle, showmsgmsg, false);
                }
            }
        }
        // TextUtils.isEmpty treats null as empty, so these two steps turn a missing or null extra
        // into "" before equalsIgnoreCase is called on it.
        if (TextUtils.isEmpty(workerid)) {
            workerid = "";
        }
        if (TextUtils.isEmpty(action)) {
            action = "";
        }
        if (action.equalsIgnoreCase("afterjob")) {
            AfterRecordWork = true;
        } else {
            AfterRecordWork = false;
        }

        tempdh = new TempDatabaseHelper(this);
        setActivityBackgroundColor(currentJob.getColour());
        // A default quantity only replaces an incoming qty of exactly 1. It also needs a non-zero
        // task default and both ScreenQty and KeepScreenQty set to "0". Example: default 5, qty
        // extra "1", both settings "0", so qty becomes 5.0.
        if (Double.compare(qty, 1) == 0) {
            if (currentJob.currentTask != null) {
                if (currentJob.currentTask.getDefQty() != 0) {
                    if (ScreenQty.equalsIgnoreCase("0")) {
                        if (KeepScreenQty.equalsIgnoreCase("0")) {
                            qty = currentJob.currentTask.getDefQty();
                        }
                    }
                }
            }
        }
        // These saves must come before the "qty" preference is read back below. Otherwise the box
        // would be refilled from a value saved by an earlier screen.
        myApp.subSavePreferenceNameValuePair("jobid", Integer.toString(currentJob.getJobID()));
        myApp.subSavePreferenceNameValuePair("taskid", Integer.toString(currentJob.currentTask.getBCID()));
        myApp.subSavePreferenceNameValuePair("qty", Double.toString(qty));
        currentJob.getHHCMode();
        lblLocation = (TextView) findViewById(R.id.lblLocation);
        lblBarcodeTitle = (TextView) findViewById(R.id.lblBarcodeTitle);
        card_summary = (CardView) findViewById(R.id.card_summary);
        lblUnitRate = (TextView) findViewById(R.id.lblUnitRate);
        lblTotalQty = (TextView) findViewById(R.id.lblTotalQty);
        lblTaskCost = (TextView) findViewById(R.id.lblTaskCost);
        lblJobTotalCost = (TextView) findViewById(R.id.lblJobTotalCost);
        lvWorkers = (ListView) findViewById(R.id.lvWorkers);
        lvWorkers.setVisibility(View.GONE);
        linlayListviewHeader = (LinearLayout) findViewById(R.id.linlayListviewHeader);
        linlayListviewHeader.setVisibility(View.GONE);
        ddTask = (Spinner) findViewById(R.id.ddTask);
        txtQty = (EditText) findViewById(R.id.txtQty);
        txtBarcode = (EditText) findViewById(R.id.txtBarcode);
        txtSelectedTask = (EditText) findViewById(R.id.txtSelectedTask);
        txtSelectedTask.setVisibility(View.GONE);
        // Hidden box holding the ORDER BY text for the worker list. Both team and worker jobs
        // start with newest transactions first.
        txtOrderBy = (EditText) findViewById(R.id.txtOrderBy);
        txtOrderBy.setVisibility(View.GONE);
        txtOrderBy.setText("TransTime desc");
        if (currentJob.getIsTeam()) {
            txtOrderBy.setText("TransTime desc");
        }
        // Hidden flag box. subNMAClockInWorkerBeforeProd sets it to "YES" while a clock-in time
        // picker is open, and subHandleBarcodeData refuses barcodes while it reads "YES".
        txtStopScanning = (EditText) findViewById(R.id.txtStopScanning);
        txtStopScanning.setVisibility(View.GONE);
        txtStopScanning.setText("");
        btnWorkersList = (Button) findViewById(R.id.btnWorkersList);
        btnAdd = (Button) findViewById(R.id.btnAdd);
        btnClockIn = (Button) findViewById(R.id.btnClockIn);
        btnClockOut = (Button) findViewById(R.id.btnClockOut);
        btnBreaks = (Button) findViewById(R.id.btnBreaks);
        btnBack = (Button) findViewById(R.id.btnBack);
        btnMenu = (Button) findViewById(R.id.btnMenu);
        btnQty = (Button) findViewById(R.id.btnQty);
        btnDoScan = (Button) findViewById(R.id.btnDoScan);
        btnBlueToothDialog = (Button) findViewById(R.id.btnBlueToothDialog);
        btnBlueToothDialog.setVisibility(View.GONE);
        lblLocation.setText(currentJob.getLocDesc());
        // HHCMode 2 builds ';'-separated worker lists in this box, so it takes text input there.
        // Every other mode allows digits only.
        txtBarcode.setInputType(InputType.TYPE_CLASS_NUMBER);
        if (currentJob.getHHCMode().equals(2)) {
            txtBarcode.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        lblBarcodeTitle.setText("Worker Barcode:");
        if (currentJob.getIsTeam()) {
            lblBarcodeTitle.setText("Team Barcode:");
        }
        // The box first shows qty, then qty is replaced by the saved preference. The box is
        // rewritten only when that value is zero. Example: qty 5.0 shows "5.0", the preference
        // "5.0" gives 5.0, and the box is left as it is.
        txtQty.setText(new Double(qty).toString());
        qty = Double.parseDouble(myApp.strPreferenceNameValuePair("qty"));
        if (Double.compare(qty, 0) == 0) {
            txtQty.setText(Double.toString(qty));
        }
        // Every non-empty edit of the quantity saves job, task and quantity text as preferences.
        // onCreate reads the quantity back from there.
        txtQty.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (txtQty.getText().toString().length() > 0) {
                    myApp.subSavePreferenceNameValuePair("jobid", Integer.toString(currentJob.getJobID()));
                    myApp.subSavePreferenceNameValuePair("taskid", Integer.toString(currentJob.currentTask.getBCID()));
                    myApp.subSavePreferenceNameValuePair("qty", txtQty.getText().toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // A "workerid" extra wins. The "workers" extra is used only when workerid is empty.
        txtBarcode.setText(workerid);
        if (!TextUtils.isEmpty(bundleworkers)) {
            if (TextUtils.isEmpty(workerid)) {
                txtBarcode.setText(bundleworkers);
            }
        }
        // Any non-empty barcode text refreshes the button states, so Add becomes enabled as soon
        // as something is typed or scanned in.
        txtBarcode.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (txtBarcode.getText().toString().length() >= 1) {
                    subViewHide();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // A lone "0" means no worker, so the box is left empty.
        if (txtBarcode.getText().toString().equalsIgnoreCase("0")) {
            txtBarcode.setText("");
        }
        // Chooses the selection screen: Workers by default, SelectTeams for team jobs, and
        // SelectWorkers whenever HHCMode is 3, even for team jobs. The current barcode text is
        // passed on only in modes 2 and 3; other modes send an empty workerid.
        btnWorkersList.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Integer intHHCMode = currentJob.getHHCMode();
                Intent intent = null;
                Class myClass = Workers.class;
                if (currentJob.getIsTeam()) {
                    myClass = SelectTeams.class;
                }

                if (intHHCMode.equals(3)) {
                    action = "gang";
                    myClass = SelectWorkers.class;
                }
                intent = new Intent(appContext, myClass);

                intent.putExtra("JobID", Integer.toString(currentJob.getJobID()));
                intent.putExtra("taskid", Integer.toString(currentJob.currentTask.getBCID()));
                if (intHHCMode.equals(2) || intHHCMode.equals(3)) {
                    intent.putExtra("workerid", txtBarcode.getText().toString());
                } else {
                    intent.putExtra("workerid", "");
                }
                intent.putExtra("qty", txtQty.getText().toString());
                intent.putExtra("action", action);
                intent.putExtra("teamid", "0");
                intent.putExtra("workgroupid", "0");
                startActivity(intent);
            }
        });
        btnDoScan.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                myApp.getCurrentScanner().softwareScan();
            }
        });
        // Validation runs in this order: a worker entry is present, the quantity is above 0, and
        // the quantity is within the task maximum. A maximum of 0, or a failure reading it, means
        // no limit.
        btnAdd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Worker Add button has been pressed
                Integer intMaxQty;
                try {
                    intMaxQty = currentJob.currentTask.getMaxQty();
                } catch (Exception e) {
                    intMaxQty = 0;
                }
                double dblQty = 0;
                // Unparseable quantity text becomes 0, which is then rejected as "No Quantity".
                try {
                    dblQty = Double.parseDouble(txtQty.getText().toString());
                } catch (Exception e) {
                    dblQty = 0;
                }

                String strWorkerIDs = txtBarcode.getText().toString().trim();
                if (!TextUtils.isEmpty(strWorkerIDs)) {
                    if (dblQty > 0) {
                        if (intMaxQty == 0 || dblQty <= intMaxQty) {
                            // The worker text must end with ';' for the list parsing. Example:
                            // "12;34" becomes "12;34;".
                            if (strWorkerIDs.endsWith(";") == false) {
                                strWorkerIDs = strWorkerIDs + ";";
                            }
                            final String finalStrWorkerIDs = strWorkerIDs;
                            boolean blNeedToClockIn = true;
                            if (strWorkerIDs.length() - strWorkerIDs.replace(";", "").length() > 0) {
                                // Returns true only when production was recorded straight away.
                                // When a clock-in picker is opened instead, it returns false and
                                // recording happens later in the picker's callback.
                                blNeedToClockIn = subNMAClockInWorkerBeforeProd("Record Work Line 581", RecordWork.this, currentJob, currentJob.currentTask, strWorkerIDs, dblQty, 0, MyApplication.ScanLabelType.sltNone, AfterRecordWork);
                            } else {
                                blNeedToClockIn = subNMAClockInWorkerBeforeProd("Record Work Line 591", RecordWork.this, currentJob, currentJob.currentTask, finalStrWorkerIDs, dblQty, 0, MyApplication.ScanLabelType.sltNone, AfterRecordWork);
                            }
                            if (blNeedToClockIn) {
                                myApp.soundBeep(RecordWork.this);
                                subSummary();
                            }
                            // Runs whether or not production was recorded. It clears the box
                            // unless the HHCMode keeps it, and resets the quantity box via
                            // bdlQtyToSave.
                            subClearBarcode("553");
                            bdlQtyToSave(txtQty.getText().toString(), true);
                        } else {
                            showErrorMessage("Incorrect Quantity!", "Sorry, the quantity cannot be more than " + intMaxQty);
                        }
                    } else {
                        showErrorMessage("No Quantity!", "Sorry, please enter a quantity");
                    }
                } else {
                    // The worker text was trimmed, so an entry of only spaces also counts as no
                    // worker selected.
                    if (strWorkerIDs.equalsIgnoreCase("")) {
                        showErrorMessage("No Workers Selected!", "Sorry, please select worker");
                    } else {
                        showErrorMessage("No Quantity!", "Sorry, please enter a quantity");
                    }
                }
                // Refreshes the card after every Add, including rejected ones.
                subSummary();
            }
        });
        // Opens worker selection for clocking in, or SelectTeamsMultiple for team jobs. The
        // quantity is passed through bdlQtyToSave without touching the box, so it follows the same
        // ScreenQty rules as a scan.
        btnClockIn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Class<?> myClass = SelectWorkers.class;
                if (currentJob.getIsTeam()) {
                    myClass = SelectTeamsMultiple.class;
                }
                Intent intent = new Intent(appContext, myClass);
                intent.putExtra("JobID", Integer.toString(currentJob.getJobID()));
                intent.putExtra("taskid", Integer.toString(currentJob.currentTask.getBCID()));
                intent.putExtra("workerid", txtBarcode.getText().toString());
                intent.putExtra("qty", myApp.myDoubleFormat.format((bdlQtyToSave(txtQty.getText().toString(), false))));
                intent.putExtra("action", "clockin");
                intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                startActivity(intent);
            }
        });
        // Same as clock-in but with action "clockout". The button is disabled by subViewHide when
        // the job has no open clocking.
        btnClockOut.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Class<?> myClass = SelectWorkers.class;
                if (currentJob.getIsTeam()) {
                    myClass = SelectTeamsMultiple.class;
                }
                Intent intent = new Intent(appContext, myClass);
                intent.putExtra("JobID", Integer.toString(currentJob.getJobID()));
                intent.putExtra("taskid", Integer.toString(currentJob.currentTask.getBCID()));
                intent.putExtra("workerid", txtBarcode.getText().toString());
                intent.putExtra("qty", myApp.myDoubleFormat.format((bdlQtyToSave(txtQty.getText().toString(), false))));
                intent.putExtra("action", "clockout");
                intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                startActivity(intent);
            }
        });
        btnMenu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(appContext, Home.class);
                startActivity(intent);
            }
        });
        // Also reached by the hardware back key, since onBackPressed clicks this button.
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Class<?> myClass = ManageJobs.class;
                if (AfterRecordWork) {
                    myClass = Tools.class;
                }
                Intent intent = new Intent(appContext, myClass);

                intent.putExtra("JobID", Integer.toString(currentJob.getJobID()));
                startActivity(intent);
            }
        });
        // Opens Breaks for this job and task with a "15" duration and no preset workers. CLEAR_TOP
        // lets an existing Breaks instance in the stack be reused.
        btnBreaks.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(appContext, Breaks.class);
                intent.putExtra("JobID", Integer.toString(currentJob.getJobID()));
                intent.putExtra("taskid", Integer.toString(currentJob.currentTask.getBCID()));
                intent.putExtra("action", "break");
                intent.putExtra("time", "");
                intent.putExtra("duration", "15");
                intent.putExtra("workers", "");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                startActivity(intent);
            }
        });
        // A missing or non-numeric setting gives 0, which turns off the backups in
        // subSaveScanCount.
        try {
            intBackupScanFreq = Integer.parseInt(myApp.strGetSettingsData("BackUpFrequency"));
        } catch (Exception e) {
            intBackupScanFreq = 0;
        }
        // Order matters. subSummary and subViewHide read the selected task through
        // strCurrentTaskID, so the task spinner must be filled first.
        subGetTasks();
        subSummary();
        subViewHide();

        lblListHeaderBarcode = (TextView) findViewById(R.id.lblListHeaderBarcode);
        // Team jobs sort by the team barcode column instead of the worker one. The ORDER BY text
        // is passed to subPopLV before the direction flips for the next click.
        lblListHeaderBarcode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                txtOrderBy.setText("BCID" + strLocAscBarcode);
                if (currentJob.getIsTeam()) {
                    txtOrderBy.setText("TeamBCID" + strLocAscBarcode);
                }
                subPopLV(currentJob, Integer.toString(currentJob.currentTask.getBCID()), dblProdRate, txtOrderBy.getText().toString());
                if (strLocAscBarcode.equalsIgnoreCase(" asc")) {
                    strLocAscBarcode = " desc";
                } else {
                    strLocAscBarcode = " asc";
                }
            }
        });
        lblListHeaderWorker = (TextView) findViewById(R.id.lblListHeaderWorker);
        // Team jobs sort by team description, worker jobs by surname.
        lblListHeaderWorker.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                txtOrderBy.setText("Surname" + strLocAscWorker);
                if (currentJob.getIsTeam()) {
                    txtOrderBy.setText("Description" + strLocAscWorker);
                }
                subPopLV(currentJob, Integer.toString(currentJob.currentTask.getBCID()), dblProdRate, txtOrderBy.getText().toString());
                if (strLocAscWorker.equalsIgnoreCase(" asc")) {
                    strLocAscWorker = " desc";
                } else {
                    strLocAscWorker = " asc";
                }
            }
        });
        lblListHeaderQty = (TextView) findViewById(R.id.lblListHeaderQty);
        lblListHeaderQty.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                txtOrderBy.setText("Qty" + strLocAscQty);
                subPopLV(currentJob, Integer.toString(currentJob.currentTask.getBCID()), dblProdRate, txtOrderBy.getText().toString());
                if (strLocAscQty.equalsIgnoreCase(" asc")) {
                    strLocAscQty = " desc";
                } else {
                    strLocAscQty = " asc";
                }
            }
        });
        lblListHeaderTransTime = (TextView) findViewById(R.id.lblListHeaderTransTime);
        lblListHeaderTransTime.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                txtOrderBy.setText("TransTime" + strLocAscTransTime);
                subPopLV(currentJob, Integer.toString(currentJob.currentTask.getBCID()), dblProdRate, txtOrderBy.getText().toString());
                if (strLocAscTransTime.equalsIgnoreCase(" asc")) {
                    strLocAscTransTime = " desc";
                } else {
                    strLocAscTransTime = " asc";
                }
            }
        });
    }


    /**
     * Checks the barcodes, then records production for them. It first makes sure each worker or
     * team is clocked in to this job, asking for a clock-in time when they are not. It returns
     * true only when production was recorded during this call. When a time picker is opened, or a
     * check fails, it returns false and shows the reason.
     */
    private boolean subNMAClockInWorkerBeforeProd(String strWhatCalledMe, Context thisrecordwork, final JobInformation JobData, JobInformation.TaskInformation task, String strWorkers, final double Quantity, final long LabelID, final MyApplication.ScanLabelType LabelType, boolean blAftrRecWrk) {
        boolean blIsTeam = JobData.getIsTeam();
        final String strBarcodes;
        try {
            // Normalises the ';'-separated list. A non-numeric entry throws NumberFormatException,
            // which becomes a format dialog and a false result.
            strBarcodes = strBarcodeList(strWorkers);
        } catch (NumberFormatException ex) {
            showDialogMessage("Unrecognised Barcode Format!", "Please try scanning again or enter manually.");
            return false;
        }

        boolean blValidWorker = true, blCanRecProd = false;
        // Only worker jobs are checked with ValidWorker. Team jobs skip it and go straight to the
        // team checks.
        if (blIsTeam == false) {
            blValidWorker = myApp.ValidWorker(RecordWork.this, strBarcodes);
        }
        if (blValidWorker) {
            String strLastWorker = "0", strWorkerName = "";
            int intWrkLoopCount = 0;
            boolean blNotWorking = true;
            for (String strWrks : strBarcodes.split(";")) {
                if (blIsTeam) {
                    // An open clocking means Started is set and Stopped is empty. If one exists on
                    // a different job for this team, the whole call stops with a warning.
                    if (dh.intClockingCount(" and TeamBCID=" + strWrks + " and JobID<>" + Integer.toString(currentJob.getJobID()) + " and Started<>'' and Stopped=''") > 0) {
                        myApp.showActivityDialogMessage(RecordWork.this, "Warning", "The team '" + dh.getTableData("tbl_Team", " and TeamBCID=" + strWrks, "Description") + "' is already clocked on to another job!");
                        return false;
                    }
                }
                // Only entries not yet clocked in to this job count towards needing a clock-in,
                // and never in after-job mode. Worker entries must also not be working elsewhere,
                // or the call stops.
                if (blAlreadyClockedIn(strWrks, blIsTeam) == false && blAftrRecWrk == false) {
                    intWrkLoopCount += 1;
                    if (blIsTeam == false) {
                        blNotWorking = myApp.IsWorkerWorking(RecordWork.this, JobData, Integer.parseInt(strWrks), blAftrRecWrk, false).equals(MyApplication.IsWorking.iwNotWorking);
                        if (!blNotWorking) {
                            myApp.showActivityDialogMessage(RecordWork.this, "Clock In Error!", "The worker " + myApp.strWorkerData(strWrks, "(UPPER(Surname) || ', ' || Forenames) as workername") + " (" + strWrks + ") is already working.");
                            return false;
                        }
                    }
                    // The last entry that needs clocking in seeds the picker's start time below.
                    strLastWorker = strWrks;
                }
                // Names are gathered for every entry, clocked in or not, for the picker title.
                // Team jobs then replace them with "Team".
                strWorkerName = strWorkerName + myApp.strWorkerData(strWrks, "(UPPER(Surname) || ', ' || Forenames) as workername") + " (" + strWrks + ") ";
            }
            if (blIsTeam) {
                strWorkerName = "Team";
            }

            txtStopScanning.setText("");
            // blNotWorking is always true at this point, because any working worker returned
            // early. So this path is taken when at least one entry needs clocking in, outside
            // after-job mode.
            if (intWrkLoopCount > 0 && blNotWorking && blAftrRecWrk == false) {
                // Ask for the clock in time; production is recorded once the time is set
                myApp.getCurrentScanner().disable();
                txtStopScanning.setText("YES");
                // The picker's initial time is the first of these found: the latest Stopped time
                // of that worker on this job, the latest Started time on the job, or the job's own
                // Started value.
                String startDate = dh.getTableData("tbl_Clocking", " and logicaldelete=0 and WrkBCID=" + strLastWorker + " and JobID=" + Integer.toString(currentJob.getJobID()), "Max(DateTime(Stopped))");
                if (TextUtils.isEmpty(startDate)) {
                    startDate = dh.getTableData("tbl_Clocking", " and logicaldelete=0 and JobID=" + Integer.toString(currentJob.getJobID()), "Max(DateTime(Started))");
                }
                if (TextUtils.isEmpty(startDate)) {
                    startDate = dh.getTableData("tbl_PPCJob", " and logicaldelete=0 and JobID=" + Integer.toString(currentJob.getJobID()), "Started");
                }
                Date dtStart = myApp.dtSetDate(startDate);
                int intHour = Integer.parseInt(myApp.dateFormatH.format(dtStart));
                int intMinute = Integer.parseInt(myApp.dateFormatM.format(dtStart));
                blClckngIn = true;
                TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // The clock-in time is today's date joined to the picked time. Example: 7
                        // and 5 give "<today> 07:05:00". ClockOn is given the whole barcode list,
                        // including entries that were already clocked in.
                        if (view.isShown()) {
                            String strClockInTime = myApp.dateFormatDateOnly.format(myApp.getDatetToday()) + " " + String.format("%02d:%02d", Integer.valueOf(hourOfDay), Integer.valueOf(minute)) + ":00";
                            boolean blClockedOn = myApp.ClockOn("SelectWorkers Line 378", RecordWork.this, JobData, strBarcodes, myApp.dtSetDate(strClockInTime));
                            txtStopScanning.setText("");
                            if (blClockedOn) {
                                // Production is recorded only after a successful clock-on. On
                                // success the scan counter, beep and screen refresh follow, as on
                                // the direct path.
                                blRecProd = myApp.RecordProduction("Record Work subNMAClockInWorkerBeforeProd 810", RecordWork.this, currentJob, strBarcodes, Quantity, LabelID, LabelType, AfterRecordWork);
                                if (blRecProd) {
                                    subSaveScanCount();
                                    myApp.soundBeep(RecordWork.this);
                                    subSummary();
                                    subViewHide();
                                }
                            } else {
                                myApp.showActivityDialogMessage(RecordWork.this, "Clock In Error", "The selected workers could not be clocked in.");
                            }
                            blClckngIn = false;
                            myApp.getCurrentScanner().enable();
                        }
                    }
                }, intHour, intMinute, true);
                timePickerDialog.setTitle("Clock In " + strWorkerName);
                // On Lollipop and newer, the negative button is Cancel and the positive button is
                // OK. On older versions the roles are swapped: the positive button is labelled
                // Cancel and the negative one OK. In both cases OK gets the dialog itself as its
                // listener, so TimePickerDialog's own click handling delivers the time.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    timePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_NEGATIVE) {
                                txtStopScanning.setText("");
                                myApp.getCurrentScanner().enable();
                            }
                        }
                    });
                    timePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", timePickerDialog);
                } else {
                    timePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                txtStopScanning.setText("");
                                myApp.getCurrentScanner().enable();
                            }
                        }
                    });
                    timePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OK", timePickerDialog);
                }
                timePickerDialog.show();
                // False because recording, if any, happens later in onTimeSet. Callers then skip
                // their beep and summary refresh.
                blCanRecProd = false;
            } else {
                // Everyone is already clocked in, or the screen is in after-job mode, so
                // production is recorded at once.
                blCanRecProd = myApp.RecordProduction("Record Work subNMAClockInWorkerBeforeProd 848", RecordWork.this, currentJob, strBarcodes, Quantity, LabelID, LabelType, AfterRecordWork);
                if (blCanRecProd) {
                    subSaveScanCount();
                    subSummary();
                    subViewHide();
                }
            }
            // Cleared on both paths unless the HHCMode keeps the box. The picker callback reads
            // only the captured strBarcodes, not the box.
            subClearBarcode("871");
        }
        return blCanRecProd;
    }

    /**
     * Rebuilds a ';'-list of plain integers, skipping blank entries. Example: " 0012; 34;;" gives
     * "12;34;", with leading zeros dropped by parseInt. Any entry that is not an integer throws
     * NumberFormatException to the caller.
     */
    private String strBarcodeList(String strWorkers) {
        StringBuilder sbList = new StringBuilder();
        for (String strEntry : strWorkers.split(";")) {
            strEntry = strEntry.trim();
            if (strEntry.isEmpty()) {
                continue;
            }
            sbList.append(Integer.parseInt(strEntry)).append(";");
        }
        return sbList.toString();
    }

    /**
     * A true result means treat the entry as clocked in, so the caller does not ask for a clock-in
     * time. A team with an open clocking on another job also returns true, after a warning.
     */
    private boolean blAlreadyClockedIn(String strWrks, boolean blIsTeam) {
        boolean blClockIt = true;
        if (blIsTeam) {
            if (dh.intClockingCount(" and TeamBCID=" + strWrks + " and JobID<>" + Integer.toString(currentJob.getJobID()) + " and Started<>'' and Stopped=''") > 0) {
                blClockIt = true;
                myApp.showActivityDialogMessage(RecordWork.this, "Warning", "The team '" + dh.getTableData("tbl_Team", " and TeamBCID=" + strWrks, "Description") + "' is already clocked on to another job!");
            } else {
                blClockIt = dh.blTeamClockedIn(Integer.toString(currentJob.getJobID()), strWrks);
            }
        } else {
            blClockIt = dh.blWorkersClockedIn(Integer.toString(currentJob.getJobID()), strWrks);
        }
        return blClockIt;
    }

    /**
     * Shows an undimmed dialog at the bottom-left with one field for barcode input. Each accepted
     * barcode goes through subHandleBarcodeData. The Bluetooth button stays hidden until the
     * dialog's Cancel brings it back.
     */
    private void subBlueToothBarcodeDialog() {
        btnBlueToothDialog.setVisibility(View.GONE);
        final LayoutInflater lillayBTDBBarcode = LayoutInflater.from(appContext);

        View lillayBB = lillayBTDBBarcode.inflate(R.layout.recordworkbluetoothdialog, null);
        View lillaytitle = lillayBTDBBarcode.inflate(R.layout.custdialogtitlebar, null);
        android.support.v7.app.AlertDialog.Builder alertDialogBuilderBluetoothBarcode = new android.support.v7.app.AlertDialog.Builder(new ContextThemeWrapper(this, R.style.myDialogBluetooth));
        alertDialogBuilderBluetoothBarcode.setView(lillayBB);
        alertDialogBuilderBluetoothBarcode.setCustomTitle(lillaytitle);


        final android.support.v7.app.AlertDialog dialogBluetoothBarcode = alertDialogBuilderBluetoothBarcode.create();
        // The window attributes are set on the created dialog before show, so it opens in the
        // bottom-left corner without dimming the screen behind it.
        WindowManager.LayoutParams lp = dialogBluetoothBarcode.getWindow().getAttributes();
        lp.dimAmount = 0.0f;
        lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
        lp.x = 2;   //x position
        lp.y = 2;   //y position
        dialogBluetoothBarcode.getWindow().setAttributes(lp);
        dialogBluetoothBarcode.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        final TextView lblDialogTitle = (TextView) lillaytitle.findViewById(R.id.lblDialogTitle);
        lblDialogTitle.setText("Scan Barcode");

        final EditText txtBluetoothDialogBarcode = (EditText) lillayBB.findViewById(R.id.recworkbluetoothdialog_txtBluetoothDialogBarcode);
        currentJob.getHHCMode();
        Button btnCancel = (Button) lillayBB.findViewById(R.id.recworkbluetoothdialog_btnCancel);
        dialogBluetoothBarcode.show();
        dialogBluetoothBarcode.setCanceledOnTouchOutside(false);
        strBCmode = "";

        txtBluetoothDialogBarcode.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When the first character typed into the empty field is a digit from 1 to 9, the
                // field is cleared and takes focus from Cancel. Example: "5" parses to 5 and is
                // cleared. "W" fails to parse and is ignored, and "0" is kept.
                int intFirstDigit = 0;
                try {
                    if (start == 0 && count == 1 && before == 0) {
                        intFirstDigit = Integer.parseInt(s.toString());
                        if (intFirstDigit > 0) {
                            btnCancel.setFocusable(false);
                            btnCancel.setFocusableInTouchMode(false);
                            txtBluetoothDialogBarcode.setText("");
                            txtBluetoothDialogBarcode.setFocusableInTouchMode(true);
                            txtBluetoothDialogBarcode.setFocusable(true);
                            txtBluetoothDialogBarcode.requestFocus();

                        }
                    }
                } catch (Exception e) {
                    intFirstDigit = -1;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean blOKToUseBarcode = false;
                boolean blBarcodeHandled = true;
                // Unique label, worker barcode or plain worker number
                if ((s.toString().length() == 10 && s.toString().startsWith("U")) || (s.toString().length() == 5 && s.toString().startsWith("W")) || (s.toString().length() == 5 && !s.toString().startsWith("U") && !s.toString().startsWith("W"))) {
                    blOKToUseBarcode = true;
                }
                if (blOKToUseBarcode) {
                    btnCancel.setFocusable(false);
                    btnCancel.setFocusableInTouchMode(false);
                    // The field is emptied before handling so the next barcode starts clean. The
                    // re-entry of this watcher with empty text matches no shape and does nothing.
                    txtBluetoothDialogBarcode.setText("");
                    txtBluetoothDialogBarcode.setFocusableInTouchMode(true);
                    txtBluetoothDialogBarcode.setFocusable(true);
                    txtBluetoothDialogBarcode.requestFocus();

                    String strBarcode = s.toString();
                    if (blOkToScan()) {
                        blBarcodeHandled = subHandleBarcodeData(strBarcode);
                        myApp.soundBeep(RecordWork.this);
                    } else {
                        myApp.soundError(RecordWork.this);
                        blBarcodeHandled = false;
                    }
                    // After a handled barcode, job, task and the reset quantity are saved as
                    // preferences, in the same keys onCreate reads.
                    if (blBarcodeHandled) {
                        myApp.subSavePreferenceNameValuePair("jobid", Integer.toString(currentJob.getJobID()));
                        myApp.subSavePreferenceNameValuePair("taskid", strCurrentTaskID());
                        myApp.subSavePreferenceNameValuePair("qty", myApp.myDoubleFormat.format((bdlQtyToSave(txtQty.getText().toString(), false))));
                    }
                }
            }
        });
        // Cancel refreshes the card and brings back the button that reopens this dialog.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                subSummary();
                btnBlueToothDialog.setVisibility(View.VISIBLE);
                dialogBluetoothBarcode.dismiss();
            }
        });
    }


    /**
     * Every intBackupScanFreq-th recorded scan exports the database with the count in the name.
     * Example: frequency 50 exports "_Scans_50", then "_Scans_100".
     */
    private void subSaveScanCount() {
        intScanCount += 1;
        if (intBackupScanFreq > 0) {
            if (intScanCount > 0) {
                if (intScanCount % intBackupScanFreq == 0) {
                    myApp.exportDatabse(getString(R.string.dbname), RecordWork.this, false, "_Scans_" + intScanCount);
                }
            }
        }
    }

    /**
     * Routes one barcode by its prefix. "W" fills the box with a worker. "T" and "U" carry a
     * four-digit team or worker number followed by a label id. A 9-digit number is a worker and
     * label pair, and other numbers are label ids for the workers in the box. It returns true when
     * the barcode was accepted.
     */
    private boolean subHandleBarcodeData(String strBarcode) {
        boolean blBarcodeHandled = true;
        strLastScanBarcode = strBarcode;
        // This check sits outside the try/finally on purpose. A barcode refused while the clock-in
        // picker is open does not reach the finally block's scanner re-enable.
        if (TextUtils.isEmpty(txtStopScanning.getText().toString()) == false) {
            if (txtStopScanning.getText().toString().equalsIgnoreCase("YES")) {
                myApp.soundError(RecordWork.this);
                return false;
            }
        }

        String taskid = strCurrentTaskID();
        try {
            try {
                // Format and quantity are checked before any routing. An exception here re-enables
                // the scanner and returns false.
                if (!myApp.ValidateBarcode(strBarcode)) {
                    showDialogMessage("Unrecognised Barcode Format!", "Please try scanning again or enter manually.");
                    return false;
                }
                if (!blQtyValid()) {
                    showDialogMessage("Quantity invalid!", "Quantity '" + txtQty.getText().toString() + "' is not a valid value.");
                    return false;
                }
            } catch (Exception ex) {
                myApp.getCurrentScanner().enable();
                return false;
            }
            try {
                Integer HHCMode = currentJob.getHHCMode();
                double dblQty = bdlQtyToSave(txtQty.getText().toString(), false);

                // "W" plus digits only fills the worker box; production is recorded later, through
                // Add or a numeric label scan. Example: "W0042" gives 42. Mode 2 appends with ';'
                // even for repeats, mode 3 skips an id already listed, team jobs look up the
                // worker's team, and other modes replace the box.
                if (strBarcode.startsWith("W")) {
                    int intWorkerBarcode = Integer.parseInt(strBarcode.substring(1));
                    if (HHCMode.equals(2)) {
                        if (txtBarcode.getText().toString().length() > 0) {
                            txtBarcode.setText(txtBarcode.getText().toString() + ";" + String.valueOf(intWorkerBarcode));
                        } else {
                            txtBarcode.setText(String.valueOf(intWorkerBarcode));
                        }
                    } else {

                        if (HHCMode.equals(3)) {
                            if (txtBarcode.getText().toString().length() > 0) {
                                if (blInList(txtBarcode.getText().toString(), String.valueOf(intWorkerBarcode)) == false) {
                                    txtBarcode.setText(txtBarcode.getText().toString() + ";" + String.valueOf(intWorkerBarcode));
                                }
                            } else {
                                txtBarcode.setText(String.valueOf(intWorkerBarcode));
                            }
                        } else {
                            if (currentJob.getIsTeam()) {
                                txtBarcode.setText(dh.getTableData("tbl_TeamWorker", "and WrkBCID=" + String.valueOf(intWorkerBarcode), "TeamBCID"));
                                if (txtBarcode.getText().toString().length() <= 0) {
                                    showDialogMessage("Team Not Found!", "The scanned worker barcode " + String.valueOf(intWorkerBarcode) + " does not appear in any team.");
                                    blBarcodeHandled = false;
                                    return blBarcodeHandled;
                                }
                            } else {
                                txtBarcode.setText(String.valueOf(intWorkerBarcode));
                            }
                        }
                    }
                } else {
                    // Team labels work only on team jobs. The four characters after "T" are the
                    // team, and the rest is the label id. Example: "T0007123" gives team 7 and
                    // label 123. On a worker job the barcode only plays the error sound.
                    if (strBarcode.startsWith("T")) {
                        if (currentJob.getIsTeam()) {
                            String BCTeamRaw = strBarcode.substring(1, 5);
                            int intBCTeam = Integer.parseInt(BCTeamRaw);
                            String strBCTeam = String.valueOf(intBCTeam);
                            txtBarcode.setText(strBCTeam);
                            if (subNMAClockInWorkerBeforeProd("RecordWork Line 1264", RecordWork.this, currentJob, currentJob.currentTask, txtBarcode.getText().toString(), dblQty, Long.valueOf(strBarcode.substring(5)), MyApplication.ScanLabelType.sltTeam, AfterRecordWork)) {
                                subClearBarcode("1240");
                                subSummary();
                            }
                            subClearBarcode("1244");
                        } else {
                            myApp.soundError(RecordWork.this);
                        }
                    } else {
                        // "U" labels have the same layout as "T". On a team job, unless the
                        // "UniqueLabel" setting is "1", the number is a worker whose team is
                        // looked up. On a worker job the number is the worker itself, recorded as
                        // a unique label.
                        if (strBarcode.startsWith("U")) {
                            String BCTeamRaw = strBarcode.substring(1, 5);
                            int intBCTeam = Integer.parseInt(BCTeamRaw);
                            String strBCTeam = String.valueOf(intBCTeam);
                            if (currentJob.getIsTeam()) {
                                String strLabelSched = myApp.strGetSettingsData("UniqueLabel");
                                if (strLabelSched.equalsIgnoreCase("1") == false) {
                                    txtBarcode.setText(dh.getTableData("tbl_TeamWorker", "and WrkBCID=" + strBCTeam, "TeamBCID"));
                                } else {
                                    txtBarcode.setText(strBCTeam);
                                }
                                if (txtBarcode.getText().toString().length() <= 0) {
                                    showDialogMessage("Team Not Found!", "The scanned worker barcode " + strBCTeam + " does not appear in any team.");
                                    blBarcodeHandled = false;
                                } else {
                                    if (subNMAClockInWorkerBeforeProd("RecordWork Line 1296", RecordWork.this, currentJob, currentJob.currentTask, txtBarcode.getText().toString(), dblQty, Long.valueOf(strBarcode.substring(5)), MyApplication.ScanLabelType.sltTeam, AfterRecordWork)) {
                                        subClearBarcode("1262");
                                        subSummary();
                                    }
                                    blBarcodeHandled = true;
                                }
                                subClearBarcode("1267");
                                return blBarcodeHandled;
                            } else {
                                txtBarcode.setText(strBCTeam);
                                if (subNMAClockInWorkerBeforeProd("RecordWork Line 1312", RecordWork.this, currentJob, currentJob.currentTask, txtBarcode.getText().toString(), dblQty, Long.valueOf(strBarcode.substring(5)), MyApplication.ScanLabelType.sltUnique, AfterRecordWork)) {
                                    subClearBarcode("1276");
                                    subSummary();
                                }
                                blBarcodeHandled = true;
                            }
                        } else {
                            try {
                                strBarcode = strBarcode.trim();
                                // A 9-digit number is split into a 4-digit worker and a 5-digit
                                // label. Example: "001200345" gives worker 12 and label 345.
                                if (strBarcode.length() == 9 && myApp.isStringNumeric(strBarcode)) {
                                    String strWorkerID = String.valueOf(Integer.parseInt(strBarcode.substring(0, 4)));
                                    txtBarcode.setText(strWorkerID);
                                    if (subNMAClockInWorkerBeforeProd("RecordWork Line 1333", RecordWork.this, currentJob, currentJob.currentTask, txtBarcode.getText().toString(), dblQty, Long.valueOf(strBarcode.substring(4)), MyApplication.ScanLabelType.sltUnique, AfterRecordWork)) {
                                        subClearBarcode("1291");
                                        subSummary();
                                    }
                                    blBarcodeHandled = true;
                                    return blBarcodeHandled;
                                }
                                // Any other number is a label id recorded against whatever workers
                                // are in the box. When the box is empty, the barcode list is empty
                                // and nothing is clocked or recorded.
                                if (myApp.isStringNumeric(strBarcode)) {
                                    if (subNMAClockInWorkerBeforeProd("RecordWork Line 1344", RecordWork.this, currentJob, currentJob.currentTask, txtBarcode.getText().toString(), dblQty, Long.valueOf(strBarcode), MyApplication.ScanLabelType.sltNone, AfterRecordWork)) {
                                        subClearBarcode("1299");
                                        subSummary();
                                    }
                                }
                            } catch (RuntimeException Ex) {
                            }
                        }
                    }
                }
                return blBarcodeHandled;
            } catch (Exception ex) {
            }
        } finally {
            bdlQtyToSave(txtQty.getText().toString(), true);
            subSummary();
            myApp.getCurrentScanner().enable();
        }
        return false;
    }

    /**
     * Exact match against each ';' entry, ignoring case. Example: "12;34" contains "34" but not
     * "3".
     */
    private boolean blInList(String strList, String strItem) {
        boolean blFound = false;
        for (String strListItem : strList.split(";")) {
            if (strListItem.equalsIgnoreCase(strItem)) {
                blFound = true;
            }
        }
        return blFound;
    }

    /**
     * Only checks that the box parses as a double; zero and negative values pass.
     */
    private boolean blQtyValid() {
        boolean blReturn = true;
        try {
            double d = Double.parseDouble(txtQty.getText().toString());
        } catch (Exception nfe) {
            blReturn = false;
        }
        return blReturn;
    }

    /**
     * The two-argument form always plays the error sound.
     */
    private void showDialogMessage(String strTitle, String strMessage) {
        showDialogMessage(strTitle, strMessage, true);
    }

    private void showDialogMessage(String strTitle, String strMessage, boolean blErrorSound) {
        myApp.showActivityDialogMessageErrSnd(RecordWork.this, strTitle, strMessage, blErrorSound);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The mode is recomputed from the static action, which the workers list button may have
        // changed to "gang".
        if (action.equalsIgnoreCase("afterjob")) {
            AfterRecordWork = true;
        } else {
            AfterRecordWork = false;
        }
        myApp.subCheckUploadHeatbeat();
        dh = DatabaseHelper.getInstance(this);
        // Clears the stop flag on every resume, so a scan block left by an unfinished clock-in
        // picker does not outlive this pause.
        txtStopScanning = (EditText) findViewById(R.id.txtStopScanning);
        txtStopScanning.setText("");
        // The spinner is rebuilt before the summary, which reads the selected task from it. The
        // activity is then added as a scanner listener again.
        subGetTasks();
        subSummary();
        myApp.getCurrentScanner().addListener(this, this);
    }


    @Override
    public void onPause() {
        super.onPause();
        // The listener is removed so scans are not delivered while the activity is in the
        // background.
        myApp.getCurrentScanner().removeListener(this);
        if (mp != null) {
            mp.release();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        myApp.getCurrentScanner().removeListener(this);
        if (mp != null) {
            mp.release();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mp != null) {
            mp.release();
        }
    }

    /**
     * Returns the BCID string of the selected task, or "0" when it is blank. If no item can be
     * read, for example with no adapter or selection, it starts Home and still returns "0".
     */
    private String strCurrentTaskID() {
        String ReturnStr = "0";
        clTasks selectedTask = null;
        try {
            selectedTask = (clTasks) ddTask.getItemAtPosition(ddTask.getSelectedItemPosition());
            ReturnStr = selectedTask.getVal();
        } catch (Exception ex) {
            Intent intent = new Intent(appContext.getApplicationContext(), Home.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            startActivity(intent);
        }
        if (ReturnStr.trim().isEmpty()) {
            ReturnStr = "0";
        }
        return ReturnStr;
    }

    /**
     * Recomputes the summary card for the selected task. subPopLV rebuilds the worker list, and
     * the enabled states are refreshed at the end. The card is hidden while the values are
     * gathered.
     */
    private void subSummary() {
        card_summary.setVisibility(View.GONE);
        double dblTotalQty = 0, dblTaskCost = 0, dblJobTotalCost = 0;
        // Makes the spinner selection the job's current task, so every later read of currentTask
        // here uses it.
        currentJob.getTask4BCID(Integer.parseInt(strCurrentTaskID()));
        int intPayType = currentJob.currentTask.getPayType();
        if (intPayType == 2) {
            dblProdRate = currentJob.currentTask.getRate();
        } else {
            dblProdRate = 0;
        }
        dblJobTotalCost = 0;
        // The job total adds every task's cost, except that pay type 3 tasks are left out when
        // hideHrs is set. Example: costs 10 (type 2) and 5 (type 3) with hideHrs give 10.
        for (JobInformation.TaskInformation tsk : currentJob.Tasks) {
            if (myApp.hideHrs) {
                if (myApp.hideHrs) {
                    if (tsk.getPayType() == 3) {
                    } else {
                        dblJobTotalCost += tsk.getTotalCost();
                    }
                }
            } else {
                dblJobTotalCost += tsk.getTotalCost();
            }
        }
        if (myApp.hideHrs) {
            if (myApp.hideHrs) {
                if (currentJob.currentTask.getPayType() == 3) {
                } else {
                    dblTaskCost = currentJob.currentTask.getTotalCost();
                }
            }
        } else {
            dblTaskCost = currentJob.currentTask.getTotalCost();
        }
        dblTotalQty = currentJob.currentTask.getTotalQty();
        intTeams = 0;
        try {
            boolean blShowPop = false;
            // Worker jobs always refresh the list. Team jobs refresh it only once the job has
            // non-deleted production. Failures while filling the list are ignored so the card
            // still shows.
            if (currentJob.getIsTeam() == true) {
                if (dh.intTableCount("tbl_Production", " and logicaldelete=0 and JobID = " + currentJob.getJobID()) > 0) {
                    blShowPop = true;
                }
            } else {
                blShowPop = true;
            }
            if (blShowPop) {
                subPopLV(currentJob, strCurrentTaskID(), dblProdRate, txtOrderBy.getText().toString());
            }
        } catch (Exception ex) {
        }
        card_summary.setVisibility(View.VISIBLE);


        lblUnitRate.setText(myApp.getCurrencyFromDouble(dblProdRate));
        lblTotalQty.setText(myApp.myDoubleFormat.format(dblTotalQty));
        lblTaskCost.setText(myApp.getCurrencyFromDouble(dblTaskCost));
        lblJobTotalCost.setText("Job Total Cost: " + myApp.getCurrencyFromDouble(dblJobTotalCost));
        int intWorkerCount = dh.intTableCount("tbl_Workers W", " and JobID=" + currentJob.getJobID());
        String strCounter = "";
        // Example: ShowCounter "1", 12 scans and 3 workers give "Counter: 12   Current Workers: 3
        // Cost: ..." (currency formatted). The team text, when it applies, replaces the worker
        // one.
        if (myApp.strGetSettingsData("ShowCounter").equalsIgnoreCase("1")) {
            if (intScanCount > 0) {
                strCounter = "Counter: " + intScanCount + "   ";
            }
        }
        if (intWorkerCount > 0) {
            lblJobTotalCost.setText(strCounter + "Current Workers: " + intWorkerCount + " Cost: " + myApp.getCurrencyFromDouble(dblJobTotalCost));
            btnClockOut.setText("CLOCK OUT (" + intWorkerCount + ")");
        }
        if (currentJob.getIsTeam()) {
            intTeams = dh.intTableCount("tbl_Team", " and JobID=" + currentJob.getJobID());
            lblJobTotalCost.setText(strCounter + "Current Teams: " + intTeams + "   Cost: " + myApp.getCurrencyFromDouble(dblJobTotalCost));
        }
        subViewHide();
    }

    /**
     * Plays the error sound and shows a cancellable dialog with a single Close button.
     */
    private void showErrorMessage(String title, String message) {
        myApp.soundError(RecordWork.this);
        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(RecordWork.this);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message).setCancelable(true);
        alertDialogBuilder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        android.app.AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Refreshes button visibility and enablement from the selected task and the job's clockings.
     * It runs after every summary and on each barcode edit. Task fields are parsed as numbers, so
     * non-numeric task data throws here.
     */
    private void subViewHide() {
        int intSlvrColor = ContextCompat.getColor(appContext, R.color.Silver);
        int intBlckColor = ContextCompat.getColor(appContext, R.color.Black);
        int intCntItemsUnit = Integer.parseInt(dh.getTasksData(strCurrentTaskID(), "CntItemsUnit"));
        final String strTaskPiecesAsWeight = dh.getTasksData(strCurrentTaskID(), "TaskPiecesAsWeight");
        final Double dblWeight = Double.parseDouble(dh.getTasksData(strCurrentTaskID(), "Weight"));
        final Integer intTaskUnit = Integer.parseInt(dh.getTasksData(strCurrentTaskID(), "TaskUnit"));
        final Integer intTaskItems = Integer.parseInt(dh.getTasksData(strCurrentTaskID(), "TaskItems"));
        final String strUnitName = dh.getTableData("tbl_LookupInfo", " and LookupID=" + intTaskUnit.toString() + " and LookupType='TaskUnit'", "Description");
        final String strItemName = dh.getTableData("tbl_LookupInfo", " and LookupID=" + intTaskItems.toString() + " and LookupType='TaskItems'", "Description");
        btnQty.setVisibility(View.INVISIBLE);
        // The quantity button appears in two cases. One is a task that splits a unit into items,
        // with item count, unit and item ids and both lookup names present. The other is a task
        // using pieces as weight with a positive weight.
        if (intCntItemsUnit > 0 || strTaskPiecesAsWeight.equalsIgnoreCase("1")) {
            if (
                    (intCntItemsUnit > 0 && intTaskUnit > 0 && intTaskItems > 0 && !strUnitName.equalsIgnoreCase("") && !strItemName.equalsIgnoreCase(""))
                            ||
                            (strTaskPiecesAsWeight.equalsIgnoreCase("1") && dblWeight > 0)
                    ) {
                btnQty.setVisibility(View.VISIBLE);
                btnQty.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        subQtyWeightDialog(strTaskPiecesAsWeight, intCntItemsUnit, dblWeight, strCurrentTaskID(), intTaskUnit, intTaskItems, strUnitName, strItemName);
                    }
                });
            }
        }
        btnDoScan.setVisibility(View.INVISIBLE);
        if (myApp.getCurrentScanner().isSoftwareScanAvailable()) {
            btnDoScan.setVisibility(View.VISIBLE);
            btnDoScan.setEnabled(true);
            btnDoScan.setTextColor(intBlckColor);
        }
        // Add is enabled only while the barcode box has text. The menu is rebuilt then too, so
        // onCreateOptionsMenu runs again.
        btnAdd.setEnabled(false);
        btnAdd.setTextColor(intSlvrColor);
        if (!txtBarcode.getText().toString().equalsIgnoreCase("")) {
            btnAdd.setEnabled(true);
            btnAdd.setTextColor(intBlckColor);
            invalidateOptionsMenu();
        }

        btnClockOut.setEnabled(true);
        btnClockOut.setTextColor(intBlckColor);
        // Clock out is greyed when the job has no open, non-deleted clocking.
        if (dh.intTableCount("tbl_Clocking", " and Started <> '' and Stopped='' and JobID=" + currentJob.getJobID() + " and logicaldelete=0") < 1) {
            btnClockOut.setEnabled(false);
            btnClockOut.setTextColor(intSlvrColor);
        }
        // After-job mode hides the clock and break buttons regardless of the states set above.
        if (action.equalsIgnoreCase("afterjob")) {
            btnClockIn.setVisibility(View.GONE);
            btnClockOut.setVisibility(View.GONE);
            btnBreaks.setVisibility(View.GONE);
        }
    }

    /**
     * Picks the dialog by the pieces-as-weight flag. "0" with both names opens the item count
     * dialog, and "1" opens the weight dialog. Any other value opens nothing.
     */
    private void subQtyWeightDialog(final String strTaskPiecesAsWeight, final int intCntItemsUnit, final Double dblWeight, final String strTaskId, final Integer intTaskUnit, final Integer intTaskItems, final String strUnitName, final String strItemName) {
        if (strTaskPiecesAsWeight.equalsIgnoreCase("0") && !strUnitName.equalsIgnoreCase("") && !strItemName.equalsIgnoreCase("")) {
            subQtyDialog(intCntItemsUnit, strUnitName, strItemName);
        }
        if (strTaskPiecesAsWeight.equalsIgnoreCase("1")) {
            subWeightDialog(dblWeight);
        }
    }

    /**
     * Lets the user pick part of a unit as a count of items, turning it into a fraction of one in
     * the quantity box. subViewHide wires this only when intCntItemsUnit is above 0, so the list
     * has at least one entry.
     */
    private void subQtyDialog(int intCntItemsUnit, String strUnitName, String strItemName) {
        final LayoutInflater lillayQtyPopup = LayoutInflater.from(appContext);
        View lillayQP = lillayQtyPopup.inflate(R.layout.recworkqtypopup, null);
        View lillaytitle = lillayQtyPopup.inflate(R.layout.custdialogtitlebar, null);
        android.support.v7.app.AlertDialog.Builder alertDialogBuilderQtyWeight = new android.support.v7.app.AlertDialog.Builder(new ContextThemeWrapper(this, R.style.myDialog));
        alertDialogBuilderQtyWeight.setView(lillayQP);
        alertDialogBuilderQtyWeight.setCustomTitle(lillaytitle);
        final android.support.v7.app.AlertDialog dialogQtyWeight = alertDialogBuilderQtyWeight.create();
        final TextView lblDialogTitle = (TextView) lillaytitle.findViewById(R.id.lblDialogTitle);
        lblDialogTitle.setText("Enter part " + strUnitName);
        TextView lblItemTitle = (TextView) lillayQP.findViewById(R.id.recworkqtypopup_lblItemTitle);
        final Spinner ddItems = (Spinner) lillayQP.findViewById(R.id.recworkqtypopup_ddItems);
        Button btnWeight = (Button) lillayQP.findViewById(R.id.recworkqtypopup_btnOK);
        Button btnCancelWeight = (Button) lillayQP.findViewById(R.id.recworkqtypopup_btnCancel);
        lblItemTitle.setText(strItemName + " (1-" + intCntItemsUnit + ") :");
        List<clQty> ProdArray = new ArrayList<clQty>();
        Integer intTempItems = 0;
        // One entry per item count from 1 to intCntItemsUnit. Each value is the count as a string.
        for (intTempItems = 1; intTempItems <= intCntItemsUnit; intTempItems++) {
            try {
                String strItemDesc = intTempItems.toString() + " " + strItemName;
                ProdArray.add(new clQty(strItemDesc, intTempItems.toString()));
            } catch (Exception ex) {
                // do nothing
            }
        }
        ddItems.setAdapter(new MyQtyAdapter(ProdArray));
        dialogQtyWeight.show();
        dialogQtyWeight.setCanceledOnTouchOutside(false);

        btnWeight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                clQty selectedItem = (clQty) ddItems.getItemAtPosition(ddItems.getSelectedItemPosition());
                String strQtyResult = "";
                double dblQtyResult = 0;
                strQtyResult = selectedItem.getVal();
                // The fraction is chosen items over items per unit. Example: 12 per unit and 3
                // chosen gives 1/(12/3) = 0.25. Choosing all 12 writes "1" instead of a formatted
                // fraction.
                dblQtyResult = 1 / (intCntItemsUnit / Double.parseDouble(selectedItem.getVal()));
                txtQty.setText(myApp.myDoubleFormat.format(dblQtyResult));
                if (selectedItem.getVal().equalsIgnoreCase(String.valueOf(intCntItemsUnit))) {
                    txtQty.setText("1");
                }
                dialogQtyWeight.dismiss();
            }
        });
        btnCancelWeight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialogQtyWeight.dismiss();
            }
        });
    }

    /**
     * Lets the user pick a weight in kilos and tenths of 10 g, and writes it to the quantity box
     * as a fraction of dblMaxWeight.
     */
    private void subWeightDialog(double dblMaxWeight) {
        Double dblReturnValue = 0.0;
        Double dblKG = 0.0;
        Double dblGR = 0.0;
        dblKG = Math.floor(dblMaxWeight);
        Double dblGRMath = dblMaxWeight - dblKG;

        final LayoutInflater lillayWeighPopup = LayoutInflater.from(appContext);
        View lillayWP = lillayWeighPopup.inflate(R.layout.recworkweightpopup, null);
        View lillayTitle = lillayWeighPopup.inflate(R.layout.custdialogtitlebar, null);
        android.support.v7.app.AlertDialog.Builder alertDialogBuilderQtyWeight = new android.support.v7.app.AlertDialog.Builder(new ContextThemeWrapper(this, R.style.myDialog));
        alertDialogBuilderQtyWeight.setView(lillayWP);
        alertDialogBuilderQtyWeight.setCustomTitle(lillayTitle);
        final android.support.v7.app.AlertDialog dialogQtyWeight = alertDialogBuilderQtyWeight.create();
        final TextView lblDialogTitle = (TextView) lillayTitle.findViewById(R.id.lblDialogTitle);
        lblDialogTitle.setText("Enter Weight - From 1 to " + dblMaxWeight + " kilos");

        final Spinner ddKg = (Spinner) lillayWP.findViewById(R.id.ddKg);
        final Spinner ddGr = (Spinner) lillayWP.findViewById(R.id.ddGr);
        Button btnWeight = (Button) lillayWP.findViewById(R.id.btnOK);
        Button btnCancelWeight = (Button) lillayWP.findViewById(R.id.btnCancel);

        List<clKg> ProdArray = new ArrayList<clKg>();
        Integer intTemp = 0;
        // Whole kilos from 1 up to the floor of the maximum. Example: 5.5 gives 1 to 5.
        for (intTemp = 1; intTemp <= dblKG; intTemp++) {
            try {
                String strItemDesc = intTemp.toString() + " kilos";
                ProdArray.add(new clKg(strItemDesc, intTemp.toString()));
            } catch (Exception ex) {
                // do nothing
            }
        }
        ddKg.setAdapter(new MyKgAdapter(ProdArray));

        List<clGr> ProdArrayGR = new ArrayList<clGr>();
        // Labels run from "0 Grammes" to "990 Grammes" in steps of 10. The value is the index as
        // two digits, so "05" stands for 50 g once joined after the decimal point.
        for (intTemp = 0; intTemp < 100; intTemp++) {
            try {
                String strItemDesc = String.valueOf(intTemp * 10) + " Grammes";
                ProdArrayGR.add(new clGr(strItemDesc, String.format("%02d", intTemp)));
            } catch (Exception ex) {
                // do nothing
            }
        }
        ddGr.setAdapter(new MyGrAdapter(ProdArrayGR));

        dialogQtyWeight.show();
        dialogQtyWeight.setCanceledOnTouchOutside(false);

        btnWeight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Double dblReturnValue = 0.0;
                clKg selectedItem = (clKg) ddKg.getItemAtPosition(ddKg.getSelectedItemPosition());
                String strKgs = selectedItem.getVal();
                clGr selectedGRItem = (clGr) ddGr.getItemAtPosition(ddGr.getSelectedItemPosition());
                String strGRs = selectedGRItem.getVal();
                // Example: 2 kg and "05" give 2.05. With a maximum of 5 that is 1/(5/2.05) = 0.41,
                // written with six-place formatting. A weight at or above the maximum writes "1".
                String strFullVal = strKgs + "." + strGRs;
                dblReturnValue = Double.parseDouble(strFullVal);
                if (dblReturnValue >= dblMaxWeight) {
                    txtQty.setText("1");
                } else {
                    dblReturnValue = 1 / (dblMaxWeight / dblReturnValue);
                    txtQty.setText(myApp.myDoubleFormatSix.format(dblReturnValue));
                }
                dialogQtyWeight.dismiss();
            }
        });
        btnCancelWeight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialogQtyWeight.dismiss();
            }
        });
    }

    /**
     * Maps the job's colour string through intColourID and paints the window's decor view with it.
     */
    public void setActivityBackgroundColor(String strColour) {
        int intColourID = myApp.intColourID(appContext, strColour);
        View view = this.getWindow().getDecorView();
        view.setBackgroundColor(intColourID);
    }

    /**
     * Spinner entry: a display name and, for tasks, the task BCID as a string.
     */
    private class clTasks {
        private final String name, owVal;

        public clTasks(String name, String owVal) {
            this.name = name;
            this.owVal = owVal;
        }

        public String getName() {
            return name;
        }

        public String getVal() {
            return owVal;
        }

    }

    /**
     * Adapter for the task spinner. Rows are single TextViews from myspinner_row, reused when
     * Android passes one back. BaseAdapter's dropdown view also comes from getView.
     */
    private class MyTasksAdapter extends BaseAdapter implements SpinnerAdapter {
        private final List<clTasks> data;

        public MyTasksAdapter(List<clTasks> data) {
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView label;
            if (convertView != null) {
                label = (TextView) convertView;
            } else {
                label = (TextView) getLayoutInflater().inflate(R.layout.myspinner_row, parent, false);
            }
            label.setText(data.get(position).getName());
            return label;
        }
    }

    /**
     * Spinner entry for the item count dialog: a label and the count as a string.
     */
    private class clQty {
        private final String name, owVal;

        public clQty(String name, String owVal) {
            this.name = name;
            this.owVal = owVal;
        }

        public String getName() {
            return name;
        }

        public String getVal() {
            return owVal;
        }

    }

    /**
     * Same row handling as MyTasksAdapter, for item count entries.
     */
    private class MyQtyAdapter extends BaseAdapter implements SpinnerAdapter {
        private final List<clQty> data;

        public MyQtyAdapter(List<clQty> data) {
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView label;
            if (convertView != null) {
                label = (TextView) convertView;
            } else {
                label = (TextView) getLayoutInflater().inflate(R.layout.myspinner_row, parent, false);
            }
            label.setText(data.get(position).getName());
            return label;
        }
    }

    /**
     * Spinner entry for whole kilos: a label and the kilo count as a string.
     */
    private class clKg {
        private final String name, owVal;

        public clKg(String name, String owVal) {
            this.name = name;
            this.owVal = owVal;
        }

        public String getName() {
            return name;
        }

        public String getVal() {
            return owVal;
        }

    }

    /**
     * Same row handling as MyTasksAdapter, for kilo entries.
     */
    private class MyKgAdapter extends BaseAdapter implements SpinnerAdapter {
        private final List<clKg> data;

        public MyKgAdapter(List<clKg> data) {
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView label;
            if (convertView != null) {
                label = (TextView) convertView;
            } else {
                label = (TextView) getLayoutInflater().inflate(R.layout.myspinner_row, parent, false);
            }
            label.setText(data.get(position).getName());
            return label;
        }
    }

    /**
     * Spinner entry for grams: a label in grams and a two-digit value used as the decimal part.
     */
    private class clGr {
        private final String name, owVal;

        public clGr(String name, String owVal) {
            this.name = name;
            this.owVal = owVal;
        }

        public String getName() {
            return name;
        }

        public String getVal() {
            return owVal;
        }

    }

    /**
     * Same row handling as MyTasksAdapter, for gram entries.
     */
    private class MyGrAdapter extends BaseAdapter implements SpinnerAdapter {
        private final List<clGr> data;

        public MyGrAdapter(List<clGr> data) {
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView label;
            if (convertView != null) {
                label = (TextView) convertView;
            } else {
                label = (TextView) getLayoutInflater().inflate(R.layout.myspinner_row, parent, false);
            }
            label.setText(data.get(position).getName());
            return label;
        }
    }

    /**
     * Fills the task spinner from the job's tasks and preselects the current task. Entries that
     * throw while being built are skipped.
     */
    private void subGetTasks() {
        List<clTasks> myList = new ArrayList<clTasks>();
        int intSelectIndex = 0;
        for (taskIndex = 0; taskIndex < currentJob.Tasks.size(); taskIndex++) {
            JobInformation.TaskInformation tsk = currentJob.Tasks.get(taskIndex);
            try {
                myList.add(new clTasks(tsk.getDescription(), Integer.toString(tsk.getBCID())));
                if (tsk.getBCID() == currentJob.currentTask.getBCID()) {
                    intSelectIndex = taskIndex;
                }
            } catch (Exception ex) {
                // do nothing
            }
        }
        MyTasksAdapter dataAdapter = new MyTasksAdapter(myList);
        ddTask.setAdapter(dataAdapter);
        ddTask.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View arg1, int position, long adapterposition) {
                clTasks selectedItem = (clTasks) parent.getItemAtPosition(position);
                // Choosing a task restarts RecordWork with the new "taskid", the job and the
                // action. Only the first callback is skipped. The quantity is not passed and comes
                // back from preferences in onCreate.
                intTaskSpinCheck++;
                // the first selection comes from setting up the spinner
                if (intTaskSpinCheck > 1) {
                    Intent intent = new Intent(appContext, RecordWork.class);
                    intent.putExtra("JobID", Integer.toString(currentJob.getJobID()));
                    intent.putExtra("action", action);
                    intent.putExtra("taskid", selectedItem.getVal());
                    startActivity(intent);
                }
            }

            @Override
            public void onNothingSelected(AdapterView parentView) {
            }
        });
        ddTask.setSelection(intSelectIndex);
    }

    /**
     * Scanner callbacks are posted to the UI thread because handling touches views.
     */
    @Override
    public void sendData(final String strData) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (blOkToScan()) {
                    subHandleBarcodeData(strData);
                } else {
                    myApp.soundError(RecordWork.this);
                }
            }
        });
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        // hand the result to the scanner after a short delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    myApp.getCurrentScanner().ProcessActivityResult(requestCode, resultCode, intent);
                } catch (Exception ex) {
                    // do nothing
                }
            }
        }, 3000);
    }

    /**
     * Fills the worker list from the first BCIDs in currentJob.Work: 30 rows, or 60 on the two
     * listed scanner types. The job argument goes only to the adapter. The header and list become
     * visible when there are rows; intWorkers and intTeams both get the row count.
     */
    private void subPopLV(JobInformation job, String TaskID, double dblProdRate, String strOrderBy) {
        int intMaxItems = -1;
        String[] listWork = null;
        intMaxItems = 30;
        switch (myApp.getCurrentScanner().ScannerType()) {
            case HoneywellEDA50:
                intMaxItems = 60;
                break;
            case ZebraTC55TC56:
                intMaxItems = 60;
                break;
            default:

                break;
        }
        ArrayList<String> mArrayListWork = new ArrayList<String>();
        for (JobInformation.JobWork work : currentJob.Work) {
            mArrayListWork.add(Integer.toString(work.getBCID()));
            if (mArrayListWork.size() >= intMaxItems) {
                break;
            }
        }
        listWork = new String[mArrayListWork.size()];
        intWorkers = mArrayListWork.size();
        mArrayListWork.toArray(listWork);
        if (listWork.length > 0) {
            linlayListviewHeader.setVisibility(View.VISIBLE);
            lvWorkers.setVisibility(View.VISIBLE);
        }
        JobWorkersArrayAdapter adapterWorkers = new JobWorkersArrayAdapter(this, job, listWork);
        lvWorkers.setAdapter(adapterWorkers);
        intTeams = mArrayListWork.size();
        int itemHeight = 80;
        int intMaxHeight = 250;
        switch (myApp.getCurrentScanner().ScannerType()) {
            case ZebraTC55TC56:
                itemHeight = 80;
                intMaxHeight = 80;
                break;
            default:

                break;
        }

        // List height is rows times 80, capped at 250, or at 80 on the second listed scanner type.
        // Example: 2 rows give 160, and 4 rows give 320, capped to 250.
        if (intWorkers >= 1) {
            int intItemHeight = intWorkers * itemHeight;
            if (intItemHeight > intMaxHeight) {
                intItemHeight = intMaxHeight;
            }
            ViewGroup.LayoutParams params = lvWorkers.getLayoutParams();
            params.height = intItemHeight;
            lvWorkers.setLayoutParams(params);
            lvWorkers.requestLayout();
        }
    }

    /**
     * Works out the quantity to save and, if asked, resets the quantity box.
     */
    private double bdlQtyToSave(String strQtyToValidate, boolean blAddToBox) {
        // Both flags are reread on each call, so the rules below follow the current settings.
        ScreenQty = myApp.strGetSettingsData("ScreenQty");
        KeepScreenQty = myApp.strPreferenceNameValuePair("KeepScreenQty");

        double dblReturnQty = 1;
        String strReturnQty = "1";
        // Empty or unparseable text counts as 1. Example: "abc" returns 1 and is reset to "1".
        if (TextUtils.isEmpty(strQtyToValidate)) {
            strQtyToValidate = "1";
        }

        try {
            dblReturnQty = Double.parseDouble(strQtyToValidate);
        } catch (Exception ex) {
            strQtyToValidate = "1";
            // do nothing
        }

        // When ScreenQty is "0", quantities of 1 or more are saved as 1, and fractions such as
        // 0.25 from the quantity dialogs pass through unchanged. Otherwise the typed value is used
        // as is.
        if (ScreenQty.equalsIgnoreCase("0")) {
            // Without a screen quantity, anything of 1 or more counts as 1
            if (dblReturnQty >= 1) {
                dblReturnQty = 1;
            }
        } else {
            dblReturnQty = Double.parseDouble(strQtyToValidate);
        }
        // With blAddToBox, the box keeps its value only when both flags are "1". Otherwise it gets
        // the task default, but only if the default is non-zero and both flags are "0"; any other
        // case gives "1". Example: flags "0" and "0" with default 5 give "5".
        if (blAddToBox) {
            if (ScreenQty.equalsIgnoreCase("1") && KeepScreenQty.equalsIgnoreCase("1")) {
                txtQty.setText(strQtyToValidate);
            } else {
                strReturnQty = Integer.toString(currentJob.currentTask.getDefQty());
                if (TextUtils.isEmpty(strReturnQty) || strReturnQty.equalsIgnoreCase("0")
                        || !ScreenQty.equalsIgnoreCase("0") || !KeepScreenQty.equalsIgnoreCase("0")) {
                    strReturnQty = "1";
                }
                txtQty.setText(strReturnQty);
            }
        }
        return dblReturnQty;
    }

    /**
     * Menu visibility depends on the settings and the job. Counter reset needs ShowCounter "1",
     * teams needs a team job, and transfer needs workers on the job. After-job mode forces teams,
     * transfer and groups to show.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_recordwork, menu);
        MenuItem recteamitem = menu.findItem(R.id.menu_teams);
        MenuItem recTransfer = menu.findItem(R.id.menu_Transfer);
        MenuItem recwrkgroup = menu.findItem(R.id.menu_groups);
        MenuItem recCounterReset = menu.findItem(R.id.menu_ResetCounter);
        recCounterReset.setVisible(false);
        if (myApp.strGetSettingsData("ShowCounter").equalsIgnoreCase("1")) {
            recCounterReset.setVisible(true);
        }
        if (currentJob.getIsTeam() == false) {
            recteamitem.setVisible(false);
        }
        recTransfer.setVisible(false);
        int intWorkerCount = dh.intTableCount("tbl_Workers W", " and JobID=" + currentJob.getJobID());
        if (intWorkerCount > 0) {
            recTransfer.setVisible(true);
        }

        if (action.equalsIgnoreCase("afterjob")) {
            recteamitem.setVisible(true);
            recTransfer.setVisible(true);
            recwrkgroup.setVisible(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int itemId = item.getItemId();
        if (itemId == R.id.menu_teams) {
            Intent intent = new Intent(appContext, Teams.class);
            intent.putExtra("JobID", Integer.toString(currentJob.getJobID()));
            intent.putExtra("taskid", Integer.toString(currentJob.currentTask.getBCID()));
            startActivity(intent);
            return true;
        }
        if (itemId == R.id.menu_groups) {
            Intent intent = new Intent(appContext, Workgroups.class);
            intent.putExtra("JobID", Integer.toString(currentJob.getJobID()));
            intent.putExtra("taskid", Integer.toString(currentJob.currentTask.getBCID()));
            startActivity(intent);
            return true;
        }
        if (itemId == R.id.menu_Transfer) {
            Intent intent = new Intent(appContext, TransferWorkers.class);
            intent.putExtra("JobID", Integer.toString(currentJob.getJobID()));
            intent.putExtra("taskid", Integer.toString(currentJob.currentTask.getBCID()));
            startActivity(intent);
            return true;
        }
        // Empties tbl_ScanCounter, zeroes the in-memory counter and refreshes the card so the
        // counter text disappears.
        if (itemId == R.id.menu_ResetCounter) {
            tempdh.subDeleteTable("tbl_ScanCounter");
            intScanCount = 0;
            subSummary();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * HHCMode 1, 3 and 5 keep the barcode box after a record, so the same workers stay for
     * following scans. Every other mode clears it. strWhatCalledMe is not used here.
     */
    private void subClearBarcode(String strWhatCalledMe) {
        Integer intHHCMode = currentJob.getHHCMode();
        if (!intHHCMode.equals(1) && !intHHCMode.equals(3) && !intHHCMode.equals(5)) {
            txtBarcode.setText("");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only on versions older than ECLAIR does the back key route here by hand; newer versions
        // call onBackPressed themselves.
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
        // Back always does what the on-screen back button does.
        btnBack.performClick();
    }

    /**
     * Returns true unconditionally. sendData and the Bluetooth dialog consult it before handling a
     * barcode.
     */
    private boolean blOkToScan() {
        return true;
    }

}

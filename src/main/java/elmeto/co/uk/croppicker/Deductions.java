/*
 * Records deductions against workers. A spinner picks a deductable, and the cost field is filled
 * from that deductable's stored amount unless a cost came in through the intent. Worker ids come
 * from typing, from scanned barcodes or from the SelectWorkers screen. Add writes one
 * negative-valued row per known worker id into tbl_Deductions behind a progress dialog, and the
 * list below shows the deduction ids for the selected deductable, where picking one allows it to
 * be deleted. Intent values are kept in static fields, so they survive recreated instances until a
 * save clears them, and subViewHide is rerun after most changes to refresh the total and button
 * states.
 */
package elmeto.co.uk.croppicker;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import elmeto.co.uk.croppicker.listviewadapters.WorkerDeductionsArrayAdapter;
import elmeto.co.uk.croppicker.scanners.CropwareScannerBase;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered as a scanner listener between onResume and onPause, so scanned barcodes reach this
 * screen only through sendData while it is in the foreground.
 */
public class Deductions extends AppCompatActivity implements CropwareScannerBase.ScannerListener {

    private static final String TAG = "croppicker";
    private static String JobID;
    public static int selectedPosition;
    private static int i;
    /**
     * Row view last highlighted in the deductions list; being static it survives list rebuilds,
     * and the next click resets it to white before highlighting the new row.
     */
    private static View previouslySelectedItem = null;
    private static MyApplication myApp = MyApplication.getNMAConfig();
    private static Context c = MyApplication.getAppContext();
    /**
     * Values received from intent extras; as statics they keep their last values across new
     * instances, and only a successful Add run resets strWorkers and strDeductionCost.
     */
    private static String strWorkers;
    private static String strDeductableID;
    private static String strDeductionCost;
    private static String strDeductionID;
    /**
     * Static so subDismissSavingDataDialog can reach the dialog shown by the most recent save.
     */
    private static ProgressDialog dialogSavingData;
    private ListView lvWorkers;
    private DatabaseHelper dh;
    private Spinner ddDeductable = null;
    private TextView lblTotal = null;
    private EditText txtCost = null;
    private EditText txtWorkers = null;
    private Button btnWorkersList = null;
    private Button btnDelete = null;
    private Button btnMenu = null;
    private Button btnDoScan = null;
    private EditText txtSelectedWorker = null;
    private EditText txtSelectedDeductionRate = null;
    private EditText txtSelectedDeduction = null;
    private Button btnAdd = null;
    private LinearLayout linlayListviewHeader = null;
    /**
     * Holds the spinner entries, whose first entry is always the blank placeholder added in
     * subGetDeductables.
     */
    MyDeductablesAdapter mydeductablesAdapter = null;

    static {
        // "0" is the unset marker: the code treats "0" and empty alike as no deductable or no cost
        // chosen.
        strDeductableID = "0";
        strDeductionID = "0";
        JobID = "0";
        strDeductionCost = "0";
        strWorkers = "";
    }

    /**
     * Order matters: subGetDeductables must set the spinner adapter before subSetSelectedRate,
     * subPopLV and subViewHide run, because each reads the spinner's selected item and calls
     * methods on it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deductions);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Get data from intent
        Bundle extras = this.getIntent().getExtras();
        // Each key only overwrites its static field when present, so an absent key leaves whatever
        // an earlier instance stored.
        if (extras != null) {

            if (extras.containsKey("workers")) {
                strWorkers = extras.getString("workers");
            }

            if (extras.containsKey("dedid")) {
                strDeductableID = extras.getString("dedid");
            }

            if (extras.containsKey("dedcost")) {
                strDeductionCost = extras.getString("dedcost");
            }
        }

        // An empty string passed in is normalised to "0" so later checks only need to look for the
        // unset marker.
        if (TextUtils.isEmpty(strDeductableID))
            strDeductableID = "0";

        if (TextUtils.isEmpty(strDeductionCost))
            strDeductionCost = "0";

        dh = DatabaseHelper.getInstance(this);

        txtCost = (EditText) findViewById(R.id.txtCost);
        ddDeductable = (Spinner) findViewById(R.id.ddDeductable);

        txtWorkers = (EditText) findViewById(R.id.txtWorkers);
        btnWorkersList = (Button) findViewById(R.id.btnWorkersList);

        btnAdd = (Button) findViewById(R.id.btnAdd);
        btnDelete = (Button) findViewById(R.id.btnDelete);
        btnMenu = (Button) findViewById(R.id.btnMenu);
        btnDoScan = (Button) findViewById(R.id.btnDoScan);

        txtSelectedWorker = (EditText) findViewById(R.id.txtSelectedWorker);
        // These three hidden fields hold selection state rather than display: the selected row's
        // worker id, the current rate and the selected deduction id.
        txtSelectedWorker.setVisibility(View.GONE);

        txtSelectedDeductionRate = (EditText) findViewById(R.id.txtSelectedDeductionRate);
        txtSelectedDeductionRate.setVisibility(View.GONE);

        txtSelectedDeduction = (EditText) findViewById(R.id.txtSelectedDeduction);
        txtSelectedDeduction.setVisibility(View.GONE);


        this.lblTotal = (TextView) this.findViewById(R.id.lblTotal);

        this.lvWorkers = (ListView) this
                .findViewById(R.id.lvWorkers);

        this.linlayListviewHeader = (LinearLayout) this
                .findViewById(R.id.linlayListviewHeader);

        // Kept hidden until subPopLV finds at least one deduction row.
        this.linlayListviewHeader.setVisibility(View.GONE);

        this.txtWorkers.setText(strWorkers);

        // Refreshes button states once the worker text is four or more characters; the watcher
        // added further down also refreshes on every change.
        this.txtWorkers.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                if (txtWorkers
                        .getText().toString().length() >= 4) {
                    subViewHide();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Loads the spinner first; the three calls after it depend on a selected item existing,
        // which the blank entry guarantees.
        subGetDeductables();

        subSelectWorkers();

        subPopLV();

        subSetSelectedRate();

        // A cost passed in takes precedence over the deductable's default amount, since
        // subSetSelectedRate only fills the cost while strDeductionCost is unset.
        if (!TextUtils.isEmpty(strDeductionCost) && !strDeductionCost.equalsIgnoreCase("0")) {
            txtCost.setText(strDeductionCost);
            txtSelectedDeductionRate.setText(strDeductionCost);
        }

        subViewHide();

        txtWorkers.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                subViewHide();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        txtCost.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                subViewHide();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Triggers a software scan; any result comes back through sendData like a hardware scan.
        btnDoScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myApp.getCurrentScanner().softwareScan();
            }
        });

        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                clDeductables objCurrent = (clDeductables) ddDeductable
                        .getItemAtPosition(ddDeductable
                                .getSelectedItemPosition());

                final String strDedID = objCurrent.getVal();

                boolean blnInvalid = false;

                // The blank spinner entry carries "0", so leaving it selected makes the entry
                // invalid.
                if (TextUtils.isEmpty(strDedID) || strDedID.equalsIgnoreCase("0")) {
                    blnInvalid = true;
                }

                double decCost = 0;
                // An unparsable cost leaves decCost at 0, so text such as "abc" or "-5" is
                // rejected by the check below.
                try {
                    decCost = Double.parseDouble(txtCost.getText()
                            .toString());
                } catch (Exception e1) {
                }

                if (decCost <= 0) {
                    blnInvalid = true;
                }

                boolean blnNoWorker = false;

                if (TextUtils.isEmpty(txtWorkers.getText().toString())) {
                    blnNoWorker = true;
                }

                if (!blnNoWorker && !blnInvalid) {

                    // The dialog appears at once, while the inserts are posted to run 3000 ms
                    // later on this thread's looper; subPopLV at the end of the runnable schedules
                    // its dismissal.
                    subShowSavingDataDialog();

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            String workerQuery;

                            String strWrkrGuid;
                            String strDeviceID = myApp
                                    .strPreferenceNameValuePair("DeviceID");
                            myApp.strGetFormattedToday();

                            String strTmp = txtWorkers.getText()
                                    .toString().trim();

                            // Strips one trailing separator: "12;34;" becomes "12;34;|" and the
                            // replace of ";|" yields "12;34".
                            if (strTmp.endsWith(";"))
                                strTmp = strTmp + "|";

                            strTmp = strTmp.replace(";|", "");

                            // Writing the cleaned text back lets the checks below read it from the
                            // field; an id list without a ';' after its first character is then
                            // treated as one worker.
                            txtWorkers.setText(strTmp);

                            // setup the new worker guid of this barcode
                            // if no ";" then single worker
                            if (txtWorkers.getText().toString()
                                    .indexOf(";") <= 0
                                    && !TextUtils.isEmpty(txtWorkers
                                    .getText().toString())) {

                                // The whole text is looked up as one worker id; an empty guid
                                // means the id is unknown.
                                strWrkrGuid = dh.getWorkersData(
                                        txtWorkers.getText()
                                                .toString(), "WrkrGuid");

                                String workerID = txtWorkers
                                        .getText().toString();

                                if (!TextUtils.isEmpty(strWrkrGuid)) {

                                    // Twelve placeholders with ProdType fixed at 2 in the SQL; Qty
                                    // is "1", and Rate and TotalCost are both the cost text
                                    // prefixed with "-", so a cost of 2.50 is stored as "-2.50".
                                    // The eight trailing nulls fill out the call's twenty value
                                    // slots.
                                    workerQuery = "INSERT INTO tbl_Deductions (DedID, WrkrGuid, WrkBCID, TransTime, Qty, Rate, TotalCost, ProdType, UserID, DeviceID, senttocloud, logicaldelete, lastupdated) VALUES (?, ?, ?, ?, ?, ?, ?, 2, ?, ?, ?, ?, ?)";

                                    dh.subUpdateTblWithArgs20(
                                            workerQuery,
                                            12,
                                            strDedID,
                                            strWrkrGuid,
                                            workerID,
                                            myApp.strGetFormattedToday(),
                                            "1",
                                            "-"
                                                    + txtCost
                                                    .getText()
                                                    .toString(),
                                            "-"
                                                    + txtCost
                                                    .getText()
                                                    .toString(),
                                            myApp.strGetUserID(), strDeviceID,
                                            "0", "0", myApp.strGetFormattedToday(),
                                            null, null, null, null,
                                            null, null, null, null);
                                } else {
                                    // Nothing is written for an unknown id; the form is still
                                    // cleared below.
                                    myApp.showActivityDialogMessage(
                                            Deductions.this,
                                            "Worker Not Found!",
                                            "The worker id '"
                                                    + workerID
                                                    + "' is not a correct id!");
                                }
                            } else {

                                // process if ";" is seen in barcode, else chances are a single worker is set
                                for (String strWrkid : txtWorkers
                                        .getText().toString().split(";")) {

                                    // Splitting "12;;34" yields an empty segment, which is
                                    // skipped.
                                    if (!strWrkid.isEmpty()) {

                                        strWrkrGuid = dh.getWorkersData(strWrkid,
                                                "WrkrGuid");

                                        if (!TextUtils.isEmpty(strWrkrGuid)) {

                                            workerQuery = "INSERT INTO tbl_Deductions (DedID, WrkrGuid, WrkBCID, TransTime, Qty, Rate, TotalCost, ProdType, UserID, DeviceID, senttocloud, logicaldelete, lastupdated) VALUES (?, ?, ?, ?, ?, ?, ?, 2, ?, ?, ?, ?, ?)";

                                            dh.subUpdateTblWithArgs20(
                                                    workerQuery,
                                                    12,
                                                    strDedID,
                                                    strWrkrGuid,
                                                    strWrkid,
                                                    myApp.strGetFormattedToday(),
                                                    "1",
                                                    "-"
                                                            + txtCost
                                                            .getText()
                                                            .toString(),
                                                    "-"
                                                            + txtCost
                                                            .getText()
                                                            .toString(),
                                                    myApp.strGetUserID(),
                                                    strDeviceID, "0", "0",
                                                    myApp.strGetFormattedToday(), null,
                                                    null, null, null,
                                                    null, null, null, null);
                                        } else {
                                            myApp.showActivityDialogMessage(
                                                    Deductions.this,
                                                    "Worker Not Found!",
                                                    "The worker id '"
                                                            + strWrkid
                                                            + "' is not a correct id!");
                                            // An unknown id shows its own dialog and the loop
                                            // moves on, so the other valid ids in the list are
                                            // still saved.
                                            continue;
                                        }
                                    }
                                }
                            }

                            // Clearing the fields, the extras and the statics stops a recreated
                            // instance from prefilling the same workers and cost; with
                            // strDeductionCost empty, subSetSelectedRate refills the cost from the
                            // deductable's amount.
                            txtCost.setText("");
                            txtWorkers.setText("");

                            getIntent().removeExtra("dedid");
                            getIntent().removeExtra("dedcost");
                            getIntent().removeExtra("workers");

                            strDeductionCost = "";
                            strWorkers = "";
                            subSetSelectedRate();

                            // Rebuilds the list with the new rows and, through
                            // subDismissSavingDataDialog, closes the progress dialog.
                            subPopLV();

                        }
                    }, 3000);

                } else {
                    // Shown when no worker id is entered, when the blank deductable is selected or
                    // when the cost is not above zero.
                    myApp.showActivityDialogMessage(Deductions.this, "Warning!", "Please must enter/select the data shown below:");
                }
            }
        });

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the deduction id stored by subGetClickableItem; the button is only
                // enabled once a row's worker id has been stored.
                showDeleteDedDialog(txtSelectedDeduction.getText().toString());
            }
        });

        // Menu...
        btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back is routed here too through onBackPressed.
                Intent i = new Intent(c, Home.class);
                startActivity(i); // bring up the Home screen
            }
        });
    }

    /**
     * Turns a scanned barcode into a numeric worker id and appends it to the worker field, using
     * ';' as the separator, so "12" plus a scan of 34 gives "12;34". For a Worker barcode,
     * everything after the first character is parsed. For a Unique barcode, only characters 1 to 4
     * are parsed; that check runs second, so it wins when both types validate. Parsing drops
     * leading zeros, so "0042" becomes 42, and a failed parse or a short barcode leaves 0, which
     * adds nothing.
     */
    private void subHandleBarcodeData(String _barcode) {

        Integer _workerbcid = 0;

        try {
            // worker barcodes have a prefix so we strip these off
            if (myApp.getCurrentScanner().ValidateBarcode(CropwareScannerBase.BarcodeTypes.Worker, _barcode)) {
                try {
                    _workerbcid = Integer.parseInt(_barcode.substring(1)); // strip off the first char
                } catch (Exception e) {
                    _workerbcid = 0;
                }
            }

            if (myApp.getCurrentScanner().ValidateBarcode(CropwareScannerBase.BarcodeTypes.Unique, _barcode)) {
                try {
                    _workerbcid = Integer.parseInt(_barcode.substring(1, 5)); // strip off the first char and take the next four
                } catch (Exception e) {
                    _workerbcid = 0;
                }
            }

            if (_workerbcid > 0) {
                if (TextUtils.isEmpty(this.txtWorkers.getText().toString())) {
                    this.txtWorkers.setText(_workerbcid.toString());
                } else {
                    this.txtWorkers.setText(this.txtWorkers.getText().toString() + ";" + _workerbcid.toString());
                }

                subViewHide();
            }
        } finally {
            // Re-enabling the scanner sits in finally so it runs even when parsing or a view
            // update throws.
            myApp.getCurrentScanner().enable();
        }

    }

    /**
     * Registers for scans and rebuilds the list, so rows written elsewhere show on return;
     * subPopLV also schedules the dismissal of any saving dialog.
     */
    public void onResume() {
        super.onResume();

        myApp.getCurrentScanner().addListener(this, this);
        dh = DatabaseHelper.getInstance(this);

        subPopLV();
    }

    /**
     * Unregisters so barcodes are not delivered while this screen is in the background.
     */
    public void onPause() {
        super.onPause();

        myApp.getCurrentScanner().removeListener(this);
    }

    public void onDestroy() {
        super.onDestroy();

        myApp.getCurrentScanner().removeListener(this);
    }

    /**
     * Asks for confirmation before deleting the deduction with the given id; "YES" is wired to the
     * negative button and "NO" to the positive one. The row's cloud action decides the outcome: a
     * row still marked INSERT is removed outright, and any other row is marked with the DELETE
     * cloud action and kept.
     */
    private void showDeleteDedDialog(final String strID) {

        AlertDialog.Builder builder = new AlertDialog.Builder(
                this);
        builder.setTitle("Delete Deduction!");
        builder.setMessage(
                "Are you sure you want to delete this deduction?")
                .setCancelable(true);
        builder.setNegativeButton("YES",
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {

                        // get the details
                        String strCloudAction = dh
                                .getResult(R.string.SQL_SLCT_DeductionsCloudAction, new Object[]{strID});

                        // The stored cloud action comes back as text and is mapped to the enum
                        // through its integer value.
                        DatabaseHelper.CloudAction intCloudAction = DatabaseHelper.CloudAction.getEnum(Integer.parseInt(strCloudAction));

                        if (intCloudAction == DatabaseHelper.CloudAction.CloudAction_INSERT) {
                            // Not yet on the cloud, so remove the row outright
                            dh.dbUpdate(R.string.SQL_DELT_DeductionsNotOnCloud, new Object[]{Integer.valueOf(DatabaseHelper.CloudAction.CloudAction_INSERT.getValue()), strID});

                        } else {
                            dh.dbUpdate(R.string.SQL_UPDT_DeductionsSetCA, new Object[]{Integer.valueOf(DatabaseHelper.CloudAction.CloudAction_DELETE.getValue()), strID});
                            dh.dbUpdate(R.string.SQL_UPDT_DeductionsSetCA, new Object[]{Integer.valueOf(DatabaseHelper.CloudAction.CloudAction_DELETE.getValue()), strID});
                        }

                        // Refreshes the list and the total, since the deleted row no longer
                        // counts.
                        subPopLV();
                        subViewHide();

                        dialog.cancel();

                    }
                });

        builder.setPositiveButton("NO",
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();

                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Wires the worker list button and then refreshes button states.
     */
    private void subSelectWorkers() {

        btnWorkersList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                subGoToSelectedWorkers();
            }
        });

        subViewHide();
    }

    /**
     * Hands the current deductable id, cost text and worker text to SelectWorkers, with
     * "deduction" as the action, so that screen can carry the form state.
     */
    private void subGoToSelectedWorkers() {

        final clDeductables objCurrent = (clDeductables) ddDeductable
                .getItemAtPosition(ddDeductable
                        .getSelectedItemPosition());

        Intent i = new Intent(Deductions.this, SelectWorkers.class);
        i.putExtra("dedid", objCurrent.getVal());
        i.putExtra("dedcost", txtCost.getText().toString());
        i.putExtra("workerid", txtWorkers.getText().toString());
        i.putExtra("action", "deduction");
        startActivity(i);
    }

    /**
     * Indeterminate and non-cancelable; any exception is swallowed so a failure to show the dialog
     * does not stop the save.
     */
    private void subShowSavingDataDialog() {

        try {

            dialogSavingData = ProgressDialog
                    .show(this,
                            "Saving Deductions",
                            "This may take a few seconds depending on the number of workers ticked. Please wait...",
                            true);

        } catch (Exception e) {
        }
    }

    /**
     * Dismissal is delayed 2000 ms. Because every list rebuild calls this, it also runs when the
     * last dialog is already closed, which only repeats the dismiss.
     */
    private void subDismissSavingDataDialog() {
        try {
            if (dialogSavingData != null) {

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        dialogSavingData.dismiss();
                    }
                }, 2000);

            }
        } catch (Exception e) {
        }
    }

    /**
     * Loads the deduction ids for the selected deductable into the list, newest TransTime first,
     * then in the order given by the OrderWorkers setting appended to the ORDER BY text. Each list
     * item is a deduction id string, which the click handler passes on to subGetClickableItem.
     */
    private void subPopLV() {

        final clDeductables objCurrent = (clDeductables) ddDeductable
                .getItemAtPosition(ddDeductable
                        .getSelectedItemPosition());

        String _order = "DateTime(d.TransTime) DESC, " + dh.getSettingsData("OrderWorkers");

        ArrayList<String> ar = new ArrayList<String>(dh.arraylistWorkerDeductions(objCurrent.getVal(), _order));

        String[] strDeductionIDs = new String[ar.size()];
        ar.toArray(strDeductionIDs);

        // The header is only ever shown here; an empty result leaves it in its previous state.
        if (strDeductionIDs.length > 0) {
            this.linlayListviewHeader.setVisibility(View.VISIBLE);
        }

        this.lvWorkers.setAdapter(new WorkerDeductionsArrayAdapter(this, strDeductionIDs));

        this.lvWorkers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position,
                                    long arg3) {

                // Only one row is highlighted at a time: the previous row goes back to white
                // before the clicked one turns pale grey.
                if (previouslySelectedItem != null) {
                    previouslySelectedItem
                            .setBackgroundResource(R.color.White);
                }

                v.setBackgroundResource(R.color.PaleGrey);
                previouslySelectedItem = v;

                String strID = lvWorkers.getItemAtPosition(position)
                        .toString();

                subGetClickableItem(strID);
            }
        });

        subDismissSavingDataDialog();
    }

    private void subGetClickableItem(String strID) {

        // The deduction id is kept for the delete button, and the row's WrkBCID is what enables
        // that button in subViewHide.
        txtSelectedDeduction.setText(strID);

        txtSelectedWorker.setText(dh.getTableData("tbl_Deductions", " and id="
                + strID, "WrkBCID"));

        //Set delete if a selection is made
        subViewHide();
    }

    /**
     * Builds the spinner entries: a blank entry with value "0" first, then one entry per
     * deductable id with its Description looked up. Because of that blank entry, the saved
     * strDeductableID found at list index i is selected at spinner position i + 1; for example, id
     * "7" at index 2 selects position 3. A row whose lookup throws is left out.
     */
    private void subGetDeductables() {

        String dedFilter = "";

        String strSite = dh.getSettingsData("Site");

        // A Site setting of "0" applies no filter; otherwise deductables of that site and those
        // with site 0 are both included.
        if (!strSite.equalsIgnoreCase("0")) {
            dedFilter = "  and (D.site = " + strSite + " or D.site = 0)";
        }

        ArrayList<String> ar = new ArrayList<String>(dh.arraylistDeductables(dedFilter, "Description"));

        List<clDeductables> data = new ArrayList<clDeductables>();

        data.add(new clDeductables("", "0"));

        int intSelectedDed = 0;

        Object[] objArray = ar.toArray();

        for (int i = 0; i <= objArray.length - 1; i++) {

            try {
                String strData = ar.get(i).toString();

                String strID = strData.trim();
                String strDeductableName = dh
                        .getTableData("tbl_Deductable", " and DedID=" + strID,
                                "Description");

                data.add(new clDeductables(strDeductableName, strID));

                //Come back to the same deductable that was saved
                if (strID.equalsIgnoreCase(strDeductableID)) {
                    intSelectedDed = i + 1;
                }
            } catch (Exception e) {
            }
        }

        mydeductablesAdapter = new MyDeductablesAdapter(data);
        ddDeductable.setAdapter(mydeductablesAdapter);

        ddDeductable
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    public void onItemSelected(AdapterView<?> arg0,
                                               View arg1, int arg2, long arg3) {

                        clDeductables objCurrent = (clDeductables) arg0
                                .getItemAtPosition(arg2);

                        // Any change of deductable refreshes the default cost and the list for
                        // that deductable.
                        subSetSelectedRate();

                        subPopLV();
                    }

                    public void onNothingSelected(AdapterView arg0) {
                        // Do nothing.
                    }
                });

        // With no saved match, intSelectedDed stays 0 and the blank entry is selected.
        ddDeductable.setSelection(intSelectedDed);
    }

    /**
     * Copies the selected deductable's Amount into the cost field and the hidden rate field, but
     * only while no cost was passed in; for the blank entry the lookup is made with DedID=0.
     */
    private void subSetSelectedRate() {

        clDeductables objCurrent = (clDeductables) ddDeductable
                .getItemAtPosition(ddDeductable
                        .getSelectedItemPosition());

        String dedRate = dh.getTableData("tbl_Deductable",
                " and DedID=" + objCurrent.getVal(), "Amount");

        if (TextUtils.isEmpty(strDeductionCost) || strDeductionCost.equalsIgnoreCase("0")) {
            txtCost.setText(dedRate);
            txtSelectedDeductionRate.setText(dedRate);

            subViewHide();
        }
    }

    /**
     * Forwards activity results to the current scanner after a 3000 ms delay, swallowing any
     * exception it raises.
     */
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                try {
                    myApp.getCurrentScanner().ProcessActivityResult(requestCode, resultCode, intent);
                } catch (Exception e) {
                }
            }
        }, 3000);

    }

    /**
     * Moves to the UI thread because subHandleBarcodeData edits views; runOnUiThread runs the code
     * at once when already on that thread.
     */
    @Override
    public void sendData(final String strData) {
        runOnUiThread(new Runnable() {
            public void run() {
                subHandleBarcodeData(strData);
            }
        });
    }

    /**
     * Recomputes the screen state from current values: the total for the selected deductable is
     * queried on each call, including every keystroke in the worker and cost fields. Delete is
     * enabled only when a row's worker id is stored, and Add only when the worker and cost texts
     * are non-empty and the cost is not exactly "0". The scan button shows only if the scanner
     * offers software scanning.
     */
    private void subViewHide() {

        int intDisabledColour = ContextCompat.getColor(c, R.color.Silver);
        int intEnabledColour = ContextCompat.getColor(c, R.color.Black);

        clDeductables objCurrent = (clDeductables) ddDeductable
                .getItemAtPosition(ddDeductable
                        .getSelectedItemPosition());

        String strDedID = objCurrent.getVal();

        lblTotal.setVisibility(View.GONE);
        // get total deductables
        double dblTmp = dh.getTotalDeductionsByDeductable(strDedID);
        lblTotal.setVisibility(View.VISIBLE);
        lblTotal.setText("Total "
                + objCurrent.getName()
                + " deductions: "
                + myApp.getCurrencyFromDouble(dblTmp));

        //Delete button...
        btnDelete.setEnabled(false);
        btnDelete.setTextColor(intDisabledColour);

        if (!txtSelectedWorker.getText().toString().isEmpty()) {
            btnDelete.setEnabled(true);
            btnDelete.setTextColor(intEnabledColour);
        }

        //Add button...
        btnAdd.setEnabled(false);
        btnAdd.setTextColor(intDisabledColour);

        // The text test is looser than the Add check: "0.00" enables the button here, but the
        // click still rejects it because the parsed cost is not above zero.
        if (!txtWorkers.getText().toString().isEmpty()
                && !txtCost.getText().toString().isEmpty()
                && !txtCost.getText().toString().equalsIgnoreCase("0")) {
            btnAdd.setEnabled(true);
            btnAdd.setTextColor(intEnabledColour);
        }

        //Scan button...
        btnDoScan.setVisibility(View.INVISIBLE);

        if (myApp.getCurrentScanner().isSoftwareScanAvailable()) {
            btnDoScan.setVisibility(View.VISIBLE);
            btnDoScan.setEnabled(true);
            btnDoScan.setTextColor(intEnabledColour);
        }
    }

    /**
     * On platforms below SDK level 5, a first Back key press is routed to onBackPressed; the event
     * is still passed to the superclass afterwards.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (Build.VERSION.SDK_INT < 5) {
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getRepeatCount() == 0) {
                onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Does not call super, so Back opens Home through the Menu button instead of finishing this
     * activity.
     */
    @Override
    public void onBackPressed() {
        btnMenu.performClick();

    }

    /**
     * Serves the fixed list given at construction, using each position as its item id;
     * BaseAdapter's default getDropDownView uses getView, so the closed spinner and the drop-down
     * rows look the same.
     */
    private class MyDeductablesAdapter extends BaseAdapter implements SpinnerAdapter {

        private final List<clDeductables> data;

        public MyDeductablesAdapter(List<clDeductables> data) {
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
            // Reuses the recycled row view when one is given and inflates a new row otherwise.
            TextView rv = (TextView) convertView;
            if (convertView == null) {
                rv = (TextView) Deductions.this.getLayoutInflater().inflate(R.layout.myspinner_row, parent, false);
            }

            rv.setText(data.get(position).name);

            return rv;
        }
    }

    /**
     * Pairs a deductable's display name with its id value; the entry ("", "0") is the blank
     * placeholder that means no deductable is chosen.
     */
    private class clDeductables {
        private final String name;
        private final String owVal;



        public clDeductables(String name, String owVal) {
            this.name = name;
            this.owVal = owVal;

        }

        public String getName() {
            return this.name;
        }

        public String getVal() {
            return this.owVal;
        }


    }

}

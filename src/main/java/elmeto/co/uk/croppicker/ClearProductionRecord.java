/*
 * Lets a user pick a worker or team that has live production on a job, list that one's production
 * records, select one, and then adjust its cost or quantity, clear it, or reject it with a reason.
 * The job id arrives in the launching intent, and onCreate loads the job, fills the worker
 * spinner, fills the record list and sets the button state, in that order. The selected record id
 * is held in a hidden EditText: subViewHide reads it to enable the four action buttons, and each
 * action reads it as the record to change. Each change first subtracts the record's old cost and
 * quantity from the daily and job totals through myApp, then updates the row. Adjust then adds the
 * new values back, while clear and reject write a note row. The list is refilled after each
 * change.
 */
package elmeto.co.uk.croppicker;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import elmeto.co.uk.croppicker.listviewadapters.ClearProductionRecordArrayAdapter;
import elmeto.co.uk.croppicker.viewmodels.JobInformation;
import elmeto.co.uk.croppicker.viewmodels.ProductionDetails;
import elmeto.co.uk.croppicker.viewmodels.WorkerDetails;

import java.util.ArrayList;
import java.util.List;

public class ClearProductionRecord extends AppCompatActivity {
    private static final String TAG = "croppicker";
    /**
     * Static, so these are set once when the class is loaded and shared by every instance.
     * appContext, not the activity, is used for inflating layouts and resolving colours.
     */
    private static MyApplication myApp = MyApplication.getNMAConfig(); //Our customised methods and functions
    private static Context appContext = myApp.getAppContext();
    private Spinner ddWorker = null;
    MyWorkersAdapter myworkersAdapter = null;
    private static TextView lblJobTitle;
    private DatabaseHelper dh;
    private Button btnAdjustCost = null;
    private Button btnAdjustQty = null;
    private Button btnBack = null;
    private Button btnClear = null;
    private Button btnReject = null;
    private ListView lvProduction;
    private EditText txtSelectedProductionTableID;
    private JobInformation JobData;
    /**
     * Also static and shared across instances; each onCreate overwrites JobID from the intent.
     */
    private static String JobID = "0";
    private static String LocBCID = "0";
    /**
     * Text colours for disabled (silver) and enabled (black) buttons, used by subViewHide and the
     * reject-reason dialog.
     */
    int intSilver = ContextCompat.getColor(appContext, R.color.Silver);
    int intBlack = ContextCompat.getColor(appContext, R.color.Black);
    private static int i;
    /**
     * The last row view highlighted in lvProduction, so the next click can reset it to white.
     */
    private static View previouslySelectedItem;
    private ProductionDetails productionDetails;

    public static int selectedPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clear_production_record);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Bundle extras = getIntent().getExtras();
        // The intent must carry a numeric JobID string. It is concatenated into SQL filters and
        // parsed with Integer.parseInt, which throws on non-numeric text.
        JobID = extras.getString("JobID");

        dh = DatabaseHelper.getInstance(this);
        String strColour = dh.getPPCJobData(JobID, "Colour");
        setActivityBackgroundColor(strColour);
        LocBCID = dh.getPPCJobData(JobID, "LocBCID");
        // A job with no stored LocBCID falls back to "0".
        if(TextUtils.isEmpty(LocBCID)){
            LocBCID = "0"; //The root Location Id!
        }
        // JobData.getIsTeam() decides throughout whether production is keyed by team BCID or
        // worker BCID.
        JobData = new JobInformation(dh, Integer.parseInt(JobID));

        txtSelectedProductionTableID = (EditText) findViewById(R.id.txtSelectedProductionTableID);
        // Hidden field used as the selection store: an empty value means no record is selected.
        txtSelectedProductionTableID.setVisibility(View.GONE);

        ddWorker = (Spinner) findViewById(R.id.ddWorker);
        lblJobTitle = (TextView) findViewById(R.id.lblJobTitle);
        lvProduction = (ListView) findViewById(R.id.lvProduction);
        btnAdjustCost = (Button) findViewById(R.id.btnAdjustCost);
        btnAdjustQty = (Button) findViewById(R.id.btnAdjustQty);
        btnBack = (Button) findViewById(R.id.btnBack);
        btnClear = (Button) findViewById(R.id.btnClear);
        btnReject = (Button) findViewById(R.id.btnReject);

        lblJobTitle.setText("Location: "+ dh.getPPCJobData(JobID, "Description"));

        // subGetWorkers must run before subPopLV, because subPopLV reads the spinner's selected
        // item. subViewHide runs last so the buttons start disabled while the field is empty.
        subGetWorkers();
        subPopLV();
        subButtonClicks();
        subViewHide();
    }

    private void subButtonClicks() {
        btnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subReject();
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(appContext, Tools.class);
                // Starts the Tools Activity.
                startActivity(intent);
            }
        });

        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subClearProd();
            }
        });

        btnAdjustCost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subAdjustDialog("Cost");
            }
        });

        btnAdjustQty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subAdjustDialog("Qty");
            }
        });

    }

    private void subGetWorkers() {
        String workerSQL = "";
        // Lists the distinct teams that have non-deleted production on this job, by grouping and
        // then keeping only groups whose JobID matches. Results are ordered by team description.
        if (JobData.getIsTeam()) {
            workerSQL = "SELECT t.TeamBCID FROM tbl_Team t " +
                    "JOIN tbl_Production p ON t.TeamBCID = p.TeamBCID " +
                    "where p.logicaldelete=0 " +
                    "GROUP BY t.TeamBCID, t.Description, p.JobID " +
                    "HAVING (p.JobID=" + JobID + ") ORDER BY t.Description";
        } else {
            // Same approach for individual workers, ordered by worker BCID.
            workerSQL = "SELECT BCID FROM tbl_Workers w " +
                    "JOIN tbl_Production p ON w.BCID = p.WrkBCID " +
                    "where p.logicaldelete=0 " +
                    "GROUP BY w.BCID, w.Forenames, w.Surname, p.JobID " +
                    "HAVING (p.JobID=" + JobID + ") order by w.BCID";
        }
        ArrayList<String> arraylist = new ArrayList<>(dh.arraylistSQL(workerSQL));
        List<clWorkers> listDDW = new ArrayList<>();
        // Placeholder first entry with an empty name and the value "0". "0" is not empty, so the
        // isEmpty checks in the listener and in subPopLV still pass and the list is queried for
        // BCID 0.
        listDDW.add(new clWorkers("", "0"));
        Object[] aArr = arraylist.toArray();
        // For each id, looks up a display name. For example, worker "12" with surname Smith and
        // forenames John shows as "12 - SMITH, John". Any exception during a lookup skips that id.
        for (int i = 0; i <= (aArr.length - 1); i++) {
            String workerName = ""; String owVal = "";
            try{
                owVal = arraylist.get(i).toString().trim();
                if (JobData.getIsTeam()) {
                    workerName = dh.getTeamData(owVal, "description");
                } else {
                    workerName = owVal + " - " + dh.getWorkersData(owVal, "(UPPER(Surname) || ', ' || Forenames) as workername");
                }

                listDDW.add(new clWorkers(workerName, owVal));
            }catch(Exception ex){
                continue;
            }

        }

        //populate ddWorker
        myworkersAdapter = new MyWorkersAdapter(listDDW);
        ddWorker.setAdapter(myworkersAdapter);

        // Changing the worker clears the current selection, refills the list for the new worker,
        // and disables the action buttons.
        ddWorker.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                clWorkers item = (clWorkers) parent.getItemAtPosition(position);
                if (!TextUtils.isEmpty(item.getVal())) {
                    txtSelectedProductionTableID.setText("");
                    subPopLV();
                    subViewHide();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * strDataType is "Cost" or "Qty". It chooses the dialog labels, the prefilled value, and how
     * the new quantity, weight and cost are derived on OK.
     */
    private void subAdjustDialog(final String strDataType) {
        LayoutInflater factory = LayoutInflater.from(appContext);
        final View view = factory.inflate(R.layout.clearproductioncostpopup, null);
        View title = factory.inflate(R.layout.custdialogtitlebar, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.myDialog));
        builder.setView(view);
        builder.setCustomTitle(title);
        final AlertDialog dialog = builder.create();
        TextView lblDialogTitle = (TextView) title.findViewById(R.id.lblDialogTitle);
        lblDialogTitle.setText("Adjust "+ strDataType);
        final TextView lblTitle = (TextView) view.findViewById(R.id.lblTitle);
        final EditText txtValue = (EditText) view.findViewById(R.id.txtValue);
        Button btnOK = (Button) view.findViewById(R.id.btnOK);
        Button btnCancel = (Button) view.findViewById(R.id.btnCancel);

        String strProdTblID = txtSelectedProductionTableID.getText().toString();
        // Loads the selected record into the productionDetails field. The OK handler later uses
        // this field for the original values, rate and task.
        if (!TextUtils.isEmpty(strProdTblID)) {
            productionDetails = dh.getProductionDetails("and logicaldelete=0 and id=" + strProdTblID, "id");
            if(strDataType.equalsIgnoreCase("Cost")){
                lblTitle.setText("New Cost:");
                txtValue.setText(myApp.myDoubleFormat.format(productionDetails.getTotalCost()));
            }
            if(strDataType.equalsIgnoreCase("Qty")){
                lblTitle.setText("New Qty:");
                txtValue.setText(myApp.myDoubleFormat.format(productionDetails.getQty()));
            }
        }

        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clWorkers item = (clWorkers) ddWorker.getItemAtPosition(ddWorker.getSelectedItemPosition());
                String strThisUserID = myApp.strGetUserID();
                String strDeviceID = myApp.strPreferenceNameValuePair("DeviceID");

                int wrkrId=0;
                double nValue=0, nCost=0, nWeight=0, nQty=0;
                // Unparsable text leaves nValue at 0. Zero and negative values skip every update,
                // but the list refresh and dismiss below still run.
                try {
                    nValue = Double.parseDouble(txtValue.getText().toString());
                }catch(Exception ex) {

                }
                if (nValue > 0) {
                    wrkrId = 0;
                    if(JobData.getIsTeam()) {
                        // In team jobs, the record's WrkBCID holds the team BCID, and that id is
                        // used for the daily cost.
                        wrkrId = productionDetails.getWrkBCID(); //The team BCID!
                        myApp.strWorkerData(String.valueOf(wrkrId),"WrkrGuid"); //Get the team guid!
                    }
                    //CareFull here the cost being used is the original cost.
                    if (JobData.getIsTeam()) {
                        // Backs out the record's original cost from the daily total and its
                        // original quantity and cost from the job totals before the row is
                        // rewritten.
                        myApp.UpdateDailyCostProd(wrkrId, productionDetails.getTotalCost() * -1);
                    } else {
                        myApp.UpdateDailyCostProd(Integer.parseInt(item.getVal()), productionDetails.getTotalCost() * -1);
                    }
                    int tskBCID = 0;
                    tskBCID = productionDetails.getTskBCID();
                    WorkerDetails workerDetails = dh.getWorkerDetails("and BCID=" + item.getVal(), "id");
                    myApp.UpdateJobProd(workerDetails, JobData,Integer.parseInt(JobID), productionDetails.getQty() * -1, productionDetails.getTotalCost() * -1, (long) tskBCID);
                    if (strDataType.equalsIgnoreCase("Cost")) {
                        // Cost mode keeps the rate and derives the quantity. For example, rate 2.5
                        // and new cost 50 give qty 20; with task weight 0.5, the weight is 10.
                        nQty = nValue / productionDetails.getRate();
                        nWeight = JobData.getTask4BCID(tskBCID).getWeight() * nQty;
                        nCost = nValue;
                    }

                    // Qty mode keeps the rate and derives the cost. For example, qty 20 at rate
                    // 2.5 gives cost 50, and weight is 20 times the task weight.
                    if(strDataType.equalsIgnoreCase("Qty")){
                        nQty = nValue;
                        nWeight = nValue * JobData.getTask4BCID(tskBCID).getWeight();
                        nCost = productionDetails.getRate() * nValue;
                    }

                    dh.dbUpdate(R.string.SQL_UPDT_ClearProduction, new Object[] { nQty, nCost, nWeight, strThisUserID, strDeviceID, txtSelectedProductionTableID.getText().toString() });

                    //Re-apply the adjusted cost and quantity.
                    if (JobData.getIsTeam()) {
                        // Adds the new values back, so the net change to the totals is new minus
                        // old. For example, old cost 40 and new cost 50 give -40 then +50, a net
                        // +10.
                        myApp.UpdateDailyCostProd(wrkrId, nCost);
                    } else {
                        myApp.UpdateDailyCostProd(Integer.parseInt(item.getVal()), nCost);
                    }
                    myApp.UpdateJobProd(workerDetails, JobData, Integer.parseInt(JobID), nQty, nCost, (long) tskBCID);
                }
                // The selected id is not cleared here, so subViewHide leaves the buttons enabled
                // for the same record id after the list is rebuilt.
                subPopLV();
                subViewHide();
                dialog.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void subReject() {
        showRejectProdDialog();
    }

    /**
     * The negative button is labelled YES and opens the reason dialog. The rejection itself
     * happens only when that dialog's OK is pressed, so the subPopLV call here runs before any
     * change is made.
     */
    private void showRejectProdDialog() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("Reject production record!");
        builder.setMessage("Are you sure you want to reject this production record?").setCancelable(true);

        builder.setNegativeButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                subRejectReasonDialog();
                subPopLV();
                dialog.cancel();
            }
        });
        builder.setPositiveButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                dialog.cancel();
            }
        });

        android.app.AlertDialog alert = builder.create();
        alert.show();
    }

    private void subRejectReasonDialog() {
        LayoutInflater factory = LayoutInflater.from(appContext);
        final View view = factory.inflate(R.layout.clearproductionrejectreasonpopup, null);
        View title = factory.inflate(R.layout.custdialogtitlebar, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.myDialog));
        builder.setView(view);
        builder.setCustomTitle(title);
        final AlertDialog dialog = builder.create();
        TextView lblDialogTitle = (TextView) title.findViewById(R.id.lblDialogTitle);
        lblDialogTitle.setText("Add Note");
        final TextView lblTitle = (TextView) view.findViewById(R.id.lblTitle);
        final EditText txtNote = (EditText) view.findViewById(R.id.txtNote);
        final Button btnOK = (Button) view.findViewById(R.id.btnOK);

        lblTitle.setText("Reason for rejection:");

        // OK starts disabled and grey. The watcher enables it once the note has at least one
        // character, so a rejection always carries some text.
        btnOK.setEnabled(false);
        btnOK.setTextColor(intSilver);
        txtNote.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(txtNote.getText().toString().length() > 0){
                    btnOK.setEnabled(true);
                    btnOK.setTextColor(intBlack);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        dialog.show();
        // Touching outside does not dismiss this dialog, and the layout shows no cancel button, so
        // the user must enter a reason and press OK.
        dialog.setCanceledOnTouchOutside(false);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subActualRejection(txtNote.getText().toString());
                subPopLV();
                subViewHide();
                dialog.dismiss();
            }
        });
    }

    /**
     * Rejects the selected record: marks it through SQL_UPDT_RejectProduction with flag "1", backs
     * out its cost and quantity, and writes a note with ActionType "4". It returns at once if no
     * record is selected.
     */
    private void subActualRejection(String sNotes) {

        String strProdTblID = txtSelectedProductionTableID.getText().toString();
        if (!TextUtils.isEmpty(strProdTblID)) {
            productionDetails = dh.getProductionDetails("and logicaldelete=0 and id=" + strProdTblID, "id");
        }else{
            return;
        }
        clWorkers item = (clWorkers) ddWorker.getItemAtPosition(ddWorker.getSelectedItemPosition());
        String strThisUserID = myApp.strGetUserID();
        String strDeviceID = myApp.strPreferenceNameValuePair("DeviceID");
        String jobGuid = dh.getPPCJobData(JobID, "JobGuid");
        int tskBCID = 0;
        // For workers, the note's guid comes from the spinner's BCID. For teams, it is replaced by
        // the guid of the team BCID stored on the record.
        String wrkid = myApp.strWorkerData(item.getVal(),"WrkrGuid");
        int wrkrId = 0;
        if(JobData.getIsTeam()) {
            wrkrId = productionDetails.getWrkBCID(); //The team BCID!
            wrkid = myApp.strWorkerData(String.valueOf(wrkrId),"WrkrGuid"); //Get the team guid!
        }

        dh.dbUpdate(R.string.SQL_UPDT_RejectProduction, new Object[] { strThisUserID, strDeviceID, "1", txtSelectedProductionTableID.getText().toString() });

        if(JobData.getIsTeam()) {
            myApp.UpdateDailyCostProd(wrkrId, productionDetails.getTotalCost()*-1);
        }else{
            myApp.UpdateDailyCostProd(Integer.parseInt(item.getVal()), productionDetails.getTotalCost()*-1);
        }

        tskBCID = productionDetails.getTskBCID();
        dh.getPPCTskDetails("and logicaldelete=0 and JobID=" + JobID + " and BCID=" + tskBCID, "id");

        WorkerDetails workerDetails = dh.getWorkerDetails("and BCID=" + item.getVal(), "id");
        myApp.UpdateJobProd(workerDetails, JobData,Integer.parseInt(JobID),productionDetails.getQty()*-1,productionDetails.getTotalCost()*-1, tskBCID);

        // The record's own transaction time, reformatted, is used for both NTime and OTime in the
        // note.
        String tfDate = myApp.strGetFDate(myApp.dtSetDate(productionDetails.getTransTime()));

        if(JobData.getIsTeam()){
            // The statement has 12 placeholders, matching the count 12 and the first 12 values.
            // The eight trailing nulls fill the remaining parameters of subUpdateTblWithArgs20.
            // Team notes name the team by its description, for example "Rejected ~14:05:09~
            // production for team North: wet crop".
            dh.subUpdateTblWithArgs20("INSERT INTO" +
                            " tbl_PPCNts(WrkrGuid, WrkBCID, TransTime, Notes, UserID, DeviceID, JobID, JobGuid, NTime, OTime, ActionType, senttocloud, logicaldelete, lastupdated)" +
                            " VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 0, 0, ?)",
                    12,
                    wrkid, String.valueOf(wrkrId), myApp.strGetFormattedToday(), "Rejected ~" + myApp.strGetFormattedDateFromDate(myApp.getDatetToday(), "HH:mm:ss") + "~ production for team " + item.getName() + ": " + sNotes,
                    strThisUserID, strDeviceID, JobID, jobGuid, tfDate, tfDate, "4", myApp.strGetFormattedToday(),
                    null, null, null, null, null, null, null, null);
        }else {
            // Worker notes name the worker by BCID (item.getVal()), not by display name.
            dh.subUpdateTblWithArgs20("INSERT INTO" +
                            " tbl_PPCNts(WrkrGuid, WrkBCID, TransTime, Notes, UserID, DeviceID, JobID, JobGuid, NTime, OTime, ActionType, senttocloud, logicaldelete, lastupdated)" +
                            " VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 0, 0, ?)",
                    12,
                    wrkid, item.getVal(), myApp.strGetFormattedToday(), "Rejected ~" + myApp.strGetFormattedDateFromDate(myApp.getDatetToday(), "HH:mm:ss") + "~ production for worker " + item.getVal() + ": " + sNotes,
                    strThisUserID, strDeviceID, JobID, jobGuid, tfDate, tfDate, "4", myApp.strGetFormattedToday(),
                    null, null, null, null, null, null, null, null);
        }

        // Clearing the selection makes the caller's subViewHide disable the action buttons again.
        txtSelectedProductionTableID.setText("");
    }

    private void subClearProd() {
        showCleapProdDialog();
    }

    private void showCleapProdDialog() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("Clear production record!");
        builder.setMessage("Are you sure you want to clear this production record?").setCancelable(true);

        builder.setNegativeButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                subActualClearProd();
                subPopLV();
                subViewHide();
                dialog.cancel();
            }
        });
        builder.setPositiveButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                dialog.cancel();
            }
        });

        android.app.AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Clears the selected record: updates it through SQL_UPDT_ClearProd with flag 0, backs out its
     * cost and quantity, and writes a note with ActionType "5". It has no empty-id guard and is
     * reached only through btnClear, which subViewHide enables only when an id is selected.
     */
    private void subActualClearProd() {

        String strProdTblID = txtSelectedProductionTableID.getText().toString();
        productionDetails = dh.getProductionDetails("and logicaldelete=0 and id=" + strProdTblID, "id");

        clWorkers item = (clWorkers) ddWorker.getItemAtPosition(ddWorker.getSelectedItemPosition());
        String strThisUserID = myApp.strGetUserID();
        String strDeviceID = myApp.strPreferenceNameValuePair("DeviceID");
        String jobGuid = dh.getPPCJobData(JobID, "JobGuid");
        int tskBCID = 0;
        String wrkid = myApp.strWorkerData(item.getVal(),"WrkrGuid");
        int wrkrId = 0;
        if(JobData.getIsTeam()) {
            wrkrId = productionDetails.getWrkBCID(); //The team BCID!
            wrkid = myApp.strWorkerData(String.valueOf(wrkrId),"WrkrGuid"); //Get the team guid!
        }

        // The row update comes before the total adjustments. The totals use productionDetails,
        // which was loaded before the update.
        dh.dbUpdate(R.string.SQL_UPDT_ClearProd, new Object[] { strThisUserID, strDeviceID, 0, txtSelectedProductionTableID.getText().toString() });

        if(JobData.getIsTeam()) {
            myApp.UpdateDailyCostProd(wrkrId, productionDetails.getTotalCost()*-1);
        }else{
            myApp.UpdateDailyCostProd(Integer.parseInt(item.getVal()), productionDetails.getTotalCost()*-1);
        }

        tskBCID = productionDetails.getTskBCID();

        dh.getPPCTskDetails("and logicaldelete=0 and JobID=" + JobID + " and BCID=" + tskBCID, "id");
        WorkerDetails workerDetails = dh.getWorkerDetails("and BCID=" + item.getVal(), "id");
        myApp.UpdateJobProd(workerDetails, JobData,Integer.parseInt(JobID),productionDetails.getQty()*-1,productionDetails.getTotalCost()*-1, tskBCID);

        // As with rejection, the record's transaction time becomes the note's NTime and OTime.
        String tfDate = myApp.strGetFDate(myApp.dtSetDate(productionDetails.getTransTime()));

        if(JobData.getIsTeam()){
            // Same 12-value insert as in rejection, with ActionType "5" and a "Cleared" note text
            // that has no user reason.
            dh.subUpdateTblWithArgs20("INSERT INTO" +
                            " tbl_PPCNts(WrkrGuid, WrkBCID, TransTime, Notes, UserID, DeviceID, JobID, JobGuid, NTime, OTime, ActionType, senttocloud, logicaldelete, lastupdated)" +
                            " VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 0, 0, ?)",
                    12,
                    wrkid, String.valueOf(wrkrId), myApp.strGetFormattedToday(), "Cleared ~" + myApp.strGetFormattedDateFromDate(myApp.getDatetToday(), "HH:mm:ss") + "~ production for team " + item.getName(),
                    strThisUserID, strDeviceID, JobID, jobGuid, tfDate, tfDate, "5", myApp.strGetFormattedToday(),
                    null, null, null, null, null, null, null, null);
        }else {
            dh.subUpdateTblWithArgs20("INSERT INTO" +
                            " tbl_PPCNts(WrkrGuid, WrkBCID, TransTime, Notes, UserID, DeviceID, JobID, JobGuid, NTime, OTime, ActionType, senttocloud, logicaldelete, lastupdated)" +
                            " VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 0, 0, ?)",
                    12,
                    wrkid, item.getVal(), myApp.strGetFormattedToday(), "Cleared ~" + myApp.strGetFormattedDateFromDate(myApp.getDatetToday(), "HH:mm:ss") + "~ production for worker " + item.getVal(),
                    strThisUserID, strDeviceID, JobID, jobGuid, tfDate, tfDate, "5", myApp.strGetFormattedToday(),
                    null, null, null, null, null, null, null, null);
        }

        txtSelectedProductionTableID.setText("");
    }

    //Set the background colour for the activity
    public void setActivityBackgroundColor(String strColour){
        // Maps the job's stored colour name to a colour int and paints the window's decor view
        // with it.
        int colorCode = myApp.intColourID(appContext, strColour);
        View view = this.getWindow().getDecorView();
        view.setBackgroundColor(colorCode);
    }

    private void subPopLV() {

        String JobIDData = "";

        // Uses the spinner's current entry. If its value is empty, the list and its click listener
        // are left as they were.
        clWorkers item = (clWorkers) ddWorker.getItemAtPosition(ddWorker.getSelectedItemPosition());
        if(!TextUtils.isEmpty(item.getVal())){
            if(JobData.getIsTeam()){
                // Filters to this job and to the selected team or worker, keeping only ProdType
                // below 2 and non-deleted rows.
                JobIDData = " and JobID=" + JobID + " AND TeamBCID=" + item.getVal().toString() + " And ProdType < 2 and logicaldelete=0";
            }else {
                JobIDData = " and JobID=" + JobID + " AND WrkBCID=" + item.getVal().toString() + " And ProdType < 2 and logicaldelete=0";
            }

            String strTableName = "tbl_Production";

            String[] columns = new String[]{"id as _id"};
            // Records are listed newest transaction date first.
            String sOrder = "Date(TransTime) desc";
            String Filter = JobIDData;

            //Return a list of the production record ids.
            ArrayList<String> arrayOf = new ArrayList<String>(dh.arraylistTableSelectVal(columns[0], strTableName, Filter, sOrder));

            String[] dataArr = new String[arrayOf.size()];
            arrayOf.toArray(dataArr);

            ClearProductionRecordArrayAdapter adapter = new ClearProductionRecordArrayAdapter(this, dataArr);

            lvProduction.setAdapter(adapter);
            lvProduction.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Resets the previously highlighted row to white, greys the clicked row, and
                    // remembers it for the next click.
                    if (previouslySelectedItem != null) {
                        previouslySelectedItem.setBackgroundResource(R.color.White);
                    }
                    view.setBackgroundResource(R.color.PaleGrey);
                    previouslySelectedItem = view;

                    // The item at the clicked position is the record id string, which becomes the
                    // current selection.
                    subGetClickableItem(lvProduction.getItemAtPosition(i).toString());
                }
            });

        }
    }

    private void subGetClickableItem(String sItem) {
        txtSelectedProductionTableID.setText(sItem);
        subViewHide();
    }

    /**
     * Disables and greys all four action buttons, then re-enables them in black only when a record
     * id is selected.
     */
    private void subViewHide() {
        boolean boolIsVisible;
        boolIsVisible = !txtSelectedProductionTableID.getText().toString().equalsIgnoreCase("");
        btnAdjustCost.setEnabled(false);
        btnAdjustCost.setTextColor(intSilver);
        btnAdjustQty.setEnabled(false);
        btnAdjustQty.setTextColor(intSilver);
        btnClear.setEnabled(false);
        btnClear.setTextColor(intSilver);
        btnReject.setEnabled(false);
        btnReject.setTextColor(intSilver);
        if(boolIsVisible){
            btnReject.setEnabled(true);
            btnReject.setTextColor(intBlack);
            btnClear.setEnabled(true);
            btnClear.setTextColor(intBlack);
            btnAdjustCost.setEnabled(true);
            btnAdjustCost.setTextColor(intBlack);
            btnAdjustQty.setEnabled(true);
            btnAdjustQty.setTextColor(intBlack);
        }
    }

    /**
     * Spinner entry: name is the text shown, and owVal is the team or worker BCID string used in
     * queries and updates.
     */
    private class clWorkers{
        private final String name;
        private final String owVal;

        public clWorkers(String name, String owVal) {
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
     * Spinner adapter over the clWorkers list. BaseAdapter's dropdown view defaults to getView, so
     * the closed spinner and the dropdown rows share this layout.
     */
    private class MyWorkersAdapter extends BaseAdapter implements SpinnerAdapter{

        private final List<clWorkers> data;

        public MyWorkersAdapter(List<clWorkers> data) {
            this.data = data;
        }

        @Override
        public int getCount() { return data.size(); }
        @Override
        public Object getItem(int position) { return data.get(position); }
        @Override
        public long getItemId(int position) { return position; }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tvWorker;
            // Reuses a recycled row when one is given, and otherwise inflates myspinner_row, which
            // must be a TextView at its root for the cast to work.
            if (convertView != null){
                tvWorker = (TextView) convertView;
            } else {
                tvWorker =  (TextView) getLayoutInflater().inflate(R.layout.myspinner_row, parent, false);
            }
            tvWorker.setText(data.get(position).name);
            return tvWorker;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Before API level 5 the framework does not call onBackPressed, so a first back key press
        // is routed to it here. Later versions call it directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            onBackPressed();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // The back key acts like the Back button and starts the Tools activity. This activity is
        // not finished.
        btnBack.performClick();
    }
}

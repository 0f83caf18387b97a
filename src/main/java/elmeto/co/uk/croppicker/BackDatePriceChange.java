/*
 * Lets the user stage new base and threshold rates for a job's tasks, compare the old and new
 * costs, and then write the rates to the database or discard them. onCreate reads the JobID and
 * optional taskid extras, loads the job and its production sums, fills the task list, wires the
 * buttons, computes the comparison and sets the button states. Pending rates live on myJob's task
 * objects as NewRate and NewThrRate, where zero means no change. The dialog sets them through
 * subChangeRate, Cancel zeroes them, and Apply writes them, reloads the job and recomputes. The
 * selected task is held as a BCID in the hidden txtSelectedTask field, which subViewHide resolves
 * to myJob.currentTask before enabling buttons.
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
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import elmeto.co.uk.croppicker.listviewadapters.BackDatePriceTaskArrayAdapter;
import elmeto.co.uk.croppicker.util.WorkHandler;
import elmeto.co.uk.croppicker.viewmodels.JobInformation;
import elmeto.co.uk.croppicker.viewmodels.PPCTskDetails;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BackDatePriceChange extends AppCompatActivity
{
    /**
     * The labels and ids are static, so every instance of this activity shares them, and onCreate
     * reassigns them each time.
     */
    private static TextView lblSelectedTaskName = null;
    private static TextView lblLocation = null;
    private static TextView lblHours_Qty = null;
    private static TextView lblUnits_Qty = null;
    private static TextView lblTotals_Qty = null;
    private static TextView lblDiff_Qty = null;
    private static TextView lblHours_Old = null;
    private static TextView lblUnits_Old = null;
    private static TextView lblTotals_Old = null;
    private static TextView lblDiff_Old = null;
    private static TextView lblHours_New = null;
    private static TextView lblUnits_New = null;
    private static TextView lblTotals_New = null;
    private static TextView lblDiff_New = null;
    /**
     * A value of "0" means no task was preselected through the intent.
     */
    private static String taskid = "0";
    private static String LocBCID = "0";

    //Passed in through the intent extras
    private static String JobID = "0";
    //Task List View
    private ListView lvTasks;

    public static int selectedPosition = 0;
    private static int index = 0;
    /**
     * The row currently highlighted in the list, reset to white when another row is clicked.
     */
    private static View previouslySelectedItem = null;

    /**
     * The application singleton and context are fetched once, when the class is first loaded.
     */
    private static MyApplication myApp = MyApplication.getNMAConfig();
    private static Context appContext = MyApplication.getAppContext();
    private static final String TAG = "croppicker";

    private DatabaseHelper dh;
    private PPCTskDetails ppctskDetails;
    private EditText txtSelectedTask;
    private EditText txtSelectedTaskTableID;
    private Button btnCancel = null;
    private Button btnModify = null;
    private Button btnBack = null;
    private Button btnApply = null;
    /**
     * Silver marks a disabled button and black an enabled one, throughout subViewHide and the rate
     * dialog.
     */
    int intSilver = ContextCompat.getColor(appContext, R.color.Silver);
    int intBlack = ContextCompat.getColor(appContext, R.color.Black);

    JobInformation myJob = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_back_date_price_change);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Bundle b = getIntent().getExtras();
        // The intent must carry a JobID extra that parses as an integer, because the next lines
        // load the job by it.
        JobID = b.getString("JobID");
        if (b.containsKey("taskid"))
            taskid = b.getString("taskid");
        else
            taskid = "0";
        this.dh = DatabaseHelper.getInstance(this);

        // The job must be loaded before subLoadProduction, which fills in production sums on its
        // Tasks.
        myJob = new JobInformation(dh, Integer.parseInt(JobID));
        subLoadProduction();

        setActivityBackgroundColor(myJob.getColour());

        LocBCID = String.valueOf(myJob.getLocBCID());

        if (TextUtils.isEmpty(LocBCID))
            LocBCID = "0";

        // An empty taskid extra is treated the same as no preselected task.
        if (TextUtils.isEmpty(taskid))
            taskid = "0";

        lblSelectedTaskName = (TextView) findViewById(R.id.lblSelectedTaskName);
        lblSelectedTaskName.setVisibility(View.GONE);
        txtSelectedTask = (EditText) findViewById(R.id.txtSelectedTask);
        txtSelectedTask.setVisibility(View.GONE);
        // A passed-in task id goes into the hidden field, which subViewHide then parses as the
        // selected task's BCID.
        if (taskid.equalsIgnoreCase("0"))
        {
        } else
        {
            txtSelectedTask.setText(taskid);
        }

        txtSelectedTaskTableID = (EditText) findViewById(R.id.txtSelectedTaskTableID);
        txtSelectedTaskTableID.setVisibility(View.GONE);
        lblLocation = (TextView) findViewById(R.id.lblLocation);
        lblHours_Qty = (TextView) findViewById(R.id.lblHours_Qty);
        lblHours_Old = (TextView) findViewById(R.id.lblHours_Old);
        lblHours_New = (TextView) findViewById(R.id.lblHours_New);
        lblUnits_Qty = (TextView) findViewById(R.id.lblUnits_Qty);
        lblUnits_Old = (TextView) findViewById(R.id.lblUnits_Old);
        lblUnits_New = (TextView) findViewById(R.id.lblUnits_New);
        lblTotals_Qty = (TextView) findViewById(R.id.lblTotals_Qty);
        lblTotals_Old = (TextView) findViewById(R.id.lblTotals_Old);
        lblTotals_New = (TextView) findViewById(R.id.lblTotals_New);
        lblDiff_Qty = (TextView) findViewById(R.id.lblDiff_Qty);
        lblDiff_Old = (TextView) findViewById(R.id.lblDiff_Old);
        lblDiff_New = (TextView) findViewById(R.id.lblDiff_New);
        lvTasks = (ListView) findViewById(R.id.lvTasks);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnModify = (Button) findViewById(R.id.btnModify);
        btnBack = (Button) findViewById(R.id.btnBack);
        btnApply = (Button) findViewById(R.id.btnApply);

        //Show the location name of the job
        lblLocation.setText("Location: " + myJob.getLocDesc());
        // The list and listeners must exist before ShowDetails and subViewHide read the job and
        // set the button states.
        subPopLV();
        subButtonClicks();
        ShowDetails();
        subViewHide();
    }

    /**
     * For every task, sums the job's production quantity for that task's BCID twice, with a final
     * argument of 0 and then 1. ShowDetails prices band 0 at the base rate and band 1 at the
     * threshold rate. A result that is not a number is stored as 0.0.
     */
    private void subLoadProduction()
    {
        String sP0Qty = null, sP1Qty = null;
        for (JobInformation.TaskInformation Task : myJob.Tasks)
        {
            sP0Qty = dh.getResult(R.string.SQL_SLCT_ProductionSumQty, myJob.getJobID(), Task.getBCID(), 0);
            try
            {
                Task.setProd0Qty(Double.parseDouble(sP0Qty));
            } catch (NumberFormatException ex)
            {
                Task.setProd0Qty(0.0);
            }
            sP1Qty = dh.getResult(R.string.SQL_SLCT_ProductionSumQty, myJob.getJobID(), Task.getBCID(), 1);
            try
            {
                Task.setProd1Qty(Double.parseDouble(sP1Qty));
            } catch (NumberFormatException ex)
            {
                Task.setProd1Qty(0.0);
            }
        }
    }

    /**
     * Fills the old-versus-new grid. The old hours cost comes from the job's hours report. The old
     * units cost is the sum of TotalCost over pay-type-2 tasks. The new costs use each task's
     * pending rates, falling back to the current rates.
     */
    private void ShowDetails()
    {
        Double HoursQty = 0.0, HoursCost, UnitsQty, UnitsCost = 0.0;
        Double NewHoursCost = 0.0, NewUnitsCost = 0.0;
        UnitsQty = 0.0;

        Integer ForProdTypeID = 0;
        Double Rate = 0.0, TskPercent = 0.0, ThrAmount = 0.0;
        Double TotalQty = 0.0, NewRate = 0.0, NewThrRate = 0.0;
        long Duration = 0;

        HashMap<String, String> HoursRpt;
        HoursRpt = myApp.hmReportHoursForJob(myJob);

        // If a report value is missing or unparsable, the old hours cost becomes 0. HoursQty keeps
        // whatever was parsed before the failure.
        try
        {
            String sHours = HoursRpt.get("Hours").toString();
            String sCosts = HoursRpt.get("Costs").toString();
            HoursQty = Double.parseDouble(sHours);
            HoursCost = Double.parseDouble(sCosts);
        } catch (Exception ex)
        {
            HoursCost = 0.0;
        }

        for (JobInformation.TaskInformation Task : myJob.Tasks)
        {
            ForProdTypeID = Task.getPayType();
            TskPercent = Task.getTskPercent();

            //THRESHOLD
            ThrAmount = Task.getThrAmount();
            TotalQty = Task.getTotalQty();
            NewRate = Task.getNewRate();
            // A pending rate of zero means no change, so the current rate is used. For example,
            // NewRate 0 with Rate 1.5 prices at 1.5.
            if (NewRate == 0)
            {
                NewRate = Task.getRate();
            }

            NewThrRate = Task.getNewThrRate();
            if (NewThrRate == 0)
            {
                NewThrRate = Task.getThrRate();
            }

            // Duration stays 0 in this method, so it is always passed as 0.
            Rate = myApp.HourlyRate(Task, Duration);

            //Pay type 1 is paid by hours, pay type 2 by units
            if (ForProdTypeID.equals(1))
            {
                // For example, TskPercent 0.5, HoursQty 8 and Rate 10 add 40 to the new hours
                // cost.
                NewHoursCost = NewHoursCost + (TskPercent * HoursQty * Rate);
            } else if (ForProdTypeID.equals(2))
            {
                UnitsCost = UnitsCost + Task.getTotalCost();
                UnitsQty = UnitsQty + Task.getTotalQty();

                if (ThrAmount > 0)
                {
                    //A THRESHOLD LEVEL EXISTS
                    if (TotalQty > ThrAmount)
                    {
                        // Past the threshold, the two bands are priced separately. For example,
                        // Prod0 100 at 0.5 plus Prod1 20 at 0.7 gives 50 + 14 = 64.
                        NewUnitsCost = NewUnitsCost + (NewRate * Task.getProd0Qty()) + (NewThrRate * Task.getProd1Qty());
                    } else
                    {
                        //Threshold level not breached
                        NewUnitsCost = NewUnitsCost + (NewRate * (Task.getProd0Qty() + Task.getProd1Qty()));
                    }
                } else //NO THRESHOLD AMOUNT SET DUE TO ZERO VALUE
                {
                    // With no threshold, both bands use the base rate. For example, (100 + 20) ×
                    // 0.5 = 60.
                    NewUnitsCost = NewUnitsCost + (NewRate * (Task.getProd0Qty() + Task.getProd1Qty()));
                }
            }
        }
        //Build Literals for display purposes
        lblHours_Qty.setText(myApp.myDoubleFormat.format(HoursQty));
        lblHours_Old.setText(myApp.getCurrencyFromDouble(HoursCost));
        lblHours_New.setText(myApp.getCurrencyFromDouble(NewHoursCost));

        lblUnits_Qty.setText(myApp.myDoubleFormat.format(UnitsQty));
        lblUnits_Old.setText(myApp.getCurrencyFromDouble(UnitsCost));
        lblUnits_New.setText(myApp.getCurrencyFromDouble(NewUnitsCost));

        lblTotals_Old.setText(myApp.getCurrencyFromDouble(HoursCost + UnitsCost));
        lblTotals_New.setText(myApp.getCurrencyFromDouble(NewHoursCost + NewUnitsCost));

        // The difference is positive when the new prices cost more than the old ones.
        lblDiff_New.setText(myApp.getCurrencyFromDouble((NewHoursCost + NewUnitsCost) - (HoursCost + UnitsCost)));
        // Pending rates may have just changed, so the Cancel and Apply states are refreshed.
        subViewHide();
    }

    private void subButtonClicks()
    {
        btnCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                subCancelNewPrices();
            }
        });

        //Back to the tools activity
        btnBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent myIntent = new Intent(appContext, Tools.class);
                startActivity(myIntent);
            }
        });

        btnApply.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                subApplyNewPrices();
            }
        });

        btnModify.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Modify is enabled only when subViewHide has resolved a current task, so the
                // hidden field holds a BCID here.
                JobInformation.TaskInformation myTask = myJob.getTask4BCID(Integer.parseInt(txtSelectedTask.getText().toString()));
                //Pay type 3 is the workers rate
                if (myTask.getPayType() == 3)
                {
                    myApp.showActivityDialogMessage(BackDatePriceChange.this, "Price Change", "You cannot Change the Workers Rate!", MyApplication.SoundAction.SoundAction_ERROR);
                } else
                {
                    showChangePriceDialog(myTask);
                }
            }
        });
    }

    /**
     * Writes every task's pending rates to the database, then rebuilds the job from the database
     * and refreshes the screen, the job description and the recalculated hours.
     */
    private void subApplyNewPrices()
    {
        for (JobInformation.TaskInformation Task : myJob.Tasks)
        {
            // The return value is ignored. The call makes this task myJob.currentTask, which the
            // following lines read.
            myJob.getTask4BCID(Task.getBCID());
            // Only tasks with a pending base or threshold rate above zero are written.
            if (myJob.currentTask.getNewRate() > 0 || myJob.currentTask.getNewThrRate() > 0)
            {
                //Workers rate tasks are not updated
                if (myJob.currentTask.getPayType() != 3)
                {
                    dh.dbUpdate(R.string.SQL_UPDT_BackDatePpcTsk,
                            myJob.currentTask.getNewRate(),
                            myJob.currentTask.getNewThrRate(),
                            myJob.currentTask.getJobID(),
                            myJob.currentTask.getBCID());
                }

                //IF IT'S UNITS!
                if (myJob.currentTask.getPayType().equals(2))
                {
                    // For unit-paid tasks, the stored production for band 0 is repriced at the new
                    // base rate, and band 1 below at the new threshold rate. Each rate is passed
                    // twice, for the statement's two rate parameters.
                    dh.dbUpdate(R.string.SQL_UPDT_BackDateProduction,
                            myJob.currentTask.getNewRate(),
                            myJob.currentTask.getNewRate(),
                            myJob.currentTask.getJobID(),
                            myJob.currentTask.getBCID(),
                            0);

                    dh.dbUpdate(R.string.SQL_UPDT_BackDateProduction,
                            myJob.currentTask.getNewThrRate(),
                            myJob.currentTask.getNewThrRate(),
                            myJob.currentTask.getJobID(),
                            myJob.currentTask.getBCID(),
                            1);

                }
            }
        }

        //Reload the job with the applied rates
        myJob = null;
        // The job is rebuilt from the database so that the totals and description reflect the
        // written rates. The production sums live on the task objects, so they must be loaded
        // again.
        myJob = new JobInformation(dh, Integer.parseInt(JobID));
        subLoadProduction();

        final WorkHandler workHandler = new WorkHandler();
        // The job description is rebuilt from the reloaded job and stored against the job id.
        String ToJobDescription = workHandler.buildJobDescription(myJob);

        dh.dbUpdate(R.string.SQL_UPDT_PpcJobDescription,
                ToJobDescription,
                myJob.getJobID());

        subPopLV();
        ShowDetails();
        subViewHide();
        myApp.showActivityDialogMessage(this, "Price Change", "Your back-dated price changes were successfully applied for this job.", MyApplication.SoundAction.SoundAction_NORMAL);

        // Hours are recalculated for the job after the confirmation dialog has been shown.
        myApp.RecalcHours(myJob.getJobID(), true);
    }

    /**
     * Discards every pending rate in memory only, without calling the database. The loop leaves
     * currentTask on the last task, and subViewHide then restores it from the hidden BCID field.
     */
    private void subCancelNewPrices()
    {
        for (JobInformation.TaskInformation Task : myJob.Tasks)
        {
            myJob.getTask4BCID(Task.getBCID());
            //Reset the pending rates of the task
            myJob.currentTask.setNewThrRate(0.0);
            myJob.currentTask.setNewRate(0.0);
        }
        ShowDetails();
        subViewHide();
        myApp.showActivityDialogMessage(this, "Price Change Cancelled", "Any back-dated price changes for this job were cancelled.");
    }

    public void setActivityBackgroundColor(String colour)
    {
        // The job's colour value is mapped to a colour int and painted on the window's decor view.
        int intColourID = myApp.intColourID(appContext, colour);
        View view = this.getWindow().getDecorView();
        view.setBackgroundColor(intColourID);
    }

    private void subPopLV()
    {
        // The task rows are limited to created, non-deleted rows of this job. JobID is
        // concatenated into the filter text.
        String filter = " and created=1 and logicaldelete=0 and JobID = " + JobID;
        List<String> results = dh.arraylistTableSelectVal("id as _id", "tbl_PPCTsk", filter, "Description");
        ArrayList<String> tableData = new ArrayList<String>(results);

        String[] strTaskIDs = new String[tableData.size()];
        tableData.toArray(strTaskIDs);
        // Each list item is a tbl_PPCTsk row id as a string, and the click handler passes that
        // string on.
        lvTasks.setAdapter(new BackDatePriceTaskArrayAdapter(this, strTaskIDs));
        lvTasks.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
            {
                // Only one row stays highlighted: the previous row returns to white before the
                // clicked one turns pale grey.
                if (previouslySelectedItem != null)
                {
                    previouslySelectedItem.setBackgroundResource(R.color.White);
                }
                view.setBackgroundResource(R.color.PaleGrey);
                previouslySelectedItem = view;
                subGetClickableItem(lvTasks.getItemAtPosition(position).toString());
            }
        });
    }

    /**
     * Stores the clicked row id, then looks up that row's BCID and stores it as the selection.
     * subViewHide uses the BCID to pick the current task.
     */
    private void subGetClickableItem(String result)
    {
        //Now set the clicked item to be selected
        txtSelectedTaskTableID.setText(result);

        // The id is appended to the filter as text, so it must be the numeric row id taken from
        // the list.
        String BCID = dh.getTableData("tbl_PPCTsk", " and id=" + result, "BCID");

        //Get the BCID for the row
        txtSelectedTask.setText(BCID);
        subViewHide();
    }

    /**
     * Resolves the selected task, then sets the buttons. Back alone is enabled when no task is
     * current. With a current task, Modify is enabled. If any task also has a pending base rate,
     * Cancel and Apply are enabled and Back is disabled.
     */
    private void subViewHide()
    {
        // A non-empty field selects that BCID. An empty field is filled from any task that is
        // already current.
        if (!txtSelectedTask.getText().toString().equalsIgnoreCase(""))
        {
            myJob.getTask4BCID(Integer.parseInt(txtSelectedTask.getText().toString()));
        } else
        {
            if (myJob.currentTask != null)
            {
                txtSelectedTask.setText(String.valueOf(myJob.currentTask.getBCID()));
            }
        }

        // Everything starts disabled except Back, and the checks below re-enable buttons.
        btnCancel.setEnabled(false);
        btnCancel.setTextColor(intSilver);
        btnModify.setEnabled(false);
        btnModify.setTextColor(intSilver);
        btnApply.setEnabled(false);
        btnApply.setTextColor(intSilver);
        btnBack.setEnabled(true);
        btnBack.setTextColor(intBlack);

        boolean blnPending = false;
        for (JobInformation.TaskInformation Task : myJob.Tasks)
        {
            // Only NewRate is checked here. For example, a task with NewRate 0.6 sets blnPending.
            blnPending = blnPending || Task.getNewRate() > 0;
        }
        if (myJob.currentTask != null)
        {
            if (blnPending)
            {
                //Any price changes at all - enable CANCEL and APPLY buttons
                btnCancel.setEnabled(true);
                btnCancel.setTextColor(intBlack);
                btnApply.setEnabled(true);
                btnApply.setTextColor(intBlack);
                // With changes pending, Back is disabled, so the user must apply or cancel before
                // leaving. onBackPressed follows the same state.
                btnBack.setEnabled(false);
                btnBack.setTextColor(intSilver);
            }
            btnModify.setEnabled(true);
            btnModify.setTextColor(intBlack);
        }
    }

    /**
     * Stores the pending rates on myJob.currentTask. btnModify made that the dialog's task just
     * before opening the dialog. The grid and buttons are then refreshed.
     */
    public void subChangeRate(Double rate, Double thrRate)
    {
        myJob.currentTask.setNewRate(rate);
        myJob.currentTask.setNewThrRate(thrRate);
        ShowDetails();
        subViewHide();
    }

    /**
     * Opens a rate dialog for one task, pre-filled with its pending rates or, if none, its current
     * rates. Yes stays disabled until an edit leaves valid positive values.
     */
    public void showChangePriceDialog(JobInformation.TaskInformation Task)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Get the layout inflater
        LayoutInflater inflater = getLayoutInflater();
        View customView = inflater.inflate(R.layout.dialog_back_date_price_change, null);
        builder.setView(customView);

        TextView lblTask = (TextView) customView.findViewById(R.id.lblTask);
        TextView lblCost = (TextView) customView.findViewById(R.id.lblCost);
        EditText edtThr = (EditText) customView.findViewById(R.id.edtThreshold);
        EditText edtRte = (EditText) customView.findViewById(R.id.edtNewRate);

        builder.setTitle(getString(R.string.message_EnterNewRate));
        Double newRate = Task.getNewRate();
        if (newRate == 0.0)
        {
            newRate = Task.getRate();
        }
        Double newThrRate = Task.getNewThrRate();
        if (newThrRate == 0.0)
        {
            newThrRate = Task.getThrRate();
        }

        lblTask.setText(getString(R.string.message_FMT_Task, Task.getDescription()));
        NumberFormat instance = NumberFormat.getCurrencyInstance();
        lblCost.setText(getString(R.string.message_Rate) + instance.format(Task.getRate()));
        edtThr.setText(newThrRate.toString());
        edtRte.setText(newRate.toString());

        // A threshold rate of zero or less means the task has no threshold band. The field is
        // locked, and Yes then sends 0 for it.
        if (newThrRate <= 0)
        {
            edtThr.setEnabled(false);
            edtThr.setTextColor(ContextCompat.getColor(appContext, R.color.Silver));
        }

        // Add action buttons
        builder.setPositiveButton(getString(R.string.No), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.cancel();
            }
        });

        builder.setNegativeButton(getString(R.string.Yes), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                double Rate = 0.0, RateThr = 0.0;
                RateThr = 0.0;
                // Yes is only enabled after a watcher has parsed this text successfully.
                Rate = Double.parseDouble(edtRte.getText().toString());

                if (edtThr.isEnabled())
                {
                    //Rate Input
                    RateThr = Double.parseDouble(edtThr.getText().toString());
                }

                subChangeRate(Rate, RateThr);
            }
        });

        final AlertDialog dialog = builder.create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);

        // AlertDialog buttons exist only after show(), so Yes is disabled here. It starts disabled
        // even when the pre-filled values are valid.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(false);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(intSilver);

        edtThr.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                boolean Enabled = false;
                try
                {
                    // Yes is enabled when both fields are positive, or when the rate is positive
                    // and the threshold field is locked. For example, a rate of "1.2" with an
                    // empty, unlocked threshold throws while parsing, so Yes stays disabled.
                    if (Double.parseDouble(edtThr.getText().toString()) > 0.0 && Double.parseDouble(edtRte.getText().toString()) > 0.0)
                    {
                        Enabled = true;
                    } else if (Double.parseDouble(edtRte.getText().toString()) > 0 && !edtThr.isEnabled())
                    {
                        Enabled = true;
                    }
                } catch (Exception ex)
                {
                }

                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(Enabled);
                if (Enabled)
                {
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(intBlack);
                } else
                {
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(intSilver);
                }
            }
        });

        edtRte.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                boolean Enabled = false;
                try
                {
                    // The same rule as the threshold watcher, so either field's edits keep Yes
                    // consistent.
                    if (Double.parseDouble(edtThr.getText().toString()) > 0.0 && Double.parseDouble(edtRte.getText().toString()) > 0.0)
                    {
                        Enabled = true;
                    } else if (Double.parseDouble(edtRte.getText().toString()) > 0.0 && !edtThr.isEnabled())
                    {
                        Enabled = true;
                    }
                } catch (Exception ex)
                {
                }

                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(Enabled);
                if (Enabled)
                {
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(intBlack);
                } else
                {
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(intSilver);
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Below API level 5 the framework does not call onBackPressed itself, so the first back
        // key press is routed there.
        if (Build.VERSION.SDK_INT < 5 && keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0)
        {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Back acts only while btnBack is enabled, going to Tools by its click. While changes are
     * pending it is ignored.
     */
    @Override
    public void onBackPressed()
    {
        //Proxy back button press
        if (btnBack.isEnabled())
        {
            btnBack.performClick();
        }
    }
}

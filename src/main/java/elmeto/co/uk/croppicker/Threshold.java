/*
 * Lists the tasks of one job and shows the stored threshold type, amount and rate of whichever
 * task is selected, all read through DatabaseHelper. The job id, task id and bonus flag come in as
 * intent extras and are kept in static fields, so they outlive any one instance of the screen.
 * subViewHide acts as both reset and refresh: it hides the detail views and disables the buttons,
 * then shows them again and fills them if the hidden txtSelectedTask holds a task id. Modify opens
 * ThresholdDetails for that task. Clear, once confirmed, zeroes the threshold columns and restarts
 * this screen. Back and the system back key both open ManageJobs.
 */
package elmeto.co.uk.croppicker;

import android.app.AlertDialog;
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import elmeto.co.uk.croppicker.listviewadapters.ThresholdTasksArrayAdapter;

import java.util.ArrayList;
import java.util.List;

public class Threshold extends AppCompatActivity {

    // logging
    private static final String TAG =  "croppicker";

    private DatabaseHelper dh;
    /**
     * Both are read once, when the class loads. The application context is used for every Intent
     * and colour lookup in this class.
     */
    private static MyApplication myApp = MyApplication.getNMAConfig();
    private static Context c = MyApplication.getAppContext();
    private static int i=0;
    /**
     * "0" stands for none. These are static, so onCreate overwrites them, and subViewHide also
     * updates strTaskID when a task is chosen.
     */
    private static String JobID = "0";
    private static String strTaskID = "0";
    private static String bonus="0";
    private TextView lblSelectedTaskTitle,lblSelectedTaskName, lblThresholdTitle, lblThreshold, lblNewRateTitle, lblNewRate, lblByWeightTitle, lblListViewTaskHeader;
    private ListView lvTasks;
    private EditText txtSelectedTask;
    /**
     * Row that was last shaded grey. The next click turns it back to white, so only one row is
     * highlighted at a time.
     */
    private View previouslySelectedItem;
    private Button btnBack = null, btnModify = null, btnClear = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_threshold);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        //open/create db
        dh = DatabaseHelper.getInstance(this);

        // A missing key resets that value to "0". If there are no extras at all, only JobID is
        // reset, and strTaskID and bonus keep whatever the static fields already held.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("JobID")) { JobID = extras.getString("JobID");} else { JobID = "0"; }
            if (extras.containsKey("taskid")) { strTaskID = extras.getString("taskid"); } else { strTaskID = "0"; }
            if (extras.containsKey("bonus")) { bonus = extras.getString("bonus"); } else { bonus = "0";}
        } else {
            JobID = "0"; //intent data not passed in
        }
        // TextUtils.isEmpty is true for null as well as "", so a null extra becomes "0" here. The
        // equalsIgnoreCase calls further down rely on this to avoid null dereferences.
        if (TextUtils.isEmpty(JobID)) { JobID = "0"; }
        if (TextUtils.isEmpty(strTaskID)) { strTaskID = "0"; }
        if (TextUtils.isEmpty(bonus)) { bonus = "0"; }

        // Kept hidden. Its text is the selected task id, which subViewHide and the Modify button
        // both read.
        txtSelectedTask = (EditText) findViewById(R.id.txtSelectedTask);
        txtSelectedTask.setVisibility(View.GONE);
        lblSelectedTaskTitle = (TextView) findViewById(R.id.lblSelectedTaskTitle);
        lblSelectedTaskName = (TextView) findViewById(R.id.lblSelectedTaskName);
        lblListViewTaskHeader = (TextView) findViewById(R.id.lblListViewTaskHeader);

        lvTasks = (ListView) findViewById(R.id.lvTasks);
        lblByWeightTitle = (TextView) findViewById(R.id.lblByWeightTitle);
        lblThresholdTitle = (TextView) findViewById(R.id.lblThresholdTitle);
        lblThreshold = (TextView) findViewById(R.id.lblThreshold);
        lblNewRateTitle = (TextView) findViewById(R.id.lblNewRateTitle);
        lblNewRate = (TextView) findViewById(R.id.lblNewRate);
        btnBack = (Button) findViewById(R.id.btnBack);
        btnModify = (Button) findViewById(R.id.btnModify);
        btnClear = (Button) findViewById(R.id.btnClear);

        if (bonus.equalsIgnoreCase("1")) {
            lblNewRateTitle.setText("Bonus");
            setTitle("Select Bonus Task");
        }

        // This must happen before subViewHide runs below, so that a task passed in shows its
        // details straight away.
        if (!TextUtils.isEmpty(strTaskID)) {
            if (!strTaskID.equalsIgnoreCase("0")) {
                txtSelectedTask.setText(strTaskID);
            }
        }
        subPopLV();
        subViewHide();
        // The header names the job using its LocDesc column.
        lblListViewTaskHeader.setText("Tasks for " + dh.getPPCJobData(JobID,"LocDesc"));

        btnModify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(c, ThresholdDetails.class);
                intent.putExtra("JobID", JobID);
                intent.putExtra("taskid", txtSelectedTask.getText().toString());
                intent.putExtra("bonus", bonus);
                intent.putExtra("action", "");
                startActivity(intent);
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(c, ManageJobs.class);
                intent.putExtra("JobID",JobID);
                startActivity(intent);
            }
        });

        btnClear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                subClearThresholdsDialog();
            }
        });
    }

    /**
     * The positive button is labelled NO and only cancels. The clearing action is bound to the
     * negative button, which is labelled YES.
     */
    private void subClearThresholdsDialog() {
        dh = DatabaseHelper.getInstance(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("WARNING");
        builder.setMessage("Are you sure you wish to clear all thresholds?").setCancelable(true);
        builder.setPositiveButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.setNegativeButton("YES - clear thresholds", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                subClearThresholds();
            }
        });
        final AlertDialog updatedialog = builder.create();
        updatedialog.show();
    }

    /**
     * Each call passes "0" as the task argument together with the job. This screen is then started
     * again with the same extras, which rebuilds the list and the detail views from the updated
     * data.
     */
    private void subClearThresholds() {
        dh.subUpdatePPCTsk(JobID, "0", "ThrType", "0");
        dh.subUpdatePPCTsk(JobID, "0", "ThrAmount", "0");
        dh.subUpdatePPCTsk(JobID, "0", "ThrRate", "0");
        Intent intent = new Intent(c, Threshold.class);
        intent.putExtra("JobID", JobID);
        intent.putExtra("taskid",strTaskID);
        intent.putExtra("bonus", bonus);
        startActivity(intent);
    }

    private void subPopLV() {
        // Each entry is a task id string, because the click handler takes
        // getItemAtPosition(...).toString() as the id. The list is copied into an array because
        // the adapter takes one.
        List<String> listCPSTasks = new ArrayList<String>(dh.arraylistPPCTsk(JobID,"1", ""));
        String[] stringArray = new String[listCPSTasks.size()];
        listCPSTasks.toArray(stringArray);

        lvTasks.setAdapter(new ThresholdTasksArrayAdapter(this, stringArray));
        lvTasks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View row, int position, long id) {
                if(previouslySelectedItem != null) previouslySelectedItem.setBackgroundResource(R.color.White);
                row.setBackgroundResource(R.color.PaleGrey);
                previouslySelectedItem = row;
                // This local shadows the static strTaskID. The static field is only updated later,
                // through subViewHide.
                String strTaskID = lvTasks.getItemAtPosition(position).toString();
                subGetClickableItem(strTaskID);
            }
        });

        // Finds the row for the passed task. If several rows match, the last one wins. If none
        // match, intPos stays 0 and the list shows its first row. Example: for ["12","7","9"] and
        // task "7", intPos becomes 1.
        if (!strTaskID.equalsIgnoreCase("0")) { // select passed task
            int intPos = 0;
            Object[] objPPCTasks = listCPSTasks.toArray();
            for(int i=0;i<= objPPCTasks.length-1;i++) { 	//find position of passed task
                try {
                    if (String.valueOf(listCPSTasks.get(i).toString().trim()).equalsIgnoreCase(strTaskID)) {
                        intPos = i;
                    }
                } catch (Exception e) {
                    //consume condition
                }
            }
            lvTasks.clearFocus();
            final int finalintPos = intPos;
            // The selection is delayed by one second so that it lands after the list has been laid
            // out. It only scrolls the list, with no highlight and no click.
            lvTasks.postDelayed(new Runnable() {
                @Override
                public void run() {
                    lvTasks.setSelection(finalintPos);
                }
            }, 1000);
        }
    }

    private void subGetClickableItem(String strClickebleItem) {
        txtSelectedTask.setText(strClickebleItem);
        subViewHide();
    }

    /**
     * Hides everything first, so a task with no id always leaves the buttons disabled.
     */
    private void subViewHide() {
        //hide fields until a task is selected
        lblByWeightTitle.setVisibility(View.GONE);
        lblSelectedTaskTitle.setVisibility(View.GONE);
        lblSelectedTaskName.setVisibility(View.GONE);
        lblThresholdTitle.setVisibility(View.GONE);
        lblThreshold.setVisibility(View.GONE);
        lblNewRateTitle.setVisibility(View.GONE);
        lblNewRate.setVisibility(View.GONE);

        int intSilver = ContextCompat.getColor(c, R.color.Silver);
        int intBlack = ContextCompat.getColor(c, R.color.Black);
        btnModify.setEnabled(false);
        btnModify.setTextColor(intSilver);
        btnClear.setEnabled(false);
        btnClear.setTextColor(intSilver);

        // Storing the id in the static field here means a later Clear restart passes on the
        // current selection.
        if(!txtSelectedTask.getText().toString().equalsIgnoreCase("")){
            strTaskID = txtSelectedTask.getText().toString();
            lblByWeightTitle.setVisibility(View.VISIBLE);
            lblThresholdTitle.setVisibility(View.VISIBLE);
            lblThreshold.setVisibility(View.VISIBLE);
            lblNewRateTitle.setVisibility(View.VISIBLE);
            lblNewRate.setVisibility(View.VISIBLE);
            lblSelectedTaskTitle.setVisibility(View.VISIBLE);
            lblSelectedTaskName.setVisibility(View.VISIBLE);

            lblSelectedTaskName.setText(dh.getTasksData(strTaskID,"Description"));
            String strThrType = dh.getPPCTskData(JobID, strTaskID, "ThrType");
            Double dblTemp=0.0;
            // An empty or unparsable value leaves 0.0. For example, "12.5" gives 12.5 and "abc"
            // gives 0.0. The same rule applies to ThrRate below.
            if (!dh.getPPCTskData(JobID, strTaskID, "ThrAmount").equalsIgnoreCase("")){
                try {dblTemp = Double.parseDouble(dh.getPPCTskData(JobID, strTaskID, "ThrAmount"));} catch(Exception e ) {}
            }
            Double dblThrAmount = dblTemp;

            dblTemp=0.0;
            if (!dh.getPPCTskData(JobID, strTaskID, "ThrRate").equalsIgnoreCase("")){
                try {dblTemp = Double.parseDouble(dh.getPPCTskData(JobID, strTaskID, "ThrRate"));} catch(Exception e ) {}
            }
            Double dblThrRate = dblTemp;

            // Type "0" or "2" is shown as by weight. Any other value, including "1", is shown as
            // by quantity.
            if (strThrType.equalsIgnoreCase("0") || strThrType.equalsIgnoreCase("2")) {
                lblByWeightTitle.setText("By Weight");
            } else {
                lblByWeightTitle.setText("By Quantity");
            }

            // The amount goes through the app's shared number format, and the rate goes through
            // its currency formatter.
            lblThreshold.setText(myApp.myDoubleFormat.format(dblThrAmount));
            lblNewRate.setText(myApp.getCurrencyFromDouble(dblThrRate));

            btnModify.setEnabled(true);
            btnModify.setTextColor(intBlack);
            btnClear.setEnabled(true);
            btnClear.setTextColor(intBlack);
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // This only acts on API levels below ECLAIR. From that level on, the framework itself
        // calls onBackPressed for the back key.
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) { onBackPressed(); }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Back is routed through the Back button, so it starts ManageJobs with the job id instead
        // of just finishing this screen.
        btnBack.performClick();
    }

}

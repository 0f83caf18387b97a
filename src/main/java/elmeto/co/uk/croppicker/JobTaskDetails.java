/*
 * Edits one task of the job being built in the shared application state (myApp.createJobInfo),
 * keeping its pay type, rate, quantities and time percentage in step with the form. onCreate fills
 * the task spinner, pre-populates the fields from currentTask and builds the pay-type spinner,
 * then attaches the listeners. Each valid edit copies the whole form back into the matching entry
 * of the Tasks list through subSaveTask. Create checks that all task percentages add up to 100 and
 * then, on a worker thread, inserts or updates the job and its tasks through DatabaseHelper before
 * opening Home or ManageJobs.
 */
package elmeto.co.uk.croppicker;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import elmeto.co.uk.croppicker.util.CursorUtil;
import elmeto.co.uk.croppicker.util.WorkHandler;
import elmeto.co.uk.croppicker.viewmodels.JobInformation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class JobTaskDetails extends AppCompatActivity {
    /**
     * Both are static and set once when the class loads, so every instance shares them; c is the
     * application Context used to build every Intent here.
     */
    private static MyApplication myApp = MyApplication.getNMAConfig();
    private static Context c = MyApplication.getAppContext();
    private static final String TAG = "croppicker";

    private TextView lblLocation= null;
    private TextView lblExistTasks= null;
    private TextView lblExistTasksTitle= null;
    private Spinner ddTask = null;
    private Spinner ddPayType = null;
    private Button btnAddTask= null;
    private Button btnBack= null;
    private Button btnCreate= null;
    private EditText txtRate = null;
    private EditText txtDefaultQty = null;
    private EditText txtMaxQty = null;
    private EditText txtQtyReq = null;
    private EditText txtPercent = null;

    /**
     * Scratch value written and read only inside blIsValid, holding the rate or percent just
     * parsed.
     */
    private static double dblTest;
    private DatabaseHelper dh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_task_details);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        dh = DatabaseHelper.getInstance(this);

        Bundle bundle = getIntent().getExtras();

        //set background to the job colour
        setActivityBackgroundColor(myApp.createJobInfo.getColour());

        lblLocation =(TextView)findViewById(R.id.lblLocation);
        lblExistTasks =(TextView)findViewById(R.id.lblExistTasks);
        lblExistTasksTitle =(TextView)findViewById(R.id.lblExistTasksTitle);
        ddTask = (Spinner)findViewById(R.id.ddTask);
        txtRate = (EditText) findViewById(R.id.txtRate);
        txtDefaultQty = (EditText) findViewById(R.id.txtDefaultQty);
        txtMaxQty = (EditText) findViewById(R.id.txtMaxQty);
        txtQtyReq = (EditText) findViewById(R.id.txtQtyReq);
        ddPayType = (Spinner)findViewById(R.id.ddPayType);
        txtPercent = (EditText) findViewById(R.id.txtPercent);
        btnAddTask= (Button) findViewById(R.id.btnAddTask);
        btnBack= (Button) findViewById(R.id.btnBack);
        btnCreate= (Button) findViewById(R.id.btnCreate);

        lblLocation.setText(myApp.createJobInfo.getLocDesc());

        // When tasks are being added to an existing job, the add-another-task button is hidden;
        // otherwise it is shown.
        if(myApp.createJobInfo.getCurrentState()==JobInformation.JiState.STATE_ADDING){
            btnAddTask.setVisibility(View.GONE);
        }else{
            btnAddTask.setVisibility(View.VISIBLE);
        }
        // The order matters: the spinners and subPrePoP fill the fields before
        // subTextBoxSelectChanges attaches the text watchers, so the setText calls during
        // pre-population do not trigger saves.
        subGetTasks();
        // Any exception while pre-populating is swallowed, leaving the remaining fields as the
        // layout set them.
        try {
            subPrePoP();
        }catch (Exception ex) {
        }
        subddPayType();
        // "0" makes subViewHide read the pay type that is currently selected in the spinner.
        subViewHide("0");
        subButtonClicks();
        subTextBoxSelectChanges();
    }

    public void setActivityBackgroundColor(String colour) {
        // myApp.intColourID turns the job's colour string into a colour int, which is applied to
        // the decor view so the whole window takes it.
        int hColourID = myApp.intColourID(c,colour);
        View view = this.getWindow().getDecorView();
        view.setBackgroundColor(hColourID);
    }

    private void subButtonClicks()
    {
        // Saves the form into the current task, clears currentTask and returns to JobTask so
        // another task can be picked.
        btnAddTask.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(blIsValid()) {
                    subSaveTask(false);
                    myApp.createJobInfo.currentTask=null;
                    Intent intent = new Intent(c, JobTask.class);
                    startActivity(intent);
                }
            }
        });

        // Returns to JobTask without an explicit save; valid edits were already written by the
        // text watchers and the pay-type listener.
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(c, JobTask.class);
                startActivity(intent);
            }
        });

        btnCreate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(blIsValid()) {
                    // The spinner item's value is the selected task's BCID held as a string.
                    int intBCID = Integer.parseInt(((clTasks)ddTask.getItemAtPosition(ddTask.getSelectedItemPosition())).getVal());

                    String strPercent = txtPercent.getText().toString().trim();
                    // The typed percent is on a 0–100 scale, while stored shares are fractions, so
                    // the other tasks are multiplied by 100. For example, 40 typed plus stored
                    // 0.25 and 0.35 gives 40 + 25 + 35 = 100. The task with the same BCID is
                    // skipped because the typed value replaces its stored one.
                    double dblTotalPercent=Double.parseDouble(strPercent);
                    if(myApp.createJobInfo.Tasks!=null) {
                        for (JobInformation.TaskInformation taskInformation : myApp.createJobInfo.Tasks) {
                            if(taskInformation.getBCID()!=intBCID){
                                dblTotalPercent=dblTotalPercent+(taskInformation.getTskPercent()*100);
                            }
                        }
                    }
                    boolean blProceed=false;

                    // The total is rounded to a whole number before the comparison, so 99.6 passes
                    // as 100 while 99.4 fails and shows the message.
                    if(Integer.valueOf((int) Math.round(dblTotalPercent)).equals(100)){
                        blProceed=true;
                    }else{
                        showWrongPercentMessage(dblTotalPercent);
                    }

                    if(blProceed) {
                        openCreatingJobDialog();
                    }
                }
            }
        });
    }

    private void openCreatingJobDialog(){
        // The indeterminate dialog is dismissed by the worker thread on both the success path and
        // the error path.
        final ProgressDialog progDialog = ProgressDialog.show(JobTaskDetails.this,"Creating Job","Please wait...",true);

        new Thread() {
            @Override
            public void run() {
                try {
                    sleep(500);
                    // Runs on the worker thread. It writes the form into the current task and
                    // rebuilds the job description before the branches below read jobInfo.
                    subSaveTask(true);

                    String strWeight = "";
                    String strSite = dh.getSettingsData("Site");
                    // A Site setting of "0" is saved as an empty string.
                    if(strSite.equalsIgnoreCase("0")){strSite="";}
                    JobInformation jobInfo = myApp.createJobInfo;
                    // STATE_CREATE inserts a new job row with fixed "0" and "" values in the
                    // remaining columns. STATE_ADDING only rewrites the Description column with
                    // the rebuilt description.
                    if(jobInfo.getCurrentState()==JobInformation.JiState.STATE_CREATE) {
                        dh.subSavePPCJob(jobInfo.getJobGuid(),
                                String.valueOf(jobInfo.getJobID()),
                                jobInfo.getDescription(),
                                jobInfo.getLocDesc(),
                                "",
                                "",
                                String.valueOf(jobInfo.getLocBCID()),
                                jobInfo.getLocGuid(),
                                "0",
                                String.valueOf(jobInfo.getHHCMode()),
                                strSite,
                                "0",
                                "0",
                                "0",
                                String.valueOf(jobInfo.getUserID()),
                                String.valueOf(jobInfo.getDeviceID()),
                                jobInfo.getColour(),
                                "1");
                    }else if (jobInfo.getCurrentState()==JobInformation.JiState.STATE_ADDING) {
                        dh.subUpdatePPCJob(String.valueOf(jobInfo.getJobID()),"Description",buildJobDescription(jobInfo));
                    }
                    // Tasks in TiState.STATE_CREATE are inserted. Any other task gets only its
                    // TskPercent column updated, and only when the job is in STATE_ADDING.
                    for (JobInformation.TaskInformation taskInformation : jobInfo.Tasks) {
                        if(taskInformation.getCurrentState()==JobInformation.TiState.STATE_CREATE) {
                            int intTskHarvest = 0;
                            if (taskInformation.getIsHarvest()) {
                                intTskHarvest = 1;
                            }
                            // This Cursor c hides the static Context c only inside this block, so
                            // the Intent built further down still receives the Context. Only the
                            // first matching row's Weight is used. If no row matches, strWeight
                            // keeps an earlier task's value, or stays empty; an empty value makes
                            // Double.parseDouble below throw, which leads to the error dialog.
                            Cursor c = dh.dbGetCursor("SELECT * FROM tbl_Tasks WHERE (BCID=?)", new Object[]{taskInformation.getBCID()});
                            try {
                                if (c.moveToFirst()) {
                                    strWeight = CursorUtil.getString(c, "Weight");
                                }
                                while (c.moveToNext()) {
                                }
                            } finally {
                                if (c != null && !c.isClosed()) {
                                    c.close();
                                }
                            }
                            // The task percent is passed as the stored fraction, for example 0.25
                            // rather than 25.
                            dh.subSavePPCTsk(jobInfo.getJobGuid(),
                                    String.valueOf(jobInfo.getJobID()),
                                    taskInformation.getDescription(),
                                    taskInformation.getBCID(),
                                    taskInformation.getTskGuid(),
                                    taskInformation.getTskPercent(),
                                    taskInformation.getPayType(),
                                    taskInformation.getRate(),
                                    intTskHarvest,
                                    taskInformation.getDefQty(),
                                    taskInformation.getMaxQty(),
                                    taskInformation.getQtyReq(),
                                    Double.parseDouble(strWeight),
                                    0,
                                    0,
                                    0,
                                    0,
                                    0, 0.00,
                                    0,
                                    jobInfo.getUserID(),
                                    jobInfo.getDeviceID(),
                                    taskInformation.getClassofProd(),
                                    "1");
                        } else if (jobInfo.getCurrentState()==JobInformation.JiState.STATE_ADDING) {
                            dh.subUpdatePPCTsk(String.valueOf(jobInfo.getJobID()), String.valueOf(taskInformation.getBCID()), "TskPercent", String.valueOf(taskInformation.getTskPercent()));
                        }
                    }

                    // Home is the destination after creating a job. When adding to an existing
                    // job, the shared job is cleared and ManageJobs opens instead.
                    Intent intent = new Intent(c, Home.class);

                    if(myApp.createJobInfo.getCurrentState()==JobInformation.JiState.STATE_ADDING) {
                        myApp.RecalcHours(jobInfo.getJobID(), true); // re-split the hours over the new shares, as ChangeTimePer does
                        myApp.createJobInfo=null;
                        intent = new Intent(c, ManageJobs.class);
                    }

                    startActivity(intent);

                    progDialog.dismiss();
                } catch (Exception e) {
                    progDialog.dismiss();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            myApp.showActivityDialogMessage(JobTaskDetails.this, "Job Error!", "Sorry, An Error when creating this job!");
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Every keystroke in any of the five fields revalidates the whole form and saves it only if
     * all fields pass. A failing field gets an error and the focus, and the task keeps its last
     * saved values.
     */
    private void subTextBoxSelectChanges(){
        txtRate.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(blIsValid()) {
                    subSaveTask(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });

        txtDefaultQty.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(blIsValid()) {
                    subSaveTask(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });

        txtMaxQty.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(blIsValid()) {
                    subSaveTask(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });

        txtQtyReq.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(blIsValid()) {
                    subSaveTask(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });

        txtPercent.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (blIsValid()) {
                    subSaveTask(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
    /**
     * Shows the rounded-off total formatted by myDoubleFormat; the only button closes the dialog.
     */
    private void showWrongPercentMessage(double dblPercent){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(JobTaskDetails.this);
        alertDialogBuilder.setTitle("Total Time Percentage Incorrect!");
        alertDialogBuilder
                .setMessage("Sorry, the total time percentage must equal 100% and your current total is " + myApp.myDoubleFormat.format(dblPercent) + "%." + "\n\nPlease amend each task percentage accordingly.")
                .setCancelable(true)
                .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
    /**
     * Finds the current task's index in Tasks by BCID and overwrites its fields from the form, so
     * currentTask must be non-null. A rate that does not parse, such as a blank rate under pay
     * type 3, is stored as 0. The integer fields throw on bad text, which is why every caller
     * checks blIsValid first.
     */
    private void subSaveTask(boolean blCreateMode){
        JobInformation jobInfo = myApp.createJobInfo;
        int intPosition=jobInfo.getTaskPos4BCID(jobInfo.currentTask.getBCID());

        clPayType itemPayType = (clPayType)ddPayType.getItemAtPosition(ddPayType.getSelectedItemPosition());
        myApp.createJobInfo.Tasks.get(intPosition).setPayType(Integer.parseInt(itemPayType.getVal()));
        double dblRate=0;
        try {
            dblRate = Double.parseDouble(txtRate.getText().toString());
        }catch (Exception e)
        {
        }
        myApp.createJobInfo.Tasks.get(intPosition).setRate(dblRate);
        myApp.createJobInfo.Tasks.get(intPosition).setDefQty(Integer.parseInt(txtDefaultQty.getText().toString()));
        myApp.createJobInfo.Tasks.get(intPosition).setMaxQty(Integer.parseInt(txtMaxQty.getText().toString()));
        myApp.createJobInfo.Tasks.get(intPosition).setQtyReq(Integer.parseInt(txtQtyReq.getText().toString()));
        // The percent is stored as a fraction: 25 typed becomes 0.25.
        myApp.createJobInfo.Tasks.get(intPosition).setTskPercent(Double.parseDouble(txtPercent.getText().toString())/100);

        // The job description is rebuilt from the whole job only in create mode, which the worker
        // thread uses.
        if(blCreateMode) {
            myApp.createJobInfo.setDescription(buildJobDescription(myApp.createJobInfo));
        }
    }

    private String buildJobDescription(JobInformation jobInfo) {
        // Delegates to WorkHandler, which receives the whole job.
        WorkHandler workHandler = new WorkHandler();
        return workHandler.buildJobDescription(jobInfo);
    }

    private void subPrePoP(){
        // If formatting the rate throws, the field shows "0.00".
        String strRate="0.00";
        try {
            strRate = myApp.myDoubleFormatSix.format(myApp.createJobInfo.currentTask.getRate());
            if(myApp.createJobInfo.currentTask.getRate()<=0){
                strRate = myApp.myDoubleFormatSix.format(myApp.createJobInfo.currentTask.getRate());
            }
        }catch (Exception e)
        {
        }
        txtRate.setText(strRate);

        txtDefaultQty.setText(myApp.myDoubleFormat.format(myApp.createJobInfo.currentTask.getDefQty()));
        // A default quantity that formats as "0" is shown as "1", matching blIsValid's rule that
        // the default quantity be at least 1.
        if(txtDefaultQty.getText().toString().equalsIgnoreCase("0")){txtDefaultQty.setText("1");}

        txtMaxQty.setText(myApp.myDoubleFormat.format(myApp.createJobInfo.currentTask.getMaxQty()));
        txtQtyReq.setText(myApp.myDoubleFormat.format(myApp.createJobInfo.currentTask.getQtyReq()));

        // Sums the stored fractions. The percent field is filled only when it is empty and some
        // task already has a share, using the current task's own share on a 0–100 scale (0.4 shows
        // as 40). If every share is 0, the field stays empty and blIsValid fails on it until a
        // value is typed.
        double dblTotalPercent=0;
        for (JobInformation.TaskInformation taskInformation : myApp.createJobInfo.Tasks) {
            dblTotalPercent=dblTotalPercent+taskInformation.getTskPercent();
        }

        if(TextUtils.isEmpty(txtPercent.getText().toString())) {
            if(myApp.createJobInfo.Tasks.size()>0) {
                if(dblTotalPercent>0) {
                    double dblRemainder = myApp.createJobInfo.currentTask.getTskPercent();
                    txtPercent.setText(myApp.myDoubleFormat.format(dblRemainder*100));
                }
            }
        }

        String strTasks="";
        String strTaskExistingDetail="";
        if(TextUtils.isEmpty(strTaskExistingDetail)) {
            strTaskExistingDetail = myApp.strJobTasks(String.valueOf(myApp.createJobInfo.getJobID()), false, String.valueOf(myApp.createJobInfo.currentTask.getBCID()), myApp.createJobInfo.getCurrentState()== JobInformation.JiState.STATE_CREATE);
        }
        // Text returned by myApp.strJobTasks is shown under its title; an empty result hides both
        // labels.
        if(!strTaskExistingDetail.equalsIgnoreCase("")) {
            strTasks=strTaskExistingDetail;
            lblExistTasks.setText (strTasks);
            lblExistTasksTitle.setVisibility(View.VISIBLE);
            lblExistTasks.setVisibility(View.VISIBLE);
        }else{
            lblExistTasksTitle.setVisibility(View.GONE);
            lblExistTasks.setVisibility(View.GONE);
        }

    }
    /**
     * Builds the task spinner from each task's description and BCID, recording the position of the
     * current task so it can be preselected.
     */
    private void subGetTasks() {
        List<clTasks> tasks = new ArrayList<clTasks>();
        int intPos=0;
        for (int i = 0; i <= myApp.createJobInfo.Tasks.size()-1; i++) {
            try {
                tasks.add(new clTasks(myApp.createJobInfo.Tasks.get(i).getDescription(), String.valueOf(myApp.createJobInfo.Tasks.get(i).getBCID())));
                if(myApp.createJobInfo.Tasks.get(i).getBCID()==myApp.createJobInfo.currentTask.getBCID()){intPos=i;}
            }catch (Exception e)
            {

            }
        }

        MyTasksAdapter adapter = new MyTasksAdapter(tasks);

        ddTask.setAdapter(adapter);
        // Choosing a task with a different BCID than currentTask calls getTask4BCID with that BCID
        // and starts a new instance of this screen. A value that is not a number leaves intBCID at
        // 0 and is ignored.
        ddTask.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {

                String strVal="0";
                clTasks item = (clTasks)adapter.getItemAtPosition(position);

                if(item!=null) {
                    int intBCID=0;
                    try {
                        strVal = item.getVal();
                        intBCID=Integer.valueOf(strVal);
                    } catch (Exception ignored) {
                    }

                    if(intBCID>0 && myApp.createJobInfo.currentTask!=null) {
                        if (intBCID != myApp.createJobInfo.currentTask.getBCID()) {
                            myApp.createJobInfo.getTask4BCID(intBCID);
                            Intent intent = new Intent(c, JobTaskDetails.class);
                            startActivity(intent);
                        }
                    }
                }
            }

            public void onNothingSelected(AdapterView<?> arg0)
            {
            }
        });
        // The selection is set after the listener is attached. The callback it produces reports
        // the current task's own BCID, so nothing happens.
        ddTask.setSelection(intPos);
    }

    private void subddPayType(){
        // Values and titles are two parallel resource arrays matched by index. Each value is
        // parsed as an int code, and an entry whose value does not parse is skipped.
        String[] arrddPayTypesValues = getResources().getStringArray(R.array.arraypaytypes_values);
        String[] arrddPayTypesTitles = getResources().getStringArray(R.array.arraypaytypes_titles);

        List<String> listddPayTypesValues = new ArrayList<>(Arrays.asList(arrddPayTypesValues));
        List<String> listddPayTypesValuesCopy = new ArrayList<>(listddPayTypesValues);

        List<String> listddPayTypesTitles = new ArrayList<>(Arrays.asList(arrddPayTypesTitles));
        List<String> listddPayTypesTitlesCopy = new ArrayList<>(listddPayTypesTitles);

        List<clPayType> paytypes = new ArrayList<>();

        Object[] ddPayTypesTitlesObjects = listddPayTypesTitlesCopy.toArray();
        int intPos = 0;
        for (int i=0; i <= ddPayTypesTitlesObjects.length-1; i++) {
            try {
                int intTskPayType = Integer.valueOf(listddPayTypesValuesCopy.get(i).toString().trim());
                String strTskName = listddPayTypesTitlesCopy.get(i).toString().trim();
                paytypes.add(new clPayType(strTskName, String.valueOf(intTskPayType)));
                // If the current task has no pay type, intValue throws after the entry has been
                // added, so the list stays complete and the selection stays at position 0.
                if (intTskPayType == myApp.createJobInfo.currentTask.getPayType().intValue()) {
                    intPos=i;
                }
            }catch (Exception e)
            {
            }
        }

        MyPayTypeAdapter adapter = new MyPayTypeAdapter(paytypes);

        ddPayType.setAdapter(adapter);

        // Changing the pay type saves the form if it is valid, then enables or disables the rate
        // field to match the new type.
        ddPayType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
                clPayType item = (clPayType)adapter.getItemAtPosition(position);
                if(blIsValid()) {
                    subSaveTask(false);
                }
                subViewHide(item.getVal());
            }

            public void onNothingSelected(AdapterView<?> arg0)
            {
            }
        });

        ddPayType.setSelection(intPos);
    }
    /**
     * "0" is a sentinel meaning read the spinner's current pay type. Code "3" disables the rate
     * field; any other code enables it, and setFocusableInTouchMode(true) also makes it focusable
     * again.
     */
    private void subViewHide(String strPayType) {
        if(strPayType.equalsIgnoreCase("0")){
            clPayType itemValue = (clPayType)ddPayType.getItemAtPosition(ddPayType.getSelectedItemPosition());
            strPayType = itemValue.getVal();
        }

        if(strPayType.equalsIgnoreCase("3")) {//pay type without a rate
            txtRate.setFocusable(false);
            txtRate.setEnabled(false);
        }else{
            txtRate.setFocusableInTouchMode(true);
            txtRate.setEnabled(true);
        }


    }
    /**
     * Checks every field instead of stopping at the first failure, so each bad field shows its own
     * error and the focus ends on the last failing one. The rate must be above 0 unless the pay
     * type is "3". The default quantity must be an integer of at least 1. The maximum quantity and
     * quantity required only need to be integers. The percent must be a number of at least 0. An
     * unexpected exception, such as no pay type being selected, returns false.
     */
    private boolean blIsValid() {
        boolean blValid = false;

        try {
            blValid = true;
            clPayType itemValue = (clPayType)ddPayType.getItemAtPosition(ddPayType.getSelectedItemPosition());
            if(!itemValue.getVal().equalsIgnoreCase("3")) {
                try {
                    dblTest = Double.parseDouble(txtRate.getText().toString());
                    if (dblTest <= 0.00) {
                        txtRate.setError("Enter rate");
                        txtRate.requestFocus();
                        blValid = false;
                    }
                } catch (Exception ex) {
                    txtRate.setError("Enter decimal");
                    txtRate.requestFocus();
                    blValid = false;
                }
            }

            try {
                int intCountIn = Integer.parseInt(txtDefaultQty.getText().toString());
                if(intCountIn<1){
                    txtDefaultQty.setError("Qty > 0");
                    txtDefaultQty.requestFocus();
                    blValid = false;
                }

            } catch (Exception ex) {
                txtDefaultQty.setError("Integer only");
                txtDefaultQty.requestFocus();
                blValid = false;
            }

            try {
                int intCountIn = Integer.parseInt(txtMaxQty.getText().toString());
            } catch (Exception ex) {
                txtMaxQty.setError("Integer only");
                txtMaxQty.requestFocus();
                blValid = false;
            }

            try {
                int intCountIn = Integer.parseInt(txtQtyReq.getText().toString());
            } catch (Exception ex) {
                txtQtyReq.setError("Integer only");
                txtQtyReq.requestFocus();
                blValid = false;
            }

            try {
                dblTest = Double.parseDouble(txtPercent.getText().toString());
                // Zero is accepted here, so a task may have no share of the time; only negative
                // values are rejected.
                if (dblTest < 0.00) {
                    txtPercent.setError("Enter percent");
                    txtPercent.requestFocus();
                    blValid = false;
                }
            } catch (Exception ex) {
                txtPercent.setError("Enter decimal");
                txtPercent.requestFocus();
                blValid = false;
            }


        } catch (Exception ex) {
            blValid = false;
        }

        return blValid;
    }

    /**
     * A spinner entry holding the task description as its label and the BCID as a string.
     */
    private class clTasks {
        private final String name,val;
        public clTasks(String name, String val) {
            this.name = name;
            this.val = val;
        }
        public String getName() {
            return this.name;
        }
        public String getVal() {
            return this.val;
        }
    }
    /**
     * Item ids are positions, and convertView is reused when it is given. BaseAdapter's drop-down
     * view falls back to getView, so the list uses the same row layout.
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
            TextView txtView = (convertView != null) ? (TextView) convertView : (TextView) getLayoutInflater().inflate(R.layout.myspinner_row, parent, false);
            txtView.setText(data.get(position).name);
            return txtView;
        }
    }

    /**
     * A spinner entry holding the pay-type title and its numeric code as a string.
     */
    private class clPayType {
        private final String name,val;
        public clPayType(String name, String val) {
            this.name = name;
            this.val = val;
        }
        public String getName() {
            return this.name;
        }
        public String getVal() {
            return this.val;
        }
    }
    /**
     * Works the same way as MyTasksAdapter, but over pay types.
     */
    private class MyPayTypeAdapter extends BaseAdapter implements SpinnerAdapter {
        private final List<clPayType> data;
        public MyPayTypeAdapter(List<clPayType> data) {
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
            TextView txtView = (convertView != null) ? (TextView) convertView : (TextView) getLayoutInflater().inflate(R.layout.myspinner_row, parent, false);
            txtView.setText(data.get(position).name);
            return txtView;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_hourly_worksheet, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The home action opens Home directly.
        if (id == R.id.action_home) {
            Intent intent = new Intent(c, Home.class);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only on API levels below ECLAIR is the back key routed to onBackPressed here; on later
        // levels the framework calls onBackPressed itself.
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR)
                && (keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void onBackPressed() {
        // Back behaves like the Back button and opens JobTask instead of simply finishing this
        // screen.
        btnBack.performClick();
    }
}

/*
 * Lets the user pick a task for the job held in MyApplication.createJobInfo, either by tapping a
 * row in a sortable list or by scanning a task barcode. onResume gets the database helper, fills
 * the list and registers this activity as a scanner listener, and onPause and onDestroy unregister
 * it. A list tap stores the chosen value in a hidden text field and shows OK. OK or a valid scan
 * runs subSaveTaskChoice, which reads the task's row from tbl_Tasks, adds it to or updates the
 * job's task list and opens JobTaskDetails. Cancel and Back choose the previous screen from the
 * job's state.
 */
package elmeto.co.uk.croppicker;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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

import elmeto.co.uk.croppicker.listviewadapters.JobTasksArrayAdapter;
import elmeto.co.uk.croppicker.scanners.CropwareScannerBase;
import elmeto.co.uk.croppicker.util.CursorUtil;
import elmeto.co.uk.croppicker.viewmodels.JobInformation;

import java.util.ArrayList;

public class JobTask extends AppCompatActivity implements CropwareScannerBase.ScannerListener {
    private static MyApplication myApp = MyApplication.getNMAConfig(); //access our app configuration
    private static Context appContext = MyApplication.getAppContext();
    public static int selectedPosition = 0;
    /**
     * Row view highlighted by the last list tap, kept so the next tap can reset it to white before
     * greying the new row.
     */
    private static View previouslySelectedItem;
    /**
     * Sort direction suffixes appended to the column name passed to subPopLV as the order clause;
     * each header click sorts with the current suffix and then flips it, so the first click sorts
     * ascending and the second descending. onResume resets both to " asc".
     */
    private static String strLocAscDesc = " asc";
    private static String strLocAscBCID = " asc";
    /**
     * Left at "0" here, so the pre-selection branch in onCreate runs only if this holds another
     * task id.
     */
    private static String strTaskID = "0";
    private static TextView lblListHeaderLocation, lblListHeaderBarcode, lblLocation, lblSelectedTaskName;

    private Button btnOK = null;
    private Button btnCancel = null;
    private Button btnDoScan = null;

    private ListView lvTasks;
    private EditText txtSelectedTask;
    DatabaseHelper dh;

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        //Pass the result on to the scanner after a delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Exceptions from the scanner's result handling are discarded so they cannot crash
                // the activity from the delayed callback.
                try {
                    myApp.getCurrentScanner().ProcessActivityResult(requestCode, resultCode, data);
                } catch (Exception e) {
                }
            }

        }, 3000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_task);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (MyApplication.createJobInfo != null) {
            try {
            // Falls back to green when the job's colour cannot be resolved.
            this.setActivityBackgroundColor(MyApplication.createJobInfo.getColour());
            }catch (Exception ex){
                this.setActivityBackgroundColor("Green");
            }
        }



        lblLocation = (TextView) findViewById(R.id.lblLocation);
        try {

            // If there is no job being built, the resulting exception is caught and the label
            // shows just the prefix.
            lblLocation.setText("Location: " + MyApplication.createJobInfo.getLocDesc());
        } catch (Exception ex) {
            lblLocation.setText("Location: ");
        }

        lblSelectedTaskName = (TextView) findViewById(R.id.lblSelectedTaskName);
        lblSelectedTaskName.setVisibility(View.GONE);
        // The hidden field holds the chosen task value; OK visibility, the adapter's selection and
        // subSaveTaskChoice all read it from here.
        txtSelectedTask = (EditText) findViewById(R.id.txtSelectedTask);
        txtSelectedTask.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(strTaskID) && !strTaskID.equalsIgnoreCase("0")) {
            txtSelectedTask.setText(strTaskID);
            // Removes this job's uncreated (created=0) row for the pre-selected task from
            // tbl_PPCTsk.
            dh.subUpdateTblWithArgs("DELETE FROM tbl_PPCTsk WHERE JobID=? and BCID=? and created=0", 2, String.valueOf(MyApplication.createJobInfo.getJobID()), strTaskID, null, "", "", "", "", "", "", "");
        }

        lblListHeaderLocation = (TextView) findViewById(R.id.lblListHeaderLocation);
        lblListHeaderBarcode = (TextView) findViewById(R.id.lblListHeaderBarcode);
        lvTasks = (ListView) findViewById(R.id.lvTasks);

        btnOK = (Button) findViewById(R.id.btnOK);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnDoScan = (Button)findViewById(R.id.btnDoScan);

          // The field is empty at this point, so OK starts hidden until a row is tapped.
          subViewHide();

        lblListHeaderLocation.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                subPopLV("Description" + strLocAscDesc);
                if (strLocAscDesc.equalsIgnoreCase(" asc")) {
                    strLocAscDesc = " desc";
                } else {
                    strLocAscDesc = " asc";
                }
            }
        });

        lblListHeaderBarcode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                subPopLV("BCID" + strLocAscBCID);
                if (strLocAscBCID.equalsIgnoreCase(" asc")) {
                    strLocAscBCID = " desc";
                } else {
                    strLocAscBCID = " asc";
                }
            }
        });

        btnOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                subSaveTaskChoice();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                dh.intTableCount("tbl_PPCTsk", " and JobID=" + String.valueOf(MyApplication.createJobInfo.getJobID()));

                // Default destination is the location screen. A job still being added is discarded
                // and the user returns to job management with this screen finished; an existing
                // job with at least one task goes to the task details screen instead.
                Class cls = JobLocation.class;
                if (MyApplication.createJobInfo.getCurrentState() == JobInformation.JiState.STATE_ADDING) {
                    //Blank out current job creation and close this screen, which needs it
                    MyApplication.createJobInfo = null;
                    cls = ManageJobs.class;
                    finish();
                } else {
                    if (MyApplication.createJobInfo.Tasks != null) {
                        if (MyApplication.createJobInfo.Tasks.size() >= 1) {
                            cls = JobTaskDetails.class;
                        }
                    }
                }

                Intent intent = new Intent(appContext, cls);
                //Initialise Configuration details
                if (MyApplication.createJobInfo != null) {
                    intent.putExtra("JobID", String.valueOf(MyApplication.createJobInfo.getJobID()));
                }
                startActivity(intent);

            }
        });

        btnDoScan.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The scan result arrives later through sendData.
                myApp.getCurrentScanner().softwareScan();
            }
        });
    }

    /**
     * Sums TskPercent over the job's tasks, giving 0 when the task list is null; tasks at 0.5 and
     * 0.5 give 1.0.
     */
    private double getTotalPercentage(JobInformation jiJob) {
        double dblTaskTotal = 0;
        if (jiJob.Tasks != null) {
            for (JobInformation.TaskInformation tiCurrentTask : jiJob.Tasks) {
                dblTaskTotal = dblTaskTotal + tiCurrentTask.getTskPercent();
            }
        }
        return dblTaskTotal;
    }

    private void subSaveTaskChoice() {

        MyApplication.createJobInfo.getJobGuid();
        double dblTaskPercent = 0;
        // The field must hold an integer string, otherwise parseInt throws; OK is only shown once
        // the field is non-empty.
        Integer intTaskID = Integer.parseInt(txtSelectedTask.getText().toString());
        int intTaskCount = 0;
        //Check if we are creating a new job
        if (MyApplication.createJobInfo.Tasks != null) {
            intTaskCount = MyApplication.createJobInfo.Tasks.size();
        }
        dblTaskPercent = getTotalPercentage(MyApplication.createJobInfo);
        JobInformation.TaskInformation tiCurrentTask;
        String strSQL;
        Cursor crsrRS = null;
        strSQL = "SELECT * FROM tbl_Tasks WHERE (BCID=?)";
        // Looks up the chosen task by BCID; when no row matches, the job is left unchanged but
        // JobTaskDetails still opens below.
        crsrRS = dh.dbGetCursor(strSQL, new Object[]{intTaskID});
        try {
            if (crsrRS.moveToFirst()) {

                //Check if we are adding a NEW task.
                if (MyApplication.createJobInfo.currentTask == null) {
                    //Create a new task and add to collection
                    tiCurrentTask = MyApplication.createJobInfo.new TaskInformation();
                    // Each row overwrites the same fields, so if several rows share the BCID the
                    // last one's values win and still only one task is added. Counters, totals and
                    // percent start at zero and default quantity at one.
                    do {
                        tiCurrentTask.setCurrentState(JobInformation.TiState.STATE_CREATE);
                        tiCurrentTask.setBCID(intTaskID);
                        tiCurrentTask.setPayType(CursorUtil.getInt(crsrRS, "PayType"));
                        tiCurrentTask.setRate(CursorUtil.getDouble(crsrRS, "Rate"));
                        tiCurrentTask.setIsHarvest(CursorUtil.getInt(crsrRS, "IsHarvest") != 0);
                        tiCurrentTask.setDefQty(1);
                        tiCurrentTask.setMaxQty(CursorUtil.getInt(crsrRS, "MaxQty"));
                        tiCurrentTask.setQtyReq(0);
                        tiCurrentTask.setWeight(CursorUtil.getDouble(crsrRS, "Weight"));
                        tiCurrentTask.setTotalHours(0);
                        tiCurrentTask.setTotalQty(0);
                        tiCurrentTask.setTotalWeight(0);
                        tiCurrentTask.setTotalCost(0);
                        tiCurrentTask.setThrType(0);
                        tiCurrentTask.setThrAmount(0);
                        tiCurrentTask.setThrRate(0);
                        tiCurrentTask.setUserID(MyApplication.createJobInfo.getUserID());
                        tiCurrentTask.setClassofProd(CursorUtil.getInt(crsrRS, "Class"));
                        tiCurrentTask.setDeviceID(MyApplication.createJobInfo.getDeviceID());
                        tiCurrentTask.setDescription(CursorUtil.getString(crsrRS, "Description"));
                        tiCurrentTask.setTskGuid(CursorUtil.getString(crsrRS, "TskGuid"));
                        tiCurrentTask.setTskPercent(0.0);
                    } while (crsrRS.moveToNext());
                    MyApplication.createJobInfo.addTask(tiCurrentTask);
                    MyApplication.createJobInfo.getTask4BCID(intTaskID);

                    // Percent split runs only for jobs not in the adding state, and only for one
                    // or two tasks; a third or later task keeps the 0.0 set above.
                    if (MyApplication.createJobInfo.getCurrentState() != JobInformation.JiState.STATE_ADDING) {

                        if (MyApplication.createJobInfo.Tasks.size() == 1) {
                            //Set 100%
                            MyApplication.createJobInfo.Tasks.get(0).setTskPercent(1.0);
                        } else if (MyApplication.createJobInfo.Tasks.size() == 2) {
                            //Split 50/50
                            double dblPercent2Use = MyApplication.createJobInfo.Tasks.get(0).getTskPercent();
                            // A first-task share above 1 is treated as 1, which leads to the 50/50
                            // split below.
                            if (dblPercent2Use > 1) {
                                MyApplication.createJobInfo.Tasks.get(1).setTskPercent(1.0);
                                dblPercent2Use = 1;
                            }
                            if (dblPercent2Use == 1.0) {
                                //Update First
                                MyApplication.createJobInfo.Tasks.get(0).setTskPercent(0.5);
                                MyApplication.createJobInfo.Tasks.get(1).setTskPercent(0.5);
                            } else {
                                // The second task takes the remainder, e.g. first at 0.7 gives the
                                // new one 0.3.
                                MyApplication.createJobInfo.Tasks.get(1).setTskPercent(1 - dblPercent2Use);
                            }
                        }
                    }
                } else {
                    //Check we are updating details and not creating
                    int intTaskNo = MyApplication.createJobInfo.getTaskPos4BCID(MyApplication.createJobInfo.currentTask.getBCID());
                    do {
                        MyApplication.createJobInfo.Tasks.get(intTaskNo).setBCID(intTaskID);
                        MyApplication.createJobInfo.Tasks.get(intTaskNo).setPayType(CursorUtil.getInt(crsrRS, "PayType"));
                        MyApplication.createJobInfo.Tasks.get(intTaskNo).setRate(CursorUtil.getDouble(crsrRS, "Rate"));
                        MyApplication.createJobInfo.Tasks.get(intTaskNo).setIsHarvest(CursorUtil.getInt(crsrRS, "IsHarvest") != 0);
                        MyApplication.createJobInfo.Tasks.get(intTaskNo).setMaxQty(CursorUtil.getInt(crsrRS, "MaxQty"));
                        MyApplication.createJobInfo.Tasks.get(intTaskNo).setWeight(CursorUtil.getDouble(crsrRS, "Weight"));
                        MyApplication.createJobInfo.Tasks.get(intTaskNo).setClassofProd(CursorUtil.getInt(crsrRS, "Class"));
                        MyApplication.createJobInfo.Tasks.get(intTaskNo).setDescription(CursorUtil.getString(crsrRS, "Description"));
                        MyApplication.createJobInfo.Tasks.get(intTaskNo).setTskGuid(CursorUtil.getString(crsrRS, "TskGuid"));
                    } while (crsrRS.moveToNext());
                }
            }
        } finally {
            // Closed in finally so the cursor is released even if reading a row throws.
            if (crsrRS != null && !crsrRS.isClosed())
                crsrRS.close();
        }

        Class cls = JobTaskDetails.class;

        Intent intent = new Intent(appContext, cls);
        //Initialise Configuration details
        intent.putExtra("JobID", String.valueOf(MyApplication.createJobInfo.getJobID()));
        // Both extras are sent as strings; taskid is the field's text, not the parsed integer.
        intent.putExtra("taskid", txtSelectedTask.getText().toString());
        startActivity(intent);
    }

    /**
     * Drops the first character of the barcode (e.g. "K123" becomes "123") and treats it as valid
     * when the tasks lookup on BCID returns non-blank text. An empty string makes substring(1)
     * throw.
     */
    private boolean isValidBCID(String strBarcode) {
        boolean SUCCESS = false;

        //Strip out the leading character
        strBarcode = strBarcode.substring(1).trim();
        String strTest = dh.getTasksData(strBarcode, "BCID");
        // Check the task id against what is in the database.
        // if no task id is found, then fail.
        strTest = strTest.trim();
        if (strTest.length() != 0) {
            SUCCESS = true;
        }

        return SUCCESS;
    }

    /**
     * Three gates in order: the scanner must accept the data as a task barcode, the task must
     * exist in the database, and the parsed id must be positive. Only then is the choice saved at
     * once, with no OK press.
     */
    private void subHandleBarcodeData(String strData) {

        Integer intTaskID = 0;
        CropwareScannerBase cs = myApp.getCurrentScanner();
        //Check successful scan
        if(cs.ValidateBarcode(CropwareScannerBase.BarcodeTypes.Task, strData)){

            //Check the task exists
            if (isValidBCID(strData.trim())) {
                try {

                    //Strip out K from first character;
                    try {

                        // Removes every "K", not only a leading one, so "K0042" parses to 42;
                        // anything still non-numeric falls back to 0 and nothing is saved.
                        intTaskID = Integer.parseInt(strData.replace("K", ""));
                    } catch (Exception ex) {
                        intTaskID = 0;
                    }
                    if (intTaskID > 0) {
                        txtSelectedTask.setText(intTaskID.toString());
                        subSaveTaskChoice();

                    }

                } finally {
                    // On this path, after both checks pass, the scanner is re-enabled even when
                    // parsing or saving throws.
                    myApp.getCurrentScanner().enable();
                }
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // dh is first assigned here, and the click handlers and subPopLV use this instance.
        dh = DatabaseHelper.getInstance(this);
        strLocAscDesc = " asc";
        strLocAscBCID = " asc";
        // The initial order clause comes from the OrderTasks setting; header clicks then override
        // it.
        String strOrderBY = dh.getSettingsData("OrderTasks");
        subPopLV(strOrderBY);
        myApp.getCurrentScanner().addListener(this, this);
    }

    @Override
    public void onPause(){
        super.onPause();
        // Unregistering here means scans are only handled while this screen is in the foreground.
        myApp.getCurrentScanner().removeListener(this);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        myApp.getCurrentScanner().removeListener(this);
    }


    public void setActivityBackgroundColor(String strColour) {
        Context myContext = appContext;

        // Turns a colour name into a colour value via the application and paints the window's
        // decor view, so the whole screen takes the colour.
        int intBackColour = myApp.intColourID(myContext, strColour);
        View view = this.getWindow().getDecorView();
        view.setBackgroundColor(intBackColour);
    }

    private void subPopLV(String strOrderBy) {
        String strFilter = "";
        String strSite;
        strSite = dh.getSettingsData("Site");
        // Site "0" shows every task; otherwise only that site's tasks and those with site 0, e.g.
        // Site "3" gives " and (site = 3 or site=0)".
        if (strSite.equalsIgnoreCase("0")) {
            strFilter = "";
        } else {
            strFilter = " and (site = " + strSite + " or site=0)";
        }

        // Hides tasks already on the job, e.g. BCIDs 5 and 9 add " AND (NOT T.BCID IN (5,9))"; an
        // empty or null task list adds nothing.
        if (MyApplication.createJobInfo != null && MyApplication.createJobInfo.Tasks != null) {
            if (MyApplication.createJobInfo.Tasks.size() > 0) {
                strFilter += " AND (NOT T.BCID IN (";
                boolean blnFirst = true;
                for (JobInformation.TaskInformation tiExistingTask : MyApplication.createJobInfo.Tasks) {
                    if (!blnFirst) {
                        strFilter += ",";
                    }
                    strFilter += String.valueOf(tiExistingTask.getBCID());
                    blnFirst = false;
                }
                strFilter += "))";
            }
        }

        ArrayList arrayList;
        arrayList =  this.dh.arraylistTasks(strFilter, strOrderBy);

        // Copies the rows into a String array, the form the adapter takes.
        ArrayList<String> listArr2 = new ArrayList<String>(arrayList);
        String[] arraySpinner2 = new String[listArr2.size()];
        listArr2.toArray(arraySpinner2);

        // A new adapter is built on every call, so sorting replaces the whole list and clears any
        // row highlight made through previouslySelectedItem.
        lvTasks.setAdapter(new JobTasksArrayAdapter(this, String.valueOf(MyApplication.createJobInfo.getJobID()), txtSelectedTask.getText().toString(), arraySpinner2));
        lvTasks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                           public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                               if (previouslySelectedItem != null) {
                                                   previouslySelectedItem.setBackgroundResource(R.color.White);
                                               }
                                               view.setBackgroundResource(R.color.PaleGrey);
                                               previouslySelectedItem = view;
                                               // The row's text becomes the selection stored in the
                                               // hidden field.
                                               String s = lvTasks.getItemAtPosition(position).toString();
                                               subGetClickableItem(s);
                                           }
                                       }
        );
    }


    private void subGetClickableItem(String strTextfromList) {

        txtSelectedTask.setText(strTextfromList);
        subViewHide();
    }

    /**
     * OK and the selected-task label appear only once a selection exists; the scan button is shown
     * and enabled only when the current scanner supports software scans.
     */
    private void subViewHide() {
        btnOK.setVisibility(View.INVISIBLE);

        if (!TextUtils.isEmpty(txtSelectedTask.getText().toString())) {
            btnOK.setVisibility(View.VISIBLE);
            lblSelectedTaskName.setVisibility(View.VISIBLE);
            // Looks up the description using the stored selection as the key.
            lblSelectedTaskName.setText("Selected Task: " + dh.getTasksData(txtSelectedTask.getText().toString(), "Description"));
        }

        btnDoScan.setVisibility(View.INVISIBLE);
        if (myApp.getCurrentScanner().isSoftwareScanAvailable()) {
            btnDoScan.setVisibility(View.VISIBLE);
            btnDoScan.setEnabled(true);
        }
    }

    @Override
    public void sendData(final String strData) {

        // Scanner data may arrive off the UI thread, and handling it touches views, so it is moved
        // onto the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                subHandleBarcodeData(strData);
            }
        });
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On old platforms, route the back key to onBackPressed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR
                && keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {

            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Back runs the same logic as Cancel, so it picks the previous screen and, for a job still
        // being added, discards that job.
        btnCancel.performClick();
    }

}

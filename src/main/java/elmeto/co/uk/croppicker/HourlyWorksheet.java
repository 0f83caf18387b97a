/*
 * Lets a user record an hourly job for one worker by picking a location, task, worker, start and
 * stop, and up to three breaks, then saving. onCreate reads optional preselection extras into
 * static fields and starts LoadListViews, which builds the four spinner lists off the UI thread
 * and then attaches them and pre-fills the times. Saving in subSaveWorksheet validates the choices
 * and checks the worker's finished clockings for overlap. It then creates the job if the hidden
 * job ID is empty, clocks the worker on, adds breaks through AddBreaks and IsValidBreak, clocks
 * off and closes the job. Follow-up dialogs either keep that job for another worker or reset the
 * form for a new one.
 */
package elmeto.co.uk.croppicker;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import elmeto.co.uk.croppicker.util.DateTime;
import elmeto.co.uk.croppicker.util.DateTimePickerDialog;
import elmeto.co.uk.croppicker.viewmodels.BreakDetails;
import elmeto.co.uk.croppicker.viewmodels.ClockingDetails;
import elmeto.co.uk.croppicker.viewmodels.JobInformation;
import elmeto.co.uk.croppicker.viewmodels.PPCTskDetails;
import elmeto.co.uk.croppicker.viewmodels.TaskDetails;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Most selection state lives in static fields, so the chosen IDs, spinner positions and start and
 * stop dates carry over into the next instance of this screen unless onCreate's extras overwrite
 * them.
 */
public class HourlyWorksheet extends AppCompatActivity {

    /**
     * Replaced in onCreate by the signed-in user's stored access level; showInfo compares it
     * case-insensitively with "A" and "S".
     */
    private static String AccessLevel = "U";


    private static final String TAG = "croppicker";

    /**
     * Both are captured once when the class loads; appContext is used to build every intent that
     * goes to Home.
     */
    private static MyApplication myApp = MyApplication.getNMAConfig();
    private static Context appContext = MyApplication.getAppContext();


    /**
     * Loop counter shared by the four list builders, IsValidBreak and FixClockOut. Each loop
     * resets it before use, so its value means nothing between calls.
     */
    private static int listIndex = 0;
    /**
     * Format of the start and stop boxes and of subPrePop's dtSetDate calls: two-digit day,
     * three-letter month, four-digit year, then 24-hour time such as "08:00".
     */
    private  String DATE_FORMAT = "dd-MMM-yyyy HH:mm";

    private DatabaseHelper dh;
    /**
     * IDs passed in through extras, with "0" meaning none. The task, location and worker IDs pick
     * the preselected rows in the list builders, and "0" matches nothing there because list IDs
     * come from the database.
     */
    private static String strJobID = "0";
    private static String strTaskID = "0";
    private static String strLocation = "0";
    private static String strWorker = "0";
    private static String strBreak1 = "0";
    private static String strBreak2 = "0";
    private static String strBreak3 = "0";
    private static String strWorkers = "";


    private Spinner ddLocation = null;
    private Spinner ddTask = null;
    private Spinner ddWorker = null;
    private Spinner ddBreak1 = null;
    private Spinner ddBreak2 = null;
    private Spinner ddBreak3 = null;
    /**
     * Matched against the break duration values so DurationPosition points at the row whose value
     * is "0", if there is one; all three break spinners start on that row.
     */
    private static String strDuration = "0";

    private TextView txtInfo = null;

    private EditText txtStart = null;
    private EditText txtStop = null;
    /**
     * Hidden fields holding the ID and GUID of the job being filled. When they are empty, the next
     * save creates a new job. After a save they hold that job, so another worker saved from the
     * same screen joins it.
     */
    private EditText txtJobID = null;
    private EditText txtJobGuid = null;




    /**
     * Static dates first set at class load to now and one hour later (3600000 ms). Extras and the
     * pickers change them in place with setTime, and subPrePop replaces them with dtSetDate
     * results.
     */
    private static Date dtStart = new Date();
    private static Date dtStop = new Date(dtStart.getTime()+3600000);

    private TextView lblLocation = null;
    private TextView lblTask = null;
    private Button btnSave = null;
    private Button btnBackHome = null;

    private View mProgressView;
    private View linlayData;

    /**
     * Only written by the date listener below; the listener sets year, month and day and leaves
     * the time fields of the calendar as they were.
     */
    Calendar myCalendar = Calendar.getInstance();

    private TextView lblProgressBarinsideText = null;
    /**
     * Built by the list builders on the background thread and attached to the spinners in
     * onPostExecute; the three break spinners share mydurationAdapter.
     */
    MyWorkersAdapter myworkersAdapter = null;
    MyLocationsAdapter mylocationsAdapter = null;
    MyTasksAdapter mytasksAdapter = null;
    MyDurationAdapter mydurationAdapter = null;

    /**
     * Rebuilt from the database on each save, after the job's Started time has been updated, so
     * clocking on works from the stored job.
     */
    private JobInformation JobData;

    /**
     * Scratch holders overwritten by each database lookup; a value is only meaningful right after
     * the lookup that filled it.
     */
    private TaskDetails taskDetails;
    private BreakDetails breakDetails;
    private ClockingDetails clockingDetails;
    private PPCTskDetails ppctskDetails;

    /**
     * Row indexes of the preselected items. For locations, tasks and workers they are offset by
     * one because row 0 is the blank placeholder. If no ID matches, they keep their previous
     * value, which starts at 0.
     */
    private static int TaskPosition = 0;
    private static int LocationPosition = 0;
    private static int WorkerPosition = 0;
    private static int DurationPosition = 0;

    /**
     * Non-null while the list-loading task runs; subPopulateLVvAsync refuses to start a second
     * one, and both onPostExecute and onCancelled clear it.
     */
    private LoadListViews mAuthTask = null;

    DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hourly_worksheet);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        dh = DatabaseHelper.getInstance(this);

        // Read before the views are set up, so showInfo's access check uses the current user's
        // level.
        AccessLevel = dh.getUserData(myApp.strGetUserID(), "AccessLevel");

        // When their extras are missing, the job and task IDs reset to "0". Location, worker,
        // times and breaks keep their earlier static values in that case.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("JobID")) {strJobID = extras.getString("JobID");} else {strJobID = "0";}
            if (extras.containsKey("taskid")) {strTaskID = extras.getString("taskid");} else {strTaskID = "0";}
            if (extras.containsKey("location")) {strLocation = extras.getString("location");}
            if (extras.containsKey("worker")) {strWorker = extras.getString("worker");}
            if (extras.containsKey("start")) {dtStart.setTime(extras.getLong("start"));}
            if (extras.containsKey("stop")) {dtStop.setTime(extras.getLong("stop"));}
            if (extras.containsKey("break1")) {strBreak1 = extras.getString("break1");}
            if (extras.containsKey("break2")) {strBreak2 = extras.getString("break2");}
            if (extras.containsKey("break3")) {strBreak3 = extras.getString("break3");}
        }//extras

        // Extras that exist but hold null or an empty string fall back to "0", the placeholder
        // value that no list row matches.
        if (TextUtils.isEmpty(strJobID)) {strJobID = "0";}
        if (TextUtils.isEmpty(strLocation)) {strLocation = "0";}
        if (TextUtils.isEmpty(strWorker)) {strWorker = "0";}
        if (TextUtils.isEmpty(strTaskID)) {strTaskID = "0";}

        mProgressView = findViewById(R.id.progProgress);//progProgress
        linlayData = findViewById(R.id.linlayData);
        lblProgressBarinsideText = (TextView) findViewById(R.id.lblProgressBarinsideText);

        txtInfo = (TextView) findViewById(R.id.lblInformation);
        txtJobID = ((EditText) findViewById(R.id.txtJobID));
        // The hidden job fields and the read-only location and task labels start hidden. The
        // labels replace the spinners only after the user chooses to add another worker to the
        // same job.
        txtJobID.setVisibility(View.GONE);
        txtJobGuid = ((EditText) findViewById(R.id.txtJobGuid));
        txtJobGuid.setVisibility(View.GONE);
        lblLocation = (TextView) findViewById(R.id.lblLocation);
        lblLocation.setVisibility(View.GONE);
        lblTask = (TextView) findViewById(R.id.lblTask);
        lblTask.setVisibility(View.GONE);
        ddLocation = (Spinner) findViewById(R.id.ddLocation);
        ddLocation.setVisibility(View.VISIBLE);
        ddTask = (Spinner) findViewById(R.id.ddTask);
        ddTask.setVisibility(View.VISIBLE);
        ddWorker = (Spinner) findViewById(R.id.ddWorker);
        txtStart = (EditText) findViewById(R.id.txtStart);
        txtStop = (EditText) findViewById(R.id.txtStop);
        ddBreak1 = (Spinner) findViewById(R.id.ddBreak1);
        ddBreak2 = (Spinner) findViewById(R.id.ddBreak2);
        ddBreak3 = (Spinner) findViewById(R.id.ddBreak3);

        btnSave = (Button) findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                subSaveWorksheet();
            }
        });
        btnBackHome = (Button) findViewById(R.id.btnBackHome);
        btnBackHome.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Starts Home with a new intent rather than finishing this screen; the back key
                // takes the same path through onBackPressed.
                Intent i = new Intent(appContext, Home.class);
                startActivity(i);
            }
        });

        // Loading starts last, once every view has been found, because onPostExecute fills and
        // wires these views.
        subPopulateLVvAsync();

    }//end of oncreate


    @Override
    public void onResume() {
        super.onResume();

        // Before loading finishes the spinners have no adapter, so getItemAtPosition returns null
        // and these casts just yield null.
        clLocations clL = ((clLocations)ddLocation.getItemAtPosition(ddLocation.getSelectedItemPosition()));
        clTasks clT = ((clTasks)ddTask.getItemAtPosition(ddTask.getSelectedItemPosition()));

        try{
            lblLocation.getVisibility();
        } catch (Exception e) {
        }
    }

    /**
     * Shows the progress view first so the form stays hidden while the lists load.
     */
    private void subPopulateLVvAsync() {
        if (mAuthTask != null) {return;}
        showProgress(true);
        mAuthTask = new LoadListViews();
        mAuthTask.execute((Void) null);
    }

    /**
     * Shows the progress UI and hides the data form.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // The fade length comes from the platform's short animation setting.
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            // The form is set to its final visibility at once and then faded. The progress view
            // and its caption get the opposite treatment, and each end listener sets the final
            // visibility again once its fade ends.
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
            mProgressView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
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

    /**
     * Returns the minutes of the break chosen in spin. It returns 0 when spin has no adapter or
     * selection, because getItemAtPosition then returns null. The row is read from ddBreak1 at
     * spin's position, which gives spin's own choice because all three break spinners use
     * mydurationAdapter. A value that is not a whole number throws NumberFormatException.
     */
    private long getBreakCount(Spinner spin){
        long breaks = 0;
        clDuration clD = ((clDuration) ddBreak1.getItemAtPosition(spin.getSelectedItemPosition()));
        if (clD != null){
            breaks = Long.parseLong(clD.getVal());
        }
        return breaks;
    }
    /**
     * Returns the selected worker's ID as a number. It is 0 for the blank placeholder or when the
     * spinner has no adapter yet, because the null row is skipped.
     */
    private long getWorkerBCID(){
        long id = 0;
        clWorkers clW = ((clWorkers) ddWorker.getItemAtPosition(ddWorker.getSelectedItemPosition()));
        if (clW != null){
            id = Long.parseLong(clW.getVal());
        }
        return id;
    }

    /**
     * Writes the date in DATE_FORMAT and then refreshes the summary line, so each picker change
     * also recomputes the hours.
     */
    private void setEditDateTime(EditText txtDateTime, Date dtGiven) {
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
        txtDateTime.setText(sdf.format(dtGiven));
        showInfo();
    }

    /**
     * Computes net hours from the static start and stop times minus the three breaks and writes
     * them to txtInfo. Example: 08:00 to 16:30 is 510 minutes, and breaks of 30 and 15 make 45, so
     * (510 - 45) / 60 shows "7.75hrs(0.75brks)". The division keeps fractions because totalBrks is
     * a double.
     */
    private void showInfo(){

        double totalHrs = 0;
        double totalBrks = 0;


        // Equal or reversed times skip the calculation and show the message in the else branch
        // instead.
        if (dtStart.before(dtStop)){
            long lngTimeDiff = (long) myApp.bdlDateDiffMinutes(dtStart,dtStop);
            long lngBreakCount = getBreakCount(ddBreak1) + getBreakCount(ddBreak2) + getBreakCount(ddBreak3);
            totalBrks = lngBreakCount;
            totalHrs = (lngTimeDiff - totalBrks) / 60;
            long lngID = getWorkerBCID();
            // A net total of zero or less, such as breaks as long as the span, clears the line
            // instead of showing a figure.
            if (totalHrs > 0){
                String str = "";
                str = String.format("%.2fhrs", totalHrs);
                txtInfo.setText(str);
                if (lngBreakCount > 0){
                    str = String.format("(%.2fbrks)", totalBrks / 60);
                    txtInfo.setText(txtInfo.getText() + str);
                }
                if (lngID > 0){
                    // Only for access level A or S, and only with a worker chosen: asks HourlyRate
                    // about pay type 3, the pay type subGetTasks lists, for this worker at the
                    // start time.
                    if ((AccessLevel.equalsIgnoreCase("A"))||(AccessLevel.equalsIgnoreCase("S"))){
                            JobInformation JobInfo = new JobInformation();
                            JobInformation.TaskInformation tskInfo = JobInfo.new TaskInformation();
                            tskInfo.setPayType(3);
                        myApp.HourlyRate(tskInfo,lngID,dtStart);
                        NumberFormat.getCurrencyInstance(Locale.getDefault());
                    }
                }
            }else{totalHrs = 0;txtInfo.setText("");}
        }else{txtInfo.setText("The stop time must be after the start time");}
    }

    /**
     * Runs on the UI thread after the lists load. It passes both static dates through dtSetDate
     * with DATE_FORMAT, fills the two boxes, and makes each box open a date-time picker. fdtNow is
     * taken once here and handed to both pickers with the box's current date.
     */
    private void subPrePop() {
        dtStart = myApp.dtSetDate(dtStart, DATE_FORMAT);
        dtStop = myApp.dtSetDate(dtStop, DATE_FORMAT);
        setEditDateTime(txtStart, dtStart);
        setEditDateTime(txtStop, dtStop);
        final Date fdtNow = new Date();
        final HourlyWorksheet fActivity = this;

        txtStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)  {
                // After a new start is picked, the stop is replaced by the time of a DateTime
                // built from the new start and the old stop, and both boxes are refreshed. The
                // stop picker below changes only the stop.
                DateTimePickerDialog dtPickS = new DateTimePickerDialog(fActivity,new DateTimePickerDialog.OnDateTimeSetListener(){
                    public void onDateTimeSet(DateTimePickerDialog dialog,Date date) {
                        dtStart.setTime(date.getTime());
                        setEditDateTime(txtStart, dtStart);
                        DateTime dt = new DateTime(dtStart,dtStop);
                        dtStop.setTime(dt.getTime());
                        setEditDateTime(txtStop, dtStop);
                    }
                },fdtNow,dtStart);
                dtPickS.setTitle("Set start time");
                dtPickS.setIcon(android.R.drawable.ic_lock_idle_alarm);
                dtPickS.show();
            }
        });

        txtStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)  {
                DateTimePickerDialog dtPickF = new DateTimePickerDialog(fActivity,new DateTimePickerDialog.OnDateTimeSetListener(){
                    public void onDateTimeSet(DateTimePickerDialog dialog,Date date) {
                        dtStop.setTime(date.getTime());
                        setEditDateTime(txtStop, dtStop);
                    }
                },fdtNow,dtStop);
                dtPickF.setTitle("Set stop time");
                dtPickF.setIcon(android.R.drawable.ic_lock_idle_alarm);
                dtPickF.show();
            }
        });
    }


    /**
     * Builds the location list on the background thread. With a site setting that is neither empty
     * nor "0", the clause keeps rows of that site or with site 0 or empty; site 4, for example,
     * gives " AND ((site=4) OR (site=0) OR (site=''))". The location order setting is passed
     * through as the sort order.
     */
    private void subGetLocations() {
        StringBuilder clause = new StringBuilder("");
        String strSite = dh.getSettingsData("Site");
        if (!TextUtils.isEmpty(strSite)) {
            if (!(strSite.equalsIgnoreCase("0"))) {
                clause.append(" AND ((site=").append(strSite).append(")").append(" OR (site=0) OR (site='')").append(")");
            }//end if
        }//end if !TextUtils

        ArrayList tbl = dh.arraylistLocations(clause.toString(), dh.getSettingsData("OrderLocations"));

        List<clLocations> locationsList = new ArrayList<clLocations>();
        listIndex = 0;

        // Row 0 is a blank placeholder with value "0", which subSaveWorksheet treats as no
        // location chosen.
        locationsList.add(new clLocations("", "0"));

        Object[] tblArray = tbl.toArray();
        // A row whose lookup throws is skipped without stopping the loop. Each label reads "ID -
        // Description". A row matching strLocation sets LocationPosition to its index plus one to
        // step over the placeholder, and a later match would overwrite an earlier one.
        for (listIndex = 0; listIndex <= tblArray.length - 1; listIndex++) {
            try {
                String strID = tbl.get(listIndex).toString().trim();
                String strName = strID + " - " + dh.getLocationsData(strID, "Description");
                locationsList.add(new clLocations(strName, strID));
                if (strID.equalsIgnoreCase(strLocation)){
                    LocationPosition = listIndex + 1;
                }
            } catch (Exception e) {

            }
        }//--for

        mylocationsAdapter = new MyLocationsAdapter(locationsList);

    }

    /**
     * Lists only tasks with PayType 3. With a site setting other than empty or "0", it also keeps
     * only tasks of that site or site 0. The placeholder row and the position logic work as in
     * subGetLocations.
     */
    private void subGetTasks() {
        StringBuilder clause = new StringBuilder("");

        String strSite = dh.getSettingsData("Site");
        if (!TextUtils.isEmpty(strSite) && !(strSite.equalsIgnoreCase("0"))) {
            clause.append(" and PayType=3 ");
            clause.append(" and (T.site = ").append(strSite).append(" or T.site = 0)");
        } else {
            clause.append(" and PayType=3");
        }//end if !TextUtils
        ArrayList tbl = dh.arraylistTasks(clause.toString(), dh.getSettingsData("OrderTasks"));

        List<clTasks> tasksList = new ArrayList<clTasks>();
        listIndex = 0;

        tasksList.add(new clTasks("", "0"));

        Object[] tblArray = tbl.toArray();
        for (listIndex = 0; listIndex <= tblArray.length - 1; listIndex++) {
            try {
                String strID = tbl.get(listIndex).toString().trim();
                String strName = strID + " - " + dh.getTasksData(strID, "Description");
                tasksList.add(new clTasks(strName, strID));
                if (strID.equalsIgnoreCase(strTaskID)){
                    TaskPosition = listIndex + 1;
                }
            } catch (Exception e) {

            }
        }//--for
        mytasksAdapter = new MyTasksAdapter(tasksList);
    }

    /**
     * Lists workers whose JobID is 0. A current group above 0 takes priority and limits the list
     * to that group or group 0. Otherwise a numeric site above 0 limits it to that site or site 0.
     * A site setting that is not a number makes parseInt throw, which ends doInBackground and
     * makes onPostExecute close the screen.
     */
    private void subGetWorkers() {
        StringBuilder clause = new StringBuilder("");
        String strSite = dh.getSettingsData("Site");
        if (!TextUtils.isEmpty(strSite)) {
            if (!(strSite.equalsIgnoreCase("0"))) {
                String siteClause = "  and (T.site = " + strSite + " or T.site = 0)";
            }
        }
        if (myApp.CurrentGroup() > 0) {
            clause.append(" and (GroupID = ").append(myApp.CurrentGroup()).append(" or GroupID = 0) and JobID=0");
        } else if (!TextUtils.isEmpty(strSite) && Integer.parseInt(strSite) > 0) {
            clause.append(" and (Site = ").append(strSite).append(" or Site = 0) and JobID=0");
        } else {
            clause.append(" and JobID=0");
        }//end if !TextUtils
        ArrayList tbl = dh.arraylistWorkers(clause.toString(), dh.getSettingsData("OrderWorkers"));

        List<clWorkers> workersList = new ArrayList<clWorkers>();
        listIndex = 0;

        workersList.add(new clWorkers("", "0"));

        Object[] tblArray = tbl.toArray();

        for (listIndex = 0; listIndex <= tblArray.length - 1; listIndex++) {
            try {
                String strID = tbl.get(listIndex).toString().trim();
                // The name column is an SQL expression, so labels read as the ID, a dash, the
                // surname in upper case, a comma and the forenames.
                String strName = strID + " - " + dh.getWorkersData(strID, "(UPPER(Surname) || ', ' || Forenames) as workername");
                workersList.add(new clWorkers(strName, strID));
                if (strID.equalsIgnoreCase(strWorker)){
                    WorkerPosition = listIndex + 1;
                }
            } catch (Exception e){

            }
        }//--for
        myworkersAdapter = new MyWorkersAdapter(workersList);
    }

    /**
     * Pairs the breakduration_values and breakduration_titles resources by index into rows of
     * title and value. There is no placeholder row, so DurationPosition is the plain index of the
     * row whose value equals strDuration. If the values array is shorter than the titles, the
     * extra titles are dropped through the caught exception.
     */
    private void subddDuration() {
        List<String> valsList = Arrays.asList(getResources().getStringArray(R.array.breakduration_values));
        ArrayList<String> vals = new ArrayList<String>(valsList);
        ArrayList<String> valsClone = new ArrayList<String>(vals);
        List<String> titlesList = Arrays.asList(getResources().getStringArray(R.array.breakduration_titles));
        ArrayList<String> titles = new ArrayList<String>(titlesList);
        ArrayList<String> titlesClone = new ArrayList<String>(titles);

        List<clDuration> durationList = new ArrayList<clDuration>();
        listIndex = 0;
        Object[] tblArray = titlesClone.toArray();

        for (listIndex = 0; listIndex <= tblArray.length - 1; listIndex++) {
            try {
                String strID = valsClone.get(listIndex).toString().trim();
                String strName = titlesClone.get(listIndex).toString().trim();
                durationList.add(new clDuration(strName, strID));
                if (strID.equalsIgnoreCase(strDuration)){
                    DurationPosition = listIndex;
                }
            } catch (Exception e) {

            }
        }//--for
        mydurationAdapter = new MyDurationAdapter(durationList);
    }

    /**
     * Returns false when the proposed break, from dtGiven for intMinutes, would start inside an
     * existing break of the same worker on the job, or end inside one. The start test is at or
     * after the existing start and before its end; the end test is after its start and at or
     * before its end. Example: with a break at 12:00 for 30 minutes, a new one at 12:30 passes,
     * but one at 11:45 for 20 minutes fails because it ends at 12:05.
     */
    private boolean IsValidBreak(String strJobID, String strWorkerBCID, Date dtGiven, int intMinutes){
        boolean blnRet = true;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dtGiven);
        calendar.add(Calendar.MINUTE, intMinutes);
        calendar.getTime();
        Date dtNow_ = new Date();
        Date dtGivenEnd = calendar.getTime();

        // Logically deleted rows and rows with CloudAction 2 are ignored. One ID comes back per
        // row, and each is loaded in full below; a row that fails to load or parse is skipped.
        ArrayList arrItem = dh.arraylistTable("tbl_Breaks", "and JobID=" + strJobID + " and logicaldelete=0 and CloudAction<>2 AND WrkBCID=" + strWorkerBCID, "Date(Started)");
        listIndex = 0;

        Object[] itemArray = arrItem.toArray();
        if (itemArray.length > 0) {
            for (listIndex = itemArray.length - 1; listIndex >= 0; listIndex--) {
                try {
                    String strItem = arrItem.get(listIndex).toString().trim();
                    if (!TextUtils.isEmpty(strItem)) {
                        String selectBreaks = "and logicaldelete=0 AND CloudAction<>2 and id=" + strItem;
                        breakDetails = dh.getBreakDetails(selectBreaks, "id");
                        Date dtS = myApp.dtSetDate(breakDetails.getStarted());
                        Calendar calendar2 = Calendar.getInstance();
                        calendar2.setTime(dtS);
                        calendar2.add(Calendar.MINUTE, breakDetails.getDuration());
                        Date fdtF = calendar2.getTime();
                        if ((myApp.CompareTime(dtGiven,dtS) >= 0) && (myApp.CompareTime(dtGiven,fdtF) < 0)){
                             blnRet = false;
                        }else if ((myApp.CompareTime(dtGivenEnd,dtS) > 0) && (myApp.CompareTime(dtGivenEnd,fdtF) <= 0)){
                             blnRet = false;
                        }
                    }
                } catch (Exception e) {
                }
            }//--for
        }//arrItem
        return blnRet;
    }

    /**
     * Adds one break for the worker on the job after two checks. The start must not be before the
     * job's stored Started time, and IsValidBreak must find no overlap; each failure shows its own
     * dialog. Any exception, such as an unparsable stored start, ends in the invalid start time
     * dialog instead of propagating.
     */
    private boolean AddBreaks(String strJobID, Date dtS, int intDuration, String strWorkerBCID){
        boolean blnRet = false;
        Calendar calendar = Calendar.getInstance();
        String strWorkerGuid = dh.getWorkersData(strWorkerBCID,"WrkrGuid");
        String strJobGuid = dh.getPPCJobData(strJobID,"JobGuid");
        String strStarted = dh.getPPCJobData(strJobID,"Started");

        Date dtJobStarted = myApp.dtSetDate(strStarted);
        try{
            if (dtS.compareTo(dtJobStarted) >= 0){
             if (IsValidBreak(strJobID,strWorkerBCID,dtS,intDuration)){

                 SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // The count 11 matches the eleven placeholders bound from the first eleven values,
                // and the trailing nulls fill the method's remaining argument slots. Started is
                // written as yyyy-MM-dd HH:mm:ss, and senttocloud and logicaldelete start at "0".
                dh.subUpdateTblWithArgs20("INSERT INTO tbl_Breaks(JobGuid, JobID, WrkrGuid, WrkBCID, Started, Duration, UserID, DeviceID, lastupdated, senttocloud, logicaldelete) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"
                , 11
                ,strJobGuid, strJobID, strWorkerGuid, strWorkerBCID, format2.format(dtS), String.valueOf(intDuration),myApp.strGetUserID(), myApp.strGetUserData("DeviceID"), myApp.strGetFormattedToday(), "0", "0"
                , null, null, null, null, null, null, null, null, null);
                int clockingIndex = 0;
                // After the insert, each finished clocking of this worker on the job whose span
                // overlaps the new break window is passed to RecalcClocking with its parsed start
                // and stop.
                ArrayList arrClockings = dh.arraylistTable("tbl_Clocking", "and JobID=" + strJobID + " and logicaldelete=0 AND WrkBCID=" + strWorkerBCID + " and Stopped <> ''", "Date(Started)");
                Object[] clockingArray = arrClockings.toArray();
                if (clockingArray.length > 0) {
                    for (clockingIndex = clockingArray.length - 1; clockingIndex >= 0; clockingIndex--) {
                        try {
                            String strClocking = arrClockings.get(clockingIndex).toString().trim();

                            if (!TextUtils.isEmpty(strClocking)) {
                                String selectClocking = "and logicaldelete=0 and id=" + strClocking;
                                clockingDetails = dh.getClockingDetails(selectClocking, "id");
                                Date dtStrtdF = myApp.dtSetDate(clockingDetails.getStarted());
                                Date dtStopdF = myApp.dtSetDate(clockingDetails.getStopped());
                                Calendar calendar2 = Calendar.getInstance();
                                calendar2.setTime(dtS);
                                calendar2.add(Calendar.MINUTE, intDuration);

                              if (myApp.TimeOverlap(dtStrtdF,dtStopdF,dtS,calendar2.getTime())){
                                    myApp.RecalcClocking(clockingDetails,dtStrtdF,dtStopdF);
                                }//overlap
                            }//not empty
                        } catch (Exception ex) {
                        }
                    }//clockings
                }
            }else{
                myApp.showActivityDialogMessage(this, "Break Overlap!", "Sorry, you cannot create a break that overlaps an existing break.");
            }
            }else{
                 myApp.showActivityDialogMessage(this, "Break Invalid!", "Sorry, you cannot create a break before '" + myApp.strGetFormattedDate(strStarted,"HH:mm") + "' when the Job was started!");
               }
        }catch(Exception ex){
            myApp.showActivityDialogMessage(this, "Invalid start time!", "Sorry, the start time entered is not a valid time." );
        }
        return blnRet;
    }

    /**
     * Saves one worker's hourly shift. It requires location, task and worker, then rejects
     * overlaps with the worker's finished clockings and checks that the stop is after the start
     * and the span exceeds the breaks. Next it creates the job if none is held, sets its start,
     * clocks on, adds breaks, clocks off, fixes open clockings, sets the stop and asks about
     * another worker. Each warning before job creation returns before any row is written.
     */
    private void subSaveWorksheet() {
        StringBuilder strMissing = new StringBuilder("");
        clLocations clL = ((clLocations)ddLocation.getItemAtPosition(ddLocation.getSelectedItemPosition()));
        clTasks clT = ((clTasks)ddTask.getItemAtPosition(ddTask.getSelectedItemPosition()));
        clWorkers clW = ((clWorkers)ddWorker.getItemAtPosition(ddWorker.getSelectedItemPosition()));
        clDuration clBr1 = ((clDuration)ddBreak1.getItemAtPosition(ddBreak1.getSelectedItemPosition()));
        // All three break rows are read through ddBreak1; because the three spinners share one
        // adapter, each position still yields that spinner's own choice.
        clDuration clBr2 = ((clDuration)ddBreak1.getItemAtPosition(ddBreak2.getSelectedItemPosition()));
        clDuration clBr3 = ((clDuration)ddBreak1.getItemAtPosition(ddBreak3.getSelectedItemPosition()));
        boolean blnFillALL = true;
        // Value "0" is the placeholder row, so each unfilled choice adds a line to the message
        // shown at the end.
        if (clL.getVal().equalsIgnoreCase("0")){
            strMissing.append("").append("\n- location");
            blnFillALL = false;}
        if (clT.getVal().equalsIgnoreCase("0")){
            strMissing.append("").append("\n- task");
            blnFillALL = false;}
        if (clW.getVal().equalsIgnoreCase("0")){
            strMissing.append("").append("\n- worker");
            blnFillALL = false;}
        if(blnFillALL){

            // Set from the chosen task because the task details, GUID and description below are
            // all looked up by it.
            strTaskID = clT.getVal();

            String selectTask = "and BCID=" + strTaskID;
            taskDetails = dh.getTaskDetails(selectTask, "Description");

            String qDate = "1900-01-01 00:00:00";
            myApp.dtSetDate(qDate);

            DateTime dtMyStart = new DateTime(dtStart.getTime());
            DateTime dtMyStop = new DateTime(dtStop.getTime());
            Date dtNow = new Date();

            String locationID = clL.getVal();
            String locationDesc = dh.getLocationsData(clL.getVal(), "Description");
            String locGUID = dh.getLocationsData(clL.getVal(), "LocGuid");
            String workerID = clW.getVal();

            // First check: a finished clocking of this worker that starts at or before the new
            // start and stops after it. The latest such stop is shown as the earliest allowed
            // start; a clocking from 07:00 to 09:00 against a new start at 08:00 gives "cannot
            // start the job before 09:00".
            StringBuilder sqlWhere = new StringBuilder(" and Started <=");
            sqlWhere.append("'").append(dtMyStart.toString("yyyy-MM-dd HH:mm:ss")).append("'");
            sqlWhere.append(" and Stopped >").append("'").append(dtMyStart.toString("yyyy-MM-dd HH:mm:ss")).append("'");
            sqlWhere.append(" and Stopped != ''").append(" and WrkBCID=").append(workerID);
            String aggregateBy = "MAX(DateTime(Stopped))";
            String sortOrder = "id desc";

                String selectClockingMax = dh.getClockingData(sqlWhere.toString(), aggregateBy, sortOrder);
                try {
                    if (!TextUtils.isEmpty(selectClockingMax) ){
                        // Checking for start times that overlap with times when worker already clocked onto other jobs
                        Date dt = myApp.dtSetDate(selectClockingMax);
                        myApp.showActivityDialogMessage(this, "Warning", "Worker '" + clW.getName() + "' cannot start the job before " + myApp.strGetFormattedDateFromDate(dt,"HH:mm"));
                        return;
                    }
                } catch (Exception ex) {
                    myApp.showActivityDialogMessage(this, "Warning", "Worker '" + clW.getName() + "' Clocking's Error ");
                    return;
                }
                // Second check: a finished clocking that starts after the new start and stops by
                // the new stop. The earliest such start is shown as the latest allowed finish.
                sqlWhere = new StringBuilder(" and Started >");
                sqlWhere.append("'").append(dtMyStart.toString("yyyy-MM-dd HH:mm:ss")).append("'");
                sqlWhere.append(" and Stopped <=").append("'").append(dtMyStop.toString("yyyy-MM-dd HH:mm:ss")).append("'");
                sqlWhere.append(" and Stopped != ''").append(" and WrkBCID=").append(workerID);
                aggregateBy = "Min(DateTime(Started))";
                sortOrder = "id desc";

                 selectClockingMax = dh.getClockingData(sqlWhere.toString(), aggregateBy, sortOrder);
            try {
                if (TextUtils.isEmpty(selectClockingMax)){
                    //proceed
                }else{
                    // Checking for times that overlap with times when worker already clocked onto other jobs
                    Date dt = myApp.dtSetDate(selectClockingMax);
                    myApp.showActivityDialogMessage(this, "Warning", "Worker '" + clW.getName() + "' cannot Finish the job after " + myApp.strGetFormattedDateFromDate(dt,"HH:mm"));
                    return;
                }
            } catch (Exception ex) {
                myApp.showActivityDialogMessage(this, "Warning", "Worker '" + clW.getName() + "' Clocking's Error ");
                return;
            }
            // Third check: a finished clocking that starts before the new stop and stops at or
            // after it. If one exists, the dialog shows a range from the earliest start of this
            // query to the latest stop of the repeat query with MAX.
            sqlWhere = new StringBuilder(" and Started <");
            sqlWhere.append("'").append(dtMyStop.toString("yyyy-MM-dd HH:mm:ss")).append("'");
            sqlWhere.append(" and Stopped >=").append("'").append(dtMyStop.toString("yyyy-MM-dd HH:mm:ss")).append("'");
            sqlWhere.append(" and Stopped != ''").append(" and WrkBCID=").append(workerID);
            aggregateBy = "Min(DateTime(Started))";
            sortOrder = "id desc";

             selectClockingMax = dh.getClockingData(sqlWhere.toString(), aggregateBy, sortOrder);
            try {
                if (TextUtils.isEmpty(selectClockingMax)){
                    //proceed
                }else{
                    // Checking for overlaps with times when worker already clocked onto other jobs
                    String selectClockingMin = selectClockingMax;
                    sqlWhere = new StringBuilder(" and Started <");
                    sqlWhere.append("'").append(dtMyStop.toString("yyyy-MM-dd HH:mm:ss")).append("'");
                    sqlWhere.append(" and Stopped >=").append("'").append(dtMyStop.toString("yyyy-MM-dd HH:mm:ss")).append("'");
                    sqlWhere.append(" and Stopped != ''").append(" and WrkBCID=").append(workerID);
                    aggregateBy = "MAX(DateTime(Stopped))";
                    sortOrder = "id desc";

                    selectClockingMax = dh.getClockingData(sqlWhere.toString(), aggregateBy, sortOrder);

                    Date dtClockingMin = myApp.dtSetDate(selectClockingMin);
                    Date dtClockingMax = myApp.dtSetDate(selectClockingMax);
                    myApp.showActivityDialogMessage(this, "Warning", "Worker '" + clW.getName() + "' cannot work between " + myApp.strGetFormattedDateFromDate(dtClockingMin,"HH:mm") + " and " + myApp.strGetFormattedDateFromDate(dtClockingMax,"HH:mm"));
                    return;
                }

            } catch (Exception ex) {
                myApp.showActivityDialogMessage(this, "Warning", "Worker '" + clW.getName() + "' Clocking's Error ");
                return;
            }

            //		check breaks are not longer than the total time
            int totalBreaks = Integer.parseInt(clBr1.getVal()) + Integer.parseInt(clBr2.getVal()) + Integer.parseInt(clBr3.getVal());
            long minDiff = myApp.getDateDiff(dtMyStart, dtMyStop, TimeUnit.MINUTES);

            // Requires a stop strictly after the start and a span longer than the breaks; a
            // 60-minute span with breaks of 30 and 30 is refused because 60 is not greater than
            // 60.
            if (!(dtMyStart.equals(dtMyStop)) && (!dtMyStop.before(dtMyStart))){
                if (minDiff > totalBreaks){

                    String strSite = dh.getSettingsData("Site");


                    int intSiteID = 0;
                    if (!TextUtils.isEmpty(strSite)) {
                        if (!(strSite.equalsIgnoreCase("0"))) {
                            intSiteID = Integer.parseInt(strSite);
                        }
                    }

                    String strFrm;
                    String strPrice = "0";
                    // The hidden fields decide whether a job exists. Both are empty on a fresh
                    // form, filled after a save, and cleared again by choosing NO in the follow-up
                    // dialog.
                    String strJobGuid = txtJobGuid.getText().toString();
                    String strTskGuid = "0";
                    String strPayType = "9";

                    String strJobID = txtJobID.getText().toString();

                    strFrm = myApp.strGetFormattedDateFromDate(dtMyStart, "yyyy-MM-dd HH:mm:ss");

                    strTskGuid = dh.getTasksData(strTaskID, "TskGuid");
                    // The description is the location, then the task and a fixed rate note, cut to
                    // 100 characters; location "North Field" with task "Weeding" gives "North
                    // Field (Weeding @ worker rate/hour)".
                    String strTskDesc = locationDesc + " (" + (dh.getTasksData(strTaskID, "Description")) + " @ worker rate/hour)";
                    if (strTskDesc.length() > 100) { strTskDesc = strTskDesc.substring(0, 100); }

                    // Only when no job ID is held: a new GUID and the next job ID are created, the
                    // job row with pay type "9" and its single task row are saved, and the hidden
                    // fields keep them for the next worker.
                    if (TextUtils.isEmpty(txtJobID.getText().toString())) {
                        //Create new Job
                        if (TextUtils.isEmpty(strJobGuid)) {
                            strJobGuid = UUID.randomUUID().toString();
                        }
                        if (TextUtils.isEmpty(strJobID)) {
                            strJobID = myApp.getNextJobID();
                        }
                        dh.subSavePPCJob(strJobGuid, strJobID, strTskDesc , locationDesc, strFrm, ""
                                , locationID, locGUID, "1", strPayType, strSite, strPrice, "0", "0", myApp.strGetUserID(), myApp.strGetUserData("DeviceID"), "0", "1");
                        dh.subSavePPCTsk(strJobGuid, strJobID, clT.getName(), Integer.parseInt(clT.getVal()), strTskGuid, 1, taskDetails.getPayType(), taskDetails.getRate(), taskDetails.getIsHarvest(), 1
                                , taskDetails.getMaxQty(), 0, taskDetails.getWeight(), 0, 0, 0, 0, 0, 0, 0, Integer.parseInt(myApp.strGetUserID()), Integer.parseInt(myApp.strGetUserData("DeviceID")), taskDetails.getClassofProd(), "1");
                        txtJobID.setText(strJobID);
                        txtJobGuid.setText(strJobGuid);
                    }
                    Calendar cal = Calendar.getInstance(); // creates calendar

                    int siBr1 = Integer.parseInt(clBr1.getVal());
                    int siBr2 = Integer.parseInt(clBr2.getVal());
                    int siBr3 = Integer.parseInt(clBr3.getVal());
                    // The job's Started is set to this shift's start and marked running before
                    // JobData is loaded. Clocking on and AddBreaks's job-start check then see the
                    // new time.
                    dh.subUpdateTblWithArgs("UPDATE tbl_PPCJob SET senttocloud=0, Started=?, IsRunning=1 WHERE (JobID=?) and logicaldelete=0"
                    , 2
                    ,myApp.strGetFDate(dtMyStart), strJobID, null, null, null, null, null, null, null, null);
                    JobData = new JobInformation(dh, Integer.parseInt(strJobID));

                    myApp.ClockOnWorker(this, JobData, Integer.parseInt(workerID), dtMyStart, 0, false, null,null, null,null, null,null, null,null);
                    int BreakTime = (int)myApp.getDateDiff(dtMyStart, dtMyStop, TimeUnit.MINUTES);

                    // Breaks start halfway through the work time, or early enough to end at the stop time
                    Date dtNextBreak;
                    // Example: 08:00 to 16:00 is 480 minutes, so the first break starts at 12:00,
                    // and breaks of 30 and 15 run 12:00 to 12:30 and 12:30 to 12:45. With a span
                    // shorter than the breaks, 60 minutes of breaks would instead begin one hour
                    // before the stop.
                    if (BreakTime >= totalBreaks){
                    Calendar calBr = Calendar.getInstance();
                    calBr.setTime(dtMyStart);
                    calBr.add(Calendar.MINUTE, BreakTime / 2);
                    dtNextBreak = calBr.getTime();
                    }else{
                        Calendar calBr = Calendar.getInstance();
                        calBr.setTime(dtMyStop);
                        calBr.add(Calendar.MINUTE, Math.abs(totalBreaks) * -1);
                        dtNextBreak = calBr.getTime();
                    }
                    // Breaks are placed back to back: each chosen length moves dtNextBreak on by
                    // its minutes, and a length of 0 is skipped without moving it. AddBreaks can
                    // still refuse a break, showing a dialog while the save carries on.
                    if (siBr1 > 0) {
                    Date dtBreak = dtNextBreak;
                    AddBreaks(strJobID,dtBreak,siBr1, workerID) ;
                        Calendar calBr = Calendar.getInstance();
                        calBr.setTime(dtNextBreak);
                        calBr.add(Calendar.MINUTE, siBr1);
                        dtNextBreak = calBr.getTime();
                    }
                    if (siBr2 > 0) {
                        Date dtBreak = dtNextBreak;
                        AddBreaks(strJobID,dtBreak,siBr2, workerID) ;
                        Calendar calBr = Calendar.getInstance();
                        calBr.setTime(dtNextBreak);
                        calBr.add(Calendar.MINUTE, siBr2);
                        dtNextBreak = calBr.getTime();
                    }
                    if (siBr3 > 0) {
                        Date dtBreak = dtNextBreak;
                        AddBreaks(strJobID,dtBreak,siBr3, workerID) ;
                        Calendar calBr = Calendar.getInstance();
                        calBr.setTime(dtNextBreak);
                        calBr.add(Calendar.MINUTE, siBr3);
                        dtNextBreak = calBr.getTime();
                    }
                    // Clocks the worker off at the stop. FixClockOut then handles clockings on the
                    // job still without a stop, and the job row gets the stop time and is marked
                    // not running.
                    myApp.ClockOff(this, JobData, Integer.parseInt(workerID),dtMyStop);
                    FixClockOut(strJobID,false);
                    dh.subUpdateTblWithArgs("UPDATE tbl_PPCJob SET senttocloud=0, Stopped=?, IsRunning=0, UserID=?, DeviceID=? WHERE (JobID=?) and logicaldelete=0"
                                , 4
                                ,myApp.strGetFDate(dtMyStop), myApp.strGetUserID(), myApp.strGetUserData("DeviceID"), strJobID, null, null, null, null, null, null);
                    showAddWorkerToJobDialog();
                } else {
                    myApp.showActivityDialogMessage(this, "Warning", "The total breaks are longer than the work time");
                }//---If Minutes
            } else {
                myApp.showActivityDialogMessage(this, "Warning", "The stop time must be later than the start time");
            }
        } else {
            myApp.showActivityDialogMessage(this, "Warning", "Please select the following:" + strMissing);
        }
    }

    /**
     * Asks whether another worker joins the same job; the YES button is attached as the negative
     * button and NO as the positive one.
     */
    private void showAddWorkerToJobDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add Worker to Job");
        builder.setMessage("Do you wish to add another worker to this Job?")
                .setCancelable(true);
        // YES keeps the hidden job ID and GUID, so the next save skips job creation. It clears the
        // worker and breaks and locks location, task and times, showing location and task as
        // read-only labels.
        builder.setNegativeButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                clLocations clL = ((clLocations)ddLocation.getItemAtPosition(ddLocation.getSelectedItemPosition()));
                clTasks clT = ((clTasks)ddTask.getItemAtPosition(ddTask.getSelectedItemPosition()));
                ddWorker.setSelection(0);
                ddBreak1.setSelection(0);
                ddBreak2.setSelection(0);
                ddBreak3.setSelection(0);
                ddLocation.setEnabled(false);
                ddTask.setEnabled(false);
                ddLocation.setVisibility(View.GONE);
                lblLocation.setVisibility(View.VISIBLE);
                lblLocation.setText(clL.getName());
                ddTask.setVisibility(View.GONE);
                lblTask.setVisibility(View.VISIBLE);
                lblTask.setText(clT.getName());
                txtStart.setEnabled(false);
                txtStop.setEnabled(false);
                dialog.cancel();
            }
        });
        // NO unlocks the form and clears the hidden job fields so the next save creates a new job,
        // then asks about a new worksheet.
        builder.setPositiveButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                ddLocation.setEnabled(true);
                ddTask.setEnabled(true);
                ddLocation.setVisibility(View.VISIBLE);
                lblLocation.setVisibility(View.GONE);
                ddTask.setVisibility(View.VISIBLE);
                lblTask.setVisibility(View.GONE);
                txtStart.setEnabled(true);
                txtStop.setEnabled(true);
                txtJobID.setText("");
                txtJobGuid.setText("");
                showAddWorkerToNEWJobDialog();
                dialog.cancel();
            }
        });

        AlertDialog alert11 = builder.create();
        alert11.show();
    }

    /**
     * NO goes to Home. YES clears the worker and breaks and unlocks the form, keeping the chosen
     * location, task and times as defaults for the new job.
     */
    private void showAddWorkerToNEWJobDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("New hourly worksheet");
        builder.setMessage("Do you wish to add another worker to a new hourly worksheet?")
                .setCancelable(true);
        builder.setPositiveButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent i = new Intent(appContext, Home.class);
                startActivity(i);
            }
        });
        builder.setNegativeButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                ddWorker.setSelection(0);
                ddBreak1.setSelection(0);
                ddBreak2.setSelection(0);
                ddBreak3.setSelection(0);
                ddLocation.setEnabled(true);
                ddTask.setEnabled(true);
                txtStart.setEnabled(true);
                txtStop.setEnabled(true);
                dialog.cancel();
            }
        });

        AlertDialog alert11 = builder.create();
        alert11.show();
    }

    /**
     * For each clocking on the job that still has an empty Stopped, writes the job ID into the
     * matching worker row, or into the team row when blnTeam is true. A row whose lookup throws is
     * skipped without stopping the loop.
     */
    private void FixClockOut(String strJobID, boolean blnTeam) {
        ArrayList arrClockings = dh.arraylistTable("tbl_Clocking", "and JobID = " + strJobID + " AND Stopped = ''" + " and logicaldelete=0", "id desc");
        Object[] clockingArray = arrClockings.toArray();
        if (clockingArray.length > 0) {
            for (listIndex = clockingArray.length - 1; listIndex >= 0; listIndex--) {
                try {
                    String strClocking = arrClockings.get(listIndex).toString().trim();
                    if (!strClocking.isEmpty()) {
                        String selectClocking = "and logicaldelete=0 and id=" + strClocking;

                        clockingDetails = dh.getClockingDetails(selectClocking, "id");


                            if (!blnTeam) {
                                dh.subUpdateTblWithArgs("UPDATE tbl_Workers SET JobID=? WHERE (BCID=?)"
                                        , 2
                                        , strJobID, String.valueOf(clockingDetails.getWrkBCID()), null, null, null, null, null, null, null, null);

                            } else {
                                dh.subUpdateTblWithArgs("UPDATE tbl_Team SET JobID=? WHERE (TeamBCID=?)"
                                        , 2
                                        , strJobID, String.valueOf(clockingDetails.getTeamBCID()), null, null, null, null, null, null, null, null);
                            }//----if workers or team.
                    }//not empty
                } catch (Exception e) {
                }

            }//clockings
        }

    }

    /**
     * Runs the four list builders off the UI thread, then attaches their adapters and selections
     * on the UI thread. doInBackground returns true only when a builder threw; onPostExecute then
     * closes the screen, and false means the lists are ready.
     */
    private class LoadListViews extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                subddDuration();
                subGetLocations();
                subGetTasks();
                subGetWorkers();
                return false;
            } catch (Exception ex) {
                return true;
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // strTaskID is reset after TaskPosition has been taken, so a later load lands on the
            // placeholder task unless extras supply a task again.
            mAuthTask = null;
            strTaskID = "0";
            if (success) {
                showProgress(false);
                finish();
            } else {
                showProgress(false);
                // subPrePop runs before the adapters are set, so its showInfo calls find no worker
                // or breaks and count them as 0.
                subPrePop();
                ddLocation.setAdapter(mylocationsAdapter);
                ddLocation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
                    @Override
                    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                        clLocations clL = ((clLocations)parentView.getItemAtPosition(position));
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });
                // Each selection is applied after its adapter. The worker and break listeners are
                // set before their selections, so those selections also refresh the summary line.
                ddLocation.setSelection(LocationPosition);
                ddTask.setAdapter(mytasksAdapter);
                ddTask.setSelection(TaskPosition);

                ddWorker.setAdapter(myworkersAdapter);
                ddWorker.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
                    @Override
                    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                        showInfo();
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });
                ddWorker.setSelection(WorkerPosition);

                ddBreak1.setAdapter(mydurationAdapter);
                ddBreak1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
                    @Override
                    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                        clDuration clW = ((clDuration)parentView.getItemAtPosition(position));
                        showInfo();
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });
                ddBreak1.setSelection(DurationPosition);

                ddBreak2.setAdapter(mydurationAdapter);
                ddBreak2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
                    @Override
                    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                        clDuration clW = ((clDuration)parentView.getItemAtPosition(position));
                        showInfo();
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });
                ddBreak2.setSelection(DurationPosition);

                ddBreak3.setAdapter(mydurationAdapter);
                ddBreak3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
                    @Override
                    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                        clDuration clW = ((clDuration)parentView.getItemAtPosition(position));
                        showInfo();
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });
                ddBreak3.setSelection(DurationPosition);
            }
        }

        @Override
        protected void onCancelled() {
            mAuthTask = null;
            showProgress(false);
        }
    }
    /**
     * Shows clDuration rows by name in myspinner_row views, reusing a passed-in view when one is
     * given; item IDs are plain positions. BaseAdapter's drop-down view defaults to getView, so
     * the open list looks the same.
     */
    private class MyDurationAdapter extends BaseAdapter implements SpinnerAdapter {
        private final List<clDuration> data;

        public MyDurationAdapter(List<clDuration> data) {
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
            TextView txt;
            if (convertView != null) {
                txt = (TextView) convertView;
            } else {
                txt = (TextView) getLayoutInflater().inflate(R.layout.myspinner_row, parent, false);
            }
            txt.setText(data.get(position).name);
            return txt;
        }
    }
    /**
     * One break choice: name is the shown title and value is the minutes as text, parsed as a
     * number wherever breaks are totalled.
     */
    private class clDuration {

        private final String name;
        private final String value;

        public clDuration(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return this.name;
        }

        public String getVal() {
            return this.value;
        }
    }
    /**
     * Works like MyDurationAdapter, but for worker rows.
     */
    private class MyWorkersAdapter extends BaseAdapter implements SpinnerAdapter {
        private final List<clWorkers> data;

        public MyWorkersAdapter(List<clWorkers> data) {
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
            TextView txt;
            if (convertView != null) {
                txt = (TextView) convertView;
            } else {
                txt = (TextView) getLayoutInflater().inflate(R.layout.myspinner_row, parent, false);
            }
            txt.setText(data.get(position).name);
            return txt;
        }
    }
    /**
     * One worker row: the label and the worker ID as text, with value "0" marking the blank
     * placeholder.
     */
    private class clWorkers {

        private final String name;
        private final String value;

        public clWorkers(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return this.name;
        }

        public String getVal() {
            return this.value;
        }
    }
    /**
     * Works like MyDurationAdapter, but for task rows.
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
            TextView txt;
            if (convertView != null) {
                txt = (TextView) convertView;
            } else {
                txt = (TextView) getLayoutInflater().inflate(R.layout.myspinner_row, parent, false);
            }
            txt.setText(data.get(position).name);
            return txt;
        }
    }
    /**
     * One task row: the label and the task ID as text, with value "0" marking the blank
     * placeholder.
     */
    private class clTasks {

        private final String name;
        private final String value;

        public clTasks(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return this.name;
        }

        public String getVal() {
            return this.value;
        }
    }
    /**
     * Works like MyDurationAdapter, but for location rows.
     */
    private class MyLocationsAdapter extends BaseAdapter implements SpinnerAdapter {
        private final List<clLocations> data;

        public MyLocationsAdapter(List<clLocations> data) {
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
            TextView txt;
            if (convertView != null) {
                txt = (TextView) convertView;
            } else {
                txt = (TextView) getLayoutInflater().inflate(R.layout.myspinner_row, parent, false);
            }
            txt.setText(data.get(position).name);
            return txt;
        }
    }
    /**
     * One location row: the label and the location ID as text, with value "0" marking the blank
     * placeholder.
     */
    private class clLocations {

        private final String name;
        private final String value;

        public clLocations(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return this.name;
        }

        public String getVal() {
            return this.value;
        }
    }


    //Menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_hourly_worksheet, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_home) {
            // The home action starts Home the same way as the back button and the home button.
            Intent i = new Intent(appContext, Home.class);
            startActivity(i);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    //Override Back Button Handling
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only on platform versions below 5 is the back key routed by hand to onBackPressed; newer
        // versions call onBackPressed themselves.
        if (android.os.Build.VERSION.SDK_INT < 5 && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed(){
        // Back acts like the home button and starts Home instead of finishing this screen.
        btnBackHome.performClick();
    }


}

/*
 * Lets the user pick one job from a filtered list and then opens a follow-on screen chosen by the
 * "action" intent extra. onCreate turns the action into three filter flags, a title and a target
 * class. onResume then fills the list through subPopLV, which builds a SQL filter from the "Site"
 * setting and those flags. Tapping a row stores its JobID in a hidden field, and subViewHide
 * enables OK only when that field is non-empty. OK opens the target screen with the JobID and
 * action, while Cancel or Back goes to Home or Reports; action and clNextClass are static, so
 * their values carry over between launches.
 */
package elmeto.co.uk.croppicker;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import elmeto.co.uk.croppicker.listviewadapters.JobsArrayAdapter;
import elmeto.co.uk.croppicker.reports.KilosPerHour;
import elmeto.co.uk.croppicker.reports.PickingRate;
import elmeto.co.uk.croppicker.reports.WorkSummary;
import elmeto.co.uk.croppicker.viewmodels.PPCJobDetails;
import elmeto.co.uk.croppicker.viewmodels.PPCTskDetails;

import java.util.ArrayList;
import java.util.Date;

public class SelectJob extends AppCompatActivity {
    private static final String TAG = "croppicker";
    private View previouslySelectedItem;

    //global objects
    private static MyApplication myApp = MyApplication.getNMAConfig();
    private static Context appContext = MyApplication.getAppContext();

    /**
     * Screen started by OK. It is static and only reassigned when the action matches one of the
     * branches in onCreate, so otherwise it keeps whatever value was set earlier in the process,
     * or RecordWork by default.
     */
    private static Class clNextClass = RecordWork.class;

    //Class-level Declarations
    private static String action = "afterjob";
    /**
     * Target of a static but no write in this class.
     */
    private static int selectedIndex;
    /**
     * Both fields are hidden. txtSelectedJob holds the chosen JobID that OK passes on, and
     * txtSelectedJobName receives the job's LocDesc in subViewHide.
     */
    private EditText txtSelectedJob, txtSelectedJobName;
    private ListView lvJobs;

    private Button btnOK = null;
    private Button btnCancel = null;


    private PPCJobDetails JobDetails;
    private PPCTskDetails TaskDetails;
    private DatabaseHelper dh;
    private final Date dtToday = new Date();
    /**
     * Together these three flags decide the job filter built in subPopLV.
     */
    private boolean AllJobs = false;
    private boolean StoppedJobs = false;
    /**
     * When this is true, a false StoppedJobs adds no Stopped condition at all; when it is false, a
     * false StoppedJobs still requires Stopped to be blank.
     */
    private boolean NoWorkSheet = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_job);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // With extras but no "action" key, action becomes "" and is reset below. With no extras at
        // all, action keeps its static value from the previous launch.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("action")) {
                action = extras.getString("action");
            } else {
                action = "";
            }
        }

        if (TextUtils.isEmpty(action)) {
            action = "afterjob";
        }

        dh = DatabaseHelper.getInstance(this);

        // These are separate ifs rather than else-ifs, but the action strings differ, so at most
        // one branch applies.
        if (action.equalsIgnoreCase("afterjob")) {
            AllJobs = false;
            StoppedJobs = true;
            NoWorkSheet = true;
            setTitle("Select Job - Record Work");
            // Record Work lists only stopped jobs, so a job can be recorded against once it has
            // been stopped.
            clNextClass = RecordWork.class;
        }
        if (action.equalsIgnoreCase("backdateprice")) {
            AllJobs = false;
            StoppedJobs = false;
            NoWorkSheet = false;
            setTitle("Select Job - Back-date Price");
            clNextClass = BackDatePriceChange.class;
        }
        if (action.equalsIgnoreCase("changetimepercent")) {
            AllJobs = false;
            StoppedJobs = false;
            NoWorkSheet = false;
            setTitle("Select Job - Change Time Percentage");
            clNextClass = ChangeTimePer.class;
        }
        if (action.equalsIgnoreCase("clearproduction")) {
            AllJobs = false;
            StoppedJobs = false;
            NoWorkSheet = false;
            setTitle("Select Job - Clear Production Record");
            clNextClass = ClearProductionRecord.class;
        }
        if (action.equalsIgnoreCase("pickingrate")) {
            AllJobs = false;
            StoppedJobs = false;
            NoWorkSheet = true;
            setTitle("Select Job - Picking Rate");
            clNextClass = PickingRate.class;
        }
        if (action.equalsIgnoreCase("kilosperhour")) {
            AllJobs = false;
            StoppedJobs = false;
            NoWorkSheet = true;
            setTitle("Select Job - Kilos Per Hour");
            clNextClass = KilosPerHour.class;
        }
        if (action.equalsIgnoreCase("worksummary")) {
            AllJobs = false;
            StoppedJobs = false;
            NoWorkSheet = true;
            setTitle("Select Job - Work Summary");
            clNextClass = WorkSummary.class;
        }




        //initiate views
        txtSelectedJob = (EditText) findViewById(R.id.txtSelectedJob);
        // The fields are hidden, so they work only as state holders for the selection and its
        // description.
        txtSelectedJob.setVisibility(View.GONE);
        txtSelectedJobName = (EditText) findViewById(R.id.txtSelectedJobName);
        txtSelectedJobName.setVisibility(View.GONE);

        lvJobs = (ListView) findViewById(R.id.lvJobs);

        btnOK = (Button) findViewById(R.id.btnOK);
        btnCancel = (Button) findViewById(R.id.btnCancel);

        subButtonClicks();

        // The selection is still empty at this point, so this call leaves OK disabled and grey
        // until a row is tapped.
        subViewHide();

    }

    //===================SUB BUTTON CLICKS===================
    private void subButtonClicks() {
            btnCancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // This local variable shadows the static field, so Cancel never changes the
                    // screen that OK will open.
                    Class clNextClass = Home.class;
                    if (action.equalsIgnoreCase("pickingrate")) {
                        clNextClass = Reports.class;
                    }
                    if (action.equalsIgnoreCase("kilosperhour")) {
                        clNextClass = Reports.class;
                    }
                    if (action.equalsIgnoreCase("worksummary")) {
                        clNextClass = Reports.class;
                    }
                    Intent nextScreen = new Intent(appContext, clNextClass);
                    startActivity(nextScreen);
                }
            });

            btnOK.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Reads the static clNextClass set in onCreate, together with the JobID held
                    // in the hidden field.
                    Intent nextScreen = new Intent(appContext, clNextClass);
                    nextScreen.putExtra("JobID", txtSelectedJob.getText().toString());
                    if (action.equalsIgnoreCase("backdateprice")) {
                        // Back-date Price is also given a task id of "0".
                        nextScreen.putExtra("taskid", "0");
                    }
                    nextScreen.putExtra("action", action);
                    // FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing instance of
                    // the target in the task.
                    nextScreen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(nextScreen);
                }
            });
    }

    //===================SUB POP LV===================
    private void subPopLV() {
        String jsql = "";
        int sitecode = 0;

        // An empty setting or "0" means no site restriction. Any other value goes through
        // Integer.parseInt, which throws NumberFormatException if the value is not numeric.
        String sqlsiteNo = dh.getSettingsData("Site");
        if(TextUtils.isEmpty(sqlsiteNo) || (sqlsiteNo.equalsIgnoreCase("0"))){
            sitecode = 0;
        } else {
            sitecode = Integer.parseInt(sqlsiteNo);
        }

        // AllJobs is false in every branch of onCreate, so in practice only the else side runs.
        if (AllJobs) {
            if(sitecode>0){
                jsql = " and Site=" + sitecode;
            }
        } else {
            if (NoWorkSheet) {
                if(StoppedJobs){
                    if(sitecode>0){
                        // Example: Site "3" with the afterjob action (NoWorkSheet and StoppedJobs
                        // both true) gives " and Site=3 and Stopped <> ''".
                        jsql = " and Site=" + sitecode + " and Stopped <> ''";
                    } else {
                        jsql = " and Stopped <> ''";
                    }
                } else {
                    if(sitecode>0){
                        jsql = " and Site=" + sitecode;
                    }
                }
            } else {
                if (StoppedJobs) {
                    if(sitecode>0){
                        jsql = " and Site=" + sitecode + " and Stopped <> ''";
                    } else {
                        jsql = " and Stopped <> ''";
                    }
                } else {
                    if(sitecode>0){
                        jsql = " and Site=" + sitecode + " and Stopped = ''";
                    } else {
                        // Example: the backdateprice action (all flags false) with Site "0" gives
                        // " and Stopped = ''", so only jobs that have not been stopped are listed.
                        jsql = " and Stopped = ''";
                    }
                }
            }
        }
        // The fragment is appended after the fixed "created=1 and logicaldelete=0" clause, and the
        // job ids come back newest first by JobID. They are copied into an array because that is
        // the form JobsArrayAdapter takes here.
        ArrayList<String> arraylist = new ArrayList(dh.arraylistTableSelectVal("JobID", "tbl_PPCJob", "and created=1 and logicaldelete=0" + jsql, "JobID desc"));
        String[] values = new String[arraylist.size()];
        arraylist.toArray(values);

        JobsArrayAdapter ad = new JobsArrayAdapter(this, values);

        lvJobs.setAdapter(ad);
        lvJobs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Only the last tapped row view is remembered, so resetting it to White before
                // shading the new row PaleGrey keeps a single row highlighted.
                if (previouslySelectedItem != null) {
                    previouslySelectedItem.setBackgroundResource(R.color.White);
                }
                view.setBackgroundResource(R.color.PaleGrey);
                previouslySelectedItem = view;

                //now apply selected value to relevant views
                Object o = lvJobs.getItemAtPosition(position);
                // The item's string form is used as the JobID.
                subGetClickableItem(o.toString());
            }
        });

    }

    //===================UPDATE CLICKED VALUE VIA OBJECT===================
    private void subGetClickableItem(String o) {
        txtSelectedJob.setText(o);
        // invalidateOptionsMenu makes the options menu be rebuilt through onCreateOptionsMenu.
        invalidateOptionsMenu();
        subViewHide();
    }

    //===================SUB VIEW HIDE===================
    private void subViewHide() {
        boolean isConditionMet = false;

        // Any non-empty JobID counts as a selection; its LocDesc is then looked up and copied into
        // the hidden name field.
        if (!txtSelectedJob.getText().toString().equalsIgnoreCase("")) {
            txtSelectedJobName.setText(dh.getPPCJobData(txtSelectedJob.getText().toString(), "LocDesc"));
            isConditionMet = true;
        }

        //set button colors
        int btnTextColor;
        int btnTextColorSilverColor;
        btnTextColorSilverColor = ContextCompat.getColor(appContext, R.color.Silver);
        btnTextColor = ContextCompat.getColor(appContext, R.color.Black);
        // OK is first disabled and greyed, and is only re-enabled in black when a job is selected,
        // so each call fully resets its state.
        btnOK.setEnabled(false);
        btnOK.setTextColor(btnTextColorSilverColor);
        if (isConditionMet) {
            btnOK.setEnabled(true);
            btnOK.setTextColor(btnTextColor);
        }
    }

    //===================ON CREATE OPTIONS MENU===================
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_selectjob, menu);
        return true;
    }


    //===================ON OPTION MENU CLICK===================
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.menu_home) {
            // The Home menu item always opens Home, whatever the action; only Cancel can go to
            // Reports.
            Intent nextScreen = new Intent(appContext, Home.class);
            startActivity(nextScreen);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    //===================ON RESUME===================
    @Override
    public void onResume() {
        super.onResume();
        // The list is rebuilt on every resume, so jobs added, stopped or deleted on other screens
        // appear when the user returns here.
        subPopLV();
    }

    //===================ON KEY DOWN===================
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Before ECLAIR the framework does not route the Back key to onBackPressed, so the call is
        // made by hand on those versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR  &&  keyCode == KeyEvent.KEYCODE_BACK  &&  event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    //===================ON BACK PRESSED===================

    @Override
    public void onBackPressed() {
        // Back acts exactly like Cancel, opening Home or Reports. super is not called, so this
        // activity is not finished here.
        btnCancel.performClick();
    }

}

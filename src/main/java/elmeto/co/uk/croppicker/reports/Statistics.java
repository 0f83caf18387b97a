/*
 * Shows combined statistics for one or more jobs whose ids arrive as a semicolon-separated "jobs"
 * intent extra. onCreate binds the views, writes the caption column and, when ids are present,
 * starts a LoadStats task. The task resets the static totals, then runs GetStats once per id on a
 * background thread, and each run adds that job's worker count, hours, costs and class 1–3 weights
 * and quantities to the totals. onPostExecute then calls subShowReport on the UI thread, which
 * derives the overall totals and ratios and fills the value column. The Back and Menu buttons open
 * Reports or Home, and the system back key is routed through the Back button.
 */
package elmeto.co.uk.croppicker.reports;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import elmeto.co.uk.croppicker.DatabaseHelper;
import elmeto.co.uk.croppicker.Home;
import elmeto.co.uk.croppicker.MyApplication;
import elmeto.co.uk.croppicker.R;
import elmeto.co.uk.croppicker.Reports;
import elmeto.co.uk.croppicker.databases.TempDatabaseHelper;
import elmeto.co.uk.croppicker.viewmodels.JobInformation;

import java.util.HashMap;

public class Statistics extends AppCompatActivity {

    /**
     * Running totals are static, so they outlive an activity instance; onCreate and doInBackground
     * zero them before each load because GetStats only ever adds to them.
     */
    private static double totalHours;
    private static double totalCost;
    private static double class1Weight;
    private static double class1Qty;
    private static double class2Weight;
    private static double class2Qty;
    private static double class3Weight;
    private static double class3Qty;
    private static double totalWeight;
    private static double totalQty;
    /**
     * Summed per job in GetStats, so a worker clocked on two selected jobs counts once for each
     * job.
     */
    private static int workerCount;

    private static final String TAG = "croppicker";
    private static JobInformation myJob;
    /**
     * Both statics are read from MyApplication once, when the class loads, and are shared by every
     * instance.
     */
    private static MyApplication myApp = MyApplication.getNMAConfig();
    private static Context appContext = MyApplication.getAppContext();

    private DatabaseHelper databaseHelper;
    private TempDatabaseHelper tempdh;

    private String Jobs = "";
    private Button btnBack = null;
    private Button btnMenu = null;

    private TextView LblWCnt1 = null;
    private TextView LblTCst1 = null;
    private TextView LblTHrs1 = null;
    private TextView LblAHrs1 = null;
    private TextView LblWCl11 = null;
    private TextView LblWCl21 = null;
    private TextView LblWCl31 = null;
    private TextView LblWTot1 = null;
    private TextView LblWClP1 = null;
    private TextView LblWHrs1 = null;
    private TextView LblWCst1 = null;
    private TextView LblAErn1 = null;
    private TextView LblWCnt2 = null;
    private TextView LblTCst2 = null;
    private TextView LblTHrs2 = null;
    private TextView LblAHrs2 = null;
    private TextView LblWCl12 = null;
    private TextView LblWCl22 = null;
    private TextView LblWCl32 = null;
    private TextView LblWTot2 = null;
    private TextView LblWClP2 = null;
    private TextView LblWHrs2 = null;
    private TextView LblWCst2 = null;
    private TextView LblAErn2 = null;

    private String strJobs = "";
    private View mProgressView;
    private View linlayData;
    private TextView lblProgressBarinsideText = null;
    /**
     * Holds the running load; onPostExecute and onCancelled reset it to null.
     */
    private LoadStats mAuthTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        databaseHelper = DatabaseHelper.getInstance(this);

        Bundle b = this.getIntent().getExtras();
        if (b != null) {
            if (b.containsKey("jobs")) strJobs = b.getString("jobs");
        }

        // TextUtils.isEmpty treats null as empty, so a missing or null extra leaves strJobs as an
        // empty string rather than null.
        if (TextUtils.isEmpty(strJobs)) strJobs = "";

        mProgressView = findViewById(R.id.progProgress);
        linlayData = findViewById(R.id.linlayData);
        lblProgressBarinsideText = (TextView) findViewById(R.id.lblProgressBarinsideText);

        LblWCnt1 = (TextView) findViewById(R.id.LblWCnt1);
        LblTCst1 = (TextView) findViewById(R.id.LblTCst1);
        LblTHrs1 = (TextView) findViewById(R.id.LblTHrs1);
        LblAHrs1 = (TextView) findViewById(R.id.LblAHrs1);
        LblWCl11 = (TextView) findViewById(R.id.LblWCl11);
        LblWCl21 = (TextView) findViewById(R.id.LblWCl21);
        LblWCl31 = (TextView) findViewById(R.id.LblWCl31);
        LblWTot1 = (TextView) findViewById(R.id.LblWTot1);
        LblWClP1 = (TextView) findViewById(R.id.LblWClP1);
        LblWHrs1 = (TextView) findViewById(R.id.LblWHrs1);
        LblWCst1 = (TextView) findViewById(R.id.LblWCst1);
        LblAErn1 = (TextView) findViewById(R.id.LblAErn1);
        LblWCnt2 = (TextView) findViewById(R.id.LblWCnt2);
        LblTCst2 = (TextView) findViewById(R.id.LblTCst2);
        LblTHrs2 = (TextView) findViewById(R.id.LblTHrs2);
        LblAHrs2 = (TextView) findViewById(R.id.LblAHrs2);
        LblWCl12 = (TextView) findViewById(R.id.LblWCl12);
        LblWCl22 = (TextView) findViewById(R.id.LblWCl22);
        LblWCl32 = (TextView) findViewById(R.id.LblWCl32);
        LblWTot2 = (TextView) findViewById(R.id.LblWTot2);
        LblWClP2 = (TextView) findViewById(R.id.LblWClP2);
        LblWHrs2 = (TextView) findViewById(R.id.LblWHrs2);
        LblWCst2 = (TextView) findViewById(R.id.LblWCst2);
        LblAErn2 = (TextView) findViewById(R.id.LblAErn2);

        // Only the caption column is set here; the matching "…2" labels are filled later by
        // subShowReport.
        LblWCnt1.setText("Number of Workers :");
        LblTCst1.setText("Total cost :");
        LblTHrs1.setText("Total hours :");
        LblAHrs1.setText("Average Hourly Rate :");
        LblWCl11.setText("Total Weight/Qty Class 1 :");
        LblWCl21.setText("Total Weight/Qty Class 2 :");
        LblWCl31.setText("Total Weight/Qty Other :");
        LblWTot1.setText("Total Weight/Qty :");
        LblWClP1.setText("% Class 1 :");
        LblWHrs1.setText("Weight per Hour :");
        LblWCst1.setText("Cost per Kg :");
        LblAErn1.setText("Average earnings :");

        btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(appContext, Reports.class);
                startActivity(intent);
            }
        });

        btnMenu = (Button) findViewById(R.id.btnMenu);
        btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(appContext, Home.class);
                startActivity(intent);
            }
        });

        // With no job ids no task runs, so the value labels keep whatever the layout gives them
        // and the progress state is left as laid out.
        if (!TextUtils.isEmpty(strJobs)) {
            totalHours = 0.00;
            totalCost = 0.00;
            class1Weight = 0.00;
            class2Weight = 0.00;
            class3Weight = 0.00;
            totalWeight = 0.00;
            class1Qty = 0.00;
            class2Qty = 0.00;
            class3Qty = 0.00;
            totalQty = 0.00;

            if (mAuthTask != null) return;
            showProgress(true);
            mAuthTask = new LoadStats();
            mAuthTask.execute((Void) null);
        }
    }

    /**
     * Runs on the UI thread after the background totals are complete. Every ratio shows "n/a"
     * unless both of its operands are positive, which also rules out division by zero. For
     * example, cost 500, hours 40, weight 400 with 300 in class 1, and 5 workers give a rate of
     * 12.5, 75% class 1, 10 per hour, 1.25 per kg and average earnings of 100.
     */
    private void subShowReport() {
        // totalWeight and totalQty are derived here rather than accumulated, so the class fields
        // must already hold the sums for all jobs.
        totalWeight = (class1Weight + class2Weight + class3Weight);
        totalQty = (class1Qty + class2Qty + class3Qty);

        LblWCnt2.setText(String.valueOf(workerCount));
        LblTCst2.setText(myApp.getCurrencyFromDouble(totalCost));
        LblTHrs2.setText(myApp.myDoubleFormat.format(totalHours));

        if ((totalCost > 0.00) && (totalHours > 0.00)) {
            LblAHrs2.setText(myApp.getCurrencyFromDouble( totalCost / totalHours));
        } else {
            LblAHrs2.setText("n/a");
        }

        // Each weight and quantity is rounded to a whole number before formatting, shown as
        // "weight/qty".
        LblWCl12.setText(myApp.myDoubleFormatNone.format(Math.round(class1Weight)) + "/" + myApp.myDoubleFormatNone.format(Math.round(class1Qty)));
        LblWCl22.setText(myApp.myDoubleFormatNone.format(Math.round(class2Weight)) + "/" + myApp.myDoubleFormatNone.format(Math.round(class2Qty)));
        LblWCl32.setText(myApp.myDoubleFormatNone.format(Math.round(class3Weight)) + "/" + myApp.myDoubleFormatNone.format(Math.round(class3Qty)));
        LblWTot2.setText(myApp.myDoubleFormatNone.format(Math.round(totalWeight)) + "/" + myApp.myDoubleFormatNone.format(Math.round(totalQty)));

        if ((totalWeight > 0.00) && (class1Weight > 0.00)) {
            // The percentage is formatted without first being rounded by Math.round, unlike the
            // weight totals above.
            LblWClP2.setText(myApp.myDoubleFormatNone.format((class1Weight / totalWeight * 100.00)) + "%");
        } else {
            LblWClP2.setText("n/a");
        }

        if ((totalWeight > 0.00) && (totalHours > 0.00)) {
            LblWHrs2.setText(myApp.myDoubleFormat.format((totalWeight / totalHours)));
        } else {
            LblWHrs2.setText("n/a");
        }

        if ((totalWeight > 0.00) && (totalCost > 0.00)) {
            LblWCst2.setText(myApp.getCurrencyFromDouble( totalCost / totalWeight));
        } else {
            LblWCst2.setText("n/a");
        }

        if ((totalCost > 0.00) && (workerCount > 0)) {
            LblAErn2.setText(myApp.getCurrencyFromDouble( totalCost / workerCount));
        } else {
            LblAErn2.setText("n/a");
        }
    }

    /**
     * Adds one job's figures to the static totals. Integer.parseInt sits outside any try, so an
     * empty or non-numeric id throws out to doInBackground, which stops the loop; the later try
     * blocks swallow query failures so a job contributes whatever succeeded.
     */
    private void GetStats(String Job) {
        String strHours;
        String strCosts;
        double hours = 0.00;
        double costs = 0.00;

        myJob = new JobInformation(databaseHelper, Integer.parseInt(Job));

        try {
            // Grouping by worker and job while keeping only this JobID yields one row per worker
            // clocked on the job, and the helper's result is added to the running count.
            workerCount = workerCount + databaseHelper.intTableCountSQL("SELECT WrkBCID FROM tbl_Clocking where logicaldelete=0 GROUP BY WrkBCID, JobID HAVING (JobID=" + Job + ")");
        } catch (Exception e) {
        }

        HashMap hmHours = myApp.hmReportHoursForJob(myJob);

        // A missing "Hours" or "Costs" key throws before either value is parsed, leaving both at
        // 0; if only the cost string fails to parse, the hours are still kept.
        try {
            strHours = hmHours.get("Hours").toString();
            strCosts = hmHours.get("Costs").toString();
            hours = Double.parseDouble(strHours);
            costs = Double.parseDouble(strCosts);
        } catch (Exception e) {
        }

        try {
            totalHours = totalHours + hours;
            totalCost = totalCost + costs;
            // Adds production costs for this job as well as the clocked costs from hmHours. The
            // small integer after the SQL matches how many "?" placeholders are filled (1 here, 2
            // for the class queries).
            totalCost = totalCost + databaseHelper.dblTblWithArgs("SELECT SUM(TotalCost) FROM tbl_Production P WHERE (JobID=?) and P.logicaldelete=0 and P.JobID in (select C.JobID from tbl_Clocking C where C.JobID = P.JobID and ((C.WrkBCID=P.WrkBCID and C.WrkBCID) > 0 or (C.TeamBCID=P.TeamBCID and C.TeamBCID > 0)))", 1, Job, null, null, null, null, null, null, null, null, null);
        } catch (Exception e) {
        }

        // Class 1 weight and quantity
        try {
            // Weight is added before quantity, so if the quantity query throws, this class's
            // weight is already counted but its quantity is not.
            class1Weight = class1Weight + databaseHelper.dblTblWithArgs("SELECT SUM(TotalWeight) FROM tbl_PPCTsk WHERE logicaldelete=0 and ((JobID=?) AND (Class=?))", 2, Job, "1", null, null, null, null, null, null, null, null);
            class1Qty = class1Qty + databaseHelper.dblTblWithArgs("SELECT SUM(TotalQty) FROM tbl_PPCTsk WHERE logicaldelete=0 and ((JobID=?) AND (Class=?))", 2, Job, "1", null, null, null, null, null, null, null, null);
        } catch (Exception e) {
        }

        try {
            class2Weight = class2Weight + databaseHelper.dblTblWithArgs("SELECT SUM(TotalWeight) FROM tbl_PPCTsk WHERE logicaldelete=0 and ((JobID=?) AND (Class=?))", 2, Job, "2", null, null, null, null, null, null, null, null);
            class2Qty = class2Qty + databaseHelper.dblTblWithArgs("SELECT SUM(TotalQty) FROM tbl_PPCTsk WHERE logicaldelete=0 and ((JobID=?) AND (Class=?))", 2, Job, "2", null, null, null, null, null, null, null, null);
        } catch (Exception e) {
        }

        try {
            // Class 3 is the row captioned "Other" in the report.
            class3Weight = class3Weight + databaseHelper.dblTblWithArgs("SELECT SUM(TotalWeight) FROM tbl_PPCTsk WHERE logicaldelete=0 and ((JobID=?) AND (Class=?))", 2, Job, "3", null, null, null, null, null, null, null, null);
            class3Qty = class3Qty + databaseHelper.dblTblWithArgs("SELECT SUM(TotalQty) FROM tbl_PPCTsk WHERE logicaldelete=0 and ((JobID=?) AND (Class=?))", 2, Job, "3", null, null, null, null, null, null, null, null);
        } catch (Exception e) {
        }
    }

    /**
     * Shows the progress UI and hides the data layout.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // Visibility is set immediately and set again when each fade ends, so the views end in
            // the right state whether or not the alpha animation runs to completion.
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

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
            // Older platforms get no fade, only the visibility swap.
            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            linlayData.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    //***********************************************************************************
    //TASKS
    //***********************************************************************************
    /**
     * Loads the statistics for the selected jobs in the background.
     */
    private class LoadStats extends AsyncTask<Void, Void, Boolean> {
        LoadStats() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Re-zeroes the accumulators, including workerCount, which onCreate does not reset.
            workerCount = 0;
            totalHours = 0.00;
            totalCost = 0.00;
            class1Weight = 0.00;
            class1Qty = 0.00;
            class2Weight = 0.00;
            class2Qty = 0.00;
            class3Weight = 0.00;
            class3Qty = 0.00;

            try {
                // A trailing ";" is added if missing; String.split drops trailing empty strings,
                // so "12;15" and "12;15;" both yield ["12", "15"].
                if (!strJobs.endsWith(";")) strJobs = strJobs + ";";
                String[] split = strJobs.split(";");
                for (String Job : split) {
                    GetStats(Job);
                }
            } catch (Exception e) {
                // An exception, such as a bad id, ends the loop; totals from jobs already
                // processed stay in the static fields and are still shown.
                return false;
            }

            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Cleared first so the activity no longer refers to a finished task.
            mAuthTask = null;

            if (success) {
                showProgress(false);
                finish();
            } else {
                showProgress(false);
            }
            // Renders the report whichever branch ran, using whatever totals were gathered.
            subShowReport();
        }

        @Override
        protected void onCancelled() {
            // A cancelled load only hides the progress view and does not render the report.
            mAuthTask = null;
            showProgress(false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only on API levels below 5 is the back key forwarded by hand here; on later levels the
        // framework calls onBackPressed for it.
        if (Build.VERSION.SDK_INT < 5 && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            this.onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the Back button, starting Reports through a new intent; this activity
        // is not finished here.
        btnBack.performClick();
    }
}

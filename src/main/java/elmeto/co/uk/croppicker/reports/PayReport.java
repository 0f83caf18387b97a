/*
 * Builds and shows a pay report of worker earnings and hours. On creation, subPopHashMap empties
 * the temporary table tbl_PayReport and walks every clocking row not logically deleted. For each
 * worker it sums hours and clocking cost in an in-memory TWorkerCollection, adds that worker's
 * production earnings once, and rewrites one report row per worker. subPopLV then fills the list
 * from that table in a given sort order, and the header labels re-sort it by toggling static
 * "asc"/"desc" suffixes. The average earnings and average hourly rate are computed from the
 * finished table.
 */
package elmeto.co.uk.croppicker.reports;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import elmeto.co.uk.croppicker.DatabaseHelper;
import elmeto.co.uk.croppicker.Home;
import elmeto.co.uk.croppicker.MyApplication;
import elmeto.co.uk.croppicker.R;
import elmeto.co.uk.croppicker.Reports;
import elmeto.co.uk.croppicker.databases.TempDatabaseHelper;
import elmeto.co.uk.croppicker.listviewadapters.ReportsPayReportArrayAdapter;
import elmeto.co.uk.croppicker.viewmodels.ClockingDetails;
import elmeto.co.uk.croppicker.viewmodels.JobInformation;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
 * Apart from the totals written to the table, the report's state lives in instance fields (the
 * worker collection and TotCost) and in static sort-direction strings that keep their values
 * across activity instances in the same process.
 */
public class PayReport extends AppCompatActivity {
    private DatabaseHelper dh;
    private TempDatabaseHelper tempdh;
    private static final String TAG = "croppicker";
    private static MyApplication myApp = MyApplication.getNMAConfig();
    private static Context c = MyApplication.getAppContext();
    private ListView lvWorkers;
    private TextView lblDate = null;
    private TextView lblAvgHourlyRate = null;
    private TextView lblAvgEarn = null;
    private EditText txtOrderBy = null;
    private Button btnBack = null;
    private Button btnMenu = null;
    /**
     * Each of these five strings is appended to a column name to form an ORDER BY clause, and each
     * flips after every tap on its matching header.
     */
    private static String strLocAscWorker = " asc";
    private static String strLocAscBCID = " asc";
    private static String strLocAscEarnings = " asc";
    private static String strLocAscHours = " asc";
    private static String strLocAscEarningsPerHour = " asc";
    private static int i = 0;
    private static int intWorkers = 0;
    private static int intTeams = 0;
    private static TextView lblListHeaderWorker, lblListHeaderBCID, lblListHeaderEarnings, lblListHeaderHours, lblListHeaderEarningsPerHour ;
    private double TotCost = 0.00;
    /**
     * Each worker appears in this collection at most once, because subPopHashMap adds an entry
     * only when getWorker finds no match for that worker id.
     */
    private TWorkerCollection tWorkers = new TWorkerCollection();
    LayoutInflater inflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_report);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        dh = DatabaseHelper.getInstance(this);
        tempdh = new TempDatabaseHelper(this);
        lvWorkers = (ListView) findViewById(R.id.lvWorkers);
        lblDate = (TextView) findViewById(R.id.lblDate);
        lblAvgHourlyRate = (TextView) findViewById(R.id.lblAvgHourlyRate);
        lblAvgEarn = (TextView) findViewById(R.id.lblAvgEarn);
        txtOrderBy = (EditText) findViewById(R.id.txtOrderBy);
        // The hidden field only carries the current order clause between the header handlers and
        // subPopLV.
        txtOrderBy.setVisibility(View.GONE);
        btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(c, Reports.class);
                startActivity(intent);
            }

        });

        btnMenu = (Button) findViewById(R.id.btnMenu);
        btnMenu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(c, Home.class);
                startActivity(intent);
            }

        });

        // The report table is rebuilt and the first listing drawn before the header sort handlers
        // are attached.
        subPopHashMap();

        lblDate.setText(strNowDateTime());

        lblListHeaderBCID = (TextView) findViewById(R.id.lblListHeaderBCID);
        lblListHeaderBCID.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The list is sorted with the current direction before the flag flips, so the
                // first tap sorts "workerid asc", the second "workerid desc", and so on.
                txtOrderBy.setText("workerid"+strLocAscBCID);
                subPopLV(txtOrderBy.getText().toString());
                if (strLocAscBCID.equalsIgnoreCase(" asc")) {
                    strLocAscBCID = " desc";
                }else{
                    strLocAscBCID = " asc";
                }
            }});

        lblListHeaderWorker = (TextView) findViewById(R.id.lblListHeaderWorker);
        lblListHeaderWorker.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                txtOrderBy.setText("Surname"+strLocAscWorker);
                // The worker column sorts by Forenames only when the OrderWorkers setting is
                // "Forenames", and by Surname otherwise.
                if (dh.getSettingsData("OrderWorkers").equalsIgnoreCase("Forenames")){
                    txtOrderBy.setText("Forenames"+strLocAscWorker);
                }
                subPopLV(txtOrderBy.getText().toString());
                if (strLocAscWorker.equalsIgnoreCase(" asc")) {
                    strLocAscWorker = " desc";
                }else{
                    strLocAscWorker = " asc";
                }
            }});

        lblListHeaderEarnings = (TextView) findViewById(R.id.lblListHeaderEarnings);
        lblListHeaderEarnings.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                txtOrderBy.setText("Earnings"+strLocAscEarnings);
                subPopLV(txtOrderBy.getText().toString());
                if (strLocAscEarnings.equalsIgnoreCase(" asc")) {
                    strLocAscEarnings = " desc";
                }else{
                    strLocAscEarnings = " asc";
                }
            }});

        lblListHeaderHours = (TextView) findViewById(R.id.lblListHeaderHours);
        lblListHeaderHours.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                txtOrderBy.setText("Hours"+strLocAscHours);
                subPopLV(txtOrderBy.getText().toString());
                if (strLocAscHours.equalsIgnoreCase(" asc")) {
                    strLocAscHours = " desc";
                }else{
                    strLocAscHours = " asc";
                }
            }});

        lblListHeaderEarningsPerHour = (TextView) findViewById(R.id.lblListHeaderEarningsPerHour);
        lblListHeaderEarningsPerHour.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                txtOrderBy.setText("EarningsPerHour"+strLocAscEarningsPerHour);
                subPopLV(txtOrderBy.getText().toString());
                if (strLocAscEarningsPerHour.equalsIgnoreCase(" asc")) {
                    strLocAscEarningsPerHour = " desc";
                }else{
                    strLocAscEarningsPerHour = " asc";
                }
            }});


    }

    /**
     * Joins the short weekday name, the day, month and year, and a 12-hour time with an AM/PM
     * marker formatted by myApp. Any exception is swallowed and yields an empty string.
     */
    private String strNowDateTime(){
        String result = "";
        try {
            Date currentDate = new Date();
            DateFormat dateformatD = new SimpleDateFormat("dd MMM yyyy");
            SimpleDateFormat shortDayName = new SimpleDateFormat("EEE");
            result = shortDayName.format(currentDate) + " " + dateformatD.format(currentDate)+ " " + myApp.strGetFormattedDateFromDate(currentDate, "hh:mm a");
        } catch (Exception e) {
        }
        return result;
    }

    private void subPopHashMap() {
        // The report table is emptied first, so only rows written in this pass remain.
        tempdh.subDeleteTable("tbl_PayReport");
        String sql = "SELECT c.id as _id, c.HrsWorked, c.TotalCost, c.Started, c.Stopped, c.JobID FROM tbl_Workers w JOIN tbl_Clocking c ON w.BCID = c.WrkBCID where c.logicaldelete=0 ORDER BY "+dh.getSettingsData("OrderWorkers");
        final ArrayList<String> alIds = new ArrayList<String>(dh.arraylistSQL(sql));
        int intRows;
        i = 0;
        // intRows is just the number of clocking ids returned, and nothing below runs when it is
        // zero.
        String[] strIds = new String[alIds.toArray().length];
        intRows = strIds.length;
        if (intRows > 0) {
            String strHrs = "";
            String strCost = "";
            double dblCostTtl = 0.00;
            double dblHrsTtl = 0.00;
            String strWorkerBCID = "";
            for(int i=0; i<intRows; i++){
                //Get Clocking Details
                ClockingDetails clockingDetails = dh.getClockingDetails("and id=" + alIds.get(i).toString().trim(), "id");
                dh.getWorkersData(String.valueOf(clockingDetails.getWrkBCID()), "(UPPER(Surname) || \', \' || Forenames) as workername");
                String strForenames = dh.getWorkersData(String.valueOf(clockingDetails.getWrkBCID()), "Forenames");
                String strSurname = dh.getWorkersData(String.valueOf(clockingDetails.getWrkBCID()), "surname");
                //we have forenames and surname for each worker now...
                //let's work out the 'Hours' and 'Earnings' for each worker by the job... add total prod earnings on
                if (!strWorkerBCID.equals(String.valueOf(clockingDetails.getWrkBCID()))){
                    dblCostTtl = 0.00;
                    dblHrsTtl = 0;
                }

                TWorkerInfo worker = tWorkers.getWorker(clockingDetails.getWrkBCID());

                // On a worker's first clocking row, the entry is created with the names and with
                // the production earnings summed once from tbl_Production. Later rows for the same
                // worker add only clocking figures.
                if (worker == null) {
                    worker = new TWorkerInfo();
                    worker.intWorkerBcid = clockingDetails.getWrkBCID();
                    worker.strForenames = strForenames;
                    worker.strSurname = strSurname;
                    double dblProductionEarnings=0;
                    dblProductionEarnings = dh.dblTblWithArgs("SELECT SUM(TotalCost) FROM tbl_Production WHERE WrkBCID=? and logicaldelete=0",1, String.valueOf(clockingDetails.getWrkBCID()), null,null,null,null,null,null,null,null,null);
                    worker.dblPEarnings = dblProductionEarnings;

                    tWorkers.add(worker);
                }


                dblCostTtl = dblCostTtl + dh.dblTblWithArgs("SELECT SUM(TotalCost) FROM tbl_Production WHERE WrkBCID=? and logicaldelete=0", 1, String.valueOf(clockingDetails.getWrkBCID()), null, null, null, null, null, null, null, null, null);

                // myApp returns the hours and cost for this clocking as a "hours;cost" string,
                // measured up to today's date for a worker who is still clocked in.
                JobInformation ji = new JobInformation(dh, clockingDetails.getJobID()); String strCostHrs = myApp.strGetHoursAndCost(ji, clockingDetails, myApp.getDatetToday());

                // the result is "hours;cost"
                try {
                    Integer cnt = 0;
                    String delimiter = ";";
                    // The first piece is the hours and the second the cost; any further pieces are
                    // ignored. For example, "7.5;63.0" adds 7.5 hours and 63.0 cost to the worker.
                    for (String retval: strCostHrs.split(delimiter)){
                    if (cnt.equals(0)){
                        strHrs = retval;
                        }
                    if (cnt.equals(1)){
                        strCost = retval;
                        }
                        cnt = cnt + 1;
                    }

                    // A parse exception is caught and ignored, so the clocking row adds only the
                    // sums completed before the statement that failed.
                    dblHrsTtl = dblHrsTtl + Double.parseDouble(strHrs);
                    dblCostTtl = dblCostTtl + Double.parseDouble(strCost);
                    worker.dblHours = worker.dblHours + Double.parseDouble(strHrs);
                    worker.dblCEarnings = worker.dblCEarnings + Double.parseDouble(strCost);
                }catch (Exception e){}

                if (dblCostTtl != 0){
                    if (dblHrsTtl > 0 || dblHrsTtl == 0){

                    }
                }

                if (strWorkerBCID.equals(String.valueOf(clockingDetails.getWrkBCID()))){

                }



                // The id is remembered so the next row can tell whether the worker changed.
                strWorkerBCID=String.valueOf(clockingDetails.getWrkBCID());

                // The worker's row is deleted and rewritten after each of their clocking rows, so
                // the table ends with one row per worker holding the cumulative totals.
                tempdh.subUpdateNoArgs("delete from tbl_PayReport where workerid = " + strWorkerBCID);

                // A worker with no positive earnings and no positive hours gets no row, and the
                // delete above has already removed any earlier row for them.
                if (worker.dblCEarnings + worker.dblPEarnings > 0 || worker.dblHours > 0) {
                    // Earnings are clocking plus production earnings. For example, clocking 40 and
                    // production 20 over 8 hours stores earnings 60, hours 8 and 7.5 earnings per
                    // hour.
                    tempdh.dbExecute("insert into tbl_PayReport (workerid, Forenames, Surname, earnings, hours, earningsperhour, lastupdated) values (?,?,?,?,?,?,?)",
                            new Object[]{strWorkerBCID, strForenames, strSurname, String.valueOf(worker.dblCEarnings + worker.dblPEarnings), String.valueOf(worker.dblHours), String.valueOf(worker.earningsPerHour()), myApp.strGetFormattedToday()});
                }
            }
            //Order By
            String strOrderby = dh.getSettingsData("OrderWorkers");
            // The temporary table stores the worker id as workerid, so the BCID setting is mapped
            // to that column name.
            if (dh.getSettingsData("OrderWorkers").equalsIgnoreCase("BCID")){strOrderby = "workerid";}
            txtOrderBy.setText(strOrderby);
            subPopLV(txtOrderBy.getText().toString());

            double totalWorkers=0.0;double dblTotalEarnings=0.0;double totalEarningsPerHour=0.0;
            // When myApp.hideHrs is set, only rows with positive earnings count as workers for the
            // averages.
            totalWorkers = tempdh.dblTableData("select count(*) from tbl_PayReport");
            if (myApp.hideHrs) {
                if (totalWorkers > 0) {
                    totalWorkers = tempdh.dblTableData("SELECT count(*) FROM tbl_PayReport WHERE earnings > 0");
                }
            }
            if (totalWorkers > 0) {
                // Both averages are plain means over rows. For rates of 7.5 (60 over 8 h) and 10
                // (40 over 4 h), the hourly average is 8.75, not the 100 / 12 ≈ 8.33 that pooled
                // totals would give.
                dblTotalEarnings = tempdh.dblTableData("select SUM(earnings) from tbl_PayReport");
                totalEarningsPerHour = tempdh.dblTableData("select SUM(earningsperhour) from tbl_PayReport");
            }

            // The labels show a currency-formatted zero whenever the total or the worker count is
            // not positive, which also prevents dividing by zero.
            if (dblTotalEarnings > 0 && totalWorkers > 0) {
                lblAvgEarn.setText(myApp.getCurrencyFromDouble(dblTotalEarnings/totalWorkers));
            } else {
                lblAvgEarn.setText(myApp.getCurrencyFromDouble(0.00));
            }
            if (totalEarningsPerHour > 0 && totalWorkers > 0) {
                lblAvgHourlyRate.setText(myApp.getCurrencyFromDouble(totalEarningsPerHour/totalWorkers));
            } else {
                lblAvgHourlyRate.setText(myApp.getCurrencyFromDouble(0.00));
            }
        }
    }

    private void subPopLV(String sortOrder) {
        // sortOrder is appended straight after ORDER BY, so it must be a tbl_PayReport column name
        // optionally followed by " asc" or " desc".
        ArrayList<String> alIds = new ArrayList<String>(tempdh.arraylistSQL("select id as _id from tbl_PayReport order by "+sortOrder));
        int intRows;
        String[] strIds = new String[alIds.size()];
        alIds.toArray(strIds);
        intRows = strIds.length;
        // With no rows, the adapter is not replaced and the list keeps whatever it showed before.
        if (intRows > 0) {
            ReportsPayReportArrayAdapter payReportAdapter = new ReportsPayReportArrayAdapter(PayReport.this, strIds);
            lvWorkers.setAdapter(payReportAdapter);
        }
    }

    /**
     * For a finished clocking (Stopped not empty), returns the stored hours and cost. For an open
     * one, hours run from Started to dtTo less break minutes, and the cost adds task percent ×
     * hours × hourly rate for each created, not-deleted task of the job. For example, 6 h clocked
     * with 30 minutes of breaks gives 5.5 h, so a task with percent p and rate r adds p × 5.5 × r.
     */
    private String strGetHoursAndCost(ClockingDetails clockingDetails, Date dtTo) {
        double hrsTotal = 0.00, costTotal = 0.00;
        if (!clockingDetails.getStopped().equalsIgnoreCase("")) {
            hrsTotal = hrsTotal + clockingDetails.getHrsWorked();
            costTotal = costTotal + clockingDetails.getTotalCost();
        }else{
            //then still clocked in...
            try {
                // Break minutes are converted to hours before they are subtracted from the
                // clocked-in hours.
                long breaks = myApp.CountBreaks(clockingDetails.getJobID(), clockingDetails.getWrkBCID(), myApp.dtSetDate(clockingDetails.getStarted()), dtTo);
                double dblhrsNoBreak = breaks / 60.0;
                double dblhrsClockedIn = myApp.bdlDateDiffMinutes(myApp.dtSetDate(clockingDetails.getStarted()), dtTo) / 60.0;
                double HrsWorkedAdd = dblhrsClockedIn - dblhrsNoBreak;
                hrsTotal = hrsTotal + HrsWorkedAdd;
                ArrayList<String> alTaskIDs = new ArrayList<String>(dh.arraylistTable("tbl_PPCTsk", "and created = 1 and logicaldelete=0 and JobID=" + clockingDetails.getJobID(), "id desc"));
                Integer iJT = 0;
                int intTasks = alTaskIDs.toArray().length;
                JobInformation ji = new JobInformation(dh, clockingDetails.getJobID());
                if (intTasks>0) {
                    for (int iJ = intTasks - 1; iJ >= 0; iJ--) {
                        try {
                            String strTaskID = alTaskIDs.get(iJ).toString().trim();
                            if (!strTaskID.isEmpty()) {
                                // getTask4ID loads the task into ji.currentTask, which the next
                                // two lines read. A task that fails to load or parse is skipped
                                // without affecting the others.
                                ji.getTask4ID(Integer.parseInt(strTaskID));
                                //add on the cost for each task
                                double taskHr = myApp.HourlyRate(ji.currentTask, clockingDetails.getWrkBCID(), dtTo);
                                costTotal = costTotal + (ji.currentTask.getTskPercent() * HrsWorkedAdd * taskHr);
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }catch(Exception e){}
        }
        // TotCost keeps adding across calls for the life of the activity instance and is never
        // reset here.
        TotCost = TotCost + costTotal;
        // The result uses the same "hours;cost" layout that subPopHashMap splits.
        return Double.toString(hrsTotal) + ";" + Double.toString(costTotal);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Before API level 5 there is no onBackPressed callback from the framework, so the first
        // back key press routes to it by hand.
        if (Build.VERSION.SDK_INT < 5 && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onBackPressed() {
        // Pressing back starts the Reports screen through the button handler, and
        // super.onBackPressed then finishes this activity.
        btnBack.performClick();
        super.onBackPressed();
    }

    /**
     * getWorker does a linear scan and returns null when no entry has the given worker id.
     */
    public class TWorkerCollection extends ArrayList<TWorkerInfo> {
        public TWorkerInfo getWorker(int intWorkerBcid) {
            for (TWorkerInfo pwi : this) {
                if (pwi.intWorkerBcid == intWorkerBcid) {
                    return pwi;
                }
            }
            return null;
        }
    }

    public class TWorkerInfo implements Comparable<TWorkerInfo>{
        public int intWorkerBcid = 0;
        public String strForenames = "";
        public String strSurname = "";
        public double dblCEarnings = 0.00;
        public double dblPEarnings = 0.00;
        public double dblHours = 0.00;

        /**
         * Returns 0 when combined earnings or hours are zero, so a worker with earnings but no
         * hours never divides by zero.
         */
        public double earningsPerHour() {
            double result = 0.0;
            if (dblCEarnings+dblPEarnings != 0 && dblHours != 0) {
                result = (dblCEarnings+dblPEarnings) / dblHours;
            }
            return result;
        }

        @Override
        public int compareTo(TWorkerInfo x) {
            return intWorkerBcid < x.intWorkerBcid ? -1
                    : intWorkerBcid > x.intWorkerBcid ? 1
                    : 0;
        }
    }
}

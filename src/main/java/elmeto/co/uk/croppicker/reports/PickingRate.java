/*
 * Builds a picking-rate report for one job and shows it as a summary table plus a sortable worker
 * list. onCreate works out the job id from the launching intent, finds the views and wires the
 * buttons, stamps the current date, then calls subPopHashMap. subPopHashMap walks the job's
 * clockings, works out each worker's weight, quantity, class-1 weight and kilos per hour, and
 * writes one row per worker into a temporary report table. It then fills the totals and averages
 * and hands the default ordering to subPopLV, which lists the rows. Tapping a column header
 * re-runs subPopLV with that column and flips its sort direction, which is kept in static fields
 * shared by all instances.
 */
package elmeto.co.uk.croppicker.reports;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import elmeto.co.uk.croppicker.DatabaseHelper;
import elmeto.co.uk.croppicker.Home;
import elmeto.co.uk.croppicker.MyApplication;
import elmeto.co.uk.croppicker.R;
import elmeto.co.uk.croppicker.Reports;
import elmeto.co.uk.croppicker.databases.TempDatabaseHelper;
import elmeto.co.uk.croppicker.listviewadapters.ReportsPickingRateArrayAdapter;
import elmeto.co.uk.croppicker.viewmodels.ClockingDetails;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PickingRate extends AppCompatActivity {
    private static final String TAG = "croppicker";
    /**
     * Both are static and are read once, when the class loads; c is the context used to build the
     * navigation intents.
     */
    private static MyApplication myApp = MyApplication.getNMAConfig();
    private static Context c = MyApplication.getAppContext();
    private DatabaseHelper dh;
    private TempDatabaseHelper tempdh;
    private static TextView lblListHeaderWorker;
    private static TextView lblListHeaderKilos;
    private static TextView lblListHeaderKilosPerHour;
    private static TextView lblListHeaderQty;
    private static TextView lblListHeaderClass1;

    private static int index;
    LayoutInflater inflater;
    /**
     * intWorkers counts only workers whose production weight is above zero, and it is the divisor
     * for both averages; subPopHashMap resets it on each run.
     */
    private static int intTeams;
    private static int intWorkers;

    private ListView lvWorkers;
    private LinearLayout llListViewHeader = null;
    private TableLayout tblSummary = null;
    private TextView lblDate = null;
    private TextView lblTotalWeight = null;
    private TextView lblTotalQty = null;
    private TextView lblAvgWeight = null;
    private TextView lblAvgKgHr = null;
    private EditText txtOrderBy = null;

    private static String Kilosperhour = "";
    private static String Kilos = "";
    /**
     * JobID is concatenated straight into SQL, so onCreate reduces it to a plain integer string,
     * with "0" as the fallback.
     */
    private static String JobID = "0";
    private static String workerid = "";
    private static String workername = "";
    private static String hours = "";

    /**
     * Each field holds the direction the next tap on its header will apply. The leading space
     * matters because the value is appended directly to a column name, giving "Kilos asc".
     */
    private static String strLocAscWorker = " asc";
    private static String strLocAscKilos = " asc";
    private static String strLocAscKilosPerHour = " asc";
    private static String strLocAscQty = " asc";
    private static String strLocAscClass1 = " asc";

    private double TotCost = 0;

    private Button btnBack = null;
    private Button btnMenu = null;
    Bundle bundle = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picking_rate);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // A missing bundle, a missing key, an empty value or a non-numeric value all leave JobID
        // as "0".
        bundle = getIntent().getExtras();
        if (bundle != null) {
            if(bundle.containsKey("JobID")) {
                JobID = bundle.getString("JobID");
            }
            else
            {
                JobID = "0";
            }
        }
        else
        {
            JobID = "0";
        }
        // TextUtils.isEmpty is true for null as well, so a JobID key whose value is null also
        // falls back to "0".
        if(TextUtils.isEmpty(JobID))
        {
            JobID = "0";
        }
        try
        {
            // Trimming and re-parsing normalises the value: " 0042 " becomes "0042", parses to 42
            // and is stored as "42", while "4a" throws and becomes "0".
            JobID = String.valueOf(Integer.parseInt(JobID.trim()));
        }
        catch (NumberFormatException err)
        {
            JobID = "0";
        }

        dh = DatabaseHelper.getInstance(this);
        tempdh = new TempDatabaseHelper(this);
        llListViewHeader = (LinearLayout) findViewById(R.id.llListViewHeader);
        lvWorkers = (ListView) findViewById(R.id.lvWorkers);
        lblDate = (TextView) findViewById(R.id.lblDate);
        lblTotalWeight = (TextView) findViewById(R.id.lblTotalWeight);
        lblTotalQty = (TextView) findViewById(R.id.lblTotalQty);
        lblAvgWeight = (TextView) findViewById(R.id.lblAvgWeight);
        lblAvgKgHr = (TextView) findViewById(R.id.lblAvgKgHr);
        txtOrderBy = (EditText) findViewById(R.id.txtOrderBy);
        // The hidden field only holds the current ORDER BY clause, such as "Qty desc", for the
        // header listeners and for subPopHashMap to pass to subPopLV.
        txtOrderBy.setVisibility(View.GONE);
        tblSummary = (TableLayout) findViewById(R.id.tblSummary);
        btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back starts Reports as a new activity rather than finishing this one, and
                // onBackPressed routes the hardware back key here too.
                Intent intent = new Intent(c, Reports.class);
                startActivity(intent);
            }
        });
        btnMenu = (Button) findViewById(R.id.btnMenu);
        btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(c, Home.class);
                startActivity(intent);
            }
        });

        lblDate.setText(strNowDateTime());
        // This must come after the views above are found, because it writes the summary labels and
        // may call subPopLV, which needs lvWorkers and txtOrderBy.
        subPopHashMap();

        lblListHeaderWorker = (TextView) findViewById(R.id.lblListHeaderWorker);
        lblListHeaderWorker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The worker header sorts by Surname, or by Forenames when the OrderWorkers
                // setting says so; the same strLocAscWorker direction is used either way.
                txtOrderBy.setText("Surname" + strLocAscWorker);
                if(dh.getSettingsData("OrderWorkers").equalsIgnoreCase("Forenames")) {
                    txtOrderBy.setText("Forenames" + strLocAscWorker);
                }
                // The query runs with the current direction before the flip, so the first tap
                // sorts ascending, the second descending, and so on.
                subPopLV(txtOrderBy.getText().toString());
                if(strLocAscWorker.equalsIgnoreCase(" asc"))
                {
                    strLocAscWorker = " desc";
                }
                else
                {
                    strLocAscWorker = " asc";
                }

            }
        });
        lblListHeaderKilos = (TextView) findViewById(R.id.lblListHeaderKilos);
        lblListHeaderKilos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txtOrderBy.setText("Kilos" + strLocAscKilos);
                // The same tap-then-toggle pattern as the worker header, applied to the Kilos
                // column of the temporary table.
                subPopLV(txtOrderBy.getText().toString());
                if(strLocAscKilos.equalsIgnoreCase(" asc"))
                {
                    strLocAscKilos = " desc";
                }
                else
                {
                    strLocAscKilos = " asc";
                }
            }
        });

        lblListHeaderKilosPerHour = (TextView) findViewById(R.id.lblListHeaderKilosPerHour);
        lblListHeaderKilosPerHour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txtOrderBy.setText("KilosPerHour" + strLocAscKilosPerHour);
                subPopLV(txtOrderBy.getText().toString());
                if(strLocAscKilosPerHour.equalsIgnoreCase(" asc"))
                {
                    strLocAscKilosPerHour = " desc";
                }
                else
                {
                    strLocAscKilosPerHour = " asc";
                }
            }
        });

        lblListHeaderQty = (TextView) findViewById(R.id.lblListHeaderQty);
        lblListHeaderQty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txtOrderBy.setText("Qty" + strLocAscQty);
                subPopLV(txtOrderBy.getText().toString());
                if(strLocAscQty.equalsIgnoreCase(" asc"))
                {
                    strLocAscQty = " desc";
                }
                else
                {
                    strLocAscQty = " asc";
                }
            }
        });

        lblListHeaderClass1 = (TextView) findViewById(R.id.lblListHeaderClass1);
        lblListHeaderClass1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txtOrderBy.setText("Class1" + strLocAscClass1);
                subPopLV(txtOrderBy.getText().toString());
                if(strLocAscClass1.equalsIgnoreCase(" asc"))
                {
                    strLocAscClass1 = " desc";
                }
                else
                {
                    strLocAscClass1 = " asc";
                }
            }
        });



    }

    /**
     * Joins the abbreviated day name, the "dd MMM yyyy" date and a time formatted by myApp with
     * "hh:mm a". Any exception is swallowed and yields an empty string, so the date label is
     * blank.
     */
    private String strNowDateTime() {
        String toReturn = "";
        try
        {
            Date d = new Date();
            SimpleDateFormat dayFormat = new SimpleDateFormat("EEE");
            SimpleDateFormat myDateFormatY = new SimpleDateFormat("dd MMM yyyy");
            toReturn = dayFormat.format(d) + " " + myDateFormatY.format(d) + " " +  myApp.strGetFormattedDateFromDate(d,"hh:mm a");

        }
        catch (Exception err)
        {
        }

        return toReturn;
    }

    private void subPopHashMap() {
        ArrayList listClockingID;
        String sqlQty = "";
        String sqlWeight = "";
        String sqlClass1 = "";

        // The temporary table is emptied first, so the report holds only rows from this run.
        tempdh.subDeleteTable("tbl_PickingRateReport");

        // Only clocking ids are fetched here, for clockings that are not deleted. Sorting by the
        // OrderWorkers setting and then BCID keeps each worker's clockings next to each other,
        // which the lastWorkerID check below relies on to read totals once and accumulate hours.
        String sql = "SELECT c.id as _id, c.HrsWorked, c.TotalCost, c.Started, c.Stopped, c.JobID FROM tbl_Workers w " +
                "JOIN tbl_Clocking c ON w.BCID = c.WrkBCID where c.logicaldelete=0 and c.JobID=" + JobID +
                " ORDER BY " + dh.getSettingsData("OrderWorkers") + ", w.BCID";
        listClockingID = new ArrayList(dh.arraylistSQL(sql));

        index = 0;
        intWorkers = 0;
        // With no clockings, nothing below runs, so the labels, visibility and list keep whatever
        // state the layout gave them.
        if( listClockingID.toArray().length > 0) {

            ClockingDetails clockingDetails;
            double hours = 0;
            int jobID;
            double parseProdWeight = 0;
            double parseProdQty = 0;

            double parseClass1Weight = 0;
            String lastWorkerID = "";
            String workername = "";
            String workerid = "";
            String workerforenames = "";
            String orderBy = "";
            String clockingid = "";
            double totKgHr = 0;
            double totKg = 0;
            double totqty = 0;
            double dblKilosperHour = 0;

            for (Object ClockingID : listClockingID) {
                clockingid = ((String) ClockingID).trim();
                // Each id is loaded back as a full ClockingDetails record, which supplies the job,
                // the worker BCID and the times used for hours.
                clockingDetails = dh.getClockingDetails("and id=" + clockingid,"id");
                jobID = clockingDetails.getJobID();
                workerid = String.valueOf(clockingDetails.getWrkBCID());
                workername = dh.getWorkersData(workerid, "(UPPER(Surname) || ', ' || Forenames) as workername");
                workerforenames = dh.getWorkersData(workerid, "Forenames");
                workername = dh.getWorkersData(workerid, "surname");

                // production totals are read once per worker
                if (lastWorkerID.equals(workerid)) {
                    //do nothing
                } else {
                    // On the first clocking of a new worker, hours restart and three sums are read
                    // for that worker on this job: all production weight, quantity for ProdType
                    // below 2, and weight on tasks whose Class is 1.
                    hours = 0;
                    sqlWeight = "SELECT SUM(ProdWeight) FROM tbl_Production WHERE logicaldelete=0 and ((WrkBCID=?) AND (JobID=?))";
                    parseProdWeight = dh.dblTblWithArgs(sqlWeight, 2, workerid, String.valueOf(jobID), null, null, null, null, null, null, null, null);
                    sqlQty = "SELECT SUM(Qty) FROM tbl_Production WHERE logicaldelete=0 and ((WrkBCID=?) AND (JobID=?) AND (ProdType<2))";
                    parseProdQty = dh.dblTblWithArgs(sqlQty, 2, workerid, String.valueOf(jobID), null, null, null, null, null, null, null, null);
                    sqlClass1 = "SELECT SUM(p.ProdWeight) FROM tbl_Production p JOIN tbl_Tasks t ON p.TskBCID = t.BCID WHERE p.logicaldelete=0 and ((p.WrkBCID=?) AND (p.JobID=?) AND (t.Class=1))";
                    parseClass1Weight = dh.dblTblWithArgs(sqlClass1, 2, workerid, String.valueOf(jobID), null, null, null, null, null, null, null, null);
                    if (parseProdWeight > 0) {
                        intWorkers++;
                    }
                }

                // Hours add up across the worker's consecutive clockings, each worked out by
                // dblGetHours against today's date.
                hours = hours + myApp.dblGetHours(clockingDetails,myApp.getDatetToday());

                // The rate is re-derived after each clocking. For 120 kg over clockings of 3 h and
                // 1 h, the first pass gives 40 kg/hr and the second 120/4 = 30 kg/hr. The guard
                // leaves 0 when weight or hours is zero, avoiding a division by zero.
                dblKilosperHour = 0;
                if (parseProdWeight != 0 && hours != 0) {
                    dblKilosperHour = parseProdWeight / hours;
                }

                // the worker's row is written again with the hours of each of their clockings
                if (parseProdWeight > 0) {
                    // Delete-then-insert replaces the worker's earlier row, so only the row with
                    // the cumulative hours survives. Workers with no positive weight never get a
                    // row and are not counted.
                    tempdh.subUpdateNoArgs("delete from tbl_PickingRateReport where workerid = " + workerid);
                    tempdh.dbExecute("insert into tbl_PickingRateReport (workerid, Forenames, Surname, Kilos, hours, Kilosperhour, Qty, Class1, lastupdated) " +
                                    "values (?,?,?,?,?,?,?,?,?)",
                            workerid, workerforenames, workername, parseProdWeight, hours, dblKilosperHour, parseProdQty, parseClass1Weight, myApp.strGetFormattedToday());
                }

                lastWorkerID = workerid;
            }
            // SQLite's total() returns 0.0 on an empty table, where SUM would return NULL.
            totKgHr = tempdh.dblTableData("select total(Kilosperhour) from tbl_PickingRateReport");
            totKg = tempdh.dblTableData("select total(Kilos) from tbl_PickingRateReport");
            totqty = tempdh.dblTableData("select total(Qty) from tbl_PickingRateReport");

            lblTotalQty.setText(myApp.myDoubleFormatFour.format(totqty));
            lblTotalWeight.setText(myApp.myDoubleFormatFour.format(totKg));
            // Both averages are per counted worker: for 300 kg across 3 workers with weight the
            // average is 100. The kg/hr average is the plain mean of the per-worker rates, not
            // total kilos over total hours.
            lblAvgWeight.setText(myApp.myDoubleFormatFour.format(totKg/intWorkers));
            lblAvgKgHr.setText(myApp.myDoubleFormatFour.format(totKgHr/intWorkers));

            // The default order follows the OrderWorkers setting, except that BCID is mapped to
            // workerid, the column in which the temporary table stores the BCID.
            orderBy = dh.getSettingsData("OrderWorkers");
            if (dh.getSettingsData("OrderWorkers").equalsIgnoreCase("BCID")) {
                orderBy = "workerid";
            }
            txtOrderBy.setText(orderBy);
            // The report parts are shown only when some weight was recorded; otherwise the date
            // label is reused for the message and the table, header and list are hidden.
            if (totKg > 0) {
                tblSummary.setVisibility(View.VISIBLE);
                llListViewHeader.setVisibility(View.VISIBLE);
                lvWorkers.setVisibility(View.VISIBLE);
                subPopLV(txtOrderBy.getText().toString());
            } else {
                lblDate.setText("No tasks with weights found on job!");
                tblSummary.setVisibility(View.GONE);
                llListViewHeader.setVisibility(View.GONE);
                lvWorkers.setVisibility(View.GONE);
            }
        }

    }

    private void subPopLV(String orderBy) {

        // Only row ids are fetched, in the requested order, and passed to
        // ReportsPickingRateArrayAdapter as strings. The orderBy text is inserted into the SQL
        // exactly as given.
        ArrayList listWorkers = new ArrayList(tempdh.arraylistSQL("select id as _id from tbl_PickingRateReport order by " + orderBy));
        String[] workerIDs = new String[listWorkers.size()];
        listWorkers.toArray(workerIDs);
        // An empty result leaves the existing adapter, and so the previous list, in place.
        if(listWorkers.size() > 0)
        {
            lvWorkers.setAdapter(new ReportsPickingRateArrayAdapter(this, workerIDs));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR
                && keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            // Take care of calling this method on earlier versions of
            // the platform where it doesn't exist.
            onBackPressed();
        }

        // On all versions the event still goes to the superclass after the check above.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // This will be called either automatically for you on 2.0
        // or later, or by the code above on earlier versions of the
        // platform.
        btnBack.performClick();
    }
}

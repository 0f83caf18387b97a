/*
 * Builds a kilos-per-hour report for one job and shows it as a sortable list. onCreate reads and
 * normalises the JobID extra, then subPopHashMap rebuilds the temporary table
 * tbl_KilosPerHourReport from production and clocking data and calls subPopLV, which reads that
 * table's ids in the chosen order into a ReportsKilosPerHourArrayAdapter. The hidden txtOrderBy
 * holds the current ORDER BY text, and header taps set it and flip a static direction string, so
 * sort directions persist across instances in the same process.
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import elmeto.co.uk.croppicker.DatabaseHelper;
import elmeto.co.uk.croppicker.Home;
import elmeto.co.uk.croppicker.MyApplication;
import elmeto.co.uk.croppicker.R;
import elmeto.co.uk.croppicker.Reports;
import elmeto.co.uk.croppicker.databases.TempDatabaseHelper;
import elmeto.co.uk.croppicker.listviewadapters.ReportsKilosPerHourArrayAdapter;
import elmeto.co.uk.croppicker.viewmodels.ClockingDetails;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class KilosPerHour extends AppCompatActivity {

    private  static final String TAG = "croppicker";
    LayoutInflater inflater;

    /**
     * Taken once when the class loads; myApp formats dates and gives hours, and appContext builds
     * the navigation intents.
     */
    private static MyApplication myApp = MyApplication.getNMAConfig();
    private static Context appContext = MyApplication.getAppContext();
    private DatabaseHelper dh; private TempDatabaseHelper tempdh;

    private ListView lvWorkers;

    private LinearLayout llListViewHeader=null;

    private static TextView lblListHeaderWorker, lblListHeaderWorkerBCID, lblListHeaderKilosPerHour;
    private TextView lblDate=null;
    private TextView lblTotalWeight=null;
    private TextView lblTotalQty=null;
    private TextView lblAvgWeight=null;
    private TextView lblAvgKgHr=null;

    private static int i; private static int intWorkers; private static int intTeams;
    private double TotCost=0;
    private static String Kilos = ""; private static String Kilosperhour = "";
    private static String workerid = ""; private static String workername = "";
    /**
     * Concatenated straight into SQL in subPopHashMap, so onCreate reduces it to a plain integer
     * string before any query runs.
     */
    private static String hours = ""; private static String JobID = "0";

    private EditText txtOrderBy =null;
    /**
     * Each header appends its direction to a column name, uses it, then flips it, so the first tap
     * on a column sorts ascending and the next descending.
     */
    private static String strLocAscWorker = " asc";
    private static String strLocAscWorkerBCID = " asc";
    private static String strLocAscKilosPerHour = " asc";

    private Button btnBack=null; private Button btnMenu=null;

    Bundle bundle = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kilos_per_hour);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("JobID")) {
                JobID = bundle.getString("JobID");
            } else {
                JobID = "0";
            }
        } else {
            JobID = "0";
        }

		/* check parameters have values */
        if (TextUtils.isEmpty(JobID)) {
            JobID = "0";
        }
        try {
            // Round-tripping through Integer.parseInt normalises the id, e.g. " 012 " becomes
            // "12", while "abc" or an overflowing value falls back to "0".
            JobID = String.valueOf(Integer.parseInt(JobID.trim()));
        } catch (NumberFormatException ex) {
            JobID = "0";
        }

        // DatabaseHelper is a shared instance holding the job data; the report rows live in the
        // separate TempDatabaseHelper database.
        this.dh = DatabaseHelper.getInstance(this);
        this.tempdh = new TempDatabaseHelper(this);

        llListViewHeader=(LinearLayout) findViewById(R.id.llListViewHeader);
        lvWorkers=(ListView) findViewById(R.id.lvWorkers);
        lblDate=(TextView) findViewById(R.id.lblDate);
        lblTotalWeight=(TextView) findViewById(R.id.lblTotalWeight);
        lblTotalQty=(TextView) findViewById(R.id.lblTotalQty);
        lblAvgWeight=(TextView) findViewById(R.id.lblAvgWeight);
        lblAvgKgHr=(TextView) findViewById(R.id.lblAvgKgHr);
        txtOrderBy=(EditText) findViewById(R.id.txtOrderBy);
        // Hidden: it only carries the ORDER BY clause from subPopHashMap and the header handlers
        // into subPopLV.
        txtOrderBy.setVisibility(View.GONE);

        btnBack=(Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts Reports as a new activity rather than finishing this one.
                Intent myIntent = new Intent(appContext, Reports.class);
                startActivity(myIntent);
            }
        });

        btnMenu=(Button) findViewById(R.id.btnMenu);
        btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(appContext, Home.class);
                startActivity(myIntent);
            }
        });

        // Set before subPopHashMap, which replaces it with a message when the job has no weights.
        lblDate.setText(strNowDateTime());
        subPopHashMap();

        lblListHeaderWorker=(TextView) findViewById(R.id.lblListHeaderWorker);
        lblListHeaderWorker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtOrderBy.setText("Surname" + strLocAscWorker);

                // Sorts by Forenames only when the OrderWorkers setting says so; any other setting
                // sorts by Surname.
                if(dh.getSettingsData("OrderWorkers").equalsIgnoreCase("Forenames")) {
                    txtOrderBy.setText("Forenames" + strLocAscWorker);
                }

                subPopLV(txtOrderBy.getText().toString());

                if(strLocAscWorker.equalsIgnoreCase(" asc")) {
                    strLocAscWorker = " desc";
                } else {
                    strLocAscWorker = " asc";
                }
            }
        });

        lblListHeaderWorkerBCID=(TextView) findViewById(R.id.lblListHeaderWorkerBCID);
        lblListHeaderWorkerBCID.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtOrderBy.setText("workerid" + strLocAscWorkerBCID);

                subPopLV(txtOrderBy.getText().toString());

                if(strLocAscWorkerBCID.equalsIgnoreCase(" asc")) {
                    strLocAscWorkerBCID = " desc";
                } else {
                    strLocAscWorkerBCID = " asc";
                }
            }
        });

        lblListHeaderKilosPerHour=(TextView) findViewById(R.id.lblListHeaderKilosPerHour);
        lblListHeaderKilosPerHour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtOrderBy.setText("KilosPerHour" + strLocAscKilosPerHour);

                subPopLV(txtOrderBy.getText().toString());

                if(strLocAscKilosPerHour.equalsIgnoreCase(" asc")) {
                    strLocAscKilosPerHour = " desc";
                } else {
                    strLocAscKilosPerHour = " asc";
                }
            }
        });
    }

    /**
     * Joins the abbreviated day name, a dd MMM yyyy date and a 12-hour time from myApp; any
     * exception leaves the result as an empty string.
     */
    private String strNowDateTime() {
        String strReturnValue = "";
        try {
            Date now=new Date();
            DateFormat sdf1 = new SimpleDateFormat("dd MMM yyyy");
            SimpleDateFormat sdf = new SimpleDateFormat("EEE");
            strReturnValue = sdf.format(now) + " " + sdf1.format(now) + " " + myApp.strGetFormattedDateFromDate(now, "hh:mm a");
        } catch(Exception ex) {
        }
        return strReturnValue;
    }

    /**
     * Clears the report table, then walks the job's clocking rows, working out each worker's kilos
     * per hour and keeping one report row per worker, and finally picks the default order and
     * fills the list or hides it.
     */
    private void subPopHashMap() {
        tempdh.subDeleteTable("tbl_KilosPerHourReport");
        // Returns one clocking id per grouped clocking row for this job, skipping logically
        // deleted production and clocking rows; the ORDER BY ends with w.BCID, so a worker's rows
        // come next to each other, which the hour accumulation below relies on.
        ArrayList<String> alIds = new ArrayList<String>(dh.arraylistSQL("SELECT c.id as _id, w.BCID, w.Surname, w.Forenames, Sum(p.ProdWeight) AS TotalWeight, c.HrsWorked, c.TotalCost, c.Started, c.Stopped FROM (tbl_Production p INNER JOIN tbl_Workers w ON p.WrkBCID = w.BCID) INNER JOIN tbl_Clocking c ON (p.JobID = c.JobID) AND (p.WrkBCID = c.WrkBCID) GROUP BY w.BCID, w.Surname, w.Forenames, c.HrsWorked, c.TotalCost, c.Started, c.Stopped, p.JobID HAVING (p.JobID="+JobID+") and P.logicaldelete=0 and C.logicaldelete=0 ORDER BY " + dh.getSettingsData("OrderWorkers") + ", w.BCID"));

        i=0;
        int intWorkers = alIds.toArray().length;
        Double WorkerTotalWeight = 0.0;
        if(intWorkers>0) {

            ClockingDetails objclsClockingDetails = null;
            int intJobID=0;
            String strWorkerBCID=""; String strWorkerForenames=""; String strWorkerSurname="";
            String LastaddedWorkerBCID = "";

            Double myweight=0.0; Double hoursworked=0.0; Double workerkilosperhour=0.0;

            for(int i=0;i<intWorkers;i++) {
                strWorkerBCID=""; strWorkerForenames=""; strWorkerSurname="";

                objclsClockingDetails = dh.getClockingDetails("and id=" + alIds.get(i).toString().trim(), "id");
                intJobID = objclsClockingDetails.getJobID();
                strWorkerBCID = String.valueOf(objclsClockingDetails.getWrkBCID());
                dh.getWorkersData(strWorkerBCID, "(UPPER(Surname) || ', ' || Forenames) as workername");
                strWorkerForenames = dh.getWorkersData(strWorkerBCID, "Forenames");
                strWorkerSurname = dh.getWorkersData(strWorkerBCID, "surname");

                // used to accumulate weights and hours worked!
                if(!LastaddedWorkerBCID.equals(strWorkerBCID)) {
                    myweight=0.0; hoursworked=0.0;
                }
                //if not previous worker then set variables to zero otherwise works up total kilos per hour etc.

                myweight = dh.dblTblWithArgs("SELECT SUM(ProdWeight) FROM tbl_Production WHERE logicaldelete=0 and ((WrkBCID=?) AND (JobID=?))", 2, strWorkerBCID, String.valueOf(intJobID), null, null, null, null, null, null, null, null);
                hoursworked+=myApp.dblGetHours(objclsClockingDetails, myApp.getDatetToday());
                // Only compared with zero after the loop, to decide whether the report is shown at
                // all.
                WorkerTotalWeight+=myweight;

                // Avoids dividing by zero hours; a worker with no weight or no hours is stored as
                // 0 kg/h.
                if(myweight!=0 && hoursworked!=0) {
                    workerkilosperhour = myweight/hoursworked;
                } else {
                    workerkilosperhour=0.0;
                }

                //delete and repopulate
                tempdh.subUpdateNoArgs("delete from tbl_KilosPerHourReport where workerid = " + strWorkerBCID);
                tempdh.dbExecute("insert into tbl_KilosPerHourReport (workerid, Forenames, Surname, Kilosperhour, lastupdated) values (?,?,?,?,?)", strWorkerBCID, strWorkerForenames, strWorkerSurname, workerkilosperhour, myApp.strGetFormattedToday());

                if(!LastaddedWorkerBCID.equals(strWorkerBCID)) {
                    int intWeightSign = Double.compare(myweight, 0.0);
                }
                LastaddedWorkerBCID =strWorkerBCID;
            }
            String strOrderWorkers = dh.getSettingsData("OrderWorkers");
            // The temp table names the worker id column workerid, so a BCID setting is mapped to
            // that; other settings are used as column names unchanged.
            if(dh.getSettingsData("OrderWorkers").equalsIgnoreCase("BCID")) {
                strOrderWorkers = "workerid";
            }
            txtOrderBy.setText(strOrderWorkers);
        }

        // With no weight at all the header and list are hidden and the date label shows the
        // message instead.
        if (WorkerTotalWeight>0){
            llListViewHeader.setVisibility(View.VISIBLE);
            lvWorkers.setVisibility(View.VISIBLE);
            subPopLV(txtOrderBy.getText().toString());
        } else {
            lblDate.setText("No tasks with weights found on job!");
            llListViewHeader.setVisibility(View.GONE);
            lvWorkers.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the report ids in the requested order and binds them to a new adapter; when the table
     * is empty, the adapter already on the list is left in place.
     */
    private void subPopLV(String strOrderBy) {
        ArrayList<String> alWorkers = new ArrayList<String>(tempdh.arraylistSQL("select id as _id from tbl_KilosPerHourReport order by " + strOrderBy));
        // Sized to the result, so it stays empty when there are no rows and toArray then has
        // nothing to copy.
        String [] workers = new String [alWorkers.size()];
        if (alWorkers.toArray().length>0) {
            alWorkers.toArray(workers);
        }

        if (alWorkers.toArray().length>0) {
            BaseAdapter mAdapter;
            mAdapter = new ReportsKilosPerHourArrayAdapter(KilosPerHour.this, workers);

            lvWorkers.setAdapter(mAdapter);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only platforms older than ECLAIR need this; newer ones call onBackPressed themselves
        // when the back key is pressed.
        int sdk = Build.VERSION.SDK_INT;
        if(sdk < Build.VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Makes the hardware back key do the same as the Back button, opening Reports.
        btnBack.performClick();
    }
}

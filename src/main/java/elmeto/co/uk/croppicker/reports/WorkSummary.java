/*
 * Builds and shows a per-worker earnings and quantity summary for one job. onCreate takes the job
 * id from the launching intent, falling back to "0" when it is missing or empty, then
 * subPopHashMap rebuilds the temporary tbl_WorkSummaryReport table from the job's non-deleted
 * clockings. subPopLV only reads ids from that table in a given order and hands them to the list
 * adapter, so it relies on subPopHashMap having filled the table first. Clicking a column header
 * re-sorts the list; the hidden txtOrderBy holds the current ORDER BY text, and static strings
 * remember which direction each header uses next.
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
import android.widget.ListView;
import android.widget.TextView;

import elmeto.co.uk.croppicker.DatabaseHelper;
import elmeto.co.uk.croppicker.Home;
import elmeto.co.uk.croppicker.MyApplication;
import elmeto.co.uk.croppicker.R;
import elmeto.co.uk.croppicker.Reports;
import elmeto.co.uk.croppicker.databases.TempDatabaseHelper;
import elmeto.co.uk.croppicker.listviewadapters.ReportsWorkSummaryArrayAdapter;
import elmeto.co.uk.croppicker.viewmodels.ClockingDetails;
import elmeto.co.uk.croppicker.viewmodels.JobInformation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class WorkSummary extends AppCompatActivity {
    private final static String TAG = "croppicker";
    /**
     * Loop index shared by subPopHashMap's clocking walk; it is reset to 0 before each walk.
     */
    private static int i = 0;

    private static int intTeams = 0;
    private static int intWorkers = 0;
    private static TextView lblListHeaderWorker;
    /**
     * Direction the next click on this header will use; because the field is static it carries
     * over to later instances of this activity in the same process.
     */
    private static String strLocAscWorker = " asc";
    private static TextView lblListHeaderEarnings;
    private static String strLocAscEarnings = " asc";
    private static TextView lblListHeaderQty;
    private static String strLocAscQty = " asc";
    private static TextView lblListHeaderWorkerBCID;
    private static String strLocAscWorkerBCID = " asc";

    private static MyApplication myApp = MyApplication.getNMAConfig();
    private static Context appContext = MyApplication.getAppContext();
    LayoutInflater inflater;
    private DatabaseHelper dh;
    private ListView lvWorkers;
    private TempDatabaseHelper tempdh;
    /**
     * Static job id filled from the intent in onCreate and concatenated into the clocking query
     * and parsed as an int by subPopHashMap.
     */
    private static String JobID = "0";
    private static String Kilos = "";
    private static String Kilosperhour = "";
    private static String hours = "";
    private static String workerid = "";
    private static String workername = "";
    private double TotCost = 0.00;

    private TextView lblDate = null;
    private EditText txtOrderBy = null;

    private Button btnBack = null;
    private Button btnMenu = null;

    Bundle bundle=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_summary);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // The job id may be absent from the extras or the extras may be null; every such path, and
        // an empty string, ends with JobID set to "0".
        bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("JobID")){
                JobID =bundle.getString("JobID");
            } else {
                JobID ="0";
            }
        } else {
            JobID ="0";
        }
        if(TextUtils.isEmpty(JobID)){
            JobID ="0";
        }

        dh = DatabaseHelper.getInstance(this);
        tempdh = new TempDatabaseHelper(this);

        lvWorkers = (ListView) findViewById(R.id.lvWorkers);
        lblDate = (TextView) findViewById(R.id.lblDate);

        txtOrderBy = (EditText) findViewById(R.id.txtOrderBy);
        txtOrderBy.setVisibility(View.GONE);

        btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent objIntent = new Intent(appContext, Reports.class);
                startActivity(objIntent);
            }
        });
        btnMenu = (Button) findViewById(R.id.btnMenu);
        btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent objIntent = new Intent(appContext, Home.class);
                startActivity(objIntent);
            }
        });

        // Must run after lvWorkers and txtOrderBy are bound, since it ends by writing the order
        // text and filling the list.
        subPopHashMap();//need to populate lv

        lblDate.setText(strNowDateTime());

        //region Worker BCID
        lblListHeaderWorkerBCID = (TextView) findViewById(R.id.lblListHeaderWorkerBCID);
        lblListHeaderWorkerBCID.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sorts with the current direction, then flips it, so the first click sorts
                // ascending and the next one descending.
                txtOrderBy.setText("workerid" + strLocAscWorkerBCID);
                subPopLV(txtOrderBy.getText().toString());
                if (strLocAscWorkerBCID.equalsIgnoreCase(" asc")) {
                    strLocAscWorkerBCID = " desc";
                } else {
                    strLocAscWorkerBCID = " asc";
                }
            }
        });
        //endregion

        //region Worker name
        lblListHeaderWorker = (TextView) findViewById(R.id.lblListHeaderWorker);
        lblListHeaderWorker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Defaults to sorting by surname and switches to forenames only when the
                // OrderWorkers setting is exactly "Forenames", ignoring case.
                txtOrderBy.setText("Surname" + strLocAscWorker);
                if (dh.getSettingsData("OrderWorkers").equalsIgnoreCase("Forenames")) {
                    txtOrderBy.setText("Forenames" + strLocAscWorker);
                }

                subPopLV(txtOrderBy.getText().toString());
                if (strLocAscWorker.equalsIgnoreCase(" asc")) {
                    strLocAscWorker = " desc";
                } else {
                    strLocAscWorker = " asc";
                }
            }
        });
        //endregion

        //region Earnings
        lblListHeaderEarnings = (TextView) findViewById(R.id.lblListHeaderEarnings);
        lblListHeaderEarnings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtOrderBy.setText("Earnings" + strLocAscEarnings);
                subPopLV(txtOrderBy.getText().toString());
                if (strLocAscEarnings.equalsIgnoreCase(" asc")) {
                    strLocAscEarnings = " desc";
                } else {
                    strLocAscEarnings = " asc";
                }
            }
        });
        //endregion

        //region Qty
        lblListHeaderQty = (TextView) findViewById(R.id.lblListHeaderQty);
        lblListHeaderQty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtOrderBy.setText("Qty" + strLocAscQty);
                subPopLV(txtOrderBy.getText().toString());
                if (strLocAscQty.equalsIgnoreCase(" asc")) {
                    strLocAscQty = " desc";
                } else {
                    strLocAscQty = " asc";
                }
            }
        });
        //endregion
    }

    /**
     * Formats the current moment as abbreviated weekday, then "dd MMM yyyy", then a 12-hour time
     * with AM/PM from MyApplication; any exception yields an empty string.
     */
    private String strNowDateTime() {
        String strNowDateTime = "";
        try {
            Date dtDate = new Date();
            final SimpleDateFormat sdfDate = new SimpleDateFormat("dd MMM yyyy");
            final SimpleDateFormat sdfDay = new SimpleDateFormat("EEE");
            String strDate = sdfDate.format(dtDate);
            String strTime = sdfDay.format(dtDate);
            String strLocTime = myApp.strGetFormattedDateFromDate(dtDate, "hh:mm a");
            strNowDateTime = strTime + " " + strDate + " " + strLocTime;
        } catch (Exception ex) {

        }
        return strNowDateTime;
    }

    private void subPopHashMap() {
        String strLocWorkerBCID = "";
        String strLocForenames = "";
        String strLocSurname = "";

        // Integer.parseInt throws NumberFormatException if JobID is not numeric; the default "0"
        // parses.
        JobInformation clsJob = new JobInformation(dh, Integer.parseInt(JobID));

        double TotalCost = 0.00;
        double Qty = 0;

        // Empties the report table so every visit rebuilds it from the current clockings.
        tempdh.subDeleteTable("tbl_WorkSummaryReport");

        // The clocking query orders by the OrderWorkers setting and then by worker BCID, so all
        // clockings of one worker arrive next to each other, which the worker-change check below
        // relies on.
        String sql = "SELECT c.id as _id, c.HrsWorked, c.TotalCost, c.Started, c.Stopped, c.JobID FROM tbl_Workers w " +
                "JOIN tbl_Clocking c ON w.BCID = c.WrkBCID where c.logicaldelete=0 and c.JobID=" + JobID + " ORDER BY " + dh.getSettingsData("OrderWorkers") + ", w.BCID";
        ArrayList<Object> arrList= new ArrayList<Object>(dh.arraylistSQL(sql));

        i = 0;
        int intClockings =arrList.toArray().length;

        if(intClockings >0){
            String strLocCurrWorker = "";
            String strLocPrevWorker = "";

            while (i<intClockings) {

                // Each returned element is read as a clocking id and used to load the full
                // clocking record.
                String strLocClockRefID = arrList.get(i).toString();
                strLocClockRefID = strLocClockRefID.trim();

                ClockingDetails clsClocking = dh.getClockingDetails("and id=" + strLocClockRefID, "id");

                int intJobID = clsClocking.getJobID();

                strLocWorkerBCID = String.valueOf(clsClocking.getWrkBCID());

                dh.getWorkersData(strLocWorkerBCID, "(UPPER(Surname) || ', ' || Forenames) as workername");
                strLocForenames = dh.getWorkersData(strLocWorkerBCID, "Forenames");
                strLocSurname = dh.getWorkersData(strLocWorkerBCID, "surname");

                // Tracks the previous worker so production totals are fetched only when the worker
                // changes.
                strLocPrevWorker = strLocCurrWorker;
                strLocCurrWorker = strLocWorkerBCID;

                i++;

                // On a new worker, TotalCost and Qty are replaced by that worker's production
                // totals for the job; for further clockings of the same worker they are kept, so
                // clocking costs keep adding up.
                if(!strLocPrevWorker.equals(strLocCurrWorker)){
                    sql = "SELECT sum(TotalCost * 1000) FROM tbl_Production WHERE logicaldelete=0 and ((WrkBCID=?) AND (JobID=?))";
                    // Sums TotalCost scaled by 1000 and divides the result by 1000, so the value
                    // stays in TotalCost's units: rows of 1.25 and 2.5 give 1250 + 2500 = 3750,
                    // then 3.75.
                    TotalCost = (dh.dblTblWithArgs(sql, 2, strLocWorkerBCID, String.valueOf(intJobID), null, null, null, null, null, null, null, null)) / 1000;

                    // Quantity counts only production rows with ProdType below 2.
                    sql = "SELECT SUM(Qty) FROM tbl_Production WHERE logicaldelete=0 and " +
                            " ((WrkBCID=?) AND (JobID=?) AND (ProdType<2))";
                    Qty = dh.dblTblWithArgs(sql, 2, strLocWorkerBCID, String.valueOf(intJobID), null, null, null, null, null, null, null, null);
                }
                // Returns hours and cost for this clocking as text split on ";", with hours first
                // and cost second.
                String strLocHoursAndCost = myApp.strGetHoursAndCost(clsJob, clsClocking, myApp.getDatetToday());

                try{
                    String strLocHrs = "";
                    String strLocCost = "";
                    Integer intPart = 0;
                    String delimiter = ";";
                    String[] temp = strLocHoursAndCost.split(delimiter);
                    for(String str : temp){
                        if(intPart.equals(0)){
                            strLocHrs = str;
                        }
                        if(intPart.equals(1)){
                            strLocCost = str;
                        }
                        intPart++;
                    }
                    double dblHrs = Double.parseDouble(strLocHrs);
                    // Adds this clocking's cost to the running total; if the hours or cost part
                    // fails to parse, the exception is swallowed and nothing is added.
                    TotalCost = TotalCost + Double.parseDouble(strLocCost);
                } catch (Exception ex) {

                }


                //add to tbl
                tempdh.subUpdateNoArgs("delete from tbl_WorkSummaryReport where workerid = " + strLocWorkerBCID);
                String strSQL = "insert into tbl_WorkSummaryReport (workerid, Forenames, Surname, Earnings, Qty, lastupdated) values (?,?,?,?,?,?)";
                tempdh.dbExecute(strSQL, strLocWorkerBCID, strLocForenames, strLocSurname,TotalCost,Qty, myApp.strGetFormattedToday());

            }//while loop
        }


        // The report table stores the worker id in a workerid column, so a "BCID" setting is
        // mapped to that column name.
        String strLocOrderBy = dh.getSettingsData("OrderWorkers");
        if(dh.getSettingsData("OrderWorkers").equalsIgnoreCase("BCID")){
            strLocOrderBy = "workerid";
        }

        txtOrderBy.setText(strLocOrderBy);
        subPopLV(txtOrderBy.getText().toString());
    }

    private void subPopLV(String strInOrderBy) {
        // The order text comes from txtOrderBy and is appended to the SQL as is.
        String sql = "select id as _id from tbl_WorkSummaryReport order by " + strInOrderBy;
        ArrayList<Object> arrList= new ArrayList<Object>(tempdh.arraylistSQL(sql));
        String[] strIds = new String[arrList.size()];
        arrList.toArray(strIds);
        // With no rows the existing adapter is left in place.
        if (arrList.size() > 0) {
            lvWorkers.setAdapter(new ReportsWorkSummaryArrayAdapter(this, strIds));
        }
    }//subPopLV

    //back press
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Below API level 5 the back key is routed to onBackPressed here; newer versions call
        // onBackPressed themselves.
        if (Build.VERSION.SDK_INT < 5
                && keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the on-screen back button, starting the Reports activity instead of
        // the default back behaviour.
        btnBack.performClick();
    }
}

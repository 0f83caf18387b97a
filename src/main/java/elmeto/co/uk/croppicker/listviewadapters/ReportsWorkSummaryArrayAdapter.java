/*
 * Fills a work-summary report list with one row per id string. For each position, getView takes
 * the id from data_ID and runs four single-column queries for that id against
 * tbl_WorkSummaryReport through a TempDatabaseHelper. It then writes the worker id, name,
 * formatted quantity and currency-formatted earnings into a recycled row through a ViewHolder. The
 * static string fields are shared by every instance and only carry one row's values between its
 * queries and its setText calls.
 */
package elmeto.co.uk.croppicker.listviewadapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import elmeto.co.uk.croppicker.DatabaseHelper;
import elmeto.co.uk.croppicker.MyApplication;
import elmeto.co.uk.croppicker.R;
import elmeto.co.uk.croppicker.databases.TempDatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class ReportsWorkSummaryArrayAdapter extends ArrayAdapter<String> {

    private final static String TAG = "croppicker";

    private final Activity context;
    /**
     * Ids of tbl_WorkSummaryReport rows, one per list row; getView indexes it by position, and the
     * same array passed to super sets the row count.
     */
    private final String[] data_ID;

    //Worker Summary
    private static String strID = "";
    /**
     * Static, so all instances share these fields; each getView call overwrites them before use,
     * so they hold nothing useful between calls.
     */
    private static String workerid = "";
    private static String workername = "";
    private static String strEarnings = "";
    private static String strQty = "";

    private static MyApplication myApp = MyApplication.getNMAConfig();

    //Database
    private DatabaseHelper dh;
    private TempDatabaseHelper tempdh;
    ArrayList<HashMap<String, Object>> hmWorkers;

    /**
     * Holds the holder of the row most recently bound; getView reassigns it on every call, either
     * new or taken from the recycled view's tag.
     */
    ViewHolder viewHolder;

    public ReportsWorkSummaryArrayAdapter(Activity context, String[] data_ID) {
        super(context, R.layout.worksummaryrowlayout, data_ID);
        this.context = context;
        this.data_ID = data_ID;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        //Database
        tempdh = new TempDatabaseHelper(context);
        // Inflate only when the list offers no recycled row; the holder is stored as the tag so
        // later binds of this view skip the findViewById lookups.
        if (view == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            view = inflater.inflate(R.layout.worksummaryrowlayout, null);
            viewHolder = new ViewHolder();

            viewHolder.lblWorkerID = (TextView) view.findViewById(R.id.lblWorkerID);
            viewHolder.lblWorker = (TextView) view.findViewById(R.id.lblWorker);
            viewHolder.lblQty = (TextView) view.findViewById(R.id.lblQty);
            viewHolder.lblEarnings = (TextView) view.findViewById(R.id.lblEarnings);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        //Data retrieval
        strID = data_ID[position];

        // Each of the four queries reads one column of the same id row, so binding one row costs
        // four separate database lookups.
        workerid = tempdh.getResulstTblWithArgs("SELECT workerid FROM tbl_WorkSummaryReport WHERE id=?",
                1, strID, null, null, null, null, null,null, null, null, null);

        // The name is built in SQL as the upper-cased surname, a comma and the forenames, e.g.
        // surname "Doe" and forenames "Jan" give "DOE, Jan".
        workername = tempdh.getResulstTblWithArgs("SELECT (UPPER(Surname) || ', ' || Forenames) as workername FROM tbl_WorkSummaryReport WHERE id=?",
                1, strID, null, null, null, null, null,null, null, null, null);


        strEarnings = tempdh.getResulstTblWithArgs("SELECT Earnings FROM tbl_WorkSummaryReport WHERE id=?",
                1, strID, null, null, null, null, null,null, null, null, null);


        strQty = tempdh.getResulstTblWithArgs("SELECT Qty FROM tbl_WorkSummaryReport WHERE id=?",
                1, strID, null, null, null, null, null,null, null, null, null);


        //Set views
        viewHolder.lblWorkerID.setText(workerid);
        viewHolder.lblWorker.setText(workername);
        // Earnings and Qty come back as text and are parsed with Double.parseDouble, which throws
        // if the stored value is not numeric.
        viewHolder.lblEarnings.setText(myApp.getCurrencyFromDouble(Double.parseDouble(strEarnings)));
        viewHolder.lblQty.setText(myApp.myDoubleFormat.format(Double.parseDouble(strQty)));

        return view;
    }

    /**
     * Caches the four label views of one inflated row so rebinding does not search the view tree
     * again.
     */
    private class ViewHolder {

        TextView lblWorkerID;
        TextView lblWorker;
        TextView lblQty;
        TextView lblEarnings;

    }
}

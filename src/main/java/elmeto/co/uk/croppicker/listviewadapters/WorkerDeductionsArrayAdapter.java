/*
 * Shows one row per deduction id from tbl_Deductions. For each row, getView reads the worker BCID,
 * transaction time and total cost through getTableData. It uses the BCID to look up the worker's
 * name, formats the time with pattern HH:mm:ss, and formats the cost as currency. The values pass
 * through static fields shared by every instance, then reach the recycled row's labels through a
 * ViewHolder.
 */
package elmeto.co.uk.croppicker.listviewadapters;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import elmeto.co.uk.croppicker.DatabaseHelper;
import elmeto.co.uk.croppicker.MyApplication;
import elmeto.co.uk.croppicker.R;

public class WorkerDeductionsArrayAdapter extends ArrayAdapter<String> {

    private final static String TAG = "croppicker";

    private final Activity context;
    /**
     * Deduction ids, one per row; the same array passed to super sets the row count.
     */
    private final String[] data_DeductionID;

    //Deductions
    private static String strDeductionID = "0";
    private static String WrkBCID = "0";
    private static String strWorker = "";
    private static String strTime = "";
    private static String strCost = "";

    private static MyApplication myApp = MyApplication.getNMAConfig();

    //Database
    private DatabaseHelper dh;

    public WorkerDeductionsArrayAdapter(Activity context, String[] data_DeductionID) {
        super(context, R.layout.workerdeductionsrowlayout, data_DeductionID);
        this.context = context;
        this.data_DeductionID = data_DeductionID;
    }

    public View getView(int position, View view, ViewGroup parent) {

        //Database
        dh = DatabaseHelper.getInstance(context);

        //Deductions
        strDeductionID = data_DeductionID[position];

        // Each id is appended directly to the condition text, so the three lookups run as three
        // separate queries on the same row.
        WrkBCID = dh.getTableData("tbl_Deductions", " and id=" + strDeductionID, "WrkBCID");
        // The name lookup depends on WrkBCID from the line above, so their order matters.
        strWorker = dh.getWorkersData(WrkBCID, "(UPPER(Surname) || ', ' || Forenames) as workername");

        strTime = dh.getTableData("tbl_Deductions", " and id=" + strDeductionID, "TransTime");
        strCost = dh.getTableData("tbl_Deductions", " and id=" + strDeductionID, "TotalCost");

        // Unlike the breaks list, the time keeps seconds, e.g. "13:05:42".
        strTime = myApp.strGetFormattedDate(strTime, "HH:mm:ss");
        // Double.parseDouble throws if TotalCost is not numeric text.
        strCost = myApp.getCurrencyFromDouble(Double.parseDouble(strCost));

        // Inflate only when no recycled row is offered; the three labels are cached in the holder
        // set as the tag.
        if (view == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            view = inflater.inflate(R.layout.workerdeductionsrowlayout, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.lblWorker = (TextView) view.findViewById(R.id.lblWorker);
            viewHolder.lblTime = (TextView) view.findViewById(R.id.lblTime);
            viewHolder.lblCost = (TextView) view.findViewById(R.id.lblCost);
            view.setTag(viewHolder);
        }

        ViewHolder holder = (ViewHolder) view.getTag();

        holder.lblWorker.setText(strWorker);
        holder.lblTime.setText(strTime);
        holder.lblCost.setText(strCost);

        // The background is reset on every bind so recycled rows stay white.
        view.setBackgroundColor(Color.WHITE);

        return view;
    }

    static class ViewHolder {
        public TextView lblWorker;
        public TextView lblTime;
        public TextView lblCost;
    }
}

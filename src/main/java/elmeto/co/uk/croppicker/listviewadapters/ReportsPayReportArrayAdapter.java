/*
 * Displays rows of a pay report held in the temporary database. Each position's id picks one row
 * of tbl_PayReport. The worker id and a name built as upper-cased surname, comma, forenames come
 * back as text, while earnings, hours and earnings per hour come back as doubles. Money values go
 * through the application's currency formatter and hours through its double format. Each row's
 * five TextViews are found once at inflation and cached in the view's tag for reuse.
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

public class ReportsPayReportArrayAdapter extends ArrayAdapter<String> {
    private static final String TAG = "croppicker";

    private final String[] data_ID;
    /**
     * These fields are static and shared by all instances. getView assigns each one before using
     * it, so values live only for the duration of one call.
     */
    private static String strID = "";
    private static String workerid = "";
    private static String workername = "";
    private static double earnings = 0;
    private static double hours = 0;
    private static double earningsperhour = 0;
    private DatabaseHelper dh;
    private TempDatabaseHelper tempdh;
    ViewHolder viewHolder;

    private static MyApplication myApp = MyApplication.getNMAConfig();
    private final Activity context;

    public ReportsPayReportArrayAdapter(Activity context, String[] data_ID) {
        super(context, R.layout.payreportrowlayout, data_ID);

        this.context = context;
        this.data_ID = data_ID;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new helper is constructed for each row that getView fills.
        tempdh = new TempDatabaseHelper(context);

        View rowView = convertView;
        if (rowView == null) {

            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.payreportrowlayout, null);


            viewHolder = new ViewHolder();

            viewHolder.lblBCID = rowView.findViewById(R.id.lblBCID);
            viewHolder.lblWorker = rowView.findViewById(R.id.lblWorker);
            viewHolder.lblEarnings = rowView.findViewById(R.id.lblEarnings);
            viewHolder.lblHours = rowView.findViewById(R.id.lblHours);
            viewHolder.lblEarningsPerHour = rowView.findViewById(R.id.lblEarningsPerHour);

            rowView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        // Five queries are run, one column each, all keyed on the same id; the name concatenation
        // happens in SQL.
        strID = data_ID[position];
        workerid = tempdh.getResulstTblWithArgs("SELECT workerid FROM tbl_PayReport WHERE id=?", 1, strID, null, null, null, null, null, null, null, null,null);
        workername = tempdh.getResulstTblWithArgs("SELECT (UPPER(Surname) || ', ' || Forenames) as workername FROM tbl_PayReport WHERE id=?", 1, strID, null, null, null, null, null, null, null, null,null);
        // dblTblWithArgs yields the column as a double, so these values need no parsing, unlike
        // the text columns above.
        earnings = tempdh.dblTblWithArgs("SELECT earnings FROM tbl_PayReport WHERE id=?", 1, strID, null, null, null, null, null, null, null, null,null);
        hours = tempdh.dblTblWithArgs("SELECT hours FROM tbl_PayReport WHERE id=?", 1, strID, null, null, null, null, null, null, null, null,null);
        earningsperhour = tempdh.dblTblWithArgs("SELECT earningsperhour FROM tbl_PayReport WHERE id=?", 1, strID, null, null, null, null, null, null, null, null,null);


        viewHolder.lblBCID.setText(workerid);
        viewHolder.lblWorker.setText(workername);

        viewHolder.lblEarnings.setText(myApp.getCurrencyFromDouble(earnings));
        viewHolder.lblHours.setText(myApp.myDoubleFormat.format(hours));
        // Earnings per hour is the stored column as read, not computed here from earnings and
        // hours.
        viewHolder.lblEarningsPerHour.setText(myApp.getCurrencyFromDouble(earningsperhour));


        return rowView;
    }

    /* private view holder class */
    private class ViewHolder {
        TextView lblBCID;
        TextView lblWorker;
        TextView lblEarnings;
        TextView lblHours;
        TextView lblEarningsPerHour;
    }

}

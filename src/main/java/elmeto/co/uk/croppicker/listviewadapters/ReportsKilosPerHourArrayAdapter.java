/*
 * Displays rows of a kilos-per-hour report held in the temporary database. Each position's id
 * selects one row of tbl_KilosPerHourReport, and three separate single-column queries read from it
 * the worker id, a name built as upper-cased surname, comma, forenames, and the kilos-per-hour
 * figure. Views follow the holder pattern: each is inflated once and its cached TextViews are
 * reused through the tag.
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

public class ReportsKilosPerHourArrayAdapter extends ArrayAdapter<String> {
    private static final String TAG = "croppicker";

    private final String[] data_ID;
    /**
     * These fields are static, so all instances share them. Each getView call writes them before
     * reading them, so they carry data only within a single call.
     */
    private static String strID = "";
    private static String workerid = "";
    private static String workername = "";
    private static String strKilosPerHour = "";
    private DatabaseHelper dh;
    private TempDatabaseHelper tempdh;
    /**
     * Rebound on every call to the holder of the view being filled, whether fresh or recycled.
     */
    ViewHolder viewHolder;

    private static MyApplication myApp = MyApplication.getNMAConfig();
    private final Activity context;

    public ReportsKilosPerHourArrayAdapter(Activity context, String[] data_ID) {
        super(context, R.layout.kilosperhourrowlayout, data_ID);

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
            rowView = inflater.inflate(R.layout.kilosperhourrowlayout, null);


            viewHolder = new ViewHolder();

            viewHolder.lblWorkerID = rowView.findViewById(R.id.lblWorkerID);
            viewHolder.lblWorker = rowView.findViewById(R.id.lblWorker);
            viewHolder.lblKilosPerHour = rowView.findViewById(R.id.lblKilosPerHour);

            rowView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        strID = data_ID[position];
        // Each query returns, as text, one column of the report row whose id is strID.
        workerid = tempdh.getResulstTblWithArgs("SELECT workerid FROM tbl_KilosPerHourReport WHERE id=?", 1, strID, null, null, null, null, null, null, null, null,null);
        workername = tempdh.getResulstTblWithArgs("SELECT (UPPER(Surname) || ', ' || Forenames) as workername FROM tbl_KilosPerHourReport WHERE id=?", 1, strID, null, null, null, null, null, null, null, null,null);
        strKilosPerHour = tempdh.getResulstTblWithArgs("SELECT KilosPerHour FROM tbl_KilosPerHourReport WHERE id=?", 1, strID, null, null, null, null, null, null, null, null,null);


        viewHolder.lblWorkerID.setText(workerid);
        viewHolder.lblWorker.setText(workername);

        // The stored figure is parsed as a double, then reformatted with the application's
        // myDoubleFormatThree format.
        viewHolder.lblKilosPerHour.setText(myApp.myDoubleFormatThree.format(Double.parseDouble(strKilosPerHour)));

        return rowView;
    }

    /* private view holder class */
    private class ViewHolder {
        TextView lblWorkerID;
        TextView lblWorker;
        TextView lblKilosPerHour;
    }

}

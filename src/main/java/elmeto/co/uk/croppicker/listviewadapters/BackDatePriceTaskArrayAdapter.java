/*
 * Shows one list row per task record id, with the task's description, its current rate and its
 * threshold rate. Each getView call reads the record and the task description from the database
 * and picks the values to show. It then fills a recycled or newly inflated row through its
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
import elmeto.co.uk.croppicker.viewmodels.PPCTskDetails;

public class BackDatePriceTaskArrayAdapter extends ArrayAdapter<String> {

    private static final String TAG = "croppicker" ;
    private static MyApplication myApp = MyApplication.getNMAConfig();
    private final Activity context;
    private final String[] data_ID;
    private DatabaseHelper dh;
    private PPCTskDetails ppctskDetails;
    String ID = "0",
            Description = "",
            strRate = "0",
            strThreshold = "0",
            strNewRate = "0",
            strNewThreshold = "0";

    public BackDatePriceTaskArrayAdapter(Activity context, String[] data_ID) {
        super(context, R.layout.backdatepricerowlayout, data_ID);
        this.context = context;
        this.data_ID = data_ID;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        dh = DatabaseHelper.getInstance(context);

        View rowView = convertView;
        int intBCID ;

        ID = data_ID[position];

        // The id is joined straight into the filter, and only records with logicaldelete=0 match.
        ppctskDetails = dh.getPPCTskDetails("and logicaldelete=0 and id=" + ID, "id") ;
        intBCID = ppctskDetails.getBCID() ;
        Description = dh.getTasksData(String.valueOf(intBCID), "Description");

        // Pay type 3 has no rate to show. For other pay types a new rate above zero takes
        // precedence: rate 8.5 with new rate 0 shows 8.5 as currency.
        if (!ppctskDetails.getPayType().equals(3)) {

            if (ppctskDetails.getNewRate() > 0) {
                strRate = myApp.getCurrencyFromDouble(ppctskDetails.getNewRate());
            } else {
                strRate = myApp.getCurrencyFromDouble(ppctskDetails.getRate()) ;
            }

        } else {
            strRate = "n/a" ;
        }

        // The threshold is shown only when the existing threshold rate is above zero, and then a
        // new threshold is used if set. Otherwise 'n/a' appears, even when a new threshold exists.
        if (ppctskDetails.getThrRate() > 0) {
            if (ppctskDetails.getNewThrRate() > 0) {
                strThreshold = myApp.getCurrencyFromDouble(ppctskDetails.getNewThrRate());
            } else {
                strThreshold = myApp.getCurrencyFromDouble(ppctskDetails.getThrRate()) ;
            }

        } else {
            strThreshold = "n/a" ;
        }

        // Inflating only when no recycled view is passed in, and caching the labels in the tag,
        // avoids repeated findViewById calls while scrolling.
        if (rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.backdatepricerowlayout, null);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.lblTask = (TextView) rowView.findViewById(R.id.lblTask);
            viewHolder.lblRate = (TextView) rowView.findViewById(R.id.lblRate);
            viewHolder.lblThreshold = (TextView) rowView.findViewById(R.id.lblThreshold);

            rowView.setTag(viewHolder);

        }

        ViewHolder holder = (ViewHolder) rowView.getTag();
        holder.lblTask.setText(Description);
        holder.lblRate.setText(strRate);
        holder.lblThreshold.setText(strThreshold);
        rowView.setBackgroundColor(Color.WHITE);

        return rowView;
    }

    static class ViewHolder {

        public TextView
                lblTask,
                lblRate,
                lblThreshold;
    }
}

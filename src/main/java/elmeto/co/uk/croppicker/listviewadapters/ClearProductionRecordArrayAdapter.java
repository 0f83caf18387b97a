/*
 * Lists production records by id, showing for each its transaction time, quantity, total cost and
 * label. getView reads the record from the database on every call and formats the values through
 * the application object. It then binds them to a recycled or newly inflated row.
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
import elmeto.co.uk.croppicker.viewmodels.ProductionDetails;

public class ClearProductionRecordArrayAdapter extends ArrayAdapter<String> {

    private static final String TAG = "croppicker" ;
    private static MyApplication myApp = MyApplication.getNMAConfig();
    private final Activity context;
    private final String[] data_ID;
    private DatabaseHelper dh;
    private ProductionDetails productionDetails;
    /**
     * Per-row values are kept as fields, but each getView call overwrites them before binding, so
     * they hold only the latest row.
     */
    String ID = "0",
            strTime = "",
            strQty = "",
            strTotalCost = "",
            strTransTime = "";
    double Qty = 0,
            TotalCost = 0 ;
    Integer intLabel = 0 ;

    public ClearProductionRecordArrayAdapter(Activity context, String[] data_ID) {
        super(context, R.layout.clearproductionrowlayout, data_ID);
        this.context = context;
        this.data_ID = data_ID;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        dh = DatabaseHelper.getInstance(context);

        View rowView = convertView;

        ID = data_ID[position];

        // Logically deleted records are excluded by the filter.
        productionDetails = dh.getProductionDetails("and logicaldelete=0 and id=" + ID, "id") ;
        strTransTime = productionDetails.getTransTime() ;
        Qty = productionDetails.getQty() ;
        TotalCost = productionDetails.getTotalCost() ;
        intLabel = productionDetails.getLabelBCID() ;

        // Only the time of day is shown, as hours, minutes and seconds.
        strTime = myApp.strGetFormattedDate(strTransTime, "HH:mm:ss");
        strQty = myApp.myDoubleFormat.format(Qty);
        strTotalCost = myApp.getCurrencyFromDouble(TotalCost);

        // Inflation and findViewById happen only for a new row; recycled rows reuse the holder
        // stored in their tag.
        if (rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.clearproductionrowlayout, null);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.lblTime = (TextView) rowView.findViewById(R.id.lblTime);
            viewHolder.lblQty = (TextView) rowView.findViewById(R.id.lblQty);
            viewHolder.lblCost = (TextView) rowView.findViewById(R.id.lblCost);
            viewHolder.lblLabel = (TextView) rowView.findViewById(R.id.lblLabel);

            rowView.setTag(viewHolder);

        }

        ViewHolder holder = (ViewHolder) rowView.getTag();
        holder.lblTime.setText(strTime);
        holder.lblQty.setText(strQty);
        holder.lblCost.setText(strTotalCost);
        holder.lblLabel.setText(String.valueOf(intLabel));

        rowView.setBackgroundColor(Color.WHITE);

        return rowView;
    }

    static class ViewHolder {

        public TextView
                lblTime,
                lblQty,
                lblCost,
                lblLabel;

    }
}

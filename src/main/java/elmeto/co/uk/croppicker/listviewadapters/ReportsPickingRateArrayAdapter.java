/*
 * Displays rows of a picking-rate report held in the temporary database. Each position's id
 * selects one tbl_PickingRateReport row, and six single-column queries fetch its worker id, name,
 * kilos, kilos per hour, quantity and Class1 kilos as text. The row shows the name with the id in
 * brackets, the three numeric columns reformatted, and Class1 as a percentage of total kilos
 * computed here. Views are inflated once and their TextViews are reused through the tag holder.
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

public class ReportsPickingRateArrayAdapter extends ArrayAdapter<String> {
    private static final String TAG = "croppicker";

    private final String[] data_ID;
    /**
     * These fields are static and shared by all instances. getView writes each one before reading
     * it, so they hold data only within a single call.
     */
    private static String strID = "";
    private static String workerid = "";
    private static String workername = "";
    private static String strKilos = "";
    private static String strKilosPerHour = "";
    private static String strQty = "";
    private static String strClass1 = "";
    private DatabaseHelper dh;
    private TempDatabaseHelper tempdh;
    ArrayList<HashMap<String, Object>> hmWorkers;
    ViewHolder viewHolder;


    private static MyApplication myApp = MyApplication.getNMAConfig();
    private final Activity context;

    public ReportsPickingRateArrayAdapter(Activity context, String[] data_ID) {
        super(context, R.layout.pickingraterowlayout, data_ID);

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
            rowView = inflater.inflate(R.layout.pickingraterowlayout, null);


            viewHolder = new ViewHolder();

            viewHolder.lblWorker = rowView.findViewById(R.id.lblWorker);
            viewHolder.lblKilos = rowView.findViewById(R.id.lblKilos);
            viewHolder.lblKilosPerHour = rowView.findViewById(R.id.lblKilosPerHour);
            viewHolder.lblQty = rowView.findViewById(R.id.lblQty);
            viewHolder.lblClass1 = rowView.findViewById(R.id.lblClass1);

            rowView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        // All six queries share strID; the name is built in SQL as upper-cased surname, comma,
        // forenames.
        strID = data_ID[position];
        workerid = tempdh.getResulstTblWithArgs("SELECT workerid FROM tbl_PickingRateReport WHERE id=?", 1, strID, null, null, null, null, null, null, null, null,null);
        workername = tempdh.getResulstTblWithArgs("SELECT (UPPER(Surname) || ', ' || Forenames) as workername FROM tbl_PickingRateReport WHERE id=?", 1, strID, null, null, null, null, null, null, null, null,null);
        strKilos = tempdh.getResulstTblWithArgs("SELECT Kilos FROM tbl_PickingRateReport WHERE id=?", 1, strID, null, null, null, null, null, null, null, null,null);
        strKilosPerHour = tempdh.getResulstTblWithArgs("SELECT KilosPerHour FROM tbl_PickingRateReport WHERE id=?", 1, strID, null, null, null, null, null, null, null, null,null);
        strQty = tempdh.getResulstTblWithArgs("SELECT Qty FROM tbl_PickingRateReport WHERE id=?", 1, strID, null, null, null, null, null, null, null, null,null);
        strClass1 = tempdh.getResulstTblWithArgs("SELECT Class1 FROM tbl_PickingRateReport WHERE id=?", 1, strID, null, null, null, null, null, null, null, null,null);

        //Class1 kilos as a percentage of total kilos.
        double dblclass1percentage = 0;
        // Example: Class1 "30" and Kilos "120" give 30 / 120 * 100 = 25. If either string fails to
        // parse, the catch leaves the percentage at 0.
        try{
            dblclass1percentage = ((Double.parseDouble(strClass1)/Double.parseDouble(strKilos))*100);
        }catch (Exception e){
        }



        // Shows the name first, then the worker id in brackets, e.g. " (17)" for worker 17.
        viewHolder.lblWorker.setText(workername + " (" + workerid + ")");
        // These parses sit outside any try, so Kilos, KilosPerHour and Qty must each hold numeric
        // text for the row to render.
        viewHolder.lblKilos.setText(myApp.myDoubleFormatThree.format(Double.parseDouble(strKilos)));
        viewHolder.lblKilosPerHour.setText(myApp.myDoubleFormatThree.format(Double.parseDouble(strKilosPerHour)));
        // Quantity uses myDoubleFormat, while the kilos figures and the percentage use
        // myDoubleFormatThree.
        viewHolder.lblQty.setText(myApp.myDoubleFormat.format(Double.parseDouble(strQty)));

        viewHolder.lblClass1.setText(myApp.myDoubleFormatThree.format(dblclass1percentage));

        return rowView;
    }

    /* private view holder class */
    private class ViewHolder {
        TextView lblWorker;
        TextView lblKilos;
        TextView lblKilosPerHour;
        TextView lblQty;
        TextView lblClass1;
    }

}

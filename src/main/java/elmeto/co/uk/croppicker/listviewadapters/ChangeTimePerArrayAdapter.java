/*
 * Lists task records with each task's description and its time percentage. getView loads the
 * record by id and the task description from the database and formats the percentage. It then
 * binds both to a recycled or newly inflated row through its ViewHolder.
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

public class ChangeTimePerArrayAdapter extends ArrayAdapter<String> {

    private static final String TAG = "croppicker" ;
    private static MyApplication myApp = MyApplication.getNMAConfig();
    private final Activity context;
    private final String[] data_ID;
    private DatabaseHelper dh;
    private PPCTskDetails ppctskDetails;
    String ID = "0",
            Description = "",
            strPercent = "0",
            strNewPercent = "0";

    public ChangeTimePerArrayAdapter(Activity context, String[] data_ID) {
        super(context, R.layout.changetimeperrowlayout, data_ID);
        this.context = context;
        this.data_ID = data_ID;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        dh = DatabaseHelper.getInstance(context);

        View rowView = convertView;
        int intBCID ;

        ID = data_ID[position];

        // Only a record with logicaldelete=0 is found for the given id.
        ppctskDetails = dh.getPPCTskDetails("and logicaldelete=0 and id=" + ID, "id") ;
        intBCID = ppctskDetails.getBCID() ;
        Description = dh.getTasksData(String.valueOf(intBCID), "Description");

        // A new percentage above zero replaces the stored one. Values are kept as fractions, so
        // 0.25 becomes 25 before myDoubleFormat, and the percent sign is appended when the row is
        // bound.
        if (ppctskDetails.getNewTskPercent() > 0) {
            strPercent = myApp.myDoubleFormat.format(ppctskDetails.getNewTskPercent() * 100);
        } else {
            strPercent = myApp.myDoubleFormat.format(ppctskDetails.getTskPercent() * 100);
        }

        // A row is inflated and its labels looked up only when no view is recycled; the holder
        // kept in the tag serves later calls.
        if (rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.changetimeperrowlayout, null);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.lblTask = (TextView) rowView.findViewById(R.id.lblTask);
            viewHolder.lblPercent = (TextView) rowView.findViewById(R.id.lblPercent);

            rowView.setTag(viewHolder);

        }

        ViewHolder holder = (ViewHolder) rowView.getTag();
        holder.lblTask.setText(Description);
        holder.lblPercent.setText(strPercent + "%");
        rowView.setBackgroundColor(Color.WHITE);

        return rowView;
    }

    static class ViewHolder {

        public TextView
                lblTask,
                lblPercent;
    }
}

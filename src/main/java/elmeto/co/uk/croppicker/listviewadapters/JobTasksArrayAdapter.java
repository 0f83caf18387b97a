/*
 * Lists the tasks of a job, one row per task BCID, showing the BCID and a description built from
 * the task's settings. getView reads the task's fields and the lookup texts for its unit and item
 * types. It extends the description by counting or weight rules and highlights the row of the
 * selected task.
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
import elmeto.co.uk.croppicker.R;

public class JobTasksArrayAdapter extends ArrayAdapter<String> {

    private static final String TAG = "croppicker" ;
    private final Activity context;
    private final String[] data_BCID;
    private DatabaseHelper dh;
    String BCID = "0",
            Description = "";
    private final String
            data_JobID,
            data_TaskID ;

    public JobTasksArrayAdapter(Activity context, String data_JobID, String data_TaskID, String[] data_BCID) {
        super(context, R.layout.joblocationrowlayout, data_BCID);
        this.context = context;
        this.data_BCID = data_BCID;
        this.data_JobID = data_JobID ;
        this.data_TaskID = data_TaskID ;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        dh = DatabaseHelper.getInstance(context);

        View rowView = convertView;
        int iCntItemsUnit;
        String sTaskPiecesAsWeight;
        Double dTaskWeight;
        Integer iTaskUnit, iTaskItems;
        String sTaskUnit, sTaskItems;


        BCID = data_BCID[position];

        Description = dh.getTasksData(BCID, "Description") ;

        // Integer.parseInt and Double.parseDouble throw NumberFormatException if the stored values
        // are not numeric.
        iCntItemsUnit =  Integer.parseInt(dh.getTasksData(BCID, "CntItemsUnit")) ;
        sTaskPiecesAsWeight = dh.getTasksData(BCID, "TaskPiecesAsWeight") ;
        dTaskWeight = Double.parseDouble(dh.getTasksData(BCID, "weight")) ;
        iTaskUnit = Integer.parseInt(dh.getTasksData(BCID, "TaskUnit")) ;
        iTaskItems = Integer.parseInt(dh.getTasksData(BCID, "TaskItems")) ;
        // The unit and item types are ids, resolved to their text in tbl_LookupInfo and filtered
        // by LookupType.
        sTaskUnit = dh.getTableData("tbl_LookupInfo", " and LookupID=" + iTaskUnit.toString() + " and LookupType='TaskUnit'", "Description");
        sTaskItems = dh.getTableData("tbl_LookupInfo", " and LookupID=" + iTaskItems.toString() + " and LookupType='TaskItems'", "Description");

        // For count-based tasks the line is added only when both texts are non-empty and the count
        // is positive. For example, count 12 with items 'X' and unit 'Y' adds '12 X in Y'.
        if (sTaskPiecesAsWeight.equalsIgnoreCase("0")) {
            if (!sTaskUnit.equalsIgnoreCase("")) {
                if (!sTaskItems.equalsIgnoreCase("")) {
                    if (iCntItemsUnit > 0) {
                        Description = Description + "\n" + iCntItemsUnit + " " + sTaskItems + " in " + sTaskUnit;
                    }
                }
            }
        }

        // Weight-based tasks show the maximum weight as a double, so 5 prints as 5.0. A flag other
        // than "0" or "1" leaves the description unchanged.
        if (sTaskPiecesAsWeight.equalsIgnoreCase("1")) {
            Description = Description + "\n" + "Weight - From 1 to " + dTaskWeight + " kilos";

        }



        if (rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.joblocationrowlayout, null);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.lblBCID = (TextView) rowView.findViewById(R.id.lblBCID);
            viewHolder.lblDescription = (TextView) rowView.findViewById(R.id.lblDescription);

            rowView.setTag(viewHolder);

        }

        ViewHolder holder = (ViewHolder) rowView.getTag();
        holder.lblDescription.setText(Description);
        holder.lblBCID.setText(BCID);
        // White is set first because rows are recycled, and a row once highlighted would otherwise
        // stay grey.
        rowView.setBackgroundColor(Color.WHITE);

        // The match with the selected task id ignores case.
        if (BCID.equalsIgnoreCase(data_TaskID)) {
            rowView.setBackgroundColor(Color.LTGRAY);
        }

        return rowView;
    }

    static class ViewHolder {

        public TextView
                lblBCID,
                lblDescription;
    }
}

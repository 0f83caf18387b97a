/*
 * Lists production records by id with the time, worker, task and location of each. getView runs
 * separate single-value queries on tbl_Production for the transaction time, worker, task and job
 * ids. It then resolves names and descriptions through further DatabaseHelper lookups. The display
 * strings are static fields, so every instance of this adapter shares them and each call
 * overwrites them.
 */
package elmeto.co.uk.croppicker.listviewadapters;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import elmeto.co.uk.croppicker.DatabaseHelper;
import elmeto.co.uk.croppicker.MyApplication;
import elmeto.co.uk.croppicker.R;

public class FindContainerArrayAdapter extends ArrayAdapter<String> {

    private static final String TAG = "croppicker" ;
    private static MyApplication myApp = MyApplication.getNMAConfig();
    private static String
            strTime = "",
            strID = "",
            strTask = "",
            strLocation = "",
            workerid = "",
            workername = "" ;
    private final Activity context;
    private final String[] data_ID;
    /**
     * Holds the holder of the row being bound and is reassigned on every getView call.
     */
    ViewHolder viewHolder;
    private DatabaseHelper dh;

    public FindContainerArrayAdapter(Activity context, String[] data_ID) {
        super(context, R.layout.findcontainerrowlayout, data_ID);
        this.context = context;
        this.data_ID = data_ID;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        dh = DatabaseHelper.getInstance(context);

        View rowView = convertView;

        if (rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.findcontainerrowlayout, null);

            viewHolder = new ViewHolder();
            viewHolder.lblTime = (TextView) rowView.findViewById(R.id.lblTime);
            viewHolder.lblWorker = (TextView) rowView.findViewById(R.id.lblWorker);
            viewHolder.lblTask = (TextView) rowView.findViewById(R.id.lblTask);
            viewHolder.lblLoc = (TextView) rowView.findViewById(R.id.lblLoc);

            rowView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        String intJobID, intTaskID ;

        strID = data_ID[position];
        String strSQL = "SELECT TransTime FROM tbl_Production WHERE id=?";
        // The record id is bound to the ? placeholder rather than joined into the SQL text.
        String strTransTime = dh.getResulstTblWithArgs(strSQL, 1, strID, null, null,
                null, null, null, null, null, null, null);
        workerid =  dh.getResulstTblWithArgs("SELECT WrkBCID FROM tbl_Production WHERE id=?", 1, strID, null, null,
                null, null, null, null, null, null, null);
        // The SQL expression builds the name from the upper-case surname, a comma and the
        // forenames.
        workername = dh.getWorkersData(workerid, "(UPPER(Surname) || ', ' || Forenames) as workername");
        intTaskID = dh.getResulstTblWithArgs("SELECT TskBCID FROM tbl_Production WHERE id=?", 1, strID, null, null,
                null, null, null, null, null, null, null);
        intJobID = dh.getResulstTblWithArgs("SELECT JobID FROM tbl_Production WHERE id=?", 1, strID, null, null,
                null, null, null, null, null, null, null);

        // Cleared first because the static field would otherwise keep the previous row's time. An
        // empty transaction time leaves it blank, and a formatting failure shows 'n/a'.
        strTime = "";
        if (!TextUtils.isEmpty(strTransTime)) {
            try {
                // show the transaction time as hours and minutes
                strTime = myApp.strGetFormattedDate(strTransTime, "HH:mm");
            } catch (Exception e) {
                strTime = "n/a";
            }
        }

        // The task description is looked up by both job and task id, and the location by job id
        // alone.
        strTask = dh.getPPCTskData(intJobID,
                intTaskID,
                "Description") ;
        strLocation = dh.getPPCJobData(intJobID, "LocDesc")  ;

        viewHolder.lblTime.setText(strTime);
        // The worker's id appears in brackets on a second line under the name.
        viewHolder.lblWorker.setText(workername + "\n" + "(" + workerid + ")");
        viewHolder.lblTask.setText(strTask);
        viewHolder.lblLoc.setText(strLocation);

        return rowView;
    }

    private class ViewHolder {

        TextView
                lblTime,
                lblWorker,
                lblTask,
                lblLoc;
    }
}

/*
 * Shows one row per break id. getView reads the break's worker BCID, start and duration through
 * getBreaksData, uses that BCID to look up the worker's name, and formats the start with pattern
 * HH:mm. The values pass through static fields shared by every instance before they reach the
 * row's four labels. Rows are recycled through a ViewHolder stored in the view tag.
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

import java.util.Date;

public class WorkerBreaksArrayAdapter extends ArrayAdapter<String> {

    private final static String TAG = "croppicker";

    private final Activity context;
    /**
     * Break ids, one per row; the same array passed to super sets the row count.
     */
    private final String[] data_BreakID;

    //Breaks
    private static String strBreakID = "0";
    private static String strBCID = "";
    private static String strWorker = "";
    private static String strStart = "";
    private static Date dtStartDate;
    private static String strDuration = "";

    private static MyApplication myApp = MyApplication.getNMAConfig();

    //Database
    private DatabaseHelper dh;

    public WorkerBreaksArrayAdapter(Activity context, String[] data_BreakID) {
        super(context, R.layout.workerbreaksrowlayout, data_BreakID);
        this.context = context;
        this.data_BreakID = data_BreakID;
    }

    public View getView(int position, View view, ViewGroup parent) {

        //Database
        dh = DatabaseHelper.getInstance(context);

        //Breaks
        strBreakID = data_BreakID[position];

        // The worker BCID must be read first because the name lookup on the next line is keyed by
        // it.
        strBCID = dh.getBreaksData(strBreakID, "WrkBCID");
        // The column expression returns the upper-cased surname, a comma and the forenames, e.g.
        // "DOE, Jan".
        strWorker = dh.getWorkersData(strBCID, "(UPPER(Surname) || ', ' || Forenames) as workername");

        strStart = dh.getBreaksData(strBreakID, "Started");
        strDuration = dh.getBreaksData(strBreakID, "Duration");

        // The stored Started value is replaced by its HH:mm form, e.g. a start at 13:05 shows
        // "13:05"; duration is shown as stored.
        strStart = myApp.strGetFormattedDate(strStart, "HH:mm");

        // Inflate only when no recycled row is offered; the four labels are cached in the holder
        // set as the tag.
        if (view == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            view = inflater.inflate(R.layout.workerbreaksrowlayout, null);
            WorkerBreaksArrayAdapter.ViewHolder viewHolder = new WorkerBreaksArrayAdapter.ViewHolder();
            viewHolder.lblBCID = (TextView) view.findViewById(R.id.lblBCID);
            viewHolder.lblWorker = (TextView) view.findViewById(R.id.lblWorker);
            viewHolder.lblStart = (TextView) view.findViewById(R.id.lblStart);
            viewHolder.lblDuration = (TextView) view.findViewById(R.id.lblDuration);
            view.setTag(viewHolder);
        }

        ViewHolder holder = (ViewHolder) view.getTag();

        holder.lblBCID.setText(strBCID);
        holder.lblWorker.setText(strWorker);
        holder.lblStart.setText(strStart);
        holder.lblDuration.setText(strDuration);

        // The background is reset on every bind so recycled rows stay white.
        view.setBackgroundColor(Color.WHITE);

        return view;
    }

    static class ViewHolder {
        public TextView lblBCID;
        public TextView lblWorker;
        public TextView lblStart;
        public TextView lblDuration;
    }
}

/*
 * Shows one row per task BCID, with only the task's Description column, fetched through the
 * DatabaseHelper singleton. Rows are recycled through a ViewHolder kept in the view tag and
 * painted white on every bind.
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

public class ThresholdTasksArrayAdapter extends ArrayAdapter<String> {

    private final static String TAG = "croppicker";

    private final Activity context;
    /**
     * Task BCIDs, one per row, used only as the lookup key; the BCID itself is not displayed.
     */
    private final String[] data_BCID;

    //Tasks
    String BCID = "0";
    String Description = "";


    //Database
    private DatabaseHelper dh;

    public ThresholdTasksArrayAdapter(Activity context, String[] data_BCID) {
        super(context, R.layout.thresholdtaskrowlayout, data_BCID);
        this.context = context;
        this.data_BCID = data_BCID;
    }

    public View getView(int position, View view, ViewGroup parent) {

        //Database
        dh = DatabaseHelper.getInstance(context);

        //Tasks
        BCID = data_BCID[position];
        // Fetched before the view check, so the query runs on every bind, recycled view or not.
        Description = dh.getTasksData(BCID, "Description");

        // Inflate only when no recycled row is offered; the single-label holder goes into the tag
        // for later binds.
        if (view == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            view = inflater.inflate(R.layout.thresholdtaskrowlayout, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.lblDescription = (TextView) view.findViewById(R.id.lblDescription);

            view.setTag(viewHolder);
        }

        ViewHolder holder = (ViewHolder) view.getTag();
        holder.lblDescription.setText(Description);

        // The background is reset on every bind so recycled rows keep a uniform white background.
        view.setBackgroundColor(Color.WHITE);

        return view;
    }

    static class ViewHolder {
        public TextView lblDescription;
    }
}

/*
 * Shows one row per team BCID string. Each getView fetches the team description through the
 * DatabaseHelper singleton and counts the tbl_TeamWorker rows for that TeamBCID, adding a
 * worker-count line to the description when the count is positive. The BCID and Description fields
 * are rewritten for every row, and rows are recycled through a ViewHolder kept in the view tag.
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

public class TeamsArrayAdapter extends ArrayAdapter<String> {

    private final static String TAG = "croppicker";

    private final Activity context;
    /**
     * Team BCIDs, one per row; the same array passed to super sets the row count.
     */
    private final String[] data_BCID;

    //Teams
    String BCID = "0";
    String Description = "";


    //Database
    private DatabaseHelper dh;

    public TeamsArrayAdapter(Activity context, String[] data_BCID) {
        super(context, R.layout.teamrowlayout, data_BCID);
        this.context = context;
        this.data_BCID = data_BCID;
    }

    public View getView(int position, View view, ViewGroup parent) {

        //Database
        dh = DatabaseHelper.getInstance(context);

        //Team
        BCID = data_BCID[position];
        // The lookup runs before the view check, so it happens on every bind, whether the view is
        // recycled or not.
        Description = dh.getTeamData(BCID, "description");

        if (view == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            view = inflater.inflate(R.layout.teamrowlayout, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.lblBCID = (TextView) view.findViewById(R.id.lblBCID);
            viewHolder.lblDescription = (TextView) view.findViewById(R.id.lblDescription);

            view.setTag(viewHolder);
        }

        ViewHolder holder = (ViewHolder) view.getTag();

        // The count filter is built by appending the BCID to the condition text. For example, a
        // description "North" with 4 team workers shows "North" and then "Workers: 4" on a second
        // line. With 0 workers only the description is shown.
        int count = dh.intTableCount("tbl_TeamWorker", " and TeamBCID = " + BCID);
        if (count > 0) {
            Description = Description + "\nWorkers: " + count;
        }
        holder.lblDescription.setText(Description);
        holder.lblBCID.setText(BCID);

        // The background is reset on every bind, so a recycled row always ends up white whatever
        // colour it had before.
        view.setBackgroundColor(Color.WHITE);

        return view;
    }

    static class ViewHolder {
        public TextView lblBCID;
        public TextView lblDescription;
    }
}

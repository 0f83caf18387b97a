/*
 * Lists the candidate locations for one job. Each row shows the location's BCID and its
 * description looked up in the database, and the row whose BCID matches the job's own LocBCID is
 * tinted pale blue.
 */
package elmeto.co.uk.croppicker.listviewadapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import elmeto.co.uk.croppicker.DatabaseHelper;
import elmeto.co.uk.croppicker.R;

public class LocationsArrayAdapter extends ArrayAdapter<String> {

    private static final String TAG = "croppicker";
    private DatabaseHelper dh;
    private String strJobID = "0";
    private String strJobLocBCID = "0";
    private String data_JobID = "0";
    private final String[] data_BCID;

    String BCID = "0";
    String Description = "";

    private final Activity context;


    static class ViewHolder {
        public TextView lblBCID;
        public TextView lblDescription;
    }


    public LocationsArrayAdapter(String data_JobID, Activity context, String[] data_BCID) {

        super(context, R.layout.joblocationrowlayout, data_BCID);

        this.data_JobID = data_JobID;
        this.context = context;
        this.data_BCID = data_BCID;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        dh = DatabaseHelper.getInstance(context);

        strJobID = data_JobID;
        BCID = data_BCID[position];
        Description = dh.getLocationsData(BCID, "Description");

        // Read on every row call; the job's LocBCID decides which row is highlighted.
        strJobLocBCID= dh.getPPCJobData(strJobID, "LocBCID");

        if (view == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            view = inflater.inflate(R.layout.joblocationrowlayout, null);

            final ViewHolder viewHolder = new ViewHolder();

            viewHolder.lblBCID =view.findViewById(R.id.lblBCID);
            viewHolder.lblDescription = view.findViewById(R.id.lblDescription);

            view.setTag(viewHolder);
        }

        ViewHolder holder = (ViewHolder) view.getTag();
        holder.lblDescription.setText(Description);

        holder.lblBCID.setText(BCID);

        // White is set first because a recycled view may still carry the pale blue of an earlier
        // highlighted row. The case-insensitive match that follows then paints only the job's own
        // location.
        view.setBackgroundResource(R.color.White);
        if (strJobLocBCID.equalsIgnoreCase(BCID)) {
            view.setBackgroundResource(R.color.PaleBlue);
        }

        return view;
    }

}

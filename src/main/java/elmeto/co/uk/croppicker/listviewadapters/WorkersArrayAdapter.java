/*
 * Shows one row per worker BCID, with the BCID and the worker's name as "SURNAME, Forenames"
 * fetched through the DatabaseHelper singleton. Rows are recycled through a ViewHolder kept in the
 * view tag and painted white on every bind.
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

public class WorkersArrayAdapter extends ArrayAdapter<String> {

    private final static String TAG = "croppicker";

    private final Activity context;
    /**
     * Worker BCIDs, one per row; each is both the lookup key and the text of the BCID label.
     */
    private final String[] data_BCID;

    //Workers
    String BCID = "0";
    String Description = "";

    private static MyApplication myApp = MyApplication.getNMAConfig();

    //Database
    private DatabaseHelper dh;

    public WorkersArrayAdapter(Activity context, String[] data_BCID) {
        // Rows use the joblocationrowlayout layout, so that layout must contain the lblBCID and
        // lblDescription views used below.
        super(context, R.layout.joblocationrowlayout, data_BCID);
        this.context = context;
        this.data_BCID = data_BCID;
    }

    public View getView(int position, View view, ViewGroup parent) {

        //Database
        dh = DatabaseHelper.getInstance(context);

        //Worker
        BCID = data_BCID[position];

        // The name is built in SQL, e.g. surname "Doe" and forenames "Jan" give "DOE, Jan".
        Description = dh.getWorkersData(BCID, "(UPPER(Surname) || ', ' || Forenames) as workername");

        // Inflate only when no recycled row is offered; later binds take the holder from the tag.
        if (view == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            view = inflater.inflate(R.layout.joblocationrowlayout, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.lblBCID = (TextView) view.findViewById(R.id.lblBCID);
            viewHolder.lblDescription = (TextView) view.findViewById(R.id.lblDescription);

            view.setTag(viewHolder);
        }

        ViewHolder holder = (ViewHolder) view.getTag();
        holder.lblDescription.setText(Description);
        holder.lblBCID.setText(BCID);

        // The background is reset on every bind so recycled rows stay white.
        view.setBackgroundColor(Color.WHITE);

        return view;
    }

    static class ViewHolder {
        public TextView lblBCID;
        public TextView lblDescription;
    }
}

/*
 * Shows one row per workgroup LookupID, with the matching description from tbl_LookupInfo fetched
 * through the DatabaseHelper singleton. Rows are recycled through a ViewHolder kept in the view
 * tag and painted white on every bind.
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

public class WorkgroupsArrayAdapter extends ArrayAdapter<String> {

    private final static String TAG = "croppicker";

    private final Activity context;
    /**
     * LookupIDs, one per row; the same array passed to super sets the row count.
     */
    private final String[] data_LookupID;

    //Workgroups
    String LookupID = "0";
    String Description = "";

    //Database
    private DatabaseHelper dh;

    public WorkgroupsArrayAdapter(Activity context, String[] data_LookupID) {
        super(context, R.layout.workgrouprowlayout, data_LookupID);
        this.context = context;
        this.data_LookupID = data_LookupID;
    }

    public View getView(int position, View view, ViewGroup parent) {

        //Database
        dh = DatabaseHelper.getInstance(context);

        //Workgroup
        LookupID = data_LookupID[position];
        // The LookupID is appended directly to the condition text, and the query runs on every
        // bind, before the view is inflated or reused.
        Description = dh.getTableData("tbl_LookupInfo", " and LookupID=" + LookupID, "description");

        // Inflate only when no recycled row is offered; only the description label is looked up
        // and cached.
        if (view == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            view = inflater.inflate(R.layout.workgrouprowlayout, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.lblDescription = (TextView) view.findViewById(R.id.lblDescription);

            view.setTag(viewHolder);
        }

        ViewHolder holder = (ViewHolder) view.getTag();
        holder.lblDescription.setText(Description);

        // The background is reset on every bind so recycled rows stay white.
        view.setBackgroundColor(Color.WHITE);

        return view;
    }

    /**
     * getView fills only lblDescription.
     */
    static class ViewHolder {
        public TextView lblBCID;
        public TextView lblDescription;
    }
}

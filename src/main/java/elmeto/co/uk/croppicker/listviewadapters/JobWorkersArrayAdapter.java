/*
 * Supplies ListView rows for the work entries of one job, each showing the entry's BCID,
 * description, quantity, total cost and transaction time. The row count comes from the BCID array
 * handed to ArrayAdapter, but every displayed value is read from the JobInformation's Work list at
 * the same position, so the two must line up index for index. Row views are inflated once and
 * their TextViews cached in a ViewHolder stored as the view's tag, so recycled views skip the
 * lookups.
 */
package elmeto.co.uk.croppicker.listviewadapters;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import elmeto.co.uk.croppicker.MyApplication;
import elmeto.co.uk.croppicker.R;
import elmeto.co.uk.croppicker.viewmodels.JobInformation;

public class JobWorkersArrayAdapter extends ArrayAdapter<String> {
    private static final String TAG = "croppicker";

    private final JobInformation data_JobInfo;
    /**
     * Passed to the superclass, where it fixes the row count; getView never reads it.
     */
    private final String[] data_BCID;

    static class ViewHolder {
        public TextView lblBCID;
        public TextView lblWorker;
        public TextView lblQty;
        public TextView lblCost;
        public TextView lblTransTime;
    }

    private static MyApplication myApp = MyApplication.getNMAConfig();
    private final Activity context;

    public JobWorkersArrayAdapter(Activity context, JobInformation data_JobInfo, String[] data_BCID) {

        super(context, R.layout.jobtypeworkersrowlayout, data_BCID);
        this.context = context;
        this.data_JobInfo = data_JobInfo;

        this.data_BCID = data_BCID;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Indexed by list position, so Work needs an entry for every index below data_BCID.length
        // or this get throws.
        JobInformation.JobWork jobWork = data_JobInfo.Work.get(position);

        if (view == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            view = inflater.inflate(R.layout.jobtypeworkersrowlayout, null);

            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.lblBCID = view.findViewById(R.id.lblBCID);
            viewHolder.lblWorker = view.findViewById(R.id.lblWorker);

            viewHolder.lblQty = view.findViewById(R.id.lblQty);
            viewHolder.lblCost = view.findViewById(R.id.lblCost);
            viewHolder.lblTransTime = view.findViewById(R.id.lblTransTime);
            view.setTag(viewHolder);
        }

        // The tag is present on fresh and recycled views alike, because every view this adapter
        // inflates gets its holder above.
        ViewHolder holder = (ViewHolder) view.getTag();

        holder.lblBCID.setText(Integer.toString(jobWork.getBCID()));
        holder.lblWorker.setText(jobWork.getDescription());

        holder.lblQty.setText(myApp.myDoubleFormat.format(jobWork.getQuantity()));
        holder.lblCost.setText(myApp.getCurrencyFromDouble(jobWork.getTotalCost()));

        // Any exception from date formatting shows "n/a" instead of failing the row; on success
        // the time reads as hours and minutes, e.g. 14:05.
        try {
            holder.lblTransTime.setText(myApp.strGetFormattedDate(jobWork.getTransTime(), "HH:mm"));
        } catch (Exception e) {
            holder.lblTransTime.setText("n/a");
        }

        view.setBackgroundColor(Color.WHITE);

        return view;
    }

}

/*
 * Builds the job list rows. For each job ID it reads the location, start time and handheld mode
 * from the database helper, counts the job's workers and teams, and writes these as one multi-line
 * location text alongside a task summary from the application object. Every lookup runs inside
 * getView before the row view is inflated or reused, so each row is filled from the database at
 * the moment it is shown. Intermediate strings live in instance fields that each call overwrites,
 * so no values carry over from one row to the next.
 */
package elmeto.co.uk.croppicker.listviewadapters;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import elmeto.co.uk.croppicker.DatabaseHelper;
import elmeto.co.uk.croppicker.MyApplication;
import elmeto.co.uk.croppicker.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class JobsArrayAdapter extends ArrayAdapter<String> {
    private static final String TAG = "croppicker";

    private final String[] data_JobID;
    private DatabaseHelper dh;

    /**
     * Scratch fields for the row being built; getView reassigns each one before reading it.
     */
    String JobID = "0";
    String strLocation = "";
    String strTasks = "";
    String strJobStarted = "";
    NumberFormat nf = new DecimalFormat("##.##");


    static class ViewHolder {
        public TextView lblLocation;
        public TextView lblTasks;
    }

    private static MyApplication myApp = MyApplication.getNMAConfig();
    private final Activity context;

    public JobsArrayAdapter(Activity context, String[] data_JobID) {

        super(context, R.layout.jobsrowlayout, data_JobID);
        this.context = context;
        this.data_JobID = data_JobID;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Fetched through getInstance on every call, so the adapter keeps no database state of its
        // own between rows.
        dh = DatabaseHelper.getInstance(context);


        JobID = data_JobID[position];
        strLocation = dh.getPPCJobData(JobID, "LocDesc");
        strJobStarted = dh.getPPCJobData(JobID, "Started");

        String strHHCMode = dh.getPPCJobData(JobID, "HHCMode");
        strTasks = myApp.strJobTasks(JobID, false, "", false);

        if (view == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            view = inflater.inflate(R.layout.jobsrowlayout, null);

            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.lblLocation = view.findViewById(R.id.lblLocation);
            viewHolder.lblTasks = view.findViewById(R.id.lblTasks);
            view.setTag(viewHolder);
        }

        ViewHolder holder = (ViewHolder) view.getTag();

        // The first query counts workers whose JobID is this job. The second counts workers that
        // appear in a non-deleted clocking row for this job whose Stopped value is non-empty.
        int intWorkers = dh.intTableCount("tbl_Workers W", " and JobID=" + JobID);
        int intHistoricWorkers = dh.intTableCount("tbl_Workers W", " and W.BCID in (select P.WrkBCID from tbl_Clocking P where P.WrkBCID = W.BCID and Stopped <> '' and P.JobID=" + JobID + " and P.logicaldelete=0)");

        // Text is built line by line. Example: location "North Field", job 12 started at 08:30,
        // mode "0", 3 current and 2 historic workers gives North Field, JobID: 12, Started: 08:30,
        // Mode: Normal, Current Workers: 3, Historic Workers: 2, each on its own line.
        strLocation = strLocation + "\nJobID: " + JobID;
        // The start line appears only when the job has a non-empty Started value.
        if (!TextUtils.isEmpty(strJobStarted)) {
            strLocation = strLocation + "\nStarted: " + myApp.strGetFormattedDate(strJobStarted, "HH:mm");
        }

        // Only modes 0 and 4 add counts, and a zero count adds no line; a code outside 0 to 5 adds
        // no mode line at all.
        if (strHHCMode.equalsIgnoreCase("0")) {
            strLocation = strLocation + "\nMode: Normal";
            if (intWorkers > 0) {
                strLocation = strLocation + "\nCurrent Workers: " + intWorkers;
            }
            if (intHistoricWorkers > 0) {
                strLocation = strLocation + "\nHistoric Workers: " + intHistoricWorkers;
            }
        }
        if (strHHCMode.equalsIgnoreCase("1")) {
            strLocation = strLocation + "\nMode: Sticky-worker";
        }
        if (strHHCMode.equalsIgnoreCase("2")) {
            strLocation = strLocation + "\nMode: Multi-worker";
        }
        if (strHHCMode.equalsIgnoreCase("3")) {
            strLocation = strLocation + "\nMode: Gang";
        }
        if (strHHCMode.equalsIgnoreCase("4")) {
            // Team counts are queried only in mode 4. They mirror the worker counts but are keyed
            // on TeamBCID in tbl_Team.
            int intTeams = dh.intTableCount("tbl_Team W", " and JobID=" + JobID);
            int intHistoricTeams = dh.intTableCount("tbl_Team W", " and W.TeamBCID in (select P.TeamBCID from tbl_Clocking P where P.TeamBCID = W.TeamBCID and Stopped <> '' and P.JobID=" + JobID + " and P.logicaldelete=0)");
            strLocation = strLocation + "\nMode: Team";
            if (intTeams > 0) {
                strLocation = strLocation + "\nCurrent Teams: " + intTeams;
            }
            if (intWorkers > 0) {
                strLocation = strLocation + "\nCurrent Workers: " + intWorkers;
            }
            if (intHistoricTeams > 0) {
                strLocation = strLocation + "\nHistoric Teams: " + intHistoricTeams;
            }
        }
        if (strHHCMode.equalsIgnoreCase("5")) {
            strLocation = strLocation + "\nMode: Sticky-team";
        }

        holder.lblLocation.setText(strLocation);
        holder.lblTasks.setText(strTasks);

        view.setBackgroundColor(Color.WHITE);

        return view;
    }
}

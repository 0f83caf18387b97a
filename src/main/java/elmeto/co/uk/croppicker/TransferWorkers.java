/*
 * Lets the user move workers, or whole teams, who are clocked on to one job onto another open job
 * at a chosen clock-in time. onCreate reads the current JobID and task from the intent extras,
 * binds the views and attaches a worker list adapter. onResume fills the job and break spinners
 * and sets up the time picker and buttons. On OK, the inputs are checked and subSaveTransfer runs:
 * it clocks each selected id off the current job at the start time minus the break, clocks it on
 * to the new job at the start time, and undoes the failed worker's clock-off before stopping. The
 * static JobID, TaskID, blOldJobIsTeam, strDuration and index fields are shared by these methods
 * and by the adapter's loadItems.
 */
package elmeto.co.uk.croppicker;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.TimePicker;

import elmeto.co.uk.croppicker.listviewadapters.SelectWorkersAdapter;
import elmeto.co.uk.croppicker.viewmodels.ClockingDetails;
import elmeto.co.uk.croppicker.viewmodels.JobInformation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TransferWorkers extends AppCompatActivity {

    //region Fields
    private static MyApplication myApp = MyApplication.getNMAConfig();
    private static Context appContext = MyApplication.getAppContext();
    /**
     * Always holds a plain integer string once onCreate has run, because it is concatenated
     * directly into SQL where clauses and passed as a cursor argument.
     */
    private static String JobID = "0";
    /**
     * If a later intent has no taskid extra, this keeps the value set by the previous instance; it
     * is passed back to RecordWork as a string.
     */
    private static int TaskID = -1;
    private static TextView lblListHeaderLocation;
    private static TextView lblListHeaderBarcode;
    /**
     * Break value to preselect in the break spinner; it starts as "0" and is only ever compared
     * here.
     */
    private static String strDuration = "0";
    /**
     * Shared loop counter, reset by both subddBreak and the team clock-off loop in subSaveTransfer
     * before each use.
     */
    private static int index = 0;
    /**
     * True when the current job's HHCMode is 4 or 5; it picks the team query in loadItems and the
     * team-only job filter in subGetJobs.
     */
    private static boolean blOldJobIsTeam = false;
    /**
     * Open clocking record of the worker being transferred; subSaveTransfer uses its id to reopen
     * that record when a clock-on fails.
     */
    private ClockingDetails clockingDetails;
    private SelectWorkersAdapter tAdapter = null;
    private Button btnOK = null;
    private Button btnCancel = null;
    private Button btnSelectAll = null;
    private Button btnSelectNone = null;
    private TextView lblProgressBarinsideText = null;
    private DatabaseHelper dh;
    private EditText txtStartTime = null;
    private Spinner ddBreak = null;
    private Spinner ddJob = null;
    private EditText txtSelectedWorkers;
    private ListView lvSelectedWorkers;
    private JobInformation CurrJob;
    /**
     * Both are built in subSaveTransfer from the current JobID and the job picked in ddJob.
     */
    private JobInformation NewJob;
    private View linlayData;
    private View mProgressView;
    LayoutInflater inflater;
    //endregion

    //region - onCreate

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_workers);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        dh = DatabaseHelper.getInstance(this);
        Bundle extras = getIntent().getExtras();
        // A missing or null JobID falls back to "0"; isEmpty below also treats a null string from
        // getString as empty.
        if (extras != null) {
            if (extras.containsKey("JobID")) {
                JobID = extras.getString("JobID");
            } else {
                JobID = "0";
            }
            if (extras.containsKey("taskid")) {
                // Integer.parseInt throws if the extra is present but not numeric, and nothing
                // here catches it.
                TaskID = Integer.parseInt(extras.getString("taskid"));
            }
        } else {
            JobID = "0";
        }
        if (TextUtils.isEmpty(JobID)) {
            JobID = "0";
        }
        // Normalises the id by round-tripping it through int, e.g. " 0042 " becomes "42", while
        // "abc" falls into the catch and becomes "0".
        try {
            JobID = String.valueOf(Integer.parseInt(JobID.trim()));
        } catch (NumberFormatException e) {
            JobID = "0";
        }
        txtSelectedWorkers = (EditText) findViewById(R.id.txtSelectedWorkers);
        // This hidden field acts as a buffer: OK writes the adapter's selected ids into it, and
        // subSaveTransfer splits them on ';'.
        txtSelectedWorkers.setVisibility(View.GONE);
        lvSelectedWorkers = (ListView) findViewById(R.id.lvSelectedWorkers);
        btnOK = (Button) findViewById(R.id.btnOK);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnSelectAll = (Button) findViewById(R.id.btnSelectAll);
        btnSelectNone = (Button) findViewById(R.id.btnSelectNone);
        mProgressView = findViewById(R.id.progProgress);
        linlayData = findViewById(R.id.linlayData);
        lblProgressBarinsideText = (TextView) findViewById(R.id.lblProgressBarinsideText);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        txtStartTime = (EditText) findViewById(R.id.txtStartTime);
        ddBreak = (Spinner) findViewById(R.id.ddBreak);
        ddJob = (Spinner) findViewById(R.id.ddJob);
        blOldJobIsTeam = false;
        // Computed here before the adapter is created, because loadItems reads blOldJobIsTeam to
        // choose between the team and worker queries.
        String strHHCMode = dh.getPPCJobData(JobID, "HHCMode");
        if (strHHCMode.equalsIgnoreCase("4") || strHHCMode.equalsIgnoreCase("5")) {
            blOldJobIsTeam = true;
        }
        tAdapter = new TWorkerTransferAdapter(this, inflater, dh);
        lvSelectedWorkers.setAdapter(tAdapter);
        lblListHeaderLocation = (TextView) findViewById(R.id.lblListHeaderLocation);
        lblListHeaderBarcode = (TextView) findViewById(R.id.lblListHeaderBarcode);
        // Clicking the column that is already sorted flips its direction; clicking the other
        // header switches column and keeps the current direction. invalidateViews redraws the
        // visible rows afterwards.
        lblListHeaderLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tAdapter != null) {
                    if (tAdapter.getSortColumn() == SelectWorkersAdapter.swaSortColumn.SWA_SORT_DESCRIPTION) {
                        if (tAdapter.getSortDirection() == SelectWorkersAdapter.swaSortDirection.SWA_SORT_ASCENDING) {
                            tAdapter.setSortDirection(SelectWorkersAdapter.swaSortDirection.SWA_SORT_DESCENDING);
                        } else {
                            tAdapter.setSortDirection(SelectWorkersAdapter.swaSortDirection.SWA_SORT_ASCENDING);
                        }
                    } else {
                        tAdapter.setSortColumn(SelectWorkersAdapter.swaSortColumn.SWA_SORT_DESCRIPTION);
                    }
                    lvSelectedWorkers.invalidateViews();
                }
            }
        });
        // Same toggle as the location header, but for the barcode (BCID) column.
        lblListHeaderBarcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tAdapter != null) {
                    if (tAdapter.getSortColumn() == SelectWorkersAdapter.swaSortColumn.SWA_SORT_BCID) {
                        if (tAdapter.getSortDirection() == SelectWorkersAdapter.swaSortDirection.SWA_SORT_ASCENDING) {
                            tAdapter.setSortDirection(SelectWorkersAdapter.swaSortDirection.SWA_SORT_DESCENDING);
                        } else {
                            tAdapter.setSortDirection(SelectWorkersAdapter.swaSortDirection.SWA_SORT_ASCENDING);
                        }
                    } else {
                        tAdapter.setSortColumn(SelectWorkersAdapter.swaSortColumn.SWA_SORT_BCID);
                    }
                    lvSelectedWorkers.invalidateViews();
                }
            }
        });
    }

    //endregion

    //region - Spinner Methods

    private void subddBreak() {
        // Builds the break spinner from two parallel string-array resources, pairing value[i] with
        // title[i] by position.
        final List<String> duration_values;
        final List<String> duration_titles;
        List<clDuration> dattit;
        duration_values = Arrays.asList(getResources().getStringArray(R.array.breakduration_values));
        ArrayList<String> duration_values_al = new ArrayList<String>(duration_values);
        ArrayList<String> duration_values_list = new ArrayList<>(duration_values_al);
        duration_titles = Arrays.asList(getResources().getStringArray(R.array.breakduration_titles));
        ArrayList<String> duration_titles_al = new ArrayList<String>(duration_titles);
        ArrayList<String> duration_titles_list = new ArrayList<>(duration_titles_al);
        dattit = new ArrayList<clDuration>();
        int def = 0;
        // index is a shared static field, so it is reset here; the reset two lines down is a
        // second reset to the same value.
        index = 0;
        Object[] array = duration_titles_list.toArray();
        index = 0;
        // Iterates over the titles' length; if the values array is shorter, get() throws and the
        // catch drops that entry, so the spinner may hold fewer rows than there are titles.
        while (index <= array.length - 1) {
            try {
                String strVal = duration_values_list.get(index).toString().trim();
                String strTitle = duration_titles_list.get(index).toString().trim();
                dattit.add(new clDuration(strTitle, strVal));
                // def ends on the last position whose value equals strDuration. For example, with
                // values {"0","30"} and strDuration "0", def is 0.
                if (strVal.equalsIgnoreCase(strDuration)) {
                    def = index;
                }
            } catch (Exception ignored) {
            }
            index++;
        }
        MyDurationAdapter adapter = new MyDurationAdapter(dattit);
        ddBreak.setAdapter(adapter);
        ddBreak.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                clDuration selected = (clDuration) adapterView.getItemAtPosition(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Applied after setAdapter so that the position exists.
        ddBreak.setSelection(def);
    }

    /**
     * Pairs a display title with its value string; subSaveTransfer parses the value with
     * Integer.parseInt and uses it as minutes, so each value must be a whole number.
     */
    private class clDuration {
        private final String name;
        private final String owVal;

        public clDuration(String name, String owval) {
            this.name = name;
            this.owVal = owval;
        }

        public String getName() {
            return name;
        }

        public String getVal() {
            return owVal;
        }
    }

    /**
     * Shows each clDuration's title in a reusable TextView row, and uses the list position as the
     * item id. BaseAdapter's default drop-down view reuses getView.
     */
    private class MyDurationAdapter extends BaseAdapter implements SpinnerAdapter {
        private final List<clDuration> data;

        public MyDurationAdapter(List<clDuration> data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view;
            // A recycled convertView is cast straight to TextView, so the root of myspinner_row
            // must be a TextView.
            if (convertView != null) {
                view = (TextView) convertView;
            } else {
                view = (TextView) getLayoutInflater().inflate(R.layout.myspinner_row, parent, false);
            }
            clDuration item = data.get(position);
            view.setText(item.getName());
            return view;
        }
    }

    /**
     * Fills ddJob with open jobs (stopped='') other than the current one. It keeps to the current
     * site when CurrentSite() is positive, and to HHCMode 4 or 5 when the current job is a team
     * job.
     */
    private void subGetJobs() {
        int tempsite = myApp.CurrentSite();
        String strWhere = "";
        if (blOldJobIsTeam) {
            if (tempsite > 0) {
                strWhere = " and site=" + tempsite + " and stopped='' and JobID <> " + JobID + " and (HHCMode=4 Or HHCMode=5)";
            } else {
                strWhere = " and stopped='' and JobID <> " + JobID + " and (HHCMode=4 Or HHCMode=5)";
            }
        } else {
            if (tempsite > 0) {
                strWhere = " and site=" + tempsite + " and stopped='' and JobID <> " + JobID;
            } else {
                strWhere = " and stopped='' and JobID <> " + JobID;
            }
        }
        // The fragment is passed to arraylistPPCJob, which returns job id strings ordered newest
        // JobID first.
        ArrayList<String> dsa = new ArrayList<>(dh.arraylistPPCJob(strWhere, "J.JobID desc"));
        List<clJobs> jobs = new ArrayList<clJobs>();
        // Position 0 is a blank entry with value "0", so the OK check reports "Job" if the user
        // makes no choice.
        jobs.add(new clJobs("", "0"));
        int sel = 0;
        Object[] arr = dsa.toArray();
        for (int i = 0; i <= arr.length - 1; i++) {
            try {
                String strVal = dsa.get(i).toString().trim();
                // Each label comes from a SQL expression, giving text such as "57: " followed by
                // the job's description.
                String strTitle = dh.getPPCJobData(strVal, "(JobID || ': ' || Description) as description");
                jobs.add(new clJobs(strTitle, strVal));
                boolean isSelected = (strVal.equalsIgnoreCase(JobID) ? true : false);
                // i + 1 skips the blank entry at position 0, so a match at dsa index 0 selects
                // spinner position 1.
                if (isSelected) sel = i + 1;
            } catch (Exception ignored) {
            }
        }
        MyJobsAdapter adapter = new MyJobsAdapter(jobs);
        ddJob.setAdapter(adapter);
        ddJob.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                clJobs selected = (clJobs) adapterView.getItemAtPosition(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        ddJob.setSelection(sel);
    }

    /**
     * Holds a job label and its JobID string; getVal is parsed as an int to load the new
     * JobInformation.
     */
    private class clJobs {
        private final String name;
        private final String owVal;

        public clJobs(String name, String owval) {
            this.name = name;
            this.owVal = owval;
        }

        public String getName() {
            return name;
        }

        public String getVal() {
            return owVal;
        }
    }

    /**
     * Same shape as MyDurationAdapter, but shows clJobs labels using the myspinnerrowwrap row
     * layout, whose root must also be a TextView.
     */
    private class MyJobsAdapter extends BaseAdapter implements SpinnerAdapter {
        private final List<clJobs> data;

        public MyJobsAdapter(List<clJobs> data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view;
            if (convertView != null) {
                view = (TextView) convertView;
            } else {
                view = (TextView) getLayoutInflater().inflate(R.layout.myspinnerrowwrap, parent, false);
            }
            clJobs item = data.get(position);
            view.setText(item.getName());
            return view;
        }
    }

    //endregion

    //region - Button Methods

    private void subButtons() {
        // subButtons runs on every onResume; setOnClickListener replaces any earlier listener, so
        // handlers do not pile up.
        btnSelectAll.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                if (tAdapter != null) {
                                                    // Progress is shown and hidden within the same
                                                    // UI-thread call, around the bulk select-all change.
                                                    showProgress(true);
                                                    tAdapter.ChangeStateAll(true);
                                                    lvSelectedWorkers.invalidateViews();
                                                    showProgress(false);
                                                }
                                            }
                                        }
        );
        btnSelectNone.setOnClickListener(new View.OnClickListener() {
                                             @Override
                                             public void onClick(View view) {
                                                 if (tAdapter != null) {
                                                     showProgress(true);
                                                     tAdapter.ChangeStateAll(false);
                                                     lvSelectedWorkers.invalidateViews();
                                                     showProgress(false);
                                                 }
                                             }
                                         }
        );
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every missing input adds a line to the message, e.g. no job and no time gives
                // "Please choose:\n - Job\n - Clock in time".
                int err = 0;
                String re = "";
                clJobs newjob = (clJobs) ddJob.getItemAtPosition(ddJob.getSelectedItemPosition());
                String strNewJobID = newjob.getVal();
                if (TextUtils.isEmpty(strNewJobID) || strNewJobID.equals("0")) {
                    re = re + "\n - Job";
                    err = 1;
                }
                if (TextUtils.isEmpty(txtStartTime.getText().toString())) {
                    re = re + "\n - Clock in time";
                    err = 1;
                }
                if (tAdapter != null) {
                    // Must run before the emptiness check and before subSaveTransfer, which reads
                    // the ids back from txtSelectedWorkers.
                    txtSelectedWorkers.setText(tAdapter.selectedIds());
                } else {
                    txtSelectedWorkers.setText("");
                }
                if (TextUtils.isEmpty(txtSelectedWorkers.getText().toString())) {
                    re = re + "\n - Workers";
                    err = 1;
                }
                if (err == 0) {
                    subSaveTransfer();
                } else {
                    myApp.showActivityDialogMessage(TransferWorkers.this, "Warning!", "Please choose:" + re);
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back to RecordWork with the same JobID and taskid; this activity is not
                // finished here.
                Intent oRep = new Intent(appContext, RecordWork.class);
                oRep.putExtra("JobID", JobID);
                oRep.putExtra("taskid", Integer.toString(TaskID));
                startActivity(oRep);
            }
        });
    }

    //endregion

    //region - Save Transfer

    private void subSaveTransfer() {
        // Combines today's date with the picked "HH:mm" and ":00" to build the clock-in moment,
        // e.g. "10:30" becomes today at 10:30:00.
        String strTransferDate = myApp.dateFormatDateOnly.format(myApp.getDatetToday());
        Date dtTransferDate = myApp.dtSetDate(strTransferDate + " " + txtStartTime.getText().toString() + ":00");
        clDuration breakduration = (clDuration) ddBreak.getItemAtPosition(ddBreak.getSelectedItemPosition());
        clJobs newjob = (clJobs) ddJob.getItemAtPosition(ddJob.getSelectedItemPosition());
        int BreakHrsMins = Integer.parseInt(breakduration.getVal());
        // tstart is the clock-off time: the clock-in time minus the break minutes, e.g. 10:30 with
        // a 30-minute break gives 10:00. Clock-offs use tstart and clock-ons use dtTransferDate.
        Date tstart = myApp.dtAddMinutesToDate(dtTransferDate, BreakHrsMins * -1);
        CurrJob = new JobInformation(dh, Integer.parseInt(JobID));
        NewJob = new JobInformation(dh, Integer.parseInt(newjob.getVal()));
        NewJob.getJobID();
        myApp.dtSetDate(CurrJob.getStarted());
        Date dtStartedNew = myApp.dtSetDate(NewJob.getStarted());
        // IsRunning of the new job before any change; later it decides whether a failed transfer
        // also resets the new job.
        Integer newstate = NewJob.getIsRunning();
        // An idle new job is marked running, with Started set to the transfer time, before anyone
        // is clocked on. The 2 is the number of bound arguments that follow, matching the two '?'
        // placeholders.
        if (newstate.equals(0)) {
            dh.subUpdateTblWithArgs("UPDATE tbl_PPCJob SET senttocloud=0"
                    + ", Started=?"
                    + ", IsRunning=1"
                    + " WHERE (JobID=?) and logicaldelete=0", 2, myApp.strGetFDate(dtTransferDate), String.valueOf(NewJob.getJobID()), null, null, null, null, null, null, null, null);
        }
        boolean blValidTime = true;
        // For a job that is already running, the job is reloaded, and the transfer is refused when
        // the clock-in time is before the job's start.
        if (newstate.equals(1)) {
            NewJob = new JobInformation(dh, Integer.parseInt(newjob.getVal()));
            dtStartedNew = myApp.dtSetDate(NewJob.getStarted());
            if (dtTransferDate.before(dtStartedNew)) {
                blValidTime = false;
                myApp.showActivityDialogMessage(this, "Warning", "You cannot clock on workers at " + myApp.strGetFormattedDateFromDate(tstart, "HH:mm")
                        + " as the job was started at " + myApp.strGetFormattedDateFromDate(dtStartedNew, "HH:mm") + "!");
            }
        }
        if (blValidTime) {
            NewJob = new JobInformation(dh, Integer.parseInt(newjob.getVal()));
            // One id per selected row; in team mode these are team ids, which the code below
            // matches against TeamBCID.
            String[] oldWorkers = txtSelectedWorkers.getText().toString().split(";");
            boolean blClockedOn = false;
            for (String oldWorker : oldWorkers) {
                blClockedOn = false;
                // Looks up the worker's open clocking on the current job for the rollback step.
                // The team branch below reassigns this field for each record it fetches.
                this.clockingDetails = dh.getClockingDetails("and logicaldelete=0 and JobID=" + JobID + " and WrkBCID=" + oldWorker + " and Stopped=''", "id");
                if (CurrJob.getIsTeam()) {
                    if (!TextUtils.isEmpty(oldWorker)) {
                        // Lists the ids of every open clocking record on the current job for this
                        // team, ordered by start date.
                        ArrayList<String> dal = new ArrayList<>(dh.arraylistTable("tbl_Clocking", "and JobID=" + CurrJob.getJobID() + " and logicaldelete=0 AND TeamBCID=" + oldWorker + " and Stopped = ''", "Date(Started)"));
                        index = 0;
                        Object[] objClockRecords = dal.toArray();
                        if (objClockRecords.length > 0) {
                            // Walks the records from last to first, clocking each worker off at
                            // tstart. Errors are swallowed, so one failure does not stop the
                            // remaining members.
                            index = objClockRecords.length - 1;
                            while (index >= 0) {
                                try {
                                    String strRecordID = dal.get(index).trim();
                                    if (!TextUtils.isEmpty(strRecordID)) {
                                        this.clockingDetails = dh.getClockingDetails("and logicaldelete=0 and id=" + strRecordID, "id");
                                        try {
                                            myApp.ClockOff(TransferWorkers.this, CurrJob, this.clockingDetails.getWrkBCID(), tstart, Integer.parseInt(oldWorker));
                                        } catch (Exception ignored) {
                                        }
                                    }
                                } catch (Exception ignored) {
                                }
                                index--;
                            }
                        }
                    }
                }
                if (CurrJob.getIsTeam() && NewJob.getIsTeam()) {
                    try {
                        // Team to team: the selected id is clocked on to the new job at the
                        // transfer time.
                        blClockedOn = myApp.ClockOn("TransferWorkers line 420", TransferWorkers.this, NewJob, oldWorker, dtTransferDate);
                    } catch (Exception ignored) {
                    }
                } else if (CurrJob.getIsTeam() && !NewJob.getIsTeam()) {
                    try {
                        // Team to non-team: the same call as the team-to-team case, with the
                        // selected id.
                        blClockedOn = myApp.ClockOn("TransferWorkers line 433", TransferWorkers.this, NewJob, oldWorker, dtTransferDate);
                    } catch (Exception ignored) {
                    }
                } else if (!CurrJob.getIsTeam() && NewJob.getIsTeam()) {
                    // Non-team to team: the worker's team id is looked up; an empty result leaves
                    // it at 0, which shows a warning and leaves blClockedOn false.
                    Integer workerteamid = 0;
                    String workerteamids = myApp.GetWorkersTeam(oldWorker);
                    if (!workerteamids.isEmpty()) {
                        workerteamid = Integer.parseInt(workerteamids);
                    }
                    if (workerteamid.equals(0)) {
                        myApp.showActivityDialogMessage(this, "Team Worker Warning", "Worker: " + myApp.strWorkerData(oldWorker, "(UPPER(Surname) || ', ' || Forenames) as workername") + " is not currently in a team!");
                    } else try {
                        // Clocks all of the team's workers off the current job; the finally block
                        // still clocks the team on to the new job if this throws.
                        myApp.ClockOff(TransferWorkers.this, CurrJob, myApp.GetTeamWorkers(String.valueOf(workerteamid)), tstart);
                    } catch (Exception ignored) {
                    } finally {
                        try {
                            blClockedOn = myApp.ClockOn("TransferWorkers line 456", TransferWorkers.this, NewJob, String.valueOf(workerteamid), dtTransferDate);
                        } catch (Exception ignored) {
                        }
                    }
                } else {
                    // Set when the chosen time clashes with the worker's existing clockings
                    boolean blTimeClash = false;
                    // Latest stop time across all of this worker's clockings; clocking off before
                    // it would overlap, e.g. last stop 10:15 with tstart 10:00 is a clash.
                    String strMax = dh.getTableData("tbl_Clocking", " and logicaldelete=0 and WrkBCID=" + oldWorker, "Max(DateTime(Stopped))");
                    if (!TextUtils.isEmpty(strMax)) {
                        Date dtMax = myApp.dtSetDate(strMax);
                        if (tstart.before(dtMax)) {
                            myApp.showActivityDialogMessage(this, "Warning", "You cannot clock on workers at " + myApp.strGetFormattedDateFromDate(tstart, "HH:mm")
                                    + " as the worker has stopped working after that at " + myApp.strGetFormattedDateFromDate(dtMax, "HH:mm") + "!");
                            blClockedOn = false;
                            blTimeClash = true;
                        }
                    }
                    // A clash also arises when the open clocking on the current job started after
                    // tstart, which would give it a negative length.
                    ClockingDetails clockingDetails = dh.getClockingDetails("and logicaldelete=0 and JobID=" + CurrJob.getJobID() + " and WrkBCID=" + oldWorker + " and Stopped=''", "id");
                    if (!(clockingDetails == null)) {
                        if (!TextUtils.isEmpty(clockingDetails.getStarted())) {
                            Date dtStart = myApp.dtSetDate(clockingDetails.getStarted());
                            if (tstart.before(dtStart)) {
                                myApp.showActivityDialogMessage(this, "Warning", "You cannot clock on workers at " + myApp.strGetFormattedDateFromDate(tstart, "HH:mm")
                                        + " as the worker has started working before thatat " + myApp.strGetFormattedDateFromDate(dtStart, "HH:mm") + "!");
                                blClockedOn = false;
                                blTimeClash = true;
                            }
                        }
                    }
                    // && skips ClockOff when there is a clash, and the worker is clocked on only
                    // if ClockOff reports success.
                    if (!blTimeClash && myApp.ClockOff(TransferWorkers.this, CurrJob, Integer.parseInt(oldWorker), tstart, 0)) {
                        blClockedOn = myApp.ClockOn("TransferWorkers line 468", TransferWorkers.this, NewJob, oldWorker, dtTransferDate);
                    }
                }

                if (blClockedOn) {
                    continue;
                }
                // Clock-on failed: undo the clock-off for this worker and stop transferring
                if (newstate.equals(0)) {
                    int temp = dh.intClockingCount(" and JobID=" + NewJob.getJobID());
                    if (temp < 1) {
                        dh.subUpdateTblWithArgs("UPDATE tbl_PPCJob SET senttocloud=0"
                                        + ", Started=''"
                                        + ", IsRunning=0"
                                        + " WHERE (JobID=?)"
                                , 1, String.valueOf(NewJob.getJobID()), null, null, null, null, null, null, null, null, null);
                        dh.subUpdateNoArgs("update tbl_Clocking set stopped='', HrsWorked=0 ,HHrs=0, SHrs=0, senttocloud=0" + " where logicaldelete=0 and WrkBCID=" + oldWorker + " and jobid=" + CurrJob.getJobID() + " and id=" + this.clockingDetails.getID());
                    }
                }
                // Reopens the worker's clocking on the current job and zeroes its hours and cost.
                // The break then ends the transfer, so workers before this one stay moved and
                // workers after it are not processed.
                dh.subUpdateNoArgs("update tbl_Clocking set stopped='', TotalCost=0, HrsWorked=0 ,HHrs=0, SHrs=0, senttocloud=0" + " where logicaldelete=0 and WrkBCID=" + oldWorker + " and jobid=" + CurrJob.getJobID() + " and id=" + this.clockingDetails.getID());
                break;
            }
            // True only when the loop finished without a failure, because any failure breaks out
            // with blClockedOn false.
            if (blClockedOn) {
                Intent oRep = new Intent(appContext, RecordWork.class);
                oRep.putExtra("JobID", JobID);
                oRep.putExtra("action", "");
                oRep.putExtra("taskid", Integer.toString(TaskID));
                oRep.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                startActivity(oRep);
            } else {
                // On failure the list is reloaded from the database so it shows who is still on
                // the current job.
                tAdapter.loadItems(dh);
                lvSelectedWorkers.invalidateViews();
            }
        }
    }

    //endregion

    //region - Lifecycle and Helpers

    private void subViewHide() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recomputed on each resume because subGetJobs, called next, reads it for its team filter.
        blOldJobIsTeam = false;
        String strHHCMode = dh.getPPCJobData(JobID, "HHCMode");
        if (strHHCMode.equalsIgnoreCase("4") || strHHCMode.equalsIgnoreCase("5")) {
            blOldJobIsTeam = true;
        }
        subGetJobs();
        subGetTime();
        subddBreak();
        subViewHide();
        subButtons();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only platform versions before ECLAIR send the back key here; later versions call
        // onBackPressed themselves.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Back behaves like Cancel, reopening RecordWork with the same extras.
        btnCancel.performClick();
    }

    private void subGetTime() {
        txtStartTime.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // The picker opens at the current time in 24-hour
                                                // mode.
                                                Calendar mcurrentTime = Calendar.getInstance();
                                                int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                                                int minute = mcurrentTime.get(Calendar.MINUTE);
                                                TimePickerDialog mTimePicker;
                                                mTimePicker = new TimePickerDialog(TransferWorkers.this, new TimePickerDialog.OnTimeSetListener() {
                                                    @Override
                                                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                                                        // Zero-pads the result, e.g. 9 and 5 become "09:05",
                                                        // the "HH:mm" form that subSaveTransfer completes
                                                        // with ":00".
                                                        txtStartTime.setText(String.format("%02d:%02d", selectedHour, selectedMinute));
                                                        subViewHide();
                                                    }
                                                }, hour, minute, true);
                                                mTimePicker.setTitle("Select Clock In Time");
                                                mTimePicker.show();
                                            }
                                        }
        );
    }

    //endregion

    //region - Adapters

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // On API 13 and later, the data area and the progress views cross-fade, with visibility
        // set both immediately and again when each animation ends.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
            linlayData.setVisibility(show ? View.GONE : View.VISIBLE);
            linlayData.animate().setDuration(shortAnimTime).alpha(show ? 0.0f : 1.0f).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    linlayData.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });
            lblProgressBarinsideText.setVisibility(show ? View.VISIBLE : View.GONE);
            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            mProgressView.animate().setDuration(shortAnimTime).alpha(show ? 1.0f : 0.0f).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    lblProgressBarinsideText.setVisibility(show ? View.VISIBLE : View.GONE);
                    mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            lblProgressBarinsideText.setVisibility(show ? View.VISIBLE : View.GONE);
            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            linlayData.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Worker list for this screen: rows come from the teams or workers transfer query for the
     * current JobID, and each shows its description.
     */
    public class TWorkerTransferAdapter extends SelectWorkersAdapter {

        private TWorkerTransferAdapter(Context Context, LayoutInflater Inflater, DatabaseHelper DH) {
            super(Context, Inflater, DH);
        }

        @Override
        public String getDisplayText(int index) {
            return Items.get(index).getDescription();
        }

        @Override
        public void loadItems(DatabaseHelper dh) {
            // Items is cleared first, so an empty cursor leaves an empty list rather than stale
            // rows.
            Items.clear();
            Cursor c = null;
            try {
                if (blOldJobIsTeam) {
                    c = dh.dbGetCursor(getString(R.string.SQL_SLCT_TeamsTransfer), new Object[]{JobID});
                } else {
                    c = dh.dbGetCursor(getString(R.string.SQL_SLCT_WorkersTransfer), new Object[]{JobID});
                }
                if (c.moveToFirst()) {
                    do {
                        // Column 0 is the integer id that the selection returns, and column 1 is
                        // the description shown.
                        Items.add(new SelectWorkersAdapter.TSelectionItem(c.getInt(0), c.getString(1)));
                    } while (c.moveToNext());
                }
            } finally {
                // Runs even if the query throws, so the cursor is closed and the progress view is
                // hidden on every path.
                if (c != null && !c.isClosed()) c.close();
                showProgress(false);
            }
        }
    }

    //endregion
}

package elmeto.co.uk.croppicker;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import elmeto.co.uk.croppicker.listviewadapters.TeamsArrayAdapter;
import elmeto.co.uk.croppicker.listviewadapters.WorkersArrayAdapter;
import elmeto.co.uk.croppicker.viewmodels.JobInformation;

import java.util.ArrayList;
import java.util.Date;

public class Teams extends AppCompatActivity {

    private static final String TAG = "croppicker";   //log tag
    private static TextView lblListHeaderTeam = null;
    private DatabaseHelper dh = null;

    /**
     * These are static, so they outlive the activity; onCreate overwrites them from the intent
     * each time.
     */
    private static String JobID = "0";
    private static String strTaskID = "0";
    private static String teamid = "0";
    private static int teampos = -1;

    private static TextView lblListHeaderTeamBCID = null;
    private static TextView lblListHeaderWorker = null;
    private static TextView lblListHeaderBCID = null;
    private ListView lvTeams = null;
    private static View pslTeam = null;
    private ListView lvTeamWorkers = null;
    private static View pslWorker = null;
    private TextView lblWH = null;
    private EditText txtSelectedTeam = null;
    private EditText txtSelectedWorker = null;
    private LinearLayout linlayWH = null;

    private Button btnAdd = null;
    private Button btnRemove = null;
    private Button btnBack = null;
    private static MyApplication myApp = MyApplication.getNMAConfig();
    private static Context c = MyApplication.getAppContext();
    private  JobInformation CurrJob = null;

    private static String strTeamAsc = " COLLATE NOCASE asc";
    private static String strTeamBCIDAsc = " asc";
    private static String strWorkerOAsc = " COLLATE NOCASE asc";
    private static String strWorkerBCIDAsc = " asc";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teams);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //open the app's local database
        dh = DatabaseHelper.getInstance(this);

        //Obtain the passed in parameters
        Bundle extras = getIntent().getExtras();
        JobID = extras.getString("JobID");
        teamid = extras.getString("teamid");
        strTaskID = extras.getString("taskid");

        // TextUtils.isEmpty covers both a missing and an empty extra, so each ID is always at
        // least "0".
        if (TextUtils.isEmpty(JobID)) { //default when JobID not passed in
            JobID = "0";
        }

        if (TextUtils.isEmpty(strTaskID)) { //default when TaskID not passed in
            strTaskID = "0";
        }

        if (TextUtils.isEmpty(teamid)) { //default when teamid not passed in
            teamid = "0";
        }

        //create references to the controls
        lblWH = (TextView) findViewById(R.id.lblWH);
        txtSelectedTeam = (EditText) findViewById(R.id.txtSelectedTeam);
        txtSelectedWorker = (EditText) findViewById(R.id.txtSelectedWorker);
        linlayWH = (LinearLayout) findViewById(R.id.linlayWH);
        lvTeams = (ListView) findViewById(R.id.lvTeams);
        lvTeamWorkers = (ListView) findViewById(R.id.lvTeamWorkers);
        btnAdd = (Button) findViewById(R.id.btnAdd);
        btnRemove = (Button) findViewById(R.id.btnRemove);
        btnBack = (Button) findViewById(R.id.btnBack);

        //setup listener for when btnBack clicked
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            Intent i = new Intent(c, ManageJobs.class);
            //store the current JobID so that the activity knows
            i.putExtra("JobID", JobID);
            // Reset-task-if-needed only has an effect when this start brings a task to the
            // foreground.
            i.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            startActivity(i);
            }
        });

        //if teamid passed in then display that on the screen
        if (!teamid.equalsIgnoreCase("0")){
            txtSelectedTeam.setText(teamid);
        }

        //populate the listview of teams
        subPopLVTeams("description" + strTeamAsc);

        //populate the listview of team workers
        subPopLVTeamWorkers(myApp.strGetSettingsData("OrderWorkers"));

        //change label and control visibilities
        subViewHide();

        //setup listener for when lblListHeaderTeam clicked
        lblListHeaderTeam = (TextView) findViewById(R.id.lblListHeaderTeam);
        lblListHeaderTeam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            //repopulate list of teams ordered as requested
            String strOrderBy = "description" + strTeamAsc;
            subPopLVTeams(strOrderBy);
            // The suffix is read before it is flipped, so each click sorts in the direction chosen
            // by the previous click. Because the field is static, the direction carries over to
            // later instances of this screen.
            if (strTeamAsc.equalsIgnoreCase(" COLLATE NOCASE asc")){
                strTeamAsc = " COLLATE NOCASE desc";
            }else{
                strTeamAsc = " COLLATE NOCASE asc";
            }
            }
        });

        //setup listener for when lblListHeaderTeamBCID clicked
        lblListHeaderTeamBCID = (TextView) findViewById(R.id.lblListHeaderTeamBCID);
        lblListHeaderTeamBCID.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //repopulate list of teams ordered as requested
            String strOrderBy = "TeamBCID" + strTeamBCIDAsc;
            subPopLVTeams(strOrderBy);

            if (strTeamBCIDAsc.equalsIgnoreCase(" asc")){
                strTeamBCIDAsc = " desc";
            }else{
                strTeamBCIDAsc = " asc";
            }
        }
        });

        //setup listener for when lblListHeaderWorker clicked
        lblListHeaderWorker = (TextView) findViewById(R.id.lblListHeaderWorker);
        lblListHeaderWorker.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //repopulate list of workers ordered as requested
            String strOrderBy = "";
            // The setting picks the sort column; any value other than "Forenames" sorts by
            // Surname.
            String strOrderWorkers = dh.getSettingsData("OrderWorkers");
            if (strOrderWorkers.equalsIgnoreCase("Forenames")) {
                strOrderBy = "Forenames" + strWorkerOAsc;
            }else{
                strOrderBy = "Surname" + strWorkerOAsc;
            }
            subPopLVTeamWorkers(strOrderBy);
            if (strWorkerOAsc.equalsIgnoreCase(" COLLATE NOCASE asc")){
                strWorkerOAsc = " COLLATE NOCASE desc";
            }else{
                strWorkerOAsc = " COLLATE NOCASE asc";
            }
        }
        });

        //setup listener for when lblListHeaderBCID clicked
        lblListHeaderBCID = (TextView) findViewById(R.id.lblListHeaderBCID);
        lblListHeaderBCID.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            //repopulate list of workers ordered as requested
            String strOrderBy = "";
            strOrderBy = "BCID" + strWorkerBCIDAsc;
            subPopLVTeamWorkers(strOrderBy);

                if (strWorkerBCIDAsc.equalsIgnoreCase(" asc")){
                    strWorkerBCIDAsc = " desc";
                }else{
                    strWorkerBCIDAsc = " asc";
                }
            }
        });

        //setup listener for when btnAdd clicked
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(c, Workers.class);
                i.putExtra("JobID", JobID);
                i.putExtra("taskid", strTaskID);
                // Uses the team currently in the text box, which may differ from the teamid passed
                // in.
                i.putExtra("teamid", txtSelectedTeam.getText().toString());
                startActivity(i);
            }
        });

        //setup listener for when btnRemove clicked
        btnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strWorkerID = txtSelectedWorker.getText().toString(); //get Worker ID from screen

                //Remove this worker from this team
                showDialogRemoveWorkerFromTeam(strWorkerID);

                //re-populate the listview of team workers
                subPopLVTeamWorkers(myApp.strGetSettingsData("OrderWorkers"));

            }
        });

    }

    private void showDialogRemoveWorkerFromTeam(final String workerid) {
        // asks for confirmation before removing the worker from the team
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Remove Worker?");

        StringBuilder sb = null;
        sb = new StringBuilder();
        sb.append("Are you sure you want");
        sb.append(" to remove the worker ");
        sb.append(dh.getWorkersData(workerid,"(UPPER(Surname) || ', ' || Forenames) as workername"));
        sb.append("' (" + workerid + ")?");

        builder.setMessage(sb.toString())
                .setCancelable(true);

        // Removal is on the negative button and closing on the positive one, so swapping the
        // listeners swaps the meaning of the labels.
        builder.setNegativeButton("Yes - Remove",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        subRemoveWorkerFromTeam(workerid);
                        dialog.cancel();
                    }
                });

        builder.setPositiveButton("No - Close",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();

    }

    private void subRemoveWorkerFromTeam(final String workerid) {

        //find job for team selected
        String strJobID = dh.getTableData("tbl_Team"," and TeamBCID=" + DatabaseUtils.sqlEscapeString(txtSelectedTeam.getText().toString()), "JobID");
        //if found a job
        if (!TextUtils.isEmpty(strJobID) && !strJobID.equals("0")) {
            CurrJob = new JobInformation(dh, Integer.parseInt(strJobID)); //Returns a JobInformation object

            //display dialog for time selection
            Date datetToday = myApp.getDatetToday();
            // The picker opens at the current hour and minute in 24-hour mode.
            int hour = Integer.parseInt(myApp.dateFormatH.format(datetToday));
            int minute = Integer.parseInt(myApp.dateFormatM.format(datetToday));

            TimePickerDialog dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                // Acts only while the picker is still on screen.
                if (timePicker.isShown()) {
                    //Clock Off by time selected
                    StringBuilder sb = null;
                    sb = new StringBuilder();
                    sb.append(myApp.dateFormatDateOnly.format(myApp.getDatetToday()));
                    sb.append(" ");
                    // Builds the time part with zero padding, so hour 7 and minute 5 give "07:05",
                    // followed by ":00" for seconds.
                    sb.append(String.format("%02d:%02d", hour, minute));
                    sb.append(":00");
                    // The worker and team IDs must be numeric strings here, or parseInt throws
                    // inside the time callback.
                    if(myApp.ClockOff(Teams.this, CurrJob, Integer.parseInt(workerid),myApp.dtSetDate(sb.toString()),Integer.parseInt(txtSelectedTeam.getText().toString()))) {
                        // Deletes every tbl_TeamWorker row for this WrkBCID, not only the row for
                        // the selected team, and only after ClockOff reports success.
                        dh.subUpdateTblWithArgs("DELETE FROM tbl_TeamWorker WHERE (WrkBCID=?)", 1, txtSelectedWorker.getText().toString(), null, null, null, null, null, null, null, null, null);
                        //re-populate the listview of team workers
                        subPopLVTeamWorkers(myApp.strGetSettingsData("OrderWorkers"));
                        subCheckTeamHasWorkers();
                    }else{
                        myApp.showActivityDialogMessage(Teams.this, "Clock Off Error!", "The worker " + dh.getWorkersData(workerid, "(UPPER(Surname) || ', ' || Forenames) as workername") + " (" + workerid + ") was not clocked off.");
                    }
                }
            }
            }, hour, minute, true);
            // The title looks up the worker's name by ID, as the confirmation message does.
            dialog.setTitle("Clock Out Worker " + dh.getWorkersData(workerid, "(UPPER(Surname) || ', ' || Forenames) as workername") + " (" + workerid + ")");
            dialog.show();

        }else{
            dh.subUpdateTblWithArgs("DELETE FROM tbl_TeamWorker WHERE (WrkBCID=?)", 1, txtSelectedWorker.getText().toString(), null, null, null, null, null, null, null, null, null);
            //re-populate the listview of team workers
            subPopLVTeamWorkers(myApp.strGetSettingsData("OrderWorkers"));
        }

        // The time picker is shown without blocking, so in the job branch this check runs before
        // the worker is deleted; the check at 301 is the one that can release the team.
        subCheckTeamHasWorkers();
    }

    private void subCheckTeamHasWorkers() {
        //now check there are some workers left for this team if not set JobID=0 for that team
        if (dh.intTeamWorkerPerTeamCount(" and TeamBCID = " + DatabaseUtils.sqlEscapeString(txtSelectedTeam.getText().toString())) < 1) {
            dh.subUpdateTblWithArgs("UPDATE tbl_Team SET JobID=0 WHERE (TeamBCID=?)", 1, txtSelectedTeam.getText().toString(), null, null, null, null, null, null, null, null, null);
        }
    }

    /**
     * strSearch stays empty, so every team is listed.
     */
    private void subPopLVTeams(String strOrderBy){
        String strSearch = ""; //this will be the search string
        String strValue = ""; //this will be the search values

        // view the team list with first row selected so that we can get the team id
        ArrayList<String> arrTeams = new ArrayList<String>(dh.arraylistTeams(strSearch,strOrderBy));
        String str[] = new String[arrTeams.size()];
        arrTeams.toArray(str);

        //make sure the correct team is highlighted team background
        teampos = -1;
        // teampos ends up at the last row that matches teamid case-insensitively, or stays -1 when
        // there is none or teamid is "0".
        if (!teamid.equalsIgnoreCase("0")) {
            Object[] objTeams = arrTeams.toArray();
            for (int i = 0; i <= objTeams.length - 1; i++) {
                try {
                    strValue = arrTeams.get(i).toString().trim();
                    if (strValue.equalsIgnoreCase(teamid)){ //if can find the team in the list
                        teampos = i; //store position in list
                    }
                } catch (Exception e) {
                }
            }
        }

        TeamsArrayAdapter adapter = new TeamsArrayAdapter(this, str);
        lvTeams.setAdapter(adapter);

        // Marks the team passed in so that it shows as selected when the list first appears.
        if (teampos >= 0) {
            lvTeams.setItemChecked(teampos, true);
        }

        lvTeams.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View selectedView, int selectedPos, long arg3) {
            // Resets the previously clicked row to white unless the new click is on the row found
            // for teamid.
            if (pslTeam != null && teampos != selectedPos){
                pslTeam.setBackgroundResource(R.color.White);
            }
            selectedView.setBackgroundResource(R.color.PaleGrey);
            pslTeam = selectedView;
            String stringvalue;
            stringvalue = lvTeams.getItemAtPosition(selectedPos).toString();
            subGetClickableTeam(stringvalue);
        }
        });

    }

    private void subGetClickableTeam(String strData ) {
        txtSelectedTeam.setText(strData);
        String strOrderBy = "";
        strOrderBy = myApp.strGetSettingsData("OrderWorkers");
        //populate the listview of team workers
        subPopLVTeamWorkers(strOrderBy);
        //change label and control visibilities
        subViewHide();
    }

    private void subPopLVTeamWorkers(String strOrderBy){
        String strTeamID = txtSelectedTeam.getText().toString();
        // With no team selected, nothing is loaded and the worker list keeps its previous adapter.
        if (!strTeamID.equalsIgnoreCase("")) {
            ArrayList<String> arrTeamWorkers = new ArrayList<String>(dh.arraylistTeamWorkers(strTeamID, strOrderBy));
            String str[] = new String[arrTeamWorkers.size()];
            arrTeamWorkers.toArray(str);
            WorkersArrayAdapter adapter = new WorkersArrayAdapter(this, str);
            lvTeamWorkers.setAdapter(adapter);
            lvTeamWorkers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View selectedView, int arg2, long arg3) {
                if (pslWorker != null){
                    pslWorker.setBackgroundResource(R.color.White);
                }
                selectedView.setBackgroundResource(R.color.PaleGrey);
                pslWorker = selectedView;
                String stringvalue;
                stringvalue = lvTeamWorkers.getItemAtPosition(arg2).toString();
                subGetClickableWorker(stringvalue);
            }

            });
            subViewHide();
        }
    }

    private void subGetClickableWorker(String strData ) {
        txtSelectedWorker.setText(strData);
        //change label, text, listview and control (enabled, visible and color) visibilities
        subViewHide();
    }

    /**
     * Everything is first disabled or hidden, then re-enabled according to what is selected, so
     * this is safe to call after any selection change.
     */
    private void subViewHide() {
        int iDisabledColor = ContextCompat.getColor(c, R.color.Silver);
        int iTextColor = ContextCompat.getColor(c, R.color.Black);

        //manage controls for the Add button
        btnAdd.setEnabled(false);
        btnAdd.setTextColor(iDisabledColor);

        //hide controls
        lvTeamWorkers.setVisibility(View.GONE);
        lblWH.setVisibility(View.GONE);
        linlayWH.setVisibility(View.GONE);

        //only do if a team is selected
        if (!txtSelectedTeam.getText().toString().equalsIgnoreCase("")) {
            //manage controls for the Add button
            btnAdd.setEnabled(true);
            btnAdd.setTextColor(iTextColor);

            //show controls
            lvTeamWorkers.setVisibility(View.VISIBLE);
            lblWH.setVisibility(View.VISIBLE);
            lblWH.setText("Workers in team: " + dh.getTeamData(txtSelectedTeam.getText().toString(), "Description"));
            linlayWH.setVisibility(View.VISIBLE);

        }

        //manage controls for the Remove button
        btnRemove.setEnabled(false);
        btnRemove.setTextColor(iDisabledColor);
        // Remove depends only on the selected-worker text, which a team change does not clear.
        if (!txtSelectedWorker.getText().toString().equalsIgnoreCase("")) {
            //manage controls for the Remove button
            btnRemove.setEnabled(true);
            btnRemove.setTextColor(iTextColor);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_teams, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Unlike btnBack, this start sets no flags.
        if (id == R.id.menu_managejobs) {
            Intent i = new Intent(c, ManageJobs.class);
            i.putExtra("JobID", JobID);
            startActivity(i);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //The next 2 routines provide the back button (top phone) functionality
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On older platforms back is caught here; newer ones call onBackPressed directly.
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR)
                && (keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Does not call super, so back never just finishes this screen; it always opens ManageJobs
     * with the current JobID.
     */
    @Override
    public void onBackPressed() {
        // Treat as if btnBack clicked
        btnBack.performClick();
    }

}

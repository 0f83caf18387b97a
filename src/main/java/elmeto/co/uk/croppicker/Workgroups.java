/*
 * Lets the user pick a workgroup, see the workers assigned to it, remove a worker from it, or go
 * on to add workers, passing job, task and workgroup ids between screens as intent extras.
 * onCreate reads the extras, binds the views, fills the workgroup list and then the worker list,
 * and wires the header, button and menu handlers. The two EditTexts hold the current selection and
 * act as shared state: clicks in either list write to them, and subViewHide reads them to show or
 * hide the worker panel and enable the buttons. Ids, sort directions and highlighted rows live in
 * static fields, so they outlive a single instance of the activity within the process.
 */
package elmeto.co.uk.croppicker;

import android.app.AlertDialog;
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

import elmeto.co.uk.croppicker.listviewadapters.WorkersArrayAdapter;
import elmeto.co.uk.croppicker.listviewadapters.WorkgroupsArrayAdapter;

import java.util.ArrayList;

public class Workgroups extends AppCompatActivity {
    private static final String TAG = "croppicker";

    private DatabaseHelper	dh;

    /**
     * Rows currently painted PaleGrey in each list, kept so the next click can reset the previous
     * row to White.
     */
    private static View pslWorkgroup 	 = null;
    private static View pslWorker		 = null;
    private static TextView lblListHeaderTeam 		= null;
    private static TextView lblListHeaderTeamBCID	= null;
    private static TextView lblListHeaderWorker 	= null;
    private static TextView lblListHeaderBCID 		= null;
    /**
     * Suffixes appended to an ordering column; each header click sorts with the current value and
     * then flips it, so the direction alternates per click.
     */
    private static String strTeamAsc		= " COLLATE NOCASE asc";
    private static String strTeamBCIDAsc	= " asc";
    private static String strWorkerOAsc	= " COLLATE NOCASE asc";
    private static String strWorkerBCIDAsc	= " asc";

    /**
     * Static, so a value from an earlier launch remains until onCreate overwrites it.
     */
    private static String JobID 		= "0";
    private static String workgroupid 	= "0";
    private static String strTaskID 	= "0";
    /**
     * Index of workgroupid in the workgroup list, or -1 when it is "0" or not found.
     */
    private static int workgrouppos		= -1;

    private static MyApplication myApp  = MyApplication.getNMAConfig();
    /**
     * Application context used for intents and colour lookups.
     */
    private static Context c = MyApplication.getAppContext();

    private ListView 	lvWorkgroups 			= null;
    private ListView 	lvWorkgroupWorkers 		= null;
    private TextView 	lblWH 					= null;
    private EditText  	txtSelectedWorkgroup 	= null;
    private EditText  	txtSelectedWorker 		= null;
    private LinearLayout linlayWH 				= null;
    private Button 	  	btnAdd 					= null;
    private Button 	  	btnRemove 				= null;
    private Button 		btnBack 				= null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workgroups);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        dh = DatabaseHelper.getInstance(Workgroups.this);

        // getExtras returns null when the intent carries no extras, and getString would then
        // throw, so the activity must be started with at least a Bundle.
        final Bundle extras = getIntent().getExtras();
        JobID = extras.getString("JobID");
        workgroupid = extras.getString("workgroupid");
        // Without a "taskid" key, the static strTaskID keeps the value left by a previous launch,
        // or its initial "0".
        if (extras.containsKey("taskid")) {
            strTaskID = extras.getString("taskid");
        }

        // Missing or empty extras are normalised to "0", which later code treats as no selection.
        if (TextUtils.isEmpty(JobID)) {
            JobID = "0";
        }
        if (TextUtils.isEmpty(strTaskID)) {
            strTaskID = "0";
        }
        if (TextUtils.isEmpty(workgroupid)) {
            workgroupid = "0";
        }

        lblWH 					= (TextView) findViewById(R.id.lblWH);
        txtSelectedWorkgroup 	= (EditText) findViewById(R.id.txtSelectedWorkgroup);
        txtSelectedWorker 		= (EditText) findViewById(R.id.txtSelectedWorker);
        linlayWH 				= (LinearLayout) findViewById(R.id.linlayWH);

        lvWorkgroups 		   	= (ListView) findViewById(R.id.lvWorkgroups);
        lvWorkgroupWorkers 	   	= (ListView) findViewById(R.id.lvWorkgroupWorkers);
        btnAdd 					= (Button) findViewById(R.id.btnAdd);
        btnRemove 				= (Button) findViewById(R.id.btnRemove);
        btnBack 				= (Button) findViewById(R.id.btnBack);

        // Seeding the text box makes the worker list below load that group's workers straight
        // away.
        if (!workgroupid.equalsIgnoreCase("0")) {
            txtSelectedWorkgroup.setText(workgroupid);
        }

        // Needs lvWorkgroups and the buttons bound above, because the populate methods and
        // subViewHide use them.
        subPopLVWorkgroups("description");
        subPopLVWorkgroupWorkers(myApp.strGetSettingsData("OrderWorkers"));
        subViewHide();

        lblListHeaderTeam = (TextView)findViewById(R.id.lblListHeaderTeam);
        lblListHeaderTeam.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Trace: the first click sorts ascending and stores desc, the second sorts
                // descending and stores asc, and so on.
                if (strTeamAsc.equalsIgnoreCase(" COLLATE NOCASE asc")) {
                    subPopLVWorkgroups("description" + strTeamAsc);
                    strTeamAsc = " COLLATE NOCASE desc";
                } else {
                    subPopLVWorkgroups("description" + strTeamAsc);
                    strTeamAsc = " COLLATE NOCASE asc";
                }
            }
        });

        lblListHeaderWorker = (TextView)findViewById(R.id.lblListHeaderWorker);
        lblListHeaderWorker.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The column sorted follows the OrderWorkers setting, Forenames or else Surname,
                // and the direction toggles as for the team header.
                if (dh.getSettingsData("OrderWorkers").equalsIgnoreCase("Forenames")) {
                    subPopLVWorkgroupWorkers("Forenames" + strWorkerOAsc);
                } else {
                    subPopLVWorkgroupWorkers("Surname" + strWorkerOAsc);
                }
                if (strWorkerOAsc.equalsIgnoreCase(" COLLATE NOCASE asc")) {
                    strWorkerOAsc = " COLLATE NOCASE desc";
                } else {
                    strWorkerOAsc = " COLLATE NOCASE asc";
                }
            }
        });

        lblListHeaderBCID = (TextView)findViewById(R.id.lblListHeaderBCID);
        lblListHeaderBCID.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // BCID sorts without NOCASE collation, in plain ascending or descending order.
                subPopLVWorkgroupWorkers("BCID" + strWorkerBCIDAsc);
                if (strWorkerBCIDAsc.equalsIgnoreCase(" asc")) {
                    strWorkerBCIDAsc = " desc";
                } else {
                    strWorkerBCIDAsc = " asc";
                }
            }
        });

        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(c, Workers.class);
                intent.putExtra("JobID", JobID);
                intent.putExtra("taskid", strTaskID);
                // Passes the workgroup currently shown in the text box, not the one from this
                // screen's extras.
                intent.putExtra("workgroupid", txtSelectedWorkgroup.getText().toString());
                startActivity(intent);
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Back navigates by starting ManageJobs with the same JobID rather than by
                // finishing this activity.
                Intent intent = new Intent(c, ManageJobs.class);
                intent.putExtra("JobID", JobID);
                startActivity(intent);
            }
        });

        btnRemove.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // show() does not block, so the refresh on the next line runs before the user
                // answers; the refresh after an actual removal happens in
                // subRemoveWorkerFromWorkgroup.
                showDialogRemoveWorkerFromWorkgroup(txtSelectedWorker.getText().toString());
                subPopLVWorkgroupWorkers(myApp.strGetSettingsData("OrderWorkers"));
            }
        });
    }

    private void showDialogRemoveWorkerFromWorkgroup(String workerid) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Remove Worker!");
        // The SQL expression builds a name such as "SMITH, John" for the prompt.
        alertDialogBuilder.setMessage("Are you sure you want to remove " + dh.getWorkersData(workerid, "(UPPER(Surname) || ', ' || Forenames) as workername") + "?").setCancelable(true);
        alertDialogBuilder
                .setNegativeButton("Yes - Remove", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, final int id) {
                        subRemoveWorkerFromWorkgroup(workerid);
                        dialog.cancel();
                    }
                });

        alertDialogBuilder
                .setPositiveButton("No - Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });

        final AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }

    private void subRemoveWorkerFromWorkgroup(String workerid) {
        // Moves the worker out of any group by setting GroupID to 0, matching the BCID shown in
        // txtSelectedWorker. The remaining arguments are passed as null.
        dh.subUpdateTblWithArgs("UPDATE tbl_Workers SET GroupID=0 WHERE BCID=?", 1, txtSelectedWorker.getText().toString(), null, null, null, null, null, null, null, null, null);
        subPopLVWorkgroupWorkers(myApp.strGetSettingsData("OrderWorkers"));
    }

    /**
     * Loads the LookupIDs of rows whose LookupType is 'Workgroup', ordered by strOrder, and marks
     * the row matching workgroupid as checked.
     */
    private void subPopLVWorkgroups(String strOrder) {
        ArrayList<String> arrWG = new ArrayList<String>(dh.arraylistTableSelectVal("LookupID", "tbl_LookupInfo", "and LookupType='Workgroup'", strOrder));
        String[] selectArray = new String[arrWG.size()];
        arrWG.toArray(selectArray);

        workgrouppos = -1;
        if (!workgroupid.equalsIgnoreCase("0")) {
            // Comparison is trimmed and case-insensitive, and a later match overwrites an earlier
            // one. For example, with ["A","B","C"] and workgroupid "b", workgrouppos becomes 1.
            Object[] objArray = arrWG.toArray();
            for (int i = 0; i <= objArray.length - 1; i++) {
                try {
                    String strText = arrWG.get(i).toString().trim();
                    if (strText.equalsIgnoreCase(workgroupid)) {
                        workgrouppos = i;
                    }
                } catch(Exception e) {  }
            }
        }

        lvWorkgroups.setAdapter(new WorkgroupsArrayAdapter(this, selectArray));
        if (workgrouppos >= 0) {
            lvWorkgroups.setItemChecked(workgrouppos, true);
        }
        lvWorkgroups.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                if (pslWorkgroup != null) {
                    // The previous row is left uncoloured only when the click lands on the
                    // preselected position.
                    if (workgrouppos != position) {
                        pslWorkgroup.setBackgroundResource(R.color.White);
                    }
                }
                v.setBackgroundResource(R.color.PaleGrey);
                pslWorkgroup = v;
                // The clicked LookupID becomes the selection, which drives the worker list and the
                // panel state.
                subGetClickableWorkgroup(lvWorkgroups.getItemAtPosition(position).toString());
            }
        });
    }

    private void subGetClickableWorkgroup(String text) {
        txtSelectedWorkgroup.setText(text);
        subPopLVWorkgroupWorkers(myApp.strGetSettingsData("OrderWorkers"));
        subViewHide();
    }

    private void subPopLVWorkgroupWorkers(String strOrder) {
        // This local variable hides the static field, so the group comes from the text box.
        String workgroupid = txtSelectedWorkgroup.getText().toString();
        // With no group selected, the worker list and its adapter are left as they were.
        if (!workgroupid.equalsIgnoreCase("")) {
            // sqlEscapeString quotes the id, so group W1 yields the condition and GroupID='W1'.
            ArrayList<String> arrWG = new ArrayList<String>(dh.arraylistTableSelectVal("BCID", "tbl_Workers", "and GroupID=" + DatabaseUtils.sqlEscapeString(workgroupid), strOrder));
            String[] selectArray = new String[arrWG.size()];
            arrWG.toArray(selectArray);

            lvWorkgroupWorkers.setAdapter(new WorkersArrayAdapter(this, selectArray));
            lvWorkgroupWorkers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                    // Only one worker row stays highlighted: the previous one is reset before the
                    // new one is marked.
                    if (pslWorker != null) {
                        pslWorker.setBackgroundResource(R.color.White);
                    }
                    v.setBackgroundResource(R.color.PaleGrey);
                    pslWorker = v;

                    subGetClickableWorker(lvWorkgroupWorkers.getItemAtPosition(position).toString());
                }
            });
            subViewHide();
        }
    }

    private void subGetClickableWorker(String text) {
        txtSelectedWorker.setText(text);
        subViewHide();
    }

    /**
     * First resets everything to hidden or disabled, then re-enables each part whose selection
     * text box is non-empty, so it can be called after any selection change.
     */
    private void subViewHide() {
        int intSilver = ContextCompat.getColor(c, R.color.Silver);
        int intBlack = ContextCompat.getColor(c, R.color.Black);
        btnAdd.setEnabled(false);
        btnAdd.setTextColor(intSilver);
        lvWorkgroupWorkers.setVisibility(View.GONE);
        lblWH.setVisibility(View.GONE);
        linlayWH.setVisibility(View.GONE);

        if (!txtSelectedWorkgroup.getText().toString().equalsIgnoreCase("")) {
            btnAdd.setEnabled(true);
            btnAdd.setTextColor(intBlack);
            lvWorkgroupWorkers.setVisibility(View.VISIBLE);
            lblWH.setVisibility(View.VISIBLE);
            // The heading shows the description of the selected LookupID, not the id itself.
            lblWH.setText("Workers in workgroup: " + dh.getTableData("tbl_LookupInfo", " and LookupID=" + DatabaseUtils.sqlEscapeString(txtSelectedWorkgroup.getText().toString()), "description"));
            linlayWH.setVisibility(View.VISIBLE);
        }
        btnRemove.setEnabled(false);
        btnRemove.setTextColor(intSilver);
        // Remove stays disabled until a worker has been clicked.
        if (!txtSelectedWorker.getText().toString().equalsIgnoreCase("")) {
            btnRemove.setEnabled(true);
            btnRemove.setTextColor(intBlack);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_workgroups, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.menu_recordwork) {
            // Opens RecordWork for the same job.
            Intent intent = new Intent(c, RecordWork.class);
            intent.putExtra("JobID", JobID);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // On platforms older than Eclair the framework does not call onBackPressed for the back
        // key, so a first, non-repeated press is routed there by hand; newer platforms call it
        // themselves.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK   && event.getRepeatCount() == 0)
        {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Hardware back behaves the same as the Back button, starting ManageJobs.
        btnBack.performClick();
    }
}

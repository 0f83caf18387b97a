/*
 * Lets the user review and rebalance the time percentage of each created, non-deleted task row of
 * one job in tbl_PPCTsk. A proposed value is staged in NewTskPercent as a fraction. The on-screen
 * total counts the staged value where it is above zero and TskPercent otherwise. Apply commits the
 * staged values and recalculates hours, while Cancel clears them. Three hidden EditTexts carry
 * shared state between methods: the selected row id, its BCID and the running total as a fraction
 * string. Each change runs subPopLV, then ShowDetails, then subViewHide, which sets the enabled
 * buttons from that state.
 */
package elmeto.co.uk.croppicker;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import elmeto.co.uk.croppicker.listviewadapters.ChangeTimePerArrayAdapter;
import elmeto.co.uk.croppicker.viewmodels.PPCTskDetails;

import java.util.ArrayList;

@SuppressWarnings("ResourceType")
public class ChangeTimePer extends AppCompatActivity {

    /**
     * Static, so the job id is shared by every instance of this activity and outlives it; onCreate
     * overwrites it from the "JobID" intent extra.
     */
    private static String JobID = "0";
    /**
     * Falls back to "0" when the job's LocBCID lookup comes back empty.
     */
    private static String LocBCID = "0";
    private static final String TAG = "croppicker";
    private TextView lblLocation;
    private TextView lblTotal;
    private static int counter;
    public static int selectedPosition;
    /**
     * Row view last highlighted in the list, so the next click can reset it to white.
     */
    private View previouslySelectedItem;
    private static MyApplication myApp = MyApplication.getNMAConfig();
    private static Context appContext = MyApplication.getAppContext();
    private EditText txtSelectedTask;
    private EditText txtSelectedTaskTableID;
    private EditText txtTotalPercent;
    private Button btnCancel = null;
    private Button btnModify = null;
    private Button btnBack = null;
    private Button btnApply = null;
    private ListView lvTasks;
    /**
     * Colours resolved once per instance from the application context; subViewHide uses silver for
     * disabled buttons and black for enabled ones.
     */
    int intSilver = ContextCompat.getColor(appContext, R.color.Silver);
    int intBlack = ContextCompat.getColor(appContext, R.color.Black);
    private DatabaseHelper dh;
    /**
     * Holds the last task row loaded by ShowDetails or subPercentDialog; each load replaces it.
     */
    private PPCTskDetails ppctskDetails = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_time_per);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        JobID = getIntent().getExtras().getString("JobID");
        dh = DatabaseHelper.getInstance(this);
        setActivityBackgroundColor(dh.getPPCJobData(JobID, "Colour"));
        LocBCID = dh.getPPCJobData(JobID, "LocBCID");
        if (TextUtils.isEmpty(LocBCID)) {
            LocBCID = "0";
        }
        // The selection and total fields are hidden and serve only as state read by the other
        // methods.
        txtSelectedTask = findViewById(R.id.txtSelectedTask);
        txtSelectedTask.setVisibility(View.GONE);
        txtSelectedTaskTableID = findViewById(R.id.txtSelectedTaskTableID);
        txtSelectedTaskTableID.setVisibility(View.GONE);
        txtTotalPercent = findViewById(R.id.txtTotalPercent);
        txtTotalPercent.setVisibility(View.GONE);
        lblLocation = findViewById(R.id.lblLocation);
        lblTotal = findViewById(R.id.lblTotal);
        lvTasks = findViewById(R.id.lvTasks);
        btnCancel = findViewById(R.id.btnCancel);
        btnModify = findViewById(R.id.btnModify);
        btnBack = findViewById(R.id.btnBack);
        btnApply = findViewById(R.id.btnApply);
        btnBack.setEnabled(true);
        btnBack.setTextColor(intBlack);
        lblLocation.setText("Location: " + dh.getPPCJobData(JobID, "LocDesc"));
        // Order matters: ShowDetails must fill txtTotalPercent before subViewHide parses it, since
        // parsing an empty string throws NumberFormatException.
        subPopLV();
        subButtonClicks();
        ShowDetails();
        subViewHide();
    }

    /**
     * Sums each task's effective percent for the job, preferring a staged NewTskPercent above
     * zero. For example, rows with TskPercent 0.5 and 0.5, where one has NewTskPercent 0.6, total
     * 0.6 + 0.5 = 1.1, shown as 110 through myDoubleFormat. The raw fraction goes to
     * txtTotalPercent for subViewHide.
     */
    private void ShowDetails() {
        Double dblSelectedTotalPer = 0.0;
        Object[] arrayDetails;
        dh.getPPCJobDetails("and JobID = " + JobID, "id");
        ArrayList<String> myFieldTasks = new ArrayList<>(dh.arraylistTableSelectVal("id as _id", "tbl_PPCTsk",
                " and created=1 and logicaldelete=0 and JobID = " + JobID, "id desc"));
        arrayDetails = myFieldTasks.toArray();
        for (int i = 0; i <= (arrayDetails.length - 1); i++) {
            ppctskDetails = dh.getPPCTskDetails("and id=" + myFieldTasks.get(i).toString().trim(),
                    "id");
            Double selTskPercent = ppctskDetails.getTskPercent();
            Double newTskPercent = ppctskDetails.getNewTskPercent();
            // A staged value of zero means no pending change, so the committed TskPercent counts
            // instead.
            if (newTskPercent > 0) {
                dblSelectedTotalPer += newTskPercent;
            } else {
                dblSelectedTotalPer += selTskPercent;
            }
        }
        lblTotal.setText("Total%: " + myApp.myDoubleFormat.format(dblSelectedTotalPer * 100) + " %");
        txtTotalPercent.setText(String.valueOf(dblSelectedTotalPer));
    }

    /**
     * Wires the four buttons; Back starts Tools through the application context and does not
     * finish this activity.
     */
    private void subButtonClicks() {
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                subCancelNewPrices();
            }
        });
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(appContext, Tools.class);
                startActivity(i);
            }
        });
        btnApply.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                subApplyNewPrices();
            }
        });
        btnModify.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                subPercentDialog();
            }
        });
    }

    /**
     * Opens a dialog to stage a new percent for the selected task. The field is prefilled with the
     * committed TskPercent as a percentage, so 0.25 shows 25. When nothing is selected, the labels
     * and field stay blank.
     */
    private void subPercentDialog() {
        LayoutInflater myInflater = LayoutInflater.from(appContext);
        View myView = myInflater.inflate(R.layout.changetimepercentpopup, null);
        View myTitleView = myInflater.inflate(R.layout.custdialogtitlebar, null);
        final AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.myDialog));
        myAlertDialog.setView(myView);
        myAlertDialog.setCustomTitle(myTitleView);
        final AlertDialog ad = myAlertDialog.create();
        TextView lblTitle = myTitleView.findViewById(R.id.lblDialogTitle);
        lblTitle.setText("Enter Task Percent");
        final TextView lblTaskName = myView.findViewById(R.id.lblTaskName);
        final TextView lblPercent = myView.findViewById(R.id.lblPercent);
        final EditText txtPercent = myView.findViewById(R.id.txtPercent);
        final Button btnOK = myView.findViewById(R.id.btnOK);
        final Button btnCancel = myView.findViewById(R.id.btnCancel);
        String selectedTask = txtSelectedTask.getText().toString();
        if (!TextUtils.isEmpty(selectedTask)) {
            ppctskDetails = dh.getPPCTskDetails("and id=" + txtSelectedTaskTableID.getText().toString(),
                    "id");
            Double selTskPercent = ppctskDetails.getTskPercent();
            ppctskDetails.getNewTskPercent();
            lblTaskName.setText(dh.getTasksData(selectedTask, "Description"));
            lblPercent.setText(myApp.myDoubleFormat.format(selTskPercent * 100) + " %");
            txtPercent.setText(myApp.myDoubleFormat.format(selTskPercent * 100));
        }
        ad.show();
        ad.setCanceledOnTouchOutside(false);
        btnOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Double dblTimePercent = 0.0;
                try {
                    // Input that fails to parse leaves the value at 0, so nothing is written.
                    dblTimePercent = Double.parseDouble(txtPercent.getText().toString());
                } catch (Exception e) {

                }
                // Only positive entries are staged, divided by 100, so 30 is stored as 0.3. The
                // update matches by BCID and JobID, so every non-deleted row of this job with that
                // BCID receives the value.
                if (dblTimePercent > 0) {
                    dh.subUpdateTblWithArgs("update tbl_PPCTsk set NewTskPercent=? where BCID=? and JobID=? and logicaldelete=0",
                            3,
                            String.valueOf(dblTimePercent / 100),
                            txtSelectedTask.getText().toString(),
                            JobID, null, null, null, null, null, null, null);
                }
                // Refreshes list, total and buttons in the order subViewHide needs, even when
                // nothing was written.
                subPopLV();
                ShowDetails();
                subViewHide();
                ad.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ad.dismiss();
            }
        });
    }

    /**
     * Commits the staged percents for the job and then clears them. The copy must run before the
     * reset, because its filter NewTskPercent > 0 would match no rows once they are zeroed.
     * RecalcHours then runs on the job id parsed as an integer, so JobID must hold digits.
     */
    private void subApplyNewPrices() {
        dh.subUpdateTblWithArgs("update tbl_PPCTsk set TskPercent = NewTskPercent where NewTskPercent > 0 and logicaldelete=0 and JobID=?",
                1,
                JobID, null, null, null, null, null, null, null, null, null);
        dh.subUpdateTblWithArgs("update tbl_PPCTsk set NewTskPercent=0 where JobID=? and logicaldelete=0",
                1,
                JobID, null, null, null, null, null, null, null, null, null);
        myApp.RecalcHours(Integer.parseInt(JobID), true);
        subPopLV();
        ShowDetails();
        myApp.showActivityDialogMessage(this, "Task Time Percent Change", "Your task time percentage changes were successfully applied for this job.");
        // Clearing the selection makes subViewHide disable Cancel, Modify and Apply, leaving only
        // Back enabled.
        txtSelectedTask.setText("");
        subViewHide();
    }

    /**
     * Discards every staged percent for the job and leaves TskPercent untouched, then refreshes
     * the screen and clears the selection.
     */
    private void subCancelNewPrices() {
        dh.subUpdateTblWithArgs("update tbl_PPCTsk set NewTskPercent=0 where JobID=? and logicaldelete=0",
                1,
                JobID, null, null, null, null, null, null, null, null, null);
        subPopLV();
        ShowDetails();
        myApp.showActivityDialogMessage(this, "Task Time Percent Change", "Any task time percentage changes for this job were cancelled.");
        txtSelectedTask.setText("");
        subViewHide();
    }

    /**
     * Colours the window's decor view with the colour id that myApp maps from the job's colour
     * name.
     */
    public void setActivityBackgroundColor(String colourName) {
        int intColourID = myApp.intColourID(appContext, colourName);
        View viewBackground = getWindow().getDecorView();
        viewBackground.setBackgroundColor(intColourID);
    }

    /**
     * Rebuilds the adapter from the job's task row ids in ascending id order. Each list item is a
     * row id string, which the click handler passes to subGetClickableItem. A click also moves the
     * pale grey highlight from the previous row view to the tapped one.
     */
    private void subPopLV() {
        ArrayList<String> arrayQuery = new ArrayList<>(dh.arraylistTableSelectVal("id as _id", "tbl_PPCTsk", " and created=1 and logicaldelete=0 and JobID = " + JobID, "id"));
        String[] arrayTasks = new String[arrayQuery.size()];
        arrayQuery.toArray(arrayTasks);
        lvTasks.setAdapter(new ChangeTimePerArrayAdapter(this, arrayTasks));
        lvTasks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                if (previouslySelectedItem != null) {
                    previouslySelectedItem.setBackgroundResource(R.color.White);
                }
                v.setBackgroundResource(R.color.PaleGrey);
                previouslySelectedItem = v;
                ChangeTimePer.this.subGetClickableItem(lvTasks.getItemAtPosition(position).toString());
            }
        });
    }

    /**
     * Records the tapped row id and its BCID in the hidden fields; the dialog's update and
     * subViewHide's lookup key on the BCID.
     */
    private void subGetClickableItem(String selectedItem) {
        txtSelectedTaskTableID.setText(selectedItem);
        String strBCID = dh.getTableData("tbl_PPCTsk", " and id=" + selectedItem, "BCID");
        txtSelectedTask.setText(strBCID);
        subViewHide();
    }

    /**
     * Starts with Cancel, Modify and Apply disabled and Back enabled, then enables buttons by
     * selection. With a task selected, Modify is enabled. If that task has a staged percent above
     * zero, Cancel is enabled and Back disabled, and Apply is enabled only when the total is 100
     * percent.
     */
    private void subViewHide() {
        Boolean blTaskSelected = !txtSelectedTask.getText().toString().equalsIgnoreCase("");
        String strNewTskPercent;
        btnCancel.setEnabled(false);
        btnCancel.setTextColor(intSilver);
        btnModify.setEnabled(false);
        btnModify.setTextColor(intSilver);
        btnApply.setEnabled(false);
        btnApply.setTextColor(intSilver);
        // Parses the fraction written by ShowDetails; this throws if that field is empty.
        Double SelectedTotal = Double.parseDouble(txtTotalPercent.getText().toString());
        btnBack.setEnabled(true);
        btnBack.setTextColor(intBlack);
        if ((blTaskSelected == true)) {
            strNewTskPercent = dh.getPPCTskData(JobID, txtSelectedTask.getText().toString(), "NewTskPercent");
            // NewTskPercent for the selected BCID must come back as a numeric string, or the parse
            // throws.
            if (Double.parseDouble(strNewTskPercent) > 0) {
                btnCancel.setEnabled(true);
                btnCancel.setTextColor(intBlack);
                btnBack.setEnabled(false);
                btnBack.setTextColor(intSilver);
                // Allow for rounding error in the summed fractions
                if (Math.abs((SelectedTotal * 100) - 100) < 0.0001) {
                    // For example, a total of 1.0 (0.6 + 0.4) gives 100 and enables Apply, while
                    // 0.999 gives 99.9 and leaves it disabled.
                    btnApply.setEnabled(true);
                    btnApply.setTextColor(intBlack);
                } else {
                    btnApply.setEnabled(false);
                    btnApply.setTextColor(intSilver);
                }
            } else {
                btnCancel.setEnabled(false);
                btnCancel.setTextColor(intSilver);
            }
            btnModify.setEnabled(true);
            btnModify.setTextColor(intBlack);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the selection each time the activity returns to the foreground.
        txtSelectedTask.setText("");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below API level 5 the back key is routed to onBackPressed by hand.
        if ((Build.VERSION.SDK_INT < 5)
                && (keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Routes back through btnBack's listener, which starts Tools instead of finishing this
        // activity.
        btnBack.performClick();
    }

}

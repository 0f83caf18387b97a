/*
 * Lets the user enter a threshold or bonus amount and rate for one task of a job, or a new
 * back-dated rate when the "action" extra is "backdateprice". onCreate copies the job, task, bonus
 * and action extras into static fields and fills the fields from DatabaseHelper. It then attaches
 * listeners and sets the initial button state. Each edit runs blIsValid and then subViewHide,
 * which decides whether OK and the threshold inputs are enabled. OK saves through subSaveThreshold
 * and starts Threshold or BackDatePriceChange. Cancel and Back start the same screen without
 * saving.
 */
package elmeto.co.uk.croppicker;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import elmeto.co.uk.croppicker.viewmodels.PPCTskDetails;

public class ThresholdDetails extends AppCompatActivity {

    private static final String TAG = "croppicker";
    private static MyApplication myApp = MyApplication.getNMAConfig();
    private static Context c = MyApplication.getAppContext();
    /**
     * Static, so the anonymous listeners below and any later instance of this screen see the same
     * value; it is replaced from the intent only when the extra is present.
     */
    private static String JobID = "0"; //Capture the job id number
    private static String strTaskID = "0";
    private static String strBonus = "0";
    private static String action = "";
    private static String strThresholdorBonus = "Threshold";
    /**
     * BCID of the job's live task with the lowest id; it is looked up in onCreate and subViewHide
     * only when the job has more than one live task, or threshold rates, respectively.
     */
    private static String firsttaskidinmulti = "0";
    ///////////////////////////////////////////
    private DatabaseHelper dh;
    /**
     * Row for this job and task, read for its threshold amount in back-date mode and its pay type
     * in blIsValid.
     */
    private PPCTskDetails ppctskDetails;
    ///////////////////////////////////////////
    private TextView lblLocation = null;
    private TextView lblTask = null;
    private TextView lblRate = null;
    private TextView lblNewRateTitle = null;
    private TextView lblWeightQtyTitle = null;
    private TextView lblThresholdTitle = null;
    ///////////////////////////////////////////////////////////
    private EditText txtThreshold = null;
    private EditText txtNewRate = null;
    private EditText txtTaskRate = null;
    ///////////////////////////////////////////////////////////
    private Spinner ddWeightQty = null;
    ///////////////////////////////////////////////////////////
    private Button btnOK = null;
    private Button btnCancel = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_threshold_details);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //Load database
        dh = DatabaseHelper.getInstance(this);

        //Get the job, task, bonus and action
        Bundle extras = getIntent().getExtras();
        // Each extra overwrites its static field only when the key exists, so a missing key keeps
        // whatever value the field already holds.
        if (extras.containsKey("JobID")) {JobID = extras.getString("JobID");}
        if (extras.containsKey("taskid")) {strTaskID = extras.getString("taskid");}
        if (extras.containsKey("bonus")) {strBonus = extras.getString("bonus");}
        if (extras.containsKey("action")) {action = extras.getString("action");}
        // The job and task ids are placed straight into query text below, so only all-digit values
        // are kept; for example "12a" or "" becomes "0".
        if (TextUtils.isEmpty(JobID) || !TextUtils.isDigitsOnly(JobID)) {JobID = "0";}
        if (TextUtils.isEmpty(strTaskID) || !TextUtils.isDigitsOnly(strTaskID)) {strTaskID = "0";}
        if (TextUtils.isEmpty(strBonus)) {strBonus = "0";}
        if (TextUtils.isEmpty(action)) {action = "";}

        // Details are found by job id and by BCID matching the task id, among rows not logically
        // deleted.
        ppctskDetails = dh.getPPCTskDetails("and logicaldelete=0 and JobID=" + JobID + " and BCID=" + strTaskID, "id");

        setActivityBackgroundColor(dh.getPPCJobData(JobID, "Colour"));

        lblLocation = (TextView) findViewById(R.id.lblLocation);
        lblTask = (TextView) findViewById(R.id.lblTask);
        lblRate = (TextView) findViewById(R.id.lblRate);
        lblNewRateTitle = (TextView) findViewById(R.id.lblNewRateTitle);
        lblWeightQtyTitle = (TextView) findViewById(R.id.lblWeightQtyTitle);
        lblThresholdTitle = (TextView) findViewById(R.id.lblThresholdTitle);

        txtThreshold = (EditText) findViewById(R.id.txtThreshold);
        txtNewRate =  (EditText) findViewById(R.id.txtNewRate);
        txtTaskRate =  (EditText) findViewById(R.id.txtTaskRate);

        ddWeightQty = (Spinner) findViewById(R.id.ddWeightQty);

        btnOK = (Button) findViewById(R.id.btnOK);
        btnCancel = (Button) findViewById(R.id.btnCancel);

        // Hidden field that carries the current task rate, which blIsValid compares against the
        // entered threshold rate.
        txtTaskRate.setVisibility(View.GONE);

        //Load the job location
        lblLocation.setText(dh.getPPCJobData(JobID, "LocDesc"));

        //Load the task name with the task id
        lblTask.setText(dh.getTasksData(strTaskID, "Description"));


        //Load the bonus title
        if (strBonus.equalsIgnoreCase("1")) {
            strThresholdorBonus = "Bonus";
            lblNewRateTitle.setText("Bonus");
            this.setTitle("Enter Bonus");
        }


        //Change title from new price change to new back date price change
        if (action.equalsIgnoreCase("backdateprice")) {
            this.setTitle("Enter New Rate");
            lblWeightQtyTitle.setVisibility(View.GONE);
            ddWeightQty.setVisibility(View.GONE);
            lblThresholdTitle.setText("New Threshold Rate");
            lblNewRateTitle.setText("New Tray Rate");
            if (ppctskDetails.getThrAmount() <= 0) {
                int ColorID = ContextCompat.getColor(c, R.color.Silver);
                txtThreshold.setEnabled(false);
                txtThreshold.setTextColor(ColorID);
            }
        }

        //load the rate the task is currently paying at
        String strRate = "0.00";
        // If the stored rate cannot be parsed, the label keeps "0.00", though the hidden field has
        // already received the raw text.
        try {
            txtTaskRate.setText(dh.getPPCTskData(JobID, strTaskID, "Rate"));
            strRate = myApp.myDoubleFormatSix.format(Double.parseDouble(dh.getPPCTskData(JobID, strTaskID, "Rate")));
        } catch (Exception ex) {
        }
        lblRate.setText("£" + strRate);

        //load the current threshold detail
        ArrayAdapter<String> myAdap = (ArrayAdapter<String>) ddWeightQty.getAdapter();
        String strCurrentThreType = dh.getPPCTskData(JobID, strTaskID, "ThrType");
        String strCurrentThreAmount = dh.getPPCTskData(JobID, strTaskID, "ThrAmount");
        String Type = "Weight";
        int intnoOfRecords = dh.intTableDataSQL("Select count(*) from tbl_PPCTsk where logicaldelete = 0 and JobID=" + JobID);
        dh.dblTblWithArgs("Select sum(ThrRate) from tbl_PPCTsk where logicaldelete = 0 and JobID=?", 1, JobID, null, null, null, null, null, null, null, null, null);

        // With more than one live task, the type and amount shown come from the first task (lowest
        // id), so every task in the job starts from the same threshold.
        if (intnoOfRecords > 1) {
            firsttaskidinmulti = String.valueOf(dh.intTableDataSQL("Select BCID from tbl_PPCTsk where logicaldelete = 0 and JobID=" + JobID + " order by id LIMIT 1"));

            if (!firsttaskidinmulti.equalsIgnoreCase(strTaskID)) {
                strCurrentThreType = dh.getPPCTskData(JobID, firsttaskidinmulti, "ThrType");
                strCurrentThreAmount = dh.getPPCTskData(JobID, firsttaskidinmulti, "ThrAmount");
            }
        }

        // Type codes as written by subSaveThreshold: 1 and 3 mean quantity, anything else weight;
        // for example "3" selects Quantity.
        if (strCurrentThreType.equalsIgnoreCase("1") || strCurrentThreType.equalsIgnoreCase("3")) {
            Type = "Quantity";
        }
        int position = myAdap.getPosition(Type);
        ddWeightQty.setSelection(position);
        txtThreshold.setText(strCurrentThreAmount);
        // The rate input starts with the task's current threshold rate, formatted through
        // myDoubleFormatSix.
        txtNewRate.setText(myApp.myDoubleFormatSix.format(Double.parseDouble(dh.getPPCTskData(JobID, strTaskID, "ThrRate"))));

         // In back-date mode both inputs are refilled: the rate input shows the task's Rate and
         // the threshold input shows its ThrRate.
         if (action.equalsIgnoreCase("backdateprice")) {
             txtNewRate.setText(myApp.myDoubleFormatSix.format(Double.parseDouble(dh.getPPCTskData(JobID, strTaskID, "Rate"))));
             txtThreshold.setText(myApp.myDoubleFormatSix.format(Double.parseDouble(dh.getPPCTskData(JobID, strTaskID, "ThrRate"))));
        }

        // Listeners are attached first, then subViewHide sets the starting enabled state from the
        // loaded values.
        subButtonClicks();
        subTextBoxSelectChanges();
        subViewHide();
    }

    /**
     * Both buttons start Threshold, or BackDatePriceChange in back-date mode, passing job, task
     * and bonus but not the action.
     */
    private void subButtonClicks() {

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is saved or navigated to unless blIsValid passes; the field errors it
                // set remain visible.
                if (blIsValid()) {
                    subSaveThreshold();
                    Class MyClass = Threshold.class;
                    if (action.equalsIgnoreCase("backdateprice")) {
                        MyClass = BackDatePriceChange.class;
                    }
                    Intent i = new Intent(c, MyClass);
                    i.putExtra("JobID", JobID);
                    i.putExtra("taskid", strTaskID);
                    i.putExtra("bonus", strBonus);
                    startActivity(i);
                }
            }
        });


        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Class MyClass = Threshold.class;
                if (action.equalsIgnoreCase("backdateprice")) {
                    MyClass = BackDatePriceChange.class;
                }
                Intent i = new Intent(c, MyClass);
                i.putExtra("JobID", JobID);
                i.putExtra("taskid", strTaskID);
                i.putExtra("bonus", strBonus);
                startActivity(i);
            }
        });
    }


    /**
     * The job's colour code is turned into a colour by intColourID and painted on the window's
     * decor view, so the whole screen takes the job colour.
     */
    public void setActivityBackgroundColor(String colorCode) {
        int ColorID = myApp.intColourID(c, colorCode);
        View view = this.getWindow().getDecorView();
        view.setBackgroundColor(ColorID);
    }

    /**
     * Maps the spinner text and bonus flag to a type code: threshold Weight 0, Quantity 1; bonus
     * Weight 2, Quantity 3; any other text leaves "0".
     */
    private void subSaveThreshold() {
        String ThreType = "0";
        String strSpinner = ddWeightQty.getSelectedItem().toString().trim();
        if (strBonus.equalsIgnoreCase("1")) {
            if (strSpinner.equalsIgnoreCase("Weight")) {ThreType = "2";}
            if (strSpinner.equalsIgnoreCase("Quantity")) {ThreType = "3";}
        } else {
            if (strSpinner.equalsIgnoreCase("Weight")) {ThreType = "0";}
            if (strSpinner.equalsIgnoreCase("Quantity")) {ThreType = "1";}
        }
        String strThreshold = "0.00";
        // An unparseable or empty entry is saved as "0.00" instead of stopping the save.
        try {
            strThreshold = myApp.myDoubleFormatSix.format(Double.parseDouble(txtThreshold.getText().toString()));
        } catch (Exception ex) {
        }

        String strNewRate = "0.00";
        try {
            strNewRate = myApp.myDoubleFormatSix.format(Double.parseDouble(txtNewRate.getText().toString()));
        } catch (Exception ex) {
        }

        // Back-date mode stores NewThrRate and NewRate and leaves the current threshold columns
        // untouched; otherwise ThrType, ThrAmount and ThrRate are overwritten.
        if  (action.equalsIgnoreCase("backdateprice")) {
            dh.subUpdatePPCTsk(JobID, strTaskID, "NewThrRate", strThreshold);
            dh.subUpdatePPCTsk(JobID, strTaskID, "NewRate", strNewRate);
        } else {
            dh.subUpdatePPCTsk(JobID, strTaskID, "ThrType", ThreType);
            dh.subUpdatePPCTsk(JobID, strTaskID, "ThrAmount", strThreshold);
            dh.subUpdatePPCTsk(JobID, strTaskID, "ThrRate", strNewRate);
        }
    }


    /**
     * Each keystroke reruns blIsValid, which may set field errors or show the pay-type warning;
     * subViewHide runs only when validation passes, so an invalid entry keeps the previous button
     * state.
     */
    private void subTextBoxSelectChanges() {
        //Revalidate and refresh the view when the threshold changes
        txtThreshold.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (blIsValid()) {
                    subViewHide();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        //Revalidate and refresh the view when the new rate changes
        txtNewRate.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (blIsValid()) {
                    subViewHide();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Rebuilds the enabled state from scratch on each call: OK is greyed and disabled, the
     * threshold inputs re-enabled, then the rules below switch things on or off.
     */
    private void subViewHide() {
        int intnoOfRecords = dh.intTableDataSQL("Select count(*) from tbl_PPCTsk where logicaldelete = 0 and JobID=" + JobID);
        // Sum of ThrRate across the job's live tasks; a positive sum means the job already has
        // threshold rates.
        double Bonus = dh.dblTblWithArgs("Select sum(ThrRate) from tbl_PPCTsk where logicaldelete = 0 and JobID=?", 1, JobID, null, null, null, null, null, null, null, null, null);
        double dblCurrentRate = 0;
        double dblCurrentThreshold = 0;

        // Empty or unparseable text counts as 0 for the checks below.
        if (!txtNewRate.getText().toString().equalsIgnoreCase("")) {
            try {
            dblCurrentRate = Double.parseDouble(txtNewRate.getText().toString());
            } catch (Exception ex) {
            }
        }
        if (!txtThreshold.getText().toString().equalsIgnoreCase("")) {
            try {
                dblCurrentThreshold = Double.parseDouble(txtThreshold.getText().toString());
            } catch (Exception ex) {
            }
        }

        int ColorID = ContextCompat.getColor(c, R.color.Silver);
        int ColorID2 = ContextCompat.getColor(c, R.color.Black);
        btnOK.setEnabled(false);
        btnOK.setTextColor(ColorID);
        txtThreshold.setEnabled(true);
        ddWeightQty.setEnabled(true);
        // Once the job has threshold rates, outside back-date mode only the first task may change
        // the threshold amount and type; any other task gets them disabled and greyed.
        if (intnoOfRecords > 0 && Bonus > 0 && (!action.equalsIgnoreCase("backdateprice"))) {
            firsttaskidinmulti = String.valueOf(dh.intTableDataSQL("Select BCID from tbl_PPCTsk where logicaldelete = 0 and JobID=" + JobID + " order by id LIMIT 1"));
            if (!firsttaskidinmulti.equalsIgnoreCase(strTaskID)) {
                txtThreshold.setEnabled(false);
                ddWeightQty.setEnabled(false);
                txtThreshold.setTextColor(ColorID);
            }
        }
        // Both values must be above zero; for example rate 1.5 with threshold 0 leaves OK
        // disabled.
        if ((dblCurrentRate > 0.00) && (dblCurrentThreshold > 0.00)) {
            btnOK.setEnabled(true);
            btnOK.setTextColor(ColorID2);
        }
        // Back-date mode needs only a positive rate, since the threshold input may be disabled
        // there.
        if (action.equalsIgnoreCase("backdateprice")) {
            if (dblCurrentRate > 0.00) {
                btnOK.setEnabled(true);
                btnOK.setTextColor(ColorID2);
            }
        }
    }

    /**
     * Returns false for any non-decimal entry, for a threshold rate not above the task rate, or in
     * back-date mode when the pay type is 3. Empty inputs count as 0 and raise no error of their
     * own.
     */
    private boolean blIsValid() {
        boolean blReturn = false;

        try {
            boolean blValid = true;

            double dblCurrentRate = 0;
            double dblCurrentTaskRate = 0;

            if ((!txtThreshold.getText().toString().equalsIgnoreCase(""))) {
                try {
                    Double.parseDouble(txtThreshold.getText().toString());
                } catch (Exception ex) {
                    txtThreshold.setError("Must be decimal");
                    blValid = false;
                }
            }
            if ((!txtNewRate.getText().toString().equalsIgnoreCase(""))) {
                try {
                    dblCurrentRate = Double.parseDouble(txtNewRate.getText().toString());
                } catch (Exception ex) {
                    txtNewRate.setError("Must be decimal");
                    blValid = false;
                }
            }
            // Parse failures here set no error, since the hidden field cannot be edited and simply
            // leaves the comparison rate at 0.
            if ((!txtTaskRate.getText().toString().equalsIgnoreCase(""))) {
                try {
                    dblCurrentTaskRate = Double.parseDouble(txtTaskRate.getText().toString());
                } catch (Exception ex) {
                }
            }
            // Applies only when the bonus flag is exactly "0"; for example with task rate 0.50,
            // entering 0.50 is rejected and 0.51 passes.
            if (strBonus.equalsIgnoreCase("0") && !action.equalsIgnoreCase("backdateprice")) {
                if (dblCurrentRate <= dblCurrentTaskRate) {
                    txtNewRate.setError("The Threshold rate must be above the Task rate");
                    blValid = false;
                }
            }
            // Pay type 3 in back-date mode shows the warning and returns false whatever the other
            // checks found.
            if (action.equalsIgnoreCase("backdateprice") && ppctskDetails.getPayType() == 3) {
                myApp.showActivityDialogMessage(this, "Warning!", "You cannot change the worker's rate!");
            } else {
                blReturn = blValid;
            }
        } catch (Exception ex) {
        }
        // Any exception thrown in the checks above leaves the result false.
        return blReturn;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs again on return to the screen, so OK matches the current input values.
        subViewHide();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only before Eclair is Back routed here by hand; later platforms call onBackPressed
        // themselves.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Back acts like Cancel, starting the previous screen with the same extras instead of just
        // finishing this one.
        btnCancel.performClick();
    }
}

/*
 * Runs the login screen of the picking app. The screen fills a user spinner from the local
 * database, checks the chosen user and password, and then either offers an app update or opens the
 * next screen. While the activity is in the foreground, a repeating handler task rechecks every 5
 * seconds whether the end-of-day sync button may be enabled. Confirming that sync starts a
 * self-rescheduling loop of upload passes, which ends when no unsent rows remain. The sync result
 * is passed between runs through the SyncStaus preference and shown once on the success or error
 * card. A menu action can wipe the farm's local data and send the user back to device
 * registration.
 */
package elmeto.co.uk.croppicker;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import elmeto.co.uk.croppicker.databases.TempDatabaseHelper;
import elmeto.co.uk.croppicker.datauploadtasks.AsyncBreaks;
import elmeto.co.uk.croppicker.datauploadtasks.AsyncClocking;
import elmeto.co.uk.croppicker.datauploadtasks.AsyncDailyCost;
import elmeto.co.uk.croppicker.datauploadtasks.AsyncDeductions;
import elmeto.co.uk.croppicker.datauploadtasks.AsyncEraseDatabase;
import elmeto.co.uk.croppicker.datauploadtasks.AsyncFinishedForDay;
import elmeto.co.uk.croppicker.datauploadtasks.AsyncPPCJob;
import elmeto.co.uk.croppicker.datauploadtasks.AsyncPPCNts;
import elmeto.co.uk.croppicker.datauploadtasks.AsyncPPCTsk;
import elmeto.co.uk.croppicker.datauploadtasks.AsyncProduction;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class Login extends AppCompatActivity {
    private static final String TAG = "croppicker";
    private static final String AUTHORITY = "elmeto.co.uk.croppicker.provider";
    /**
     * These two are static and are resolved when the class loads, so every Login instance shares
     * them. The colour fields below read appContext while the activity object is being
     * constructed, so it must already be non-null by then.
     */
    private static MyApplication myApp = MyApplication.getNMAConfig();
    private static Context appContext = MyApplication.getAppContext();
    /**
     * These are the text colours of the sync button: black when it is enabled and silver when it
     * is disabled.
     */
    int intBlack = ContextCompat.getColor(appContext, elmeto.co.uk.croppicker.R.color.Black);
    int intSilver = ContextCompat.getColor(appContext, elmeto.co.uk.croppicker.R.color.Silver);
    private Spinner ddUser = null;

    private EditText txtPassword = null;
    private EditText txtBTscan = null;
    private EditText txtRecentSync = null;
    private Button btnSubmit = null;
    private Button btnSync = null;
    private Button btnExit = null;


    /**
     * The result cards are static, and onCreate reassigns them each time. They therefore always
     * point at the views of the most recently created Login.
     */
    private static CardView card_syncerror = null;
    private static CardView card_syncsuccess = null;
    private View mProgressView = null;
    private View mLoginFormView = null;
    private DatabaseHelper dh;
    private TempDatabaseHelper tempdh;
    /**
     * This handler drives myUpdateViewHide, which repeats every intFreq milliseconds (5000).
     */
    private Handler handler = new Handler();
    private int intFreq = 5000;
    /**
     * This is the delay between end-of-day upload passes run by myFinishbeat on myFinishHandler.
     */
    private static int intmyFinishFreq = 5000;
    private Handler myFinishHandler = new Handler();
    private TextView lblProgressBarinsideText = null;
    Bundle bundle = null;
    /**
     * SyncStaus holds "OK", "Fail" or "" and comes from the intent extra or the preference.
     * onResume shows it once and then clears it.
     */
    private String SyncStaus = "";

    int intJ = 0;
    int intD = 0;

    /**
     * Each run posts itself again. Once started, it keeps refreshing the sync button every 5 s
     * until removeCallbacks is called in onPause, onStop, onDestroy or showFinishedForDayDialog.
     */
    private Runnable myUpdateViewHide = new Runnable() {
        public void run() {
            subViewHide();
            handler.postDelayed(this, intFreq);
        }
    };

    /**
     * Runs one upload pass and posts itself again only while subFinishedForDayStep2 returns false,
     * that is, while unsent rows remain. For example, a pass that finds 3 Production rows returns
     * false and is retried 5000 ms later. A pass where every count is 0 returns true, so it is not
     * posted again.
     */
    private Runnable myFinishbeat = new Runnable() {
        public void run() {
            if (!subFinishedForDayStep2()) {
                myFinishHandler.postDelayed(this, intmyFinishFreq);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        // If there are no extras, SyncStaus keeps its initial "". A matching preference can still
        // override it in onResume.
        this.bundle = getIntent().getExtras();
        if (this.bundle != null) {
            if (this.bundle.containsKey("SyncStaus")){this.SyncStaus = this.bundle.getString("SyncStaus");} else {this.SyncStaus = "";}
        }

        this.lblProgressBarinsideText = (TextView) findViewById(R.id.lblProgressBarinsideText);
        card_syncerror = (CardView) findViewById(R.id.card_syncerror);
        card_syncerror.setVisibility(View.GONE);
        card_syncsuccess = (CardView) findViewById(R.id.card_syncsuccess);
        card_syncsuccess.setVisibility(View.GONE);

        ddUser = (Spinner) findViewById(R.id.ddUser);
        // The user list is loaded only when intUserInfoCount is positive. Otherwise the spinner
        // gets no adapter, getSelectedItem returns null, and attemptLogin treats that as the
        // placeholder user "0".
        dh = dh.getInstance(this);
        int intInfoCount = this.dh.intUserInfoCount();
        card_syncsuccess.setVisibility(View.GONE);
        card_syncerror.setVisibility(View.GONE);

        if (intInfoCount > 0) {
            this.subGetUsers();
        }

        dh = dh.getInstance(this);

        this.txtRecentSync = (EditText) findViewById(R.id.txtRecentSync);
        this.txtRecentSync.setVisibility(View.GONE);
        txtBTscan = (EditText) findViewById(R.id.txtBTscan);
        this.txtBTscan.setFocusable(true);
        // txtBTscan takes focus first, so key input goes to it before the password field.
        this.txtBTscan.requestFocus();
        this.txtBTscan.setOnKeyListener(new View.OnKeyListener() {
            // onKey fires for both key-down and key-up. On Enter, a value longer than 4 characters
            // is cleared, so "12345" is emptied but "1234" stays. Returning false lets the key
            // event continue to default handling.
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the key is the "enter" button
                if ((keyCode == KeyEvent.KEYCODE_ENTER)) {
                    if (txtBTscan.getText().toString().length() > 4) {
                        txtBTscan.setText("");
                    }
                }
                return false;
            }

        });

        txtPassword = (EditText) findViewById(R.id.txtPassword);
        txtPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Login runs for the layout's custom login action or for IME_NULL, which a
                // hardware Enter key sends. Returning true consumes the action.
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                attemptLogin();
            }
        });

        btnSync = (Button) findViewById(R.id.btnSync);
        btnSync.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The sync button only opens a confirmation dialog. Uploading starts from that
                // dialog's YES button.
                showFinishedForDayDialog();
            }
        });

        btnExit = (Button) findViewById(R.id.btnExit);
        btnExit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Exit releases the scanner and sends a HOME intent, which backgrounds the app
                // without finishing this activity. Back presses are routed here as well.
                myApp.freeScanner();
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        mLoginFormView = findViewById(R.id.login_form);
        mProgressView = findViewById(R.id.login_progress);

        // Progress is hidden and the sync button state is computed once at creation. The periodic
        // refresh is started in onResume.
        this.showProgress(false, "");
        this.subViewHide();
    }

    @Override
    public void onResume() {
        super.onResume();
        card_syncsuccess.setVisibility(View.GONE);
        card_syncerror.setVisibility(View.GONE);
        // A non-empty preference value overrides the intent extra. After the matching card is
        // shown, both the field and the preference are cleared, so the next resume shows no card
        // until a new sync sets a status. The match ignores case, so "ok" also counts as success.
        if (!TextUtils.isEmpty(myApp.strPreferenceNameValuePair("SyncStaus"))) {
            this.SyncStaus = myApp.strPreferenceNameValuePair("SyncStaus");
        }
        if (!TextUtils.isEmpty(this.SyncStaus)) {
            if (this.SyncStaus.equalsIgnoreCase("OK")) {
                card_syncsuccess.setVisibility(View.VISIBLE);
                card_syncerror.setVisibility(View.GONE);
            }
            if (this.SyncStaus.equalsIgnoreCase("Fail")) {
                card_syncsuccess.setVisibility(View.GONE);
                card_syncerror.setVisibility(View.VISIBLE);
            }
            this.SyncStaus = "";
            myApp.subSavePreferenceNameValuePair("SyncStaus", this.SyncStaus);
        }
        subViewHide();
        // subViewHide has just run, so the first repeat comes 5 s later. onPause removes it, so
        // the check runs only while the screen is in the foreground.
        handler.postDelayed(myUpdateViewHide, intFreq);
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(myUpdateViewHide);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removing a runnable that is not posted does nothing, so repeating the removal here and
        // in onDestroy has no effect beyond onPause.
        handler.removeCallbacks(myUpdateViewHide);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(myUpdateViewHide);
        // Clearing the stored status on destroy means a later launch does not show an old sync
        // result.
        myApp.subSavePreferenceNameValuePair("SyncStaus", "");
    }

    /**
     * User pairs a display name with a user ID. The ID "0" marks the "Please choose user"
     * placeholder, which login rejects.
     */
    private class User {
        private final String name;
        private final String UserID;

        public User(String name, String UserID) {
            this.name = name;
            this.UserID = UserID;
        }

        public String getName() {
            return this.name;
        }

        public String getUserID() {
            return this.UserID;
        }
    }

    /**
     * getView reuses convertView as a TextView when one is given and always draws black text. No
     * getDropDownView override is present, so BaseAdapter's default passes the open list through
     * getView with the same one-line layout.
     */
    private class MyAdapter extends BaseAdapter implements SpinnerAdapter {

        private final List<User> data;

        public MyAdapter(List<User> data) {
            this.data = data;
        }

        public int getCount() {
            return data.size();
        }

        public Object getItem(int position) {
            return data.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            final TextView text;
            if (convertView != null) {
                text = (TextView) convertView;
            } else {
                LayoutInflater inflater = getLayoutInflater();
                text = (TextView) inflater.inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
            }
            text.setTextColor(Color.BLACK);
            text.setText(data.get(position).getName());
            return text;
        }
    }

    /**
     * Sync is allowed only when no job is still open, nobody is clocked on, the internet is
     * reachable, and at least one created, finished, non-deleted job or non-deleted deduction
     * exists. For example, with 0 open jobs, 0 clock-ons and 2 finished created jobs while online,
     * the result is true. A single worker still clocked on makes it false regardless of the rest.
     */
    private boolean blSyncEnabled() {
        boolean blResult = false;
        // This open-job count has no logicaldelete condition, so logically deleted jobs that are
        // not stopped also block sync.
        int intJobNotStopped = dh.intTableCount("tbl_PPCJob", " and Stopped = ''");
        int intClock = dh.intTableCount("tbl_Clocking", " and Started <> '' and Stopped = ''");
        int intJobCreated = dh.intTableCount("tbl_PPCJob", " and logicaldelete=0 and created=1 and Started <> '' and Stopped <> ''");
        int intDeductions = dh.intTableCount("tbl_Deductions", " and logicaldelete=0");

        // Have no jobs still to finish, no one still clocked on
        if ((intJobNotStopped + intClock) <= 0) {
            if (myApp.isInternetAvailable()) {
                if ((intJobCreated + intDeductions) > 0) {
                    blResult = true;
                }
            }
        }
        return blResult;
    }

    private void subViewHide() {
        // The button is first enabled and then disabled if sync is not allowed, so each call
        // rebuilds its state from scratch instead of relying on the previous one.
        this.btnSync.setEnabled(true);
        this.btnSync.setTextColor(this.intBlack);
        if (!this.blSyncEnabled()) {
            this.btnSync.setEnabled(false);
            this.btnSync.setTextColor(this.intSilver);
        }
    }

    private void showFinishedForDayDialog() {
        tempdh = new TempDatabaseHelper(this);
        // The periodic refresh is stopped so it cannot re-enable the button while uploads run.
        // Nothing here restarts it; that happens on the next onResume.
        handler.removeCallbacks(myUpdateViewHide);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Finished for the day?");
        builder.setMessage("If you have finished for the day and wish to sync your picking data with the Crop Picker cloud please click on the YES button. If you still have work to do today please click NO.").setCancelable(true);
        // YES sits in the negative-button slot and NO in the positive slot. The labels, not the
        // slots, decide what each button does.
        builder.setNegativeButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, final int id) {
                btnSync.setEnabled(false);
                btnSync.setTextColor(intSilver);
                // Get LastJob ID here before processing jobs
                myApp.exportDatabse(getString(R.string.dbname), Login.this, false, "");
                int intLastID = dh.intTableDataSQL("Select JobID from tbl_PPCJob where created=1 and logicaldelete=0 order by JobID desc LIMIT 1");
                tempdh.subDeleteTable("tbl_LastJobID");
                tempdh.subUpdateNoArgs("insert into tbl_LastJobID (JobID, TheDate) values (" + String.valueOf(intLastID) + ", '" + myApp.strGetFormattedDateFromDate(myApp.getDatetToday(), "yyyy-MM-dd") + "')");
                // The dialog is closed right after the upload loop is scheduled. The progress
                // overlay shown by subFinishedForDay then takes over the screen.
                subFinishedForDay();
                dialog.cancel();
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.cancel();
            }
        });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shows the progress overlay, sets CheckJob so the first pass runs the check uploads, and
     * schedules the loop. It always returns false, and the caller ignores the result.
     */
    public boolean subFinishedForDay() {
        this.showProgress(true, "Uploading your work\nto the Crop Picker Cloud.\n\nPlease be patient!");
        myApp.CheckJob = true;
        this.subFinishedStep3Content();
        return false;
    }

    private boolean subFinishedStep3Content() {
        // The first pass runs 2000 ms later on a new Handler. Each later pass is posted on
        // myFinishHandler every 5000 ms, so passes start at about 2 s, 7 s, 12 s and so on, plus
        // the time each pass takes.
        Handler nHandler = new Handler();
        nHandler.postDelayed(new Runnable() {
            public void run() {
                myFinishbeat.run();
            }
        }, 2000l);
        return false;
    }

    /**
     * Each pass counts unsent rows per table using SQL taken from string resources, starts one
     * upload task for each table with pending rows, and shows what remains. It returns true only
     * when every count is zero.
     */
    public boolean subFinishedForDayStep2() {

        boolean blResult = false;
        String strArrStuff = "";

        // CheckJob is set only by subFinishedForDay. Resetting it here makes the job and daily
        // check uploads run once per sync, on the first pass.
        if (myApp.CheckJob == true) {
            myApp.subDataUpload_CheckJob();
            myApp.subDataUpload_CheckDaily();
            myApp.CheckJob = false;
        }

        int intProduction = 0;
        int intClocking = 0;
        int intBreaks = 0;
        int intDailyCost = 0;
        int intPpcTsk = 0;
        int intDeductions = 0;
        int intPpcNts = 0;
        int intPpcJob = 0;
        int intEraseDatabase = 0;

        // Check unsent clocking
        intClocking = dh.dbRecordCount(R.string.SQL_SLCT_Sending2CloudClocking);

        // Check unsent Breaks
        intBreaks = dh.dbRecordCount(R.string.SQL_SLCT_Sending2CloudBreaks);

        // Check unsent DailyCost
        intDailyCost = dh.dbRecordCount(R.string.SQL_SLCT_Sending2CloudDailyCost);

        // Check unsent Deductions
        intDeductions = dh.dbRecordCount(R.string.SQL_SLCT_Sending2CloudDeductions);

        // Check unsent EraseDatabase
        intEraseDatabase = dh.dbRecordCount(R.string.SQL_SLCT_Sending2CloudEraseDB);

        // Check unsent PPCJob
        intPpcJob = dh.dbRecordCount(R.string.SQL_SLCT_Sending2CloudPpcJob);

        // Check unsent PpcNts
        intPpcNts = dh.dbRecordCount(R.string.SQL_SLCT_Sending2CloudPpcNts);

        // Check unsent PPCTsk
        intPpcTsk = dh.dbRecordCount(R.string.SQL_SLCT_Sending2CloudPpcTsk);

        // Check unsent Production
        intProduction = dh.dbRecordCount(R.string.SQL_SLCT_Sending2CloudProduction);

        // Because a pass repeats every 5 s, a table whose rows are still unsent gets a new task on
        // each pass until its count reaches zero. Erase-database rows start a task but are not
        // listed in the toast text.
        if (intEraseDatabase > 0) {
            new AsyncEraseDatabase().execute("");
        }
        if (intProduction > 0) {
            strArrStuff += "\n" + "Production: " + String.valueOf(intProduction);
            new AsyncProduction().execute("");
        }
        if (intDeductions > 0) {
            strArrStuff += "\n" + "Deductions: " + String.valueOf(intDeductions);
            new AsyncDeductions().execute("");
        }
        if (intPpcNts > 0) {
            strArrStuff += "\n" + "PPCNts: " + String.valueOf(intPpcNts);
            new AsyncPPCNts().execute("");
        }
        if (intBreaks > 0) {
            strArrStuff += "\n" + "Breaks: " + String.valueOf(intBreaks);
            new AsyncBreaks().execute("");
        }
        if (intDailyCost > 0) {
            strArrStuff += "\n" + "DailyCost: " + String.valueOf(intDailyCost);
            new AsyncDailyCost().execute("");
        }
        if (intClocking > 0) {
            strArrStuff += "\n" + "Clocking: " + String.valueOf(intClocking);
            new AsyncClocking().execute("");
        }
        if (intPpcTsk > 0) {
            strArrStuff += "\n" + "PPCTsk: " + String.valueOf(intPpcTsk);
            new AsyncPPCTsk().execute("");
        }
        if (intPpcJob > 0) {
            strArrStuff += "\n" + "PPCJob: " + String.valueOf(intPpcJob);
            new AsyncPPCJob().execute("");
        }

        // The toast appears on every pass, including the final one, where the list after the
        // heading is empty.
        Toast.makeText(getApplicationContext(), "ITEMS NOT YET UPLOADED:\n " + strArrStuff, Toast.LENGTH_LONG).show();

        // if there is nothing left to sync
        if ((intProduction + intDeductions + intPpcNts + intPpcJob + intEraseDatabase + intBreaks + intDailyCost + intPpcTsk + intClocking) < 1) {
            txtRecentSync.setText(myApp.strGetFormattedToday());
            myApp.subSavePreferenceNameValuePair("SyncStaus", "OK");
            myApp.subSavePreferenceNameValuePair("RecentSync", myApp.strGetFormattedToday());
            card_syncsuccess.setVisibility(View.VISIBLE);
            card_syncerror.setVisibility(View.GONE);
            this.showProgress(false, "");
            new AsyncFinishedForDay().execute("");
            myFinishHandler.removeCallbacksAndMessages(myFinishbeat);
            blResult = true;
        } else {
            // If rows are still pending while offline, the status becomes "Fail" and the error
            // card is shown. blResult stays false, so the loop keeps retrying, and a later pass
            // that finds no rows switches to the success path.
            if (!myApp.isInternetAvailable()) {
                myApp.subSavePreferenceNameValuePair("SyncStaus", "Fail");
                card_syncsuccess.setVisibility(View.GONE);
                card_syncerror.setVisibility(View.VISIBLE);
                this.showProgress(false, "");
            }

        }

        return blResult;
    }

    /**
     * Shows the progress UI and hides the login form.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show, final String showMessage) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // Final visibilities are set immediately, and alpha is then faded over the platform's
            // short animation time. The end listeners apply the same visibilities again once each
            // fade finishes. With show=true, the form becomes GONE and fades to 0, while the
            // spinner and message become visible and fade to 1.
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
            lblProgressBarinsideText.setVisibility(show ? View.VISIBLE : View.GONE);
            lblProgressBarinsideText.setText(showMessage);
            mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
            mLoginFormView.animate().setDuration(shortAnimTime).alpha(show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });

            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            mProgressView.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter() {@Override public void onAnimationEnd(Animator animation) {
                lblProgressBarinsideText.setVisibility(show ? View.VISIBLE : View.GONE);
                mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);}});
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show and hide the relevant UI components.
            lblProgressBarinsideText.setVisibility(show ? View.VISIBLE : View.GONE);
            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    private void attemptLogin() {
        // Clearing the previous error first means a passing retry leaves no stale message on the
        // field.
        txtPassword.setError(null);
        String password = txtPassword.getText().toString();
        boolean cancel = false;
        View focusView = null;
        if (TextUtils.isEmpty(password)) {
            txtPassword.setError("Please enter password");
            focusView = txtPassword;
            cancel = true;
        }

        // A null selection, when there is no adapter, is treated like the placeholder "0". Because
        // the user check runs second, an empty password with no user chosen shows "Please choose
        // user" on the password field and moves focus to the spinner.
        User user = (User) ddUser.getSelectedItem();
        String strUserID = user == null ? "0" : user.getUserID();
        if (strUserID.equalsIgnoreCase("0")) {
            txtPassword.setError("Please choose user");
            focusView = ddUser;
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
        } else {
            // The overlay stays up on success while the next screen opens. subTryLogin hides it
            // again only when the credentials are rejected.
            this.showProgress(true, "Logging In");
            this.subTryLogin(strUserID, password);
        }

    }


    private void openNewVersiondialog(String strNew) {
        // The progress dialog is indeterminate. The download and install run on a new thread after
        // a 1 s pause, because network I/O is not allowed on the main thread. Any exception,
        // including one raised before dismiss, is swallowed.
        ProgressDialog progDailog = ProgressDialog.show(this, "New Crop Picker App Version", "A new version of this Crop Picker app (version " + strNew + ") is available and you will be prompted to install this in a few seconds. Please wait...", true);
        new Thread() {
            public void run() {
                try {
                    sleep(1000);
                    subGoToInstall2();
                    progDailog.dismiss();
                } catch (Exception e) {
                }
            }
        }.start();
    }

    private void subGoToInstall2() {
        try {
            Context ctx = myApp.getAppContext();
            File file;
            // The APK path is fixed inside the app's external Downloads folder. Any older copy is
            // deleted first so the download writes a fresh file.
            String pathFile = ctx.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/croppicker.apk";
            file = new File(pathFile);
            if (file.exists()) {
                try {
                    file.delete();
                } catch (Exception ex) {
                }
            }
            try {
                // hideHrs selects which of the two download URL resources is used.
                if (myApp.hideHrs) {
                    downloadFile(getResources().getString(R.string.cloudPickerApkURLNH), pathFile);
                } else {
                    downloadFile(getResources().getString(R.string.cloudPickerApkURL), pathFile);
                }
            } catch (Exception e) {
                // On a failed download, the partial file is removed and the method returns without
                // installing anything.
                if (file.exists()) {
                    file.delete();
                }
                return;
            }
            Uri path;
            File fileInstall = new File(pathFile);
            // Installation goes ahead only when the downloaded archive is signed exactly like the
            // installed app. Otherwise the file is deleted.
            if (!blSameSigner(ctx, pathFile)) {
                if (fileInstall.exists()) {
                    fileInstall.delete();
                }
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Below API 24 a plain file Uri is used. From API 24, exposing a file Uri to another
            // app throws FileUriExposedException, so a content Uri from the FileProvider is used
            // instead. AUTHORITY must match the provider declared for the app, and the read grant
            // lets the installer open the file.
            if (Build.VERSION.SDK_INT < 24) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                path = Uri.fromFile(fileInstall);
                intent.setDataAndType(path, "application/vnd.android.package-archive");
            } else {
                path = FileProvider.getUriForFile(ctx, AUTHORITY, fileInstall);
                intent.setDataAndType(path, "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
            }
            // The activity is started from the application context rather than an Activity, which
            // is why FLAG_ACTIVITY_NEW_TASK is set in both branches. Any failure in this method is
            // swallowed silently.
            ctx.startActivity(intent);
        } catch (Exception e) {
        }

    }

    /**
     * Returns false when the archive cannot be parsed, has no signatures, the installed package
     * reports none, or any exception occurs. Arrays.equals compares the signature arrays element
     * by element, in order.
     */
    private static boolean blSameSigner(Context ctx, String archivePath) {
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(archivePath, PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0 || installed.signatures == null) {
                return false;
            }
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Casting the connection to HttpsURLConnection means a non-HTTPS URL throws
     * ClassCastException, which the caller treats as a failed download. The connect timeout is 10
     * s, and no read timeout is set. An HTTP error status makes getInputStream throw. Both streams
     * are closed by try-with-resources, and the connection is released in finally.
     */
    private static void downloadFile(String Path, String LocalPath) throws Exception {
        URL url = new URL(Path);
        HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
        urlConnection.setSSLSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault());
        urlConnection.setDoInput(true);
        urlConnection.setConnectTimeout(10000);
        urlConnection.connect();
        try (InputStream inputStream = urlConnection.getInputStream(); FileOutputStream fileOutputStream = new FileOutputStream(LocalPath)) {
            // The body is copied in 4 KB chunks until read returns -1, which marks the end of the
            // stream.
            byte[] buffer = new byte[1024 * 4];
            int bufferLength;
            while ((bufferLength = inputStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, bufferLength);
            }
            fileOutputStream.flush();
        } finally {
            urlConnection.disconnect();
        }
    }

    /**
     * A negative intHours subtracts time, and Calendar carries the change across day boundaries.
     * For example, 02:00 with -4 gives 22:00 on the previous day.
     */
    public Date addHoursToDate(Date date, int intHours) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.HOUR_OF_DAY, intHours);
        return cal.getTime();
    }

    private void subTryLogin(String strUserID, String strPassword) {
        // On valid credentials, the app makes sure the Settings table has the UpdateIgnore column
        // and reads the time until which update prompts are snoozed. An empty value becomes now
        // minus 4 hours, which is already in the past, so the prompt is allowed.
        if (this.dh.blTryLogin(strUserID, strPassword)) {
            String strSQL = "";

            // Determine if there are any outstanding jobs
            int intJobs = dh.intTableCount("tbl_PPCJob", "");

            strSQL = this.myApp.getResources().getString(R.string.SQL_TBLS_Settings);
            if (!dh.isColumnExists(strSQL, this.myApp.getResources().getString(R.string.SQL_FLDS_UpdateIgnore))) {
                dh.dbExecute(this.myApp.getResources().getString(R.string.SQL_ALTR_AddUpdateIgnore, strSQL));
            }
            String strNext = dh.getSettingsData(this.myApp.getResources().getString(R.string.SQL_FLDS_UpdateIgnore));
            if (!strNext.isEmpty()) {
                this.myApp.UpdateIg = this.myApp.dtSetDate(strNext);
            } else {
                this.myApp.UpdateIg = addHoursToDate(new Date(), -4);
            }

            this.myApp.strNew = this.myApp.strNewAppVersionAvailable();
            // Three conditions must all hold: a new version string exists, there are no job rows,
            // and the snooze time is before now. For example, declining at 09:00 stores 13:00, so
            // a login at 11:00 gets no prompt, but a login at 14:00 is asked again.
            if (!TextUtils.isEmpty(this.myApp.strNew) && (intJobs <= 0) && this.myApp.UpdateIg.before(new Date())) {
                // New app version
                AlertDialog.Builder builder = new AlertDialog.Builder(Login.this);
                builder.setMessage("An update is available for download. Would you like to update now?");
                builder.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Accepting the update starts the download and install without logging in,
                        // and the progress overlay stays up.
                        openNewVersiondialog(myApp.strNew);
                    }
                });
                builder.setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining opens the next screen, snoozes prompts for 4 hours and
                        // finishes Login. On the no-prompt path below, Login is not finished.
                        Login.this.loggedIn();
                        dh.subUpdateSettings(myApp.getResources().getString(R.string.SQL_FLDS_UpdateIgnore), myApp.strGetFDate(addHoursToDate(new Date(), 4)));
                        finish();
                    }
                });
                // If the dialog cannot be shown, the exception is ignored and the overlay stays
                // up.
                try {
                    android.app.AlertDialog alert = builder.create();
                    alert.show();
                } catch (Exception e) {
                }
            } else {
                this.loggedIn();
            }
        } else {
            // On rejected credentials, the form is restored and the error is placed on the
            // password field.
            this.showProgress(false, "");
            txtPassword.setError("The login details were not recognised");
            txtPassword.requestFocus();
        }
    }

    private void loggedIn() {
        // DownloadData is the default target. Home is chosen only when RecentSync parses and is
        // less than 5 minutes old. For example, a sync at 16:02 with a login at 16:05 is 3 minutes
        // old and goes to Home, while a login at 16:10 goes to DownloadData. A parse error also
        // falls back to DownloadData.
        Class cls = DownloadData.class;

        String DateTime = "";
        DateTime = this.myApp.strPreferenceNameValuePair("RecentSync");
        if (!TextUtils.isEmpty(DateTime)) {
            try {
                Date d1 = this.myApp.dtSetDate(DateTime);
                if (myApp.bdlDateDiffMinutes(d1, myApp.getDatetToday()) < 5) {
                    cls = Home.class;
                }
            } catch (Exception y) {
                cls = DownloadData.class;
            }
        }
        Intent setIntent = new Intent(appContext, cls);
        // The extra is the string "true", not a boolean.
        setIntent.putExtra("DoInitalChecks", "true");
        startActivity(setIntent);
    }

    private void subGetUsers() {
        // The placeholder is added first. Each user ID from arraylistUsers is then looked up for
        // its DisplayName, and any ID whose lookup throws is skipped. If the list is empty, the
        // spinner holds only the placeholder.
        List<String> list = new ArrayList<String>(this.dh.arraylistUsers());
        String strName = "";
        List<User> users = new ArrayList<User>();
        users.add(new User("Please choose user", "0"));
        for (int i = list.toArray().length - 1; i >= 0; --i) {
            try {
                strName = list.get(i).toString().trim();
                String strUser = this.dh.getUserData(strName, "DisplayName");
                users.add(new User(strUser, strName));
            } catch (Exception e) {
            }
            // The list is sorted again after each addition, so it is fully ordered when the loop
            // ends. The comparator keeps ID "0" first and orders the others by display name with
            // case-sensitive String.compareTo.
            Collections.sort(users, new Comparator<User>() {

                @Override
                public int compare(final User object1, final User object2) {
                    if (object1.getUserID().equalsIgnoreCase("0")) {
                        return -1;
                    } else if (object2.getUserID().equalsIgnoreCase("0")) {
                        return 1;
                    } else {
                        return object1.getName().compareTo(object2.getName());
                    }
                }
            });
        }

        MyAdapter adapter = new MyAdapter(users);
        ddUser.setAdapter(adapter);

        ddUser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                final User user = (User) parent.getItemAtPosition(position);
            }

            @Override
            public void onNothingSelected(final AdapterView parent) {
                // Do nothing.
            }
        });
        // Starting on the placeholder forces the user to make a choice before login is accepted.
        ddUser.setSelection(0);
    }

    /**
     * Clear Farm ID is shown only when there are no created, non-deleted jobs and no non-deleted
     * deductions. For example, one pending deduction hides it. The check runs when the menu is
     * built, not each time the menu opens.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_login, menu);
        MenuItem item = menu.findItem(R.id.menu_clearfarm);
        int intJobNotStopped = 0;
        int intDeductions = 0;

        intJobNotStopped = dh.intTableCount("tbl_PPCJob", " and logicaldelete=0 and created=1");
        intDeductions = dh.intTableCount("tbl_Deductions", " and logicaldelete=0");

        item.setVisible(true);
        if ((intJobNotStopped + intDeductions) > 0) {
            item.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_clearfarm) {
            showClearFarmIDDialog();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void showClearFarmIDDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Clear Farm ID!");
        builder.setMessage("Are you sure you want to clear the Farm ID?").setCancelable(true);
        // As in the sync dialog, YES uses the negative-button slot and NO uses the positive slot.
        builder.setNegativeButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, final int id) {
                subClearFarmID();
                dialog.cancel();
            }
        });
        builder.setPositiveButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.cancel();
            }
        });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The FarmID is blanked in both preference stores, and every row is deleted from each listed
     * table while the tables themselves remain. tbl_Settings is among them, so the update snooze
     * is reset. tbl_LastJobID, which is written through tempdh, is not touched. RegisterDevice
     * then opens without this activity finishing.
     */
    private void subClearFarmID() {
        myApp.subSavePreferenceFarmID("");
        myApp.subSavePreferenceNameValuePair("FarmID", "");
        // empty all tables
        dh.subUpdateNoArgs("delete from tbl_DeviceRegister");
        dh.subUpdateNoArgs("delete from tbl_LoggedInUser");
        dh.subUpdateNoArgs("delete from tbl_UserInfo");
        dh.subUpdateNoArgs("delete from tbl_PrefsTbl");
        dh.subUpdateNoArgs("delete from tbl_LookupInfo");
        dh.subUpdateNoArgs("delete from tbl_Locations");
        dh.subUpdateNoArgs("delete from tbl_Tasks");
        dh.subUpdateNoArgs("delete from tbl_Workers");
        dh.subUpdateNoArgs("delete from tbl_PPCJob");
        dh.subUpdateNoArgs("delete from tbl_PPCTsk");
        dh.subUpdateNoArgs("delete from tbl_Clocking");
        dh.subUpdateNoArgs("delete from tbl_Production");
        dh.subUpdateNoArgs("delete from tbl_Breaks");
        dh.subUpdateNoArgs("delete from tbl_DailyCost");
        dh.subUpdateNoArgs("delete from tbl_Devices");
        dh.subUpdateNoArgs("delete from tbl_Gangs");
        dh.subUpdateNoArgs("delete from tbl_Deductable");
        dh.subUpdateNoArgs("delete from tbl_Deductions");
        dh.subUpdateNoArgs("delete from tbl_RatesTbl");
        dh.subUpdateNoArgs("delete from tbl_PPCNts");
        dh.subUpdateNoArgs("delete from tbl_PPCGng");
        dh.subUpdateNoArgs("delete from tbl_Team");
        dh.subUpdateNoArgs("delete from tbl_TeamWorker");
        dh.subUpdateNoArgs("delete from tbl_RemoteClients");
        dh.subUpdateNoArgs("delete from tbl_RemoteClocking");
        dh.subUpdateNoArgs("delete from tbl_RemoteProduction");
        dh.subUpdateNoArgs("delete from tbl_Settings");

        Intent RegisterDeviceIntent = new Intent(appContext, RegisterDevice.class);
        startActivity(RegisterDeviceIntent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On platform versions before 5, the Back key is sent to onBackPressed here. On later
        // versions the framework routes it there itself.
        if (Build.VERSION.SDK_INT < 5 && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Take care of calling this method on earlier versions of
            // the platform where it doesn't exist.
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Back behaves exactly like the Exit button: it frees the scanner and shows the home
        // screen instead of finishing the login screen.
        btnExit.performClick();
    }

}

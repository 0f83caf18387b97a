/*
 * Activity screen that, each time it resumes, pulls ten reference tables for the farm from an
 * HTTPS cloud endpoint, rebuilds the matching local database tables and then opens Home.
 * subStartDataDownloadProcess resolves the farm id, shows a progress message and queues one
 * GetDataTask per table. Each task fetches a Base64 body, decodes it to comma-separated JSON
 * objects and replaces its table through DatabaseHelper. subGoHome re-links stored records to the
 * refreshed BCIDs and launches Home after a one-second pause. It runs when the last-queued table,
 * Deductable, succeeds, when a task is cancelled, or when there is no connection but task rows
 * already exist. FarmID, myTempByte and the label and progress views are shared between the
 * activity and its tasks.
 */
package elmeto.co.uk.croppicker;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadData extends AppCompatActivity {

    /**
     * Both are read once, when the class is first initialised, and then shared by every instance
     * and by the background tasks, which use appContext for resources and the database.
     */
    private static Context appContext = MyApplication.getAppContext();
    private static MyApplication myApp = MyApplication.getNMAConfig();
    private DatabaseHelper dh;
    private static final String TAG = "croppicker";

    @Override
    public void onResume() {
        super.onResume();
        subStartDataDownloadProcess();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_data);
    }


    /**
     * Static and shared with GetDataTask: the request URL reads this field, so it must be resolved
     * before any task is queued.
     */
    private static String FarmID = "";
    /**
     * The most recently started download task.
     */
    private GetDataTask mAuthTask = null;

    // UI references.
    private TextView lblProgressBarinsideText = null;
    private ProgressBar mProgressView;

    /**
     * Start Data Download Process
     */
    private void subStartDataDownloadProcess() {
        dh = DatabaseHelper.getInstance(this);

        lblProgressBarinsideText = (TextView) findViewById(R.id.lblProgressBarinsideText);
        // Farm id fallback chain: the user data value is used unless it is "0", then the device
        // register data, then the stored preference if that is still empty. For example, user data
        // "0" and register data "" end with the preference value.
        FarmID = myApp.strGetUserData("FarmID");
        if (FarmID.equalsIgnoreCase("0")) FarmID = dh.getDeviceRegisterData("FarmID");
        if (TextUtils.isEmpty(FarmID)) FarmID = myApp.strPreferenceNameValuePair("FarmID");

        mProgressView = (ProgressBar) findViewById(R.id.progProgress);

        // Online, the message is shown and one task per table is queued. Offline, Home opens
        // directly only when tbl_Tasks already holds a row; otherwise the no-connection message
        // stays and the screen remains here.
        if (myApp.isInternetAvailable()) {
            // Show a progress spinner, and kick off background tasks to
            // perform the downloads
            String strProgressMessage = "Downloading data from cloud.\nThis may take a minute.\nPlease by patient...";
            showProgress(true, strProgressMessage);
            // AsyncTask.execute uses a single serial executor on Honeycomb and later, so these ten
            // downloads run one at a time in this order, and mAuthTask ends up pointing at the
            // Deductable task.
            mAuthTask = new GetDataTask(FarmID, "UserInfo");
            mAuthTask.execute((Void) null);
            mAuthTask = new GetDataTask(FarmID, "Locations");
            mAuthTask.execute((Void) null);
            mAuthTask = new GetDataTask(FarmID, "Tasks");
            mAuthTask.execute((Void) null);
            mAuthTask = new GetDataTask(FarmID, "Workers");
            mAuthTask.execute((Void) null);
            mAuthTask = new GetDataTask(FarmID, "LookupInfo");
            mAuthTask.execute((Void) null);
            mAuthTask = new GetDataTask(FarmID, "PrefsTbl");
            mAuthTask.execute((Void) null);
            mAuthTask = new GetDataTask(FarmID, "Team");
            mAuthTask.execute((Void) null);
            mAuthTask = new GetDataTask(FarmID, "TeamWorker");
            mAuthTask.execute((Void) null);
            mAuthTask = new GetDataTask(FarmID, "RatesTbl");
            mAuthTask.execute((Void) null);
            // Deductable must stay last: its successful onPostExecute is what calls subGoHome, so
            // queuing it earlier would let Home open before later tables finish.
            mAuthTask = new GetDataTask(FarmID, "Deductable");
            mAuthTask.execute((Void) null);
        } else {
            if (dh.intTableCount("tbl_Tasks", "") < 1) {
                lblProgressBarinsideText.setText("There is no Internet connection!\n\nPlease go somewhere with an Internet connection to download data.");
            } else {
                subGoHome();
            }
        }
    }

    /**
     * Shows or hides the progress UI and sets its message.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show, String passedMessage) {

        // On API 13 and later the bar fades to alpha 1 or 0 over the platform's short animation
        // time, and the listener re-applies the final visibility once the fade ends. Older
        // versions just toggle visibility. The label text is set on both paths, even when hiding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = this.getResources().getInteger(android.R.integer.config_shortAnimTime);

            lblProgressBarinsideText.setVisibility(show ? View.VISIBLE : View.GONE);
            lblProgressBarinsideText.setText(passedMessage);

            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            mProgressView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    lblProgressBarinsideText.setVisibility(show ? View.VISIBLE : View.GONE);
                    mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            lblProgressBarinsideText.setVisibility(show ? View.VISIBLE : View.GONE);
            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            lblProgressBarinsideText.setText(passedMessage);
        }
    }

    /**
     * Shared exit path, used after the final download, on cancel, and offline when task rows
     * exist. The BCID repair runs synchronously on the calling thread before Home is scheduled.
     */
    private void subGoHome() {
        subUpdateBCIDs();

        // Open Home after a short delay on a background thread, leaving this screen
        Thread threadSend = new Thread() {
            public void run() {
                try {
                    // Home starts one second later with DoInitalChecks set to the string "true",
                    // and this activity then finishes, so back from Home does not return here. Any
                    // exception, including an interrupt during sleep, is caught and ignored, and
                    // Home then does not open.
                    sleep(1000);
                    Intent intent = new Intent(appContext, Home.class);
                    intent.putExtra("DoInitalChecks", "true");
                    startActivity(intent);
                    finish();
                } catch (Exception e) { //catch any errors
                }
            }
        };
        threadSend.start();
    }

    /**
     * Re-links locally stored records to the BCIDs of the freshly downloaded workers, locations
     * and tasks, matched by GUID. Each update touches only rows whose stored BCID differs from the
     * current master value, and sets senttocloud=0 on them so they are marked unsent again. If no
     * master row matches, the subquery yields NULL, the NOT comparison is NULL rather than true,
     * and the row is left unchanged.
     */
    private void subUpdateBCIDs() {
        dh = DatabaseHelper.getInstance(this);
        dh.subUpdateNoArgs ("UPDATE tbl_Deductions SET senttocloud=0, WrkBCID = (SELECT Bcid FROM tbl_Workers WHERE tbl_Deductions.WrkrGuid=tbl_Workers.WrkrGuid LIMIT 1) where not WrkBCID = (SELECT Bcid FROM tbl_Workers WHERE tbl_Deductions.WrkrGuid=tbl_Workers.WrkrGuid LIMIT 1)");
        dh.subUpdateNoArgs ("UPDATE tbl_PPCNts SET senttocloud=0, WrkBCID = (SELECT Bcid FROM tbl_Workers WHERE tbl_PPCNts.WrkrGuid=tbl_Workers.WrkrGuid LIMIT 1) where not WrkBCID = (SELECT Bcid FROM tbl_Workers WHERE tbl_PPCNts.WrkrGuid=tbl_Workers.WrkrGuid LIMIT 1)");
        dh.subUpdateNoArgs ("UPDATE tbl_Breaks SET senttocloud=0, WrkBCID = (SELECT Bcid FROM tbl_Workers WHERE tbl_Breaks.WrkrGuid=tbl_Workers.WrkrGuid LIMIT 1) where not WrkBCID = (SELECT Bcid FROM tbl_Workers WHERE tbl_Breaks.WrkrGuid=tbl_Workers.WrkrGuid LIMIT 1)");
        // Example: a clocking for a worker whose Bcid changed from 12 to 15 gets WrkBCID 15 and
        // senttocloud 0, while a row already holding 15 is skipped.
        dh.subUpdateNoArgs ("UPDATE tbl_Clocking SET senttocloud=0, WrkBCID = (SELECT Bcid FROM tbl_Workers WHERE tbl_Clocking.WrkrGuid=tbl_Workers.WrkrGuid LIMIT 1) where not WrkBCID = (SELECT Bcid FROM tbl_Workers WHERE tbl_Clocking.WrkrGuid=tbl_Workers.WrkrGuid LIMIT 1)");
        dh.subUpdateNoArgs ("UPDATE tbl_DailyCost SET senttocloud=0, WrkBCID = (SELECT Bcid FROM tbl_Workers WHERE tbl_DailyCost.WrkrGuid=tbl_Workers.WrkrGuid LIMIT 1) where not WrkBCID = (SELECT Bcid FROM tbl_Workers WHERE tbl_DailyCost.WrkrGuid=tbl_Workers.WrkrGuid LIMIT 1)");
        // tbl_PPCJob links by location GUID and tbl_PpcTsk by task GUID; tbl_PpcTsk keeps the task
        // BCID in its own Bcid column.
        dh.subUpdateNoArgs ("UPDATE tbl_PPCJob SET senttocloud=0, LocBCID = (SELECT Bcid FROM tbl_Locations WHERE tbl_PPCJob.LocGuid=tbl_Locations.LocGuid LIMIT 1) where not LocBCID = (SELECT Bcid FROM tbl_Locations WHERE tbl_PPCJob.LocGuid=tbl_Locations.LocGuid LIMIT 1)");
        dh.subUpdateNoArgs ("UPDATE tbl_PpcTsk SET senttocloud=0, Bcid = (SELECT Bcid FROM tbl_Tasks WHERE tbl_PpcTsk.TskGuid=tbl_Tasks.TskGuid LIMIT 1) where not Bcid = (SELECT Bcid FROM tbl_Tasks WHERE tbl_PpcTsk.TskGuid=tbl_Tasks.TskGuid LIMIT 1)");
        // tbl_Production is updated twice, once for the worker BCID and once for the task BCID,
        // and each statement resets senttocloud on its own.
        dh.subUpdateNoArgs ("UPDATE tbl_Production SET senttocloud=0, WrkBCID = (SELECT Bcid FROM tbl_Workers WHERE tbl_Production.WrkrGuid=tbl_Workers.WrkrGuid LIMIT 1) where not WrkBCID = (SELECT Bcid FROM tbl_Workers WHERE tbl_Production.WrkrGuid=tbl_Workers.WrkrGuid LIMIT 1)");
        dh.subUpdateNoArgs ("UPDATE tbl_Production SET senttocloud=0, TskBcid = (SELECT Bcid FROM tbl_Tasks WHERE tbl_Production.TskGuid=tbl_Tasks.TskGuid LIMIT 1) where not TskBcid = (SELECT Bcid FROM tbl_Tasks WHERE tbl_Production.TskGuid=tbl_Tasks.TskGuid LIMIT 1)");

        // JobID check
        dh.subUpdateNoArgs ("UPDATE tbl_Workers SET JobID = (SELECT JobID FROM tbl_Clocking WHERE tbl_Clocking.Stopped='' and tbl_Clocking.logicaldelete=0 and tbl_Clocking.WrkrGuid=tbl_Workers.WrkrGuid order by id desc LIMIT 1) where JobID=0 and not JobID = (SELECT JobID FROM tbl_Clocking WHERE tbl_Clocking.Stopped='' and tbl_Clocking.logicaldelete=0 and tbl_Clocking.WrkrGuid=tbl_Workers.WrkrGuid order by id desc LIMIT 1)");
        // Workers without a job (JobID 0 above, JobGuid empty here) take the value from their
        // newest open clocking, meaning the highest id with Stopped empty and logicaldelete 0.
        // Workers with no such clocking keep their value because the NULL comparison fails.
        dh.subUpdateNoArgs ("UPDATE tbl_Workers SET JobGuid = (SELECT JobGuid FROM tbl_Clocking WHERE tbl_Clocking.Stopped='' and tbl_Clocking.logicaldelete=0 and tbl_Clocking.WrkrGuid=tbl_Workers.WrkrGuid order by id desc LIMIT 1) where JobGuid='' and not JobGuid = (SELECT JobGuid FROM tbl_Clocking WHERE tbl_Clocking.Stopped='' and tbl_Clocking.logicaldelete=0 and tbl_Clocking.WrkrGuid=tbl_Workers.WrkrGuid order by id desc LIMIT 1)");
        // Any worker left with a NULL jobid is set back to the 0 and empty-string defaults that
        // the statements above test for.
        dh.subUpdateNoArgs ("update tbl_Workers set jobid=0, jobguid='' where jobid is null");
    }

    /**
     * The decode flags and the last decoded payload are activity fields used by every GetDataTask.
     * With serial execution, one task finishes decoding before the next begins.
     */
    int flags = Base64.DEFAULT;
    byte[] myTempByte = null;
    /**
     * Class to connect to cloud and get data
     */
    public class GetDataTask extends AsyncTask<Void, Void, Boolean> {

        private final String mFarmID;
        /**
         * mTbl names the cloud table: it supplies the tbl parameter, the local tbl_ last-updated
         * lookup, and the save branch chosen below.
         */
        private final String mTbl;

        GetDataTask(String farmid, String tbl) {
            mFarmID = farmid;
            mTbl = tbl;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            HttpsURLConnection urlConnection = null;
            InputStream inputStream = null;
            try {
                String urlConnect;
                // Example for Tasks: cloudURL +
                // androidJSON.aspx?tbl=Tasks&farmid=<FarmID>&s=<device serial>&lu=<last-updated
                // value for tbl_Tasks>.
                urlConnect = appContext.getResources().getString(R.string.cloudURL) + "androidJSON.aspx?tbl=" + mTbl + "&farmid=" + FarmID + "&s=" + myApp.strGetDeviceDetails("SerialNo") + "&lu=" +
                        myApp.strGetTableLastUpdated("tbl_" + mTbl);
                URL url = new URL(urlConnect);
                urlConnection = (HttpsURLConnection) url.openConnection();
                // The platform's default SSL socket factory is used. Connect and read each time
                // out after 60 seconds, and a timeout falls into the outer catch, which returns
                // false.
                SSLSocketFactory sslFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
                urlConnection.setSSLSocketFactory(sslFactory);
                urlConnection.setReadTimeout(60000);
                urlConnection.setConnectTimeout(60000);
                urlConnection.setRequestMethod("GET");
                urlConnection.setDoInput(true);
                urlConnection.connect();
                String myJSONString;
                try {
                    inputStream = new BufferedInputStream(urlConnection.getInputStream());
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                    StringBuilder stringBuilder = new StringBuilder();
                    String line;
                    // readLine drops line terminators, so a multi-line Base64 body is joined into
                    // one continuous string before decoding.
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    myJSONString = stringBuilder.toString();
                } finally {
                    // The stream and the connection are released even when reading fails; the
                    // exception still reaches the outer catch.
                    if (inputStream != null) inputStream.close();
                    urlConnection.disconnect();
                }

                /* Now We Have myJSONString Populated lets loop through and save it */
                DatabaseHelper dh = DatabaseHelper.getInstance(appContext);

                // The body is Base64 text that decodes to UTF-8 JSON. Invalid Base64 makes decode
                // throw IllegalArgumentException, which the outer catch turns into a false result.
                myTempByte = Base64.decode(myJSONString, flags);
                String my64String = new String(myTempByte,  "UTF-8");
                try {
                    if (!my64String.isEmpty()) {
                        // The decoded text is a comma-separated run of objects, so wrapping it in
                        // brackets makes one array: {"a":1},{"a":2} becomes a two-element array.
                        // An empty payload skips the loop, and the task still reports success.
                        JSONArray msgJsonArray = new JSONArray("[" + my64String + "]");
                        // ins counts the rows saved by this task. A table's delete runs only when
                        // ins first reaches 1, so old contents are cleared just before the first
                        // new row is written and stay untouched when nothing arrives.
                        int ins=0;

                        for (int i = 0; i < msgJsonArray.length(); i++) {
                            JSONObject msgJson = msgJsonArray.getJSONObject(i);

                            // Every branch reads fields with getString, which throws JSONException
                            // for a missing key. The task then returns false, and the table keeps
                            // only what was written after the delete up to that row.
                            if (mTbl.equalsIgnoreCase("UserInfo")) {
                                ins++;
                                if(ins<=1)dh.subDeleteUserInfo();
                                dh.subSaveUserInfo(msgJson.getString("FarmID"), msgJson.getString("DeviceID"), msgJson.getString("UserID"),
                                        msgJson.getString("DisplayName"), msgJson.getString("HHCPassword"), msgJson.getString("AccessLevel"), msgJson.getString("LastUpdated"));
                            }
                            if (mTbl.equalsIgnoreCase("LookupInfo")) {
                                ins++;
                                if(ins<=1)dh.subDeleteLookupInfo();
                                dh.subSaveLookupInfo(msgJson.getString("LookupID"), msgJson.getString("LookupType"), msgJson.getString("Description"), msgJson.getString("ParentID"), msgJson.getString("LastUpdated"));
                            }

                            if (mTbl.equalsIgnoreCase("PrefsTbl")) {
                                ins++;
                                if(ins<=1)dh.subDeletePrefsTbl();
                                dh.subSavePrefsTbl(msgJson.getString("KeyName"), msgJson.getString("KeyOffset"), msgJson.getString("AsString"), msgJson.getString("AsInteger"),
                                        msgJson.getString("AsBoolean"), msgJson.getString("AsFloat"), msgJson.getString("AsDateTime"), msgJson.getString("LastUpdated"));
                            }
                            if (mTbl.equalsIgnoreCase("Locations")) {
                                ins++;
                                if(ins<=1)dh.subDeleteLocations();
                                dh.subSaveLocations(msgJson.getString("LocGuid"), msgJson.getString("BCID"), msgJson.getString("Description"), msgJson.getString("Site"), msgJson.getString("LastUpdated"));
                            }
                            if (mTbl.equalsIgnoreCase("Tasks")) {
                                ins++;
                                if(ins<=1)dh.subDeleteTasks();
                                dh.subSaveTasks(msgJson.getString("TskGuid"), msgJson.getString("BCID"), msgJson.getString("Description"),
                                        msgJson.getString("Site"), msgJson.getString("MaxQty"), msgJson.getString("Operation"),
                                        msgJson.getString("Weight"), msgJson.getString("InitialPrice"), msgJson.getString("Class"),
                                        msgJson.getString("Destination"), msgJson.getString("PayType"), msgJson.getString("Rate"),
                                        msgJson.getString("IsHarvest"), msgJson.getString("SubOperation"), msgJson.getString("HHCMode"),
                                        msgJson.getString("TaskUnit"), msgJson.getString("TaskItems"), msgJson.getString("CntItemsUnit"), msgJson.getString("TaskPiecesAsWeight"),
                                        msgJson.getString("LastUpdated"));
                            }
                            // The open-clocking check is repeated for every row. While any live
                            // clocking has GroupID above 0, every row is skipped, ins stays 0, and
                            // the local workers are neither deleted nor replaced.
                            if (mTbl.equalsIgnoreCase("Workers")) {
                                // Only replace workers while no group clockings are open
                                if (dh.intTableCount("tbl_Clocking", " and logicaldelete=0 and GroupID > 0")<1) {

                                    ins++;
                                    if (ins <= 1) dh.subDeleteWorkers();
                                    // Three positional arguments are passed as fixed values ("",
                                    // "0", "0") instead of being read from the JSON.
                                    dh.subSaveWorkers(msgJson.getString("WrkrGuid"), msgJson.getString("BCID"), msgJson.getString("Surname"), msgJson.getString("Forenames"), msgJson.getString("Site"),
                                            msgJson.getString("UseGlobalRate"), msgJson.getString("HrvstRate"), msgJson.getString("StnrdRate"), msgJson.getString("Workgang"),
                                            msgJson.getString("RateAge"), "", "0", "0", msgJson.getString("HiRate"), msgJson.getString("RatePlusDate"), msgJson.getString("DOB"),
                                            msgJson.getString("PayBand"), msgJson.getString("GroupID"), msgJson.getString("LastUpdated"));
                                }
                            }
                            // Team and TeamWorker use the same guard, on live clockings with
                            // TeamBCID above 0. While one exists, their rows are skipped and the
                            // existing local tables are kept.
                            if (mTbl.equalsIgnoreCase("Team")) {
                                // Only replace teams while no team clockings are open
                                if (dh.intTableCount("tbl_Clocking", " and logicaldelete=0 and TeamBCID > 0")<1) {

                                    ins++;
                                    if (ins <= 1) dh.subDeleteTeam();
                                    dh.subSaveTeam(msgJson.getString("TeamBCID"), msgJson.getString("Description"), msgJson.getString("Site"), msgJson.getString("LastUpdated"));
                                }
                            }
                            if (mTbl.equalsIgnoreCase("TeamWorker")) {
                                // Only replace team workers while no team clockings are open
                                if (dh.intTableCount("tbl_Clocking", " and logicaldelete=0 and TeamBCID > 0")<1) {

                                    ins++;
                                    if (ins <= 1) dh.subDeleteTeamWorker();
                                    dh.subSaveTeamWorker(msgJson.getString("TeamBCID"), msgJson.getString("WrkrGuid"), msgJson.getString("WrkBCID"), msgJson.getString("LastUpdated"));
                                }
                            }
                            if (mTbl.equalsIgnoreCase("RatesTbl")) {
                                ins++;
                                if(ins<=1)dh.subDeleteRatesTbl();
                                dh.subSaveRatesTbl(msgJson.getString("WorkerAge"), msgJson.getString("HrvstRate"), msgJson.getString("StnrdRate"),
                                        msgJson.getString("StnrdPlusRate"), msgJson.getString("HiRate"), msgJson.getString("HiPlusRate"),
                                        msgJson.getString("PayBand"), msgJson.getString("Started"), msgJson.getString("LastUpdated"));
                            }
                            if (mTbl.equalsIgnoreCase("Deductable")) {
                                ins++;
                                if(ins<=1)dh.subDeleteDeductable();
                                dh.subSaveDeductable(msgJson.getString("DedID"), msgJson.getString("Description"), msgJson.getString("IsManual"), msgJson.getString("IsDaily"),
                                        msgJson.getString("IsWeekly"), msgJson.getString("WeekDay"), msgJson.getString("Amount"), msgJson.getString("Site"), msgJson.getString("LastUpdated"));
                            }
                        }
                        // Runs after the loop whenever the Workers payload was non-empty,
                        // including when the open-clocking guard skipped every row.
                        if (mTbl.equalsIgnoreCase("Workers")) dh.dbExecute (R.string.SQL_DELT_WORKERSFORMTEAMS);
                    }
                } catch (JSONException e) {
                    // A parse or save failure makes the task return false, so onPostExecute shows
                    // the failure text for this table; later queued tables still run.
                    e.printStackTrace();
                    String errMessage = "Table: " + mTbl + "\n" + e.toString()  + "\n";
                    return false;
                } catch (Exception e) {
                    e.printStackTrace();
                    String errMessage = "Table: " + mTbl + "\n" + e.toString()  + "\n";
                    return false;
                }
            } catch (Exception e) {
                // Connection, HTTP read and Base64 failures land here, before anything has been
                // deleted locally.
                String errMessage = "Table: " + mTbl + "\n" + e.toString()  + "\n";
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // onPostExecute runs on the UI thread after each table, so it can update the label
            // directly.
            mAuthTask = null;

            if (success) {
                lblProgressBarinsideText.setVisibility(View.VISIBLE);
                lblProgressBarinsideText.setText("Downloaded '" + mTbl + "'" + "\n\nGetting next table" + "\n\nPlease be patient...");
                if (mTbl.equalsIgnoreCase("PrefsTbl")) {
                }
                // Only the Deductable task, last in the queue, moves on to Home. If it fails, the
                // screen stays on its error message even when every other table succeeded.
                if (mTbl.equalsIgnoreCase("Deductable"))  subGoHome();

            } else {
                // This message can be replaced by the next table's success text, since the tasks
                // still queued keep running.
                lblProgressBarinsideText.setText("There was a problem getting " + mTbl + " data for this device.");
            }
        }

        @Override
        protected void onCancelled() {
            // A cancelled task also leaves for Home, running the BCID repair first.
            mAuthTask = null;
            subGoHome();
        }
    }

    // Allow backkey to stop app
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // onBackPressed is called from here only below API level 5; the event is passed on to
        // super in every case.
        if ((Build.VERSION.SDK_INT < 5) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Back just closes this screen. Queued tasks are not cancelled here, so a successful
        // Deductable task can still open Home.
        finish();
    }
}

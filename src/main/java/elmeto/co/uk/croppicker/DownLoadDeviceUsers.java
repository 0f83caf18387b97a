/*
 * Keeps a device on a waiting screen until it is accepted for a farm, then downloads that device's
 * permitted users into the local database. On create and on resume, the activity reads the farm ID
 * from preferences. If it is empty, it opens the registration screen. If the device is registered,
 * it starts a download after a short delay; otherwise it shows a waiting or licence-expired card.
 * While online and not expired, the runnable beat re-posts itself on the activity's handler every
 * intFreq milliseconds and starts a download whenever the device counts as registered. A
 * successful download finishes this activity and opens the login check screen. Most fields are
 * static, so they are shared by every instance and written from both the UI thread and the
 * download task.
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
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Date;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for the pending-acceptance state; it closes on back press and after a successful user
 * download.
 */
public class DownLoadDeviceUsers extends AppCompatActivity {

    private static final String TAG = "croppicker";

    // UI references.
    private View mProgressView;
    private TextView lblProgressBarinsideText = null;
    private TextView lblIntro = null;
    private TextView lbCardTitle = null;
    private TextView lbCardMsg = null;
    /**
     * Holds the task most recently started; it is reset to null when that task finishes or is
     * cancelled.
     */
    private GetDeviceUsersTask mAuthTask = null;
    private Button btnSubmit = null;
    private static CardView card_notregistered;
    /**
     * Shared handler that carries the polling runnable beat; lifecycle callbacks remove beat from
     * it, and a successful download clears every callback on it.
     */
    private Handler handler = new Handler();

    /**
     * Initialised once when the class loads, so every instance uses the same application context
     * and configuration.
     */
    private static Context c = MyApplication.getAppContext();
    private static MyApplication myApp = MyApplication.getNMAConfig();
    /**
     * Device identity values are filled in onCreate and handed to each download task.
     */
    private static String strDevIdentity = "";
    private static String strIntro = "";
    private static String strPlatform = "";
    private static String strSerialNo = "";
    private DatabaseHelper dh;
    /**
     * Read from preferences on the UI thread but also overwritten by doInBackground while parsing
     * the response.
     */
    private static String FarmID = "";
    /**
     * Per-user values that doInBackground resets before parsing; after the loop they hold the last
     * record read.
     */
    private static String fdpid = "0";
    private static String DeviceID = "0";
    private static String UserID = "0";
    private static String DisplayName = "";
    private static String HHCPassword = "";
    private static String AccessLevel = "";
    private static String LastUpdated = "";
    private static boolean blDReg = false;
    /**
     * Set in onResume when the stored expiry date has passed; while true, onResume does not
     * schedule polling.
     */
    private boolean blExpired = false;

    /**
     * Poll interval in milliseconds; strWaitingMsg divides it by 1000, so 30000 is shown as "30
     * seconds".
     */
    private static int intFreq = 30000; // 30 seconds

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_down_load_device_users);
        // Set up the views.
        mProgressView             = findViewById(R.id.progProgress);
        lblProgressBarinsideText  = (TextView) findViewById(R.id.lblProgressBarinsideText);
        lblIntro                  = (TextView) findViewById(R.id.lblIntro);
        lbCardTitle               = (TextView) findViewById(R.id.lbCardTitle);
        lbCardMsg                 = (TextView) findViewById(R.id.lbCardMsg);
        btnSubmit                 = (Button) findViewById(R.id.btnSubmit);
        card_notregistered        = (CardView) findViewById(R.id.card_notregistered);

        // Captured once per creation and reused by every download this activity starts.
        strDevIdentity  = myApp.strGetDeviceDetails("DevIdentity");
        strPlatform     = myApp.strGetDeviceDetails("Platform");
        strSerialNo     = myApp.strGetDeviceDetails("SerialNo");

        lbCardMsg.setText("Please be patient");
        //CHECK to see if FarmID has been set
        dh = DatabaseHelper.getInstance(this);
        FarmID = myApp.strPreferenceFarmID();
        blDReg = myApp.blDeviceRegistered(FarmID);

        // Reveals the button, intro and card; the button is hidden again straight after, until
        // onResume decides whether it should show.
        showProgress(false);
        // An empty farm ID opens registration without finishing this activity, so it stays
        // underneath on the back stack.
        if(TextUtils.isEmpty(FarmID)){
            Intent intR = new Intent(c, RegisterDevice.class);
            startActivity(intR);
        }

        btnSubmit.setVisibility(View.GONE);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subTryGettingUsers();
            }
        });
    }

    /**
     * Builds the card text in three parts: when and for which serial and farm the request was
     * sent, the current time as the last check, and the poll interval. When the farm ID is empty,
     * the first paragraph is dropped.
     */
    private String strWaitingMsg(){
        String strMsg = "";
        // Re-read each time because registration or a download may have changed the value since
        // onCreate.
        FarmID = myApp.strPreferenceFarmID();
        String deviceID = myApp.strGetDeviceDetails("SerialNo");

        strMsg  = "The registration request for this" +
                " device '" + deviceID + "' " +
                "for Farm ID '" + FarmID + "' " +
                "was sent on " + myApp.strGetFormattedDate(dh.getDeviceRegisterData("lastupdated"), "dd MMM") + " at " + myApp.strGetFormattedDate(dh.getDeviceRegisterData("lastupdated"), "h:mm a") + ".\n\n";
        if(TextUtils.isEmpty(FarmID)){
            strMsg = "";
        }

        strMsg += "This device last checked the Crop Picker system for acceptance status at " + myApp.strGetFormattedDateFromDate(myApp.getDatetToday(), "h:mm a") + "\n\n";
        strMsg += "Please be patient...\n(checking every "+intFreq/1000+" seconds)";

        return strMsg;
    }

    /**
     * Starts a download at once; the polling runnable uses this path.
     */
    private void subTryGettingUsersNoDelay(){
        // Show a progress spinner, and kick off a background task to download the device users.
        showProgress(true);
        lbCardMsg.setText(strWaitingMsg());
        mAuthTask = new GetDeviceUsersTask(strDevIdentity, strPlatform, strSerialNo);
        mAuthTask.execute((Void) null);
    }
    /**
     * Used by the button and by onResume. The spinner shows at once and the task starts 1000 ms
     * later. The delayed start is posted on a new local Handler rather than the field, so the
     * removeCallbacks calls in the lifecycle methods do not cancel it.
     */
    private void subTryGettingUsers(){
        showProgress(true);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                lbCardMsg.setText(strWaitingMsg());
                mAuthTask = new GetDeviceUsersTask(strDevIdentity, strPlatform, strSerialNo);
                mAuthTask.execute((Void) null);
            }
        }, 1000);
    }

    /**
     * Shows the progress UI and hides the form.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // The platform's short animation duration is used for the spinner fade.
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
            lblProgressBarinsideText.setVisibility(show ? View.VISIBLE : View.GONE);
            btnSubmit.setVisibility(show ? View.GONE : View.VISIBLE);
            lblIntro.setVisibility(show ? View.GONE : View.VISIBLE);
            card_notregistered.setVisibility(show ? View.GONE : View.VISIBLE);
            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            // Fades the spinner to fully opaque or transparent; the end listener reapplies
            // visibility so the final state matches show once the fade completes.
            mProgressView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    lblProgressBarinsideText.setVisibility(show ? View.VISIBLE : View.GONE);
                    mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            lblProgressBarinsideText.setVisibility(show ? View.VISIBLE : View.GONE);
            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            btnSubmit.setVisibility(show ? View.GONE : View.VISIBLE);
            lblIntro.setVisibility(show ? View.GONE : View.VISIBLE);
            card_notregistered.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Re-reads registration on every return, since the registration screen may have changed the
     * stored preferences.
     */
    @Override
    public void onResume(){
        super.onResume();

        FarmID = myApp.strPreferenceFarmID();
        blDReg = myApp.blDeviceRegistered(FarmID);
        if(TextUtils.isEmpty(FarmID)){
            Intent intR = new Intent(c, RegisterDevice.class);
            startActivity(intR);
        }
        // A registered device gets a delayed download; otherwise the waiting card and title are
        // shown.
        if(blDReg){
            btnSubmit.setVisibility(View.VISIBLE);
            subTryGettingUsers();
        }else{
            String strMsg = "";
            btnSubmit.setVisibility(View.GONE);
            lbCardMsg.setText(strWaitingMsg());
            card_notregistered.setVisibility(View.VISIBLE);
            setTitle("Awaiting Device Acceptance");

            String strExpiryDate = myApp.strPreferenceNameValuePair("DeviceExpiryDate");
            try{
                // An empty date, or any date containing "1900", is treated as no expiry. Parse
                // failures fall into the empty catch and leave the waiting message in place.
                if(!TextUtils.isEmpty(strExpiryDate) && strExpiryDate.indexOf("1900") == -1){
                    Date Expires = myApp.dtSetDate(strExpiryDate);
                    Date Now     = myApp.getDatetToday();
                    // A past expiry replaces the card with the licence-expired text, and because
                    // blExpired is now set, polling is not scheduled below.
                    if(Expires.before(Now)){
                        blExpired = true;
                        setTitle("Device Licence Expired");
                        lbCardTitle.setText("Device Licence Expired");
                        strMsg = "Your device licence for " + myApp.strPreferenceNameValuePair("DeviceID") + " expired on " + myApp.strGetFormattedDateFromDate(Expires, "d MMM yyyy");
                        lbCardMsg.setText(strMsg);
                    }
                }
            }catch (Exception ex){}
        }
        // When offline, the button is hidden, the intro explains why, and no polling starts. When
        // online and not expired, the first beat runs after intFreq.
        if(!myApp.isInternetAvailable()){
            btnSubmit.setVisibility(View.GONE);
            strIntro = "There is no Internet connection!\n\nPlease go somewhere with an Internet connection to download permitted users for this device.";
            lblIntro.setText(strIntro);
        }else{
            if(!blExpired){
                handler.postDelayed(beat, intFreq);
            }
        }
    }

    /**
     * Stops polling while the screen is not in front; onResume posts beat again, so only one
     * pending beat exists at a time.
     */
    @Override
    public void onPause(){
        super.onPause();
        handler.removeCallbacks(beat);
    }

    @Override
    public void onStop(){
        super.onStop();

        handler.removeCallbacks(beat);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();

        handler.removeCallbacks(beat);
    }

    /**
     * Refreshes the waiting message, re-checks registration, and starts an immediate download when
     * registered. It then re-posts itself unconditionally, so polling continues until a lifecycle
     * callback or a successful download removes it. A new task is started on every registered
     * beat, whether or not an earlier one is still running.
     */
    private Runnable beat = new Runnable() {
        public void run() {
                lbCardMsg.setText(strWaitingMsg());
                FarmID = myApp.strPreferenceFarmID();
                blDReg = myApp.blDeviceRegistered(FarmID);
                if (blDReg) {
                    subTryGettingUsersNoDelay();
                }

            handler.postDelayed(beat, intFreq); //run this again every intFreq milliseconds
        }
    };

    /**
     * Downloads the permitted users for this device and saves them locally.
     */
    public class GetDeviceUsersTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Identity values are copied at construction so the request uses the values current when
         * the task was created.
         */
        private final String mDevIdentity;
        private final String mPlatform;
        private final String mSerialNo;

        GetDeviceUsersTask(String devIdentity, String platform, String serialNo) {
            mDevIdentity = devIdentity;
            mPlatform = platform;
            mSerialNo = serialNo;
        }

        /**
         * Fetches, decodes, parses and stores the users on a background thread. It returns true
         * only when the final UserID is neither empty nor "0". Network, decoding or setup
         * exceptions return false from the outer catch, while JSON errors are caught inside and
         * the result is taken from whatever values were reached.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            boolean result = false;
            try {

                //get JSON here
                String strURL = c.getResources().getString(R.string.cloudURL) + "androidJSON.aspx?tbl=UserInfo&d=" + mDevIdentity.replace(" ", "%20") + "&farmid=" + FarmID + "&s=" + mSerialNo;
                // Only spaces in the device identity are encoded as %20; the farm ID and serial
                // number are appended as they are.
                URL url = null;
                url = new URL(strURL);

                HttpsURLConnection urlConnection  = (HttpsURLConnection) url.openConnection();
                // Uses the platform default SSL socket factory.
                urlConnection.setSSLSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault());
                // Allows 15 seconds to connect and 10 seconds between reads.
                urlConnection.setReadTimeout(10000);
                urlConnection.setConnectTimeout(15000);
                urlConnection.setRequestMethod("GET");
                urlConnection.setDoInput(true);
                urlConnection.connect();

                InputStream is = null;
                String line;
                String response = "";

                try {
                    is = new BufferedInputStream(urlConnection.getInputStream());
                    BufferedReader br = new BufferedReader(new InputStreamReader(is));

                    StringBuilder sb = new StringBuilder();
                    // readLine drops line breaks, so wrapped lines of the body are joined with no
                    // separator before Base64 decoding.
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                    response = sb.toString();
                } finally {
                    if (is != null) {
                        is.close();
                    }
                    urlConnection.disconnect();
                }

                DatabaseHelper dh = DatabaseHelper.getInstance(c);
                // The response body is Base64 text that decodes to UTF-8 JSON.
                byte[] data = Base64.decode(response, Base64.DEFAULT);
                String utf8 = new String(data, "UTF-8");

                // Resets the values first, so a response with no records leaves UserID at "0" and
                // the task returns false.
                fdpid = "0";
                FarmID = "";
                DeviceID = "0";
                UserID = "0";
                DisplayName = "";
                HHCPassword = "";
                AccessLevel = "";
                LastUpdated = "";

                try {
                    // Save JSON String to local database
                    JSONArray jsonArray = new JSONArray("[" + utf8 + "]");
                    // The decoded text is wrapped in brackets, so comma-separated objects such as
                    // {..},{..} parse as a two-element array, and an empty body becomes an empty
                    // array. Stored users are deleted only when the decoded text is not empty.
                    if(!utf8.equalsIgnoreCase("")){
                        //Clear old Users first
                        dh.subDeleteUserInfo();
                    }
                    // Extract data from WS and save to Sqlite db
                    for (int n=0;n<jsonArray.length();n++){
                        JSONObject object = jsonArray.getJSONObject(n);
                        // getString throws if a key is missing; the loop then stops, records saved
                        // earlier stay in the database, and the fields keep the partly read
                        // values.
                        fdpid = object.getString("fdpid");
                        FarmID = object.getString("FarmID");
                        DeviceID = object.getString("DeviceID");
                        UserID = object.getString("UserID");
                        DisplayName = object.getString("DisplayName");
                        HHCPassword = object.getString("HHCPassword");
                        AccessLevel = object.getString("AccessLevel");
                        LastUpdated = object.getString("LastUpdated");

                        // Records whose UserID is empty or the text "null" are skipped for saving,
                        // but UserID still changes, so the final check reflects the last record
                        // read.
                        if(!TextUtils.isEmpty(UserID) && !UserID.equalsIgnoreCase("null")) {
                            dh.subSaveUserInfo(FarmID, DeviceID, UserID, DisplayName, HHCPassword, AccessLevel, LastUpdated);
                        }
                    }
                }catch (JSONException e1) {
                    e1.printStackTrace();
                }catch (Exception e2) {
                    e2.printStackTrace();
                }

                // For example, if the last record's UserID is "12", the result is true; an empty
                // value or "0" gives false.
                if (TextUtils.isEmpty(UserID) || UserID.equalsIgnoreCase("0")) {
                    result = false;
                }else{
                    result = true;
                }
            } catch (Exception e) {
                // Any failure before or during the request, reading or decoding counts as no users
                // downloaded.
                return false;
            }

            return result;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mAuthTask = null;

            // On success, the activity finishes and every pending callback on the shared handler
            // is cleared, which stops beat before the login check screen opens.
            if (success) {
                showProgress(false);
                finish();
                handler.removeCallbacksAndMessages(null);//stop timer to prevent looping back here whilst moving forward

                Intent intNMA = new Intent(c, CheckLogin.class);
                startActivity(intNMA);

            } else {
                // On failure, the card is shown again; polling carries on if it was scheduled.
                showProgress(false);
                card_notregistered.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Resets the task reference and hides the spinner without changing the card.
         */
        @Override
        protected void onCancelled() {
            mAuthTask = null;
            showProgress(false);
        }
    }

    /**
     * On platform versions below 5, the first press of the back key is routed to onBackPressed;
     * the event is also passed on to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(Build.VERSION.SDK_INT < 5 && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Back simply closes this screen; the polling callbacks are then removed by onPause, onStop
     * and onDestroy.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}

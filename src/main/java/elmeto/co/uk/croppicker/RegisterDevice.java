/*
 * Shows this device's identity, platform and serial number, and takes a Farm ID so that the device
 * can be registered with a cloud service over HTTPS. onCreate fills the form from MyApplication,
 * hides the entry controls when there is no Internet, and goes straight to DownLoadDeviceUsers if
 * the device already counts as registered. The submit button calls attemptRegistration, which
 * records the Farm ID in the database, shows the progress view through showProgress and starts
 * RegisterDeviceTask. The task sends a GET request and decodes a Base64 JSON reply into the shared
 * static status and statusreason fields. onPostExecute then either saves the Farm ID and closes
 * the screen, or removes the registration record and shows the reason.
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
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterDevice extends AppCompatActivity {
    /**
     * Both fields are written by doInBackground on the worker thread and read by onPostExecute on
     * the UI thread. They are cleared only after a response body has been read, so a request that
     * fails before that point leaves the previous attempt's values in place.
     */
    private static String status = "";
    private static String statusreason = "";

    /**
     * Both are taken once, when the class loads, and are shared by every instance; they are used
     * to build intents and to read device and preference data.
     */
    private static Context context = MyApplication.getAppContext();
    private static MyApplication myApp = MyApplication.getNMAConfig();

    private DatabaseHelper dh;
    private TextView lblDeviceDetails=null;
    private Button btnSubmit=null;
    private TextView lblProgressBarinsideText=null;
    private TextView lblCardError=null;
    private View mProgressView;
    private View linlayData; // the form
    /**
     * This is non-null while a registration request is running. attemptRegistration returns early
     * in that case, and onPostExecute or onCancelled set it back to null, so at most one request
     * runs at a time.
     */
    private RegisterDeviceTask mAuthTask = null;
    private EditText txtFarmID = null;
    /**
     * The error card is hidden in onCreate and shown only when the server refuses the
     * registration.
     */
    private static CardView card_regproblem;

    /**
     * These are filled in onCreate and passed into each RegisterDeviceTask; because they are
     * static they keep the last values read.
     */
    static private String strDevIdentity = "";
    static private String strPlatform = "";
    static private String strSerialNo = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_device);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        this.mProgressView = findViewById(R.id.progProgress);
        this.linlayData = findViewById(R.id.linlayData);

        lblProgressBarinsideText =(TextView) findViewById(R.id.lblProgressBarinsideText);
        lblDeviceDetails=(TextView) findViewById(R.id.lblDeviceDetails);
        lblCardError=(TextView) findViewById(R.id.lblCardError);
        txtFarmID=(EditText) findViewById(R.id.txtFarmID);
        card_regproblem=(CardView) findViewById(R.id.card_regproblem);
        card_regproblem.setVisibility(View.GONE);

        btnSubmit=(Button) findViewById(R.id.btnSubmit);

        dh = DatabaseHelper.getInstance(this);

        // The three values must be read before the label is built and before any task is created,
        // because attemptRegistration passes these statics on.
        strDevIdentity = myApp.strGetDeviceDetails("DevIdentity");
        strPlatform = myApp.strGetDeviceDetails("Platform");
        strSerialNo = myApp.strGetDeviceDetails("SerialNo");

        String s="DEVICE DETAILS:\n\nIdentity: "+ strDevIdentity;
        s+="\nPlatform: "+strPlatform;
        s+="\nSerial No: "+strSerialNo;

        lblDeviceDetails.setText(s);

        // Without Internet the Farm ID box and the button are removed and the label text is
        // replaced, so registration cannot be started from this screen.
        if (!myApp.isInternetAvailable()) {
            txtFarmID.setVisibility(View.GONE);
            btnSubmit.setVisibility(View.GONE);
            lblDeviceDetails.setText("\n\nNO INTERNET CONNECTION!\n\nPlease go somewhere with an Internet connection to register this device.");
        } else {
            txtFarmID.setVisibility(View.VISIBLE);
            btnSubmit.setVisibility(View.VISIBLE);
        }

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-empty Farm ID is always saved as a preference and leads on to
                // DownLoadDeviceUsers. Registration is attempted only when blDeviceRegistered
                // returns false for that ID. Empty input puts an error on the field and the screen
                // stays open.
                String s2 = txtFarmID.getText().toString();

                if(!s2.isEmpty()) {
                    if (!myApp.blDeviceRegistered(s2)) {
                        attemptRegistration();
                    }

                    myApp.subSavePreferenceFarmID(s2);
                    Intent homeintent = new Intent(context, DownLoadDeviceUsers.class);
                    startActivity(homeintent);
                } else {
                    txtFarmID.setError("Please enter the Farm ID supplied to you.");
                    txtFarmID.requestFocus();
                }
            }
        });

        // Called with an empty ID, blDeviceRegistered decides whether the form is needed at all.
        // If the device is already registered, DownLoadDeviceUsers is opened; otherwise the form
        // is shown with the spinner hidden.
        if (myApp.blDeviceRegistered("")) {
            startActivity(new Intent(context, DownLoadDeviceUsers.class));
        } else {
            showProgress(false);
        }
    }

    /**
     * Checks the Farm ID and stores it with subDeviceRegister before the server has answered, then
     * shows the spinner and launches the task. onPostExecute later either confirms that record or
     * deletes it.
     */
    private void attemptRegistration() {
        if (mAuthTask != null) {
            return;
        }

        // Reset errors.
        txtFarmID.setError(null);

        // Store values at the time of the registration attempt.
        String farmID = this.txtFarmID.getText().toString();

        // Only the empty check can set cancel, so focusView is non-null whenever cancel is true.
        boolean cancel = false;
        View focusView = null;

        // Check for a valid Farm ID.
        if (TextUtils.isEmpty(farmID)) {
            this.txtFarmID.setError("Please enter the Farm ID supplied to you.");
            focusView = this.txtFarmID;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt registration and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Register details stored to db
            if (!TextUtils.isEmpty(farmID)) {
                this.dh.subDeviceRegister(farmID);
            }

            // Show a progress spinner, and kick off a background task to
            // perform the device registration attempt.
            showProgress(true);
            this.mAuthTask = new RegisterDeviceTask(strDevIdentity,strPlatform,strSerialNo,farmID);
            // The constructor captured the strings, so edits made to the field after this point do
            // not change the request being sent.
            this.mAuthTask.execute((Void) null);
        }
    }

    /**
     * With show true, the form linlayData is hidden and the spinner and its label are shown; with
     * show false, the reverse happens.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // The platform's short animation duration is used for both fades.
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            // Visibility is set at once and set again in onAnimationEnd, so the view ends in the
            // state given by the latest call even if an earlier fade finishes afterwards.
            this.linlayData.setVisibility(show ? View.GONE : View.VISIBLE);
            this.linlayData.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    linlayData.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });

            this.lblProgressBarinsideText.setVisibility(show ? View.VISIBLE : View.GONE);
            this.mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            this.mProgressView.animate().setDuration(shortAnimTime).alpha(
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
            this.lblProgressBarinsideText.setVisibility(show ? View.VISIBLE : View.GONE);
            this.mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            this.linlayData.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Represents an asynchronous task that registers this device with the cloud service.
     */
    public class RegisterDeviceTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * The values are fixed at construction, so the worker thread reads its own copies rather
         * than the activity's static fields.
         */
        private final String mDevIdentity;
        private final String mPlatform;
        private final String mSerialNo;
        private final String mFarmID;

        RegisterDeviceTask(String dev, String platform, String serialno, String farmid) {
            this.mDevIdentity = dev;
            this.mPlatform = platform;
            this.mSerialNo = serialno;
            this.mFarmID = farmid;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            HttpsURLConnection urlConnection = null;
            InputStream is = null;

            try {
                // The query parameters f, d, s and p are appended to the cloudURL string resource,
                // and only spaces are escaped. For example, the Farm ID "North Field" becomes
                // f=North%20Field.
                String strURL=context.getResources().getString(R.string.cloudURL)+"androidregisterdevice.aspx?f="+ this.mFarmID +"&d="+ this.mDevIdentity +"&s="+ this.mSerialNo+ "&p="+this.mPlatform;
                strURL=strURL.replace(" ","%20");
                URL url = new URL(strURL);

                urlConnection = (HttpsURLConnection) url.openConnection();
                urlConnection.setSSLSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault());
                // The read timeout is 10 seconds and the connect timeout is 15 seconds; exceeding
                // either throws, and the outer catch returns false.
                urlConnection.setReadTimeout(10000 /* milliseconds */);
                urlConnection.setConnectTimeout(15000 /* milliseconds */);
                urlConnection.setRequestMethod("GET");
                urlConnection.setDoInput(true);

                urlConnection.connect();
                try {
                    is = new BufferedInputStream(urlConnection.getInputStream());

                    BufferedReader reader = new BufferedReader( new InputStreamReader(is));
                    StringBuilder sb = new StringBuilder();

                    String line = null;
                    // readLine drops line breaks, so a Base64 body that is split across lines is
                    // joined into one string before it is decoded.
                    while ((line = reader.readLine()) != null)
                    {
                        sb.append(line);
                    }

                    String encoded = sb.toString();

                    // The body is decoded as Base64 with default flags, and the resulting bytes
                    // are read as UTF-8 JSON text.
                    byte[] decodeValue = Base64.decode(encoded,Base64.DEFAULT);
                    String stringJSON= new String(decodeValue, "UTF-8");
                    status="";
                    statusreason="";

                    // Parse the returned status values
                    try {
                        String strLoaclStringJson=stringJSON;
                        if (!(strLoaclStringJson.equalsIgnoreCase(null)) && !(strLoaclStringJson.equalsIgnoreCase(""))) {
                            // Every square bracket is removed, so a one-element array such as
                            // [{"status":"OK"}] parses as a single object. Brackets inside values
                            // are removed as well.
                            strLoaclStringJson=strLoaclStringJson.replace("[","");
                            strLoaclStringJson=strLoaclStringJson.replace("]","");
                        }

                        JSONObject jsonObj = new JSONObject(strLoaclStringJson);
                        try {
                            // If "status" is missing, getString throws before statusreason is
                            // read, so both fields stay empty.
                            status = jsonObj.getString("status");
                            statusreason= jsonObj.getString("statusreason");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception ei) {  //  Catch the Exception else it will fail.
                            ei.printStackTrace();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception ei) {
                        ei.printStackTrace();
                    }
                } finally {
                    // The stream is closed and the connection dropped even when reading throws;
                    // that exception then reaches the outer catch, which returns false.
                    if (is != null) {
                        is.close();
                    }
                    urlConnection.disconnect();
                }
            } catch(Exception e) {
                return false;
            }

            // For example, the reply {"status":"ok","statusreason":""} gives true, and any other
            // status gives false.
            if (status.equalsIgnoreCase("OK")) {
                return true;
            }

            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Clearing the task reference first lets attemptRegistration start a new request.
            mAuthTask = null;

            if (success) {
                // On success the current field text, not mFarmID, is saved under two preference
                // entries and in the database, and then the activity finishes.
                String s2 = txtFarmID.getText().toString();
                myApp.subSavePreferenceFarmID(s2);
                myApp.subSavePreferenceNameValuePair("FarmID",s2);
                dh.subDeviceRegister(s2);
                showProgress(false);
                finish();
            } else {
                // On refusal the registration record is deleted, and statusreason is shown on the
                // error card and on the field; it is empty when the server gave no reason or the
                // request failed.
                dh.subDeleteDeviceRegister("RegisterDevice refused");
                showProgress(false);
                lblCardError.setText(statusreason);
                card_regproblem.setVisibility(View.VISIBLE);
                txtFarmID.setError(statusreason);
            }
        }

        @Override
        protected void onCancelled() {
            // A cancelled task also releases the task reference and restores the form, so the user
            // can try again.
            mAuthTask = null;
            showProgress(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_registerdevice, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only the Home item is handled here; every other item is passed to the superclass.
        if (id == R.id.action_home) {
            Intent intent = new Intent(context, Home.class);
            startActivity(intent);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        // Only below API level 5 is the first press of the back key routed by hand to
        // onBackPressed.
        if (Build.VERSION.SDK_INT < 5
                && keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            onBackPressed();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Back simply closes this screen and does not return to the previous one through the
        // default handling.
        finish();
    }
}

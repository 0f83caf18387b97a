/*
 * Startup screen that sends the user to Login when no user id is stored. After a 200 ms delay on
 * the main thread, it runs the application's login check and starts the DataUploadHeartBeat
 * service if no instance exists. A spinner with a message shows meanwhile. When the activity is
 * finishing, onPause or onDestroy launches Home, and the blHomeStarted flag keeps that to one
 * launch.
 */
package elmeto.co.uk.croppicker;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import elmeto.co.uk.croppicker.datauploadtasks.DataUploadHeartBeat;

public class CheckLogin extends AppCompatActivity {

    private static final String TAG = "croppicker";
    /**
     * Application-wide objects held statically so the static subDoLoginCheck can use them.
     */
    private static MyApplication myApp = MyApplication.getNMAConfig();
    private static Context appContext = MyApplication.getAppContext();
    private TextView lblProgressBarinsideText = null;
    // UI references.
    private ProgressBar mProgressView;
    //Class References
    ProgressDialog dialogNewVersion = null;
    /**
     * Set on the first Home launch, so onPause and onDestroy, which both call subGoHome, start it
     * only once.
     */
    private boolean blHomeStarted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_login);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Software Update Check");
        lblProgressBarinsideText = findViewById(R.id.lblProgressBarinsideText);
        mProgressView = findViewById(R.id.progProgress);
        // The login check runs before the spinner appears; subInitialChecks runs 200 ms later on
        // the main looper, after onCreate has returned.
        subDoLoginCheck();
        showProgress(true, "Checking login status.\nThis may take a few seconds.\nPlease by patient...");
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                subInitialChecks();
            }
        }, 200);
    }

    /**
     * Starts Login when the stored user id is empty or "0". FLAG_ACTIVITY_NEW_TASK is needed
     * because the start comes from the application context rather than an activity. This does not
     * stop the current activity, which goes on to show the spinner.
     */
    public static void subDoLoginCheck() {

        String myID = myApp.strGetUserID();
        Intent login;
        login = new Intent();
        if (myID.equals("") || myID.equals(null) || myID.equals("0")) {

            login = new Intent(appContext, Login.class);
            login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(login);
        }

    }

    private void subInitialChecks() {
        myApp.subCheckLogin(this, true); //check log in status
        // Starts the upload service only when no instance exists, stopping any running one before
        // starting it.
        if (!DataUploadHeartBeat.isInstanceCreated()) {
            Intent serviceUploadData = new Intent(this, DataUploadHeartBeat.class);
            stopService(serviceUploadData);
            startService(serviceUploadData);
        }
    }

    private void subGoHome() {
        // Home starts only while the activity is finishing. For example, after back calls finish,
        // onPause sees isFinishing true and starts Home, and the later onDestroy returns here
        // because the flag is set. A pause without finishing, such as another activity covering
        // this one, starts nothing.
        if (blHomeStarted || !isFinishing()) return;
        blHomeStarted = true;
        Intent i = new Intent(appContext, Home.class);
        // Home receives DoInitalChecks as the string "true", not a boolean.
        i.putExtra("DoInitalChecks", "true");
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(i);
    }

    /**
     * Dismisses the new-version dialog only if it exists and is showing.
     */
    private void dismissProgressDialog() {
        if ((dialogNewVersion != null) && (dialogNewVersion.isShowing())) {
            dialogNewVersion.dismiss();
        }
    }

    /**
     * Shows or hides the progress UI.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show, String message) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
            lblProgressBarinsideText.setVisibility(show ? View.VISIBLE : View.GONE);
            lblProgressBarinsideText.setText(message);
            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            mProgressView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Visibility is applied again when the fade ends, so the final state matches
                    // show.
                    lblProgressBarinsideText.setVisibility(show ? View.VISIBLE : View.GONE);
                    mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            lblProgressBarinsideText.setVisibility(show ? View.VISIBLE : View.GONE);
            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            lblProgressBarinsideText.setText(message);
        }
    }

    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
        subGoHome();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        subGoHome();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below API level 5, route the back key to onBackPressed()
        if ((Build.VERSION.SDK_INT < 5)
                && (keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Finishing leads into onPause with isFinishing true, which launches Home.
        this.finish();
    }


}

/*
 * Main menu screen that is shown after login. onCreate reads the user's access level, exports the
 * database, clears the SyncStaus preference and shows the display name above today's date. Each
 * onResume sends the user to Login when the user ID is "0" or the farm's device is not registered.
 * It then rebuilds the menu buttons for the access level. When the launching intent carries
 * DoInitalChecks set to "true", onResume also runs the login and scanner checks, schedules one
 * upload heartbeat, and seeds default settings from the ContainerDelay preference. Pending
 * heartbeats are removed on pause and destroy, and Back logs off.
 */
package elmeto.co.uk.croppicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

public class Home extends AppCompatActivity implements Observer {
	private static Context appContext = MyApplication.getAppContext();
	private static MyApplication myApp = MyApplication.getNMAConfig();
	/**
	 * Static, so it is shared by every Home instance; it starts as "U", is overwritten in
	 * onCreate, and is read by subButtons in onResume.
	 */
	private static String AccessLevel = "U";
	private TextView lblWelcome = null;;
	private Button btnCreateJob = null;
	private Button btnManageJobs = null;;
	private Button btnHourlyWorksheet = null;;
	private Button btnTools = null;;
	private Button btnRecordDeductions = null;;
	private Button btnReports = null;;
	private Button btnLogOff = null;;
	private Button btnOptions = null;;
	private DatabaseHelper dh;
    private static String scannertype = "";
	private static String scannerdata = "";
	/**
	 * Delay in milliseconds before myChecksBeat runs.
	 */
	private static int intChecksHandlerFreq = 3000;
	Bundle bundle = null;

	/** Debug tag for logging. */
	private static final String TAG = "croppicker";

	private static int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE;

	@Override
	public void update(Observable o, Object arg) {
  		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		dh = DatabaseHelper.getInstance(this);
			// The access level must be loaded here because onCreate always runs before the first
			// onResume, which builds the buttons from it.
			AccessLevel = dh.getUserData(myApp.strGetUserID(),"AccessLevel");
			myApp.exportDatabse(getString(R.string.dbname),Home.this, false, "");
			myApp.subSavePreferenceNameValuePair("SyncStaus", "");
			String dbfile = getString(R.string.dbname);
		lblWelcome = (TextView) findViewById(R.id.lblWelcome);
		String strDisplayName = myApp.strGetUserData("DisplayName");
		// The newline puts the name and the date on separate lines; the date is a short weekday
		// name followed by the "dd MMM yyyy" form.
		strDisplayName = strDisplayName + "\n" + strTodayDate();
		lblWelcome.setText(strDisplayName);
		// Any job-creation data left in the static field is dropped each time Home is created.
		if (MyApplication.createJobInfo != null){
			MyApplication.createJobInfo = null;
		}
	}
	/**
	 * The installed version name stays empty if the package lookup throws. The negative button is
	 * labelled OK and opens the URL in cloudPickerApkURL, while the positive button is labelled
	 * Cancel and only closes the dialog.
	 */
	private void showNewVersionDialog(String strNewVersion){
		String strOldVersion = "";
		try {
			strOldVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception ex) {

		}
		AlertDialog.Builder builder = new AlertDialog.Builder(Home.this);
		builder.setTitle("New App Version");
		builder.setMessage("A new version of this Crop Picker app is available (version " + strNewVersion + "). Please click OK to download and install or Cancel to leave the current version (" + strOldVersion + ").").setCancelable(
				true);
		builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.cloudPickerApkURL)));
				startActivity(i);
			}
		});
		builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		final AlertDialog alert = builder.create();
		alert.show();	
	}
	/**
	 * Choose Now closes the dialog and opens Settings; Choose Later only cancels it.
	 */
	private void showOptionsJobDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(Home.this);
		builder.setTitle("Choose Scanner");
		builder.setMessage("If you are not using the Zebra TC55/TC56/TC57 models you should choose the BlueTooth option or select 'No Scanner' if you are not using a scanner.").setCancelable(
				true);
		builder.setNegativeButton("Choose Now", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				Intent mIntent = new Intent(appContext, Settings.class);
				startActivity(mIntent);
			}
		});
		builder.setPositiveButton("Choose Later", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		final AlertDialog alert = builder.create();
		alert.show();	
	}
	/**
	 * The prompt appears only when no scannertype setting is stored. freeScanner runs before
	 * getCurrentScanner, so the current scanner is released before it is requested again.
	 */
	private void subInitalChecks(){
		myApp.subCheckLogin(this, true);
		if (TextUtils.isEmpty(myApp.strGetSettingsData("scannertype"))) {
			showOptionsJobDialog();
		}
		myApp.freeScanner();	
		myApp.getCurrentScanner();
	}
	/**
	 * Formats with the device's default locale and returns an empty string if formatting throws.
	 */
	private String strTodayDate(){
		String strTodayDate = "";
		try {
			Date today = new Date();
			DateFormat dfm = new SimpleDateFormat("dd MMM yyyy");
 			DateFormat dfmday = new SimpleDateFormat("EEE");
			strTodayDate = dfmday.format(today) + " " + dfm.format(today) ;
		}
		catch(Exception ex)
		{
		}
		return strTodayDate;
	}
	/**
	 * All eight buttons are hidden first and then shown by access level. Level "G", in any letter
	 * case, gets five of them, without Create Job, Options and Record Deductions; every other
	 * level gets all eight.
	 */
	private void subButtons(){
		btnCreateJob = (Button) findViewById(R.id.btnCreateJob);
		btnCreateJob.setVisibility(View.GONE);
		btnCreateJob.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent mIntent = new Intent(appContext, JobLocation.class);
				mIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				startActivity(mIntent);
			}
		});
		btnManageJobs = (Button) findViewById(R.id.btnManageJobs);
		btnManageJobs.setVisibility(View.GONE);
		btnManageJobs.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent mIntent = new Intent(appContext, ManageJobs.class);
				mIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				startActivity(mIntent);
			}
		});
		btnOptions = (Button) findViewById(R.id.btnOptions);
		btnOptions.setVisibility(View.GONE);
		btnOptions.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent mIntent = new Intent(appContext, Settings.class);
				mIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				startActivity(mIntent);
			}
		});
		btnHourlyWorksheet = (Button) findViewById(R.id.btnHourlyWorksheet);
		btnHourlyWorksheet.setVisibility(View.GONE);
		btnHourlyWorksheet.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent mIntent = new Intent(appContext, HourlyWorksheet.class);
				mIntent.putExtra("taskid", "0");
				mIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(mIntent);
			}
		});
		btnTools = (Button) findViewById(R.id.btnTools);
		btnTools.setVisibility(View.GONE);
		btnTools.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent mIntent = new Intent(appContext, Tools.class);
				startActivity(mIntent);
			}
		});
		btnRecordDeductions = (Button) findViewById(R.id.btnRecordDeductions);
		btnRecordDeductions.setVisibility(View.GONE);
		btnRecordDeductions.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent mIntent = new Intent(appContext, Deductions.class);
				mIntent.putExtra("workers", "");
				mIntent.putExtra("dedid", "0");
				mIntent.putExtra("dedcost", "0");
				mIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(mIntent);
			}
		});
		btnReports = (Button) findViewById(R.id.btnReports);
		btnReports.setVisibility(View.GONE);
		btnReports.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent mIntent = new Intent(appContext, Reports.class);
				startActivity(mIntent);
			}
		});
		btnLogOff = (Button) findViewById(R.id.btnLogOff);
		btnLogOff.setVisibility(View.GONE);
		btnLogOff.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Logged-in user rows are deleted before the Login screen starts.
				dh.subDeleteLoggedInUsers(); 
			    Intent mIntent = new Intent(appContext, Login.class);
			    mIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			    mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(mIntent);				
			}
		});
		
		if (AccessLevel.equalsIgnoreCase("G")){
			btnManageJobs.setVisibility(View.VISIBLE);
			btnHourlyWorksheet.setVisibility(View.VISIBLE);
			btnReports.setVisibility(View.VISIBLE);
			btnTools.setVisibility(View.VISIBLE);
			btnLogOff.setVisibility(View.VISIBLE);
		} else {
			btnCreateJob.setVisibility(View.VISIBLE);
			btnManageJobs.setVisibility(View.VISIBLE);
			btnHourlyWorksheet.setVisibility(View.VISIBLE);
			btnOptions.setVisibility(View.VISIBLE);
			btnTools.setVisibility(View.VISIBLE);
			btnRecordDeductions.setVisibility(View.VISIBLE);
			btnReports.setVisibility(View.VISIBLE);
			btnLogOff.setVisibility(View.VISIBLE);
		}

		int DisabledColor = ContextCompat.getColor(appContext, R.color.Silver);
		
		int intNumberJobs;
		// Counts jobs that are created, have an empty Stopped value and are not logically deleted;
		// with none, Manage Jobs stays visible but is disabled and greyed out.
		intNumberJobs = dh.intTableCount("tbl_PPCJob", " and created=1 and Stopped='' and logicaldelete=0");
		if (intNumberJobs < 1){
			btnManageJobs.setEnabled(false);
			btnManageJobs.setTextColor(DisabledColor);
		} else {
			btnManageJobs.setEnabled(true);
			// The normal colours are copied from btnCreateJob, which has its colours even when it
			// is hidden.
			btnManageJobs.setTextColor(btnCreateJob.getTextColors());
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu)  {
		getMenuInflater().inflate(R.menu.menu_home, menu);
		MenuItem menuItem = menu.findItem(R.id.menu_deletejobs);
		// The delete-jobs item is hidden, so that branch of onOptionsItemSelected can only be
		// reached if the item is made visible.
		menuItem.setVisible(false);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    int id = item.getItemId();
	    if (id == R.id.menu_refreshdata) {
	    	Intent mIntent = new Intent(appContext, DownloadData.class);
	    	startActivity(mIntent);	
	        return true;
	    } else if (id == R.id.menu_deletejobs) {
			// Clears jobs, tasks, production, clocking, breaks, daily costs and deductions. It
			// then unlinks every worker and team from its job and starts a new Home.
			dh.subDeleteAllPPCJob();
			dh.subDeleteAllPPCTsks();
			dh.subDeleteProduction();
			dh.subDeleteAllClocking();
			dh.subDeleteAllBreaks();
			dh.subDeleteAllDailyCost();
	    	dh.subUpdateNoArgs("delete from tbl_Deductions");
	    	dh.subUpdateNoArgs("update tbl_workers set JobID=0, JobGuid=''");
	    	dh.subUpdateNoArgs("update tbl_Team set JobID=0, JobGuid=''");
	    	Intent mIntent = new Intent(appContext, Home.class);
	    	startActivity(mIntent);	
	        return true;
	    }
	    return super.onOptionsItemSelected(item);
	}
	private String strDoInitalChecks = "";
	private Handler myDoChecksHandler = new Handler();
	  /**
	   * Runs once for each postDelayed call and does not post itself again, so each qualifying
	   * onResume gives one heartbeat.
	   */
	  private Runnable myChecksBeat = new Runnable(){
		  public void run(){
			  myApp.subCheckUploadHeatbeat();
		  }
	  };  
	@Override
	public void onResume() {
		super.onResume();
		String farmID = myApp.strPreferenceFarmID();
		// Starting Login does not stop this method; the buttons and checks below still run.
		if (myApp.strGetUserID().equalsIgnoreCase("0") || (!farmID.isEmpty() && !myApp.blDeviceRegistered(farmID))){
			Intent mIntent = new Intent(appContext, Login.class);
			startActivity(mIntent);	
		}
		subButtons();
		strDoInitalChecks = "";
		try {
			// A launch with no extras makes getExtras return null, which throws; the catch then
			// leaves the flag empty.
			final Bundle extras = getIntent().getExtras();
			if (extras.containsKey("DoInitalChecks")){
				strDoInitalChecks = extras.getString("DoInitalChecks");
		    }
		} catch(Exception ex){
			strDoInitalChecks = "";
		}
		if (strDoInitalChecks.equalsIgnoreCase("true")){
			try {
				subInitalChecks();
				myDoChecksHandler.postDelayed(myChecksBeat, intChecksHandlerFreq); 
				
				// Defaults are seeded only when no settings rows exist. A ContainerDelay of 5 is
				// saved as "300". Empty, negative or non-numeric values mean no settings are
				// saved.
				if (dh.intSettingsCount() < 1){
					String strContainerDelay = dh.getTableData("tbl_PrefsTbl", " and keyname = 'ContainerDelay'","cast(asFloat as int)");
					if (!TextUtils.isEmpty(strContainerDelay)){
						int intContainerDelay = -1;
						try{
							intContainerDelay = Integer.parseInt(strContainerDelay);
						} catch(Exception nfe) {
							intContainerDelay = -1;
						}
						if (intContainerDelay > -1){
							strContainerDelay = String.valueOf(intContainerDelay * 60);
							dh.subSaveSettings("0", "0", "Surname", "Description", "Description", strContainerDelay, "20","0","0","0","");
							myApp.subSavePreferenceNameValuePair("KeepScreenQty", "0");
						}
					}
				}
			} catch(Exception ex){
			}
		}
	
	}
	@Override
	public void onPause() {
		super.onPause();
		// Removes a heartbeat that has not yet run, so it cannot fire after the screen is left.
		myDoChecksHandler.removeCallbacksAndMessages(null);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		myDoChecksHandler.removeCallbacksAndMessages(null);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only older platforms route the back key here; newer ones call onBackPressed directly.
		if (Build.VERSION.SDK_INT < 5
				&& keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			onBackPressed();
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onBackPressed() {
		// Back acts as Log Off: it deletes the logged-in users and opens Login.
		btnLogOff.performClick();
	}
}

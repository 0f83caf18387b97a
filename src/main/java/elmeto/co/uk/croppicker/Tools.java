/*
 * Maintenance tools screen. On creation it deletes unsubmitted PPC jobs and tasks, reads the
 * current user's access level and asks for external storage write permission. It then wires the
 * buttons. Four of them open SelectJob, each with a different "action" extra. The others export
 * the database, open FindContainer, Workers or Home, or start a two-step erase confirmation. The
 * access level read in onCreate decides which buttons subButtons disables, and the back key is
 * routed through the menu button.
 */
package elmeto.co.uk.croppicker;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import elmeto.co.uk.croppicker.databases.TempDatabaseHelper;
import elmeto.co.uk.croppicker.datauploadtasks.AsyncDeleteOldData;

import java.util.UUID;

public class Tools extends AppCompatActivity {
	private static MyApplication myApp = MyApplication.getNMAConfig();
	private static final String TAG = "croppicker";
    /**
     * Static, so it is shared by every instance. onCreate overwrites it before subButtons reads
     * it. Only "G" and "U" disable buttons; any other value leaves all of them enabled.
     */
    private static String AccessLevel = "U";
    /**
     * Application context, used for every Intent and the colour lookup here instead of the
     * activity itself.
     */
    private static Context appContext = MyApplication.getAppContext();
    private DatabaseHelper dh;
    private TempDatabaseHelper tempdh;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int REQUEST_WRITE_STORAGE = 112;

    private Button btnBackDatePriceChange = null;
    private Button btnBackUpDatabase = null;
    private Button btnClearProductionRecord = null;
    private Button btnAfterJobRecordWork = null;
    private Button btnFindContainer = null;
    private Button btnEraseDatabase = null;
    private Button btnListWorkers = null;
    private Button btnChangeTimePercentage = null;
    private Button btnMenu = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tools);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        dh = DatabaseHelper.getInstance(this);
        tempdh = new TempDatabaseHelper(this);
        // Runs every time this screen is created, so unsubmitted PPC jobs and tasks are removed
        // before any tool is used.
        dh.subDeleteUnsubmittedPPCJobs();
        dh.subDeleteUnsubmittedPPCTsk();
        // Must come before subButtons, which enables or disables buttons from this value.
        AccessLevel = dh.getUserData(myApp.strGetUserID(), "AccessLevel");

        int permissionCheck = ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean hasPermission = (permissionCheck == PackageManager.PERMISSION_GRANTED);

        // The permission is requested only when it is not already granted. The answer arrives
        // later in onRequestPermissionsResult, and the buttons are wired either way.
        if (!hasPermission) {

            // No explanation needed, we can request the permission.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_WRITE_STORAGE);
            // REQUEST_WRITE_STORAGE is an
            // app-defined int constant. The callback method gets the
            // result of the request.

        }
        subButtons();
    }
    
    private void subButtons() {
    	
    	// The SelectJob buttons differ only in the "action" extra, which tells SelectJob which
    	// tool to run on the chosen job.
    	btnBackDatePriceChange = (Button) findViewById(R.id.btnBackDatePriceChange);
    	btnBackDatePriceChange.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(appContext, SelectJob.class);
				intent.putExtra("action", "backdateprice");
				intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				startActivity(intent);
			}
    		
    	});
    	
    	btnBackUpDatabase = (Button) findViewById(R.id.btnBackUpDatabase);
    	btnBackUpDatabase.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Exports the database named by R.string.dbname, with this activity as the context
				// for the export.
				myApp.exportDatabse(getString(R.string.dbname), Tools.this, true, "");
			}
    		
    	});
    	
    	btnChangeTimePercentage = (Button) findViewById(R.id.btnChangeTimePercentage);
    	btnChangeTimePercentage.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(appContext, SelectJob.class);
				intent.putExtra("action", "changetimepercent");
				intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				startActivity(intent);
			}
    		
    	});
    	
    	btnClearProductionRecord = (Button) findViewById(R.id.btnClearProductionRecord);
    	btnClearProductionRecord.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(appContext, SelectJob.class);
				intent.putExtra("action", "clearproduction");
				intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				startActivity(intent);
			}
    		
    	});
    	
    	btnAfterJobRecordWork = (Button) findViewById(R.id.btnAfterJobRecordWork);
    	btnAfterJobRecordWork.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(appContext, SelectJob.class);
				intent.putExtra("action", "afterjob");
				intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				startActivity(intent);
			}
    		
    	});
    	
    	btnFindContainer = (Button) findViewById(R.id.btnFindContainer);
    	btnFindContainer.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(appContext, FindContainer.class);
				startActivity(intent);
			}
    		
    	});
    	
    	btnEraseDatabase = (Button) findViewById(R.id.btnEraseDatabase);
    	btnEraseDatabase.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Erasing needs two confirmations: step 1 opens step 2, and only step 2 writes
				// anything.
				showEraseDatabaseDialogStep_1();

			}
    		
    	});
    	
    	btnListWorkers = (Button) findViewById(R.id.btnListWorkers);
    	btnListWorkers.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(appContext, Workers.class);
				// Workers is opened with zero ids and an empty worker id. The "toolslistworkers"
				// action marks that it was reached from this screen rather than from a job.
				intent.putExtra("JobID", "0");
				intent.putExtra("taskid", "0");
				intent.putExtra("workerid", "");
				intent.putExtra("qty", "0");
				intent.putExtra("teamid", "0");
				intent.putExtra("workgroupid", "0");
				intent.putExtra("teamid", "0");
				intent.putExtra("action", "toolslistworkers");

				startActivity(intent);
			}
    		
    	});
    	
    	btnMenu = (Button) findViewById(R.id.btnMenu);
    	btnMenu.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(appContext, Home.class);
				startActivity(intent);
			}
    	});
    	
    	// Grey text is set alongside each setEnabled(false), so a disabled button also looks
    	// unavailable.
    	int grey = ContextCompat.getColor(appContext, R.color.Silver);
    	
    	// The comparison is case-insensitive. For example, "g" disables back-dated price, time
    	// percentage and erase, while "U" or "u" disables only erase.
    	if(AccessLevel.equalsIgnoreCase("G") ) {    		
    		
    		//restrict what the user can do here if a guest
    		btnBackDatePriceChange.setEnabled(false);
    		btnBackDatePriceChange.setTextColor(grey);
    		btnChangeTimePercentage.setEnabled(false);
    		btnChangeTimePercentage.setTextColor(grey);
    		btnEraseDatabase.setEnabled(false);
    		btnEraseDatabase.setTextColor(grey);
    		
    	}
    	
    	if(AccessLevel.equalsIgnoreCase("U") ) {    		
    		
    		//restrict what the user can do here
    		btnEraseDatabase.setEnabled(false);
    		btnEraseDatabase.setTextColor(grey);
    		
    	}
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only this screen's own request code is handled. An empty grantResults array, as when the
        // request is interrupted, is treated like a denial and shows the toast.
        if(requestCode == REQUEST_WRITE_STORAGE){
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            } else {

                Toast.makeText(this,"The app was not allowed to write to your storage. " +
                        "Hence, it cannot function properly. Please consider granting it this " +
                        "permission",Toast.LENGTH_LONG).show();
            }
            return;
        }
    }

    /**
     * YES is placed in the negative button slot and NO in the positive one. The button labelled
     * YES is the one that moves on to step 2.
     */
    private void showEraseDatabaseDialogStep_1(){
    	AlertDialog.Builder alert = new AlertDialog.Builder(this);
    	alert.setTitle("Erase Database?");
    	alert.setMessage("If you proceed and erase the database, any recorded work and/or changes made will be lost forever!").setCancelable(true);

    	alert.setNegativeButton("YES", new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int id) {
    			showEraseDatabaseDialogStep_2();
    			dialog.cancel();
    		}
    	});

    	alert.setPositiveButton("NO", new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int id) {
    			dialog.cancel();
    		}
    	});
    	alert.create().show();
    }

    private void showEraseDatabaseDialogStep_2(){
    	AlertDialog.Builder alert = new AlertDialog.Builder(this);
    	alert.setTitle("Erase Database?");
    	alert.setMessage("Once the database is erased it can never be recovered!").setCancelable(true);

    	alert.setNegativeButton("YES", new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int id) {
    			// The erase is recorded only when the stored key_EofDGuid preference is non-empty.
    			// It is sent through SQL_INST_EraseDatabase with that GUID, the user id and the
    			// device id, then AsyncDeleteOldData is started.
    			String strEOfGUID = myApp.strPreferenceNameValuePair(R.string.key_EofDGuid);
				if(!strEOfGUID.isEmpty() ) {
					dh.dbUpdate(R.string.SQL_INST_EraseDatabase,
							new Object[]{strEOfGUID,
									myApp.strGetUserID(),
									myApp.strGetUserData("DeviceID")
							});

					AsyncDeleteOldData asyncTask = new AsyncDeleteOldData();
					asyncTask.execute("");

					// A fresh random UUID replaces the used one, so the next erase is recorded
					// under a new identifier.
					myApp.subSavePreferenceNameValuePair(R.string.key_EofDGuid, UUID.randomUUID().toString());
				}

    			// Runs whether or not the erase happened: the upload heartbeat is checked and the
    			// user is sent to Home.
    			myApp.subCheckUploadHeatbeat();
    			Intent intent = new Intent(appContext, Home.class);
				startActivity(intent);
    			dialog.cancel();
    		}
    	});

    	alert.setPositiveButton("NO", new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int id) {
    			dialog.cancel();
    		}
    	});
    	alert.create().show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_tools, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only action_home is handled here. Any other item falls through to the superclass.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_home) {
            startActivity(new Intent(appContext, Home.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Build.VERSION.SDK is a string, so it is parsed. Below API level 5 the framework does not
        // call onBackPressed, so an unrepeated back key press calls it by hand to keep the same
        // behaviour.
        if (Integer.parseInt(Build.VERSION.SDK) < 5
                && keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Back acts like the menu button and starts Home, rather than the default behaviour of
        // finishing this activity.
        btnMenu.performClick();
    }
}

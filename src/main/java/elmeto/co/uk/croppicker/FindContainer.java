/*
 * Looks up production records for one container label and lists them on screen. Input comes either
 * as text typed before pressing Find, or from the current scanner through sendData, which runs the
 * handling on the UI thread. Both routes reach subHandleBarcodeData, which checks the format and
 * splits out any four-digit ID after the first character. It then calls FindTray, which builds a
 * query and binds the returned ids to a FindContainerArrayAdapter. The activity adds itself as
 * scanner listener in onResume and removes itself in onPause and onDestroy.
 */
package elmeto.co.uk.croppicker;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import elmeto.co.uk.croppicker.listviewadapters.FindContainerArrayAdapter;
import elmeto.co.uk.croppicker.scanners.CropwareScannerBase;

import java.util.ArrayList;

public class FindContainer extends AppCompatActivity implements CropwareScannerBase.ScannerListener {
	/** Debug tag for logging. */
	private static final String TAG = "croppicker";
	/**
	 * Both statics are read once, when the class is first loaded, and are shared by every instance
	 * of this activity.
	 */
	private static Context appContext = MyApplication.getAppContext();
	private static MyApplication myApp = MyApplication.getNMAConfig();
	private EditText txtBarcode = null;;
	private Button btnFind = null;;
	private Button btnDoScan = null;;
	private Button btnBack = null;;
	private Button btnMenu = null;;
	private LinearLayout linlayListViewHeader;
	private ListView lvWorkers;
	private DatabaseHelper dh;
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		// The scanner is looked up when the delayed task runs, 3000 ms after the result arrives,
		// so the result goes to whichever scanner is current at that moment.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					myApp.getCurrentScanner().ProcessActivityResult(requestCode, resultCode, intent);
				} catch (Exception e) {

				}

			}
		}, 3000);
	}
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_container);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		dh = DatabaseHelper.getInstance(this);
		txtBarcode = findViewById(R.id.txtBarcode);
		btnFind = findViewById(R.id.btnFind);
		btnDoScan = findViewById(R.id.btnDoScan);
		lvWorkers = findViewById(R.id.lvWorkers);
		linlayListViewHeader = findViewById(R.id.linlayListViewHeader);
		// The header and list stay hidden until FindTray gets at least one row back.
		linlayListViewHeader.setVisibility(View.GONE);
		lvWorkers.setVisibility(View.GONE);
		btnDoScan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only starts a scan; any decoded value comes back through sendData.
				myApp.getCurrentScanner().softwareScan();
			}
		});
		btnFind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// An empty box shows a dialog instead of running a search.
				if (!TextUtils.isEmpty(txtBarcode.getText().toString())) {
					subHandleBarcodeData(txtBarcode.getText().toString());
				} else {
					myApp.showActivityDialogMessage(FindContainer.this, "Oops!", "You forgot to enter the container before clicking Find!");
				}
			}
		});
		btnBack = findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(appContext, Tools.class);
				startActivity(intent);
			}
		});
		btnMenu = findViewById(R.id.btnMenu);
		btnMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(appContext, Home.class);
				startActivity(intent);
			}
		});

		// INVISIBLE keeps the button's space in the layout; it is shown only when the current
		// scanner reports that software scanning is available.
		btnDoScan.setVisibility(View.INVISIBLE);
		if (myApp.getCurrentScanner().isSoftwareScanAvailable()) {
			btnDoScan.setVisibility(View.VISIBLE);
			btnDoScan.setEnabled(true);
		}
	}
	/**
	 * A worker ID above zero takes precedence over a team ID, and with both at zero only the label
	 * is matched. The inner joins drop production rows that have no matching worker, task or job.
	 * Rows come back newest TransTime first.
	 */
	private void FindTray(long LabelBCID, long WrkBCID, long TeamBCID){
		String strSQL = "";
		if (WrkBCID > 0) {
			strSQL = "SELECT p.id as _id " +
					"FROM tbl_Production p JOIN tbl_Workers w ON p.WrkBCID = w.BCID " +
							"JOIN tbl_Tasks t ON p.TskBCID = t.BCID " +
							"JOIN tbl_PPCJob j ON p.JobID = j.JobID " +
							"WHERE ((p.LabelBCID=" + LabelBCID + ") AND (p.WrkBCID=" + WrkBCID + ")) " +
							"ORDER BY DateTime(p.TransTime) DESC";
		} else if (TeamBCID > 0){
			strSQL = "SELECT p.id as _id " +
					"FROM tbl_Production p JOIN tbl_Workers w ON p.WrkBCID = w.BCID " +
							"JOIN tbl_Tasks t ON p.TskBCID = t.BCID " +
							"JOIN tbl_PPCJob j ON p.JobID = j.JobID " +
							"WHERE ((p.LabelBCID=" + LabelBCID + ") AND (p.TeamBCID=" + TeamBCID + ")) " +
							"ORDER BY DateTime(p.TransTime) DESC";
		} else {
			strSQL = "SELECT p.id as _id " +
					"FROM tbl_Production p JOIN tbl_Workers w ON p.WrkBCID = w.BCID " +
							"JOIN tbl_Tasks t ON p.TskBCID = t.BCID " +
							"JOIN tbl_PPCJob j ON p.JobID = j.JobID " +
							"WHERE (p.LabelBCID=" + LabelBCID + ") " +
							"ORDER BY DateTime(p.TransTime) DESC";
		}
		final ArrayList<String> arrayListData;
		arrayListData = new ArrayList<>(dh.arraylistSQL(strSQL));
		String[] strSplitData = new String[arrayListData.size()];
		arrayListData.toArray(strSplitData);
		FindContainerArrayAdapter adapter = new FindContainerArrayAdapter(this, strSplitData);
		// The adapter is replaced on every search, so results from a previous search are not kept.
		lvWorkers.setAdapter(adapter);
		if (arrayListData.size() > 0){
			linlayListViewHeader.setVisibility(View.VISIBLE);
			lvWorkers.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Paired with removeListener in onPause, so each resume registers the activity once.
		myApp.getCurrentScanner().addListener(this, this);	
		dh = DatabaseHelper.getInstance(this);
	}

	@Override
	public void onPause() {
		super.onPause();	
		myApp.getCurrentScanner().removeListener(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		myApp.getCurrentScanner().removeListener(this);
	}
	/**
	 * Every path, including the early return and any thrown exception, ends in the finally block
	 * that re-enables the scanner.
	 */
	private void subHandleBarcodeData(final String strData) {
			try {
				if (!myApp.ValidateBarcode(strData)) {
					myApp.showActivityDialogMessage(FindContainer.this, "Unrecognised Barcode Format!", "Please try scanning again or enter manually.");
					return;
				}
				// Values starting with W or G pass the general format check but are rejected here
				// with a dialog.
				if (strData.startsWith("W") || strData.startsWith("G")) {
					myApp.showActivityDialogMessage(FindContainer.this, "Tray not recognised!", "Please try scanning again or enter manually.");
				} else {
					if (myApp.getCurrentScanner().ValidateBarcode(CropwareScannerBase.BarcodeTypes.Unique,strData)) {
						// For a made-up value "X0012000345", characters 1 to 4 give "0012", which
						// parses to 12 as the worker ID, and "000345" is shown and parsed to label
						// 345. A non-numeric part throws NumberFormatException, which propagates
						// after the finally block runs.
						txtBarcode.setText(strData.substring(5));
						FindTray(Integer.parseInt(txtBarcode.getText().toString()), Integer.parseInt(strData.substring(1, 5)), 0);
					} else if (myApp.getCurrentScanner().ValidateBarcode(CropwareScannerBase.BarcodeTypes.Team,strData)) {
						txtBarcode.setText(strData.substring(5));
						FindTray(Integer.parseInt(txtBarcode.getText().toString()), 0, Integer.parseInt(strData.substring(1, 5)));
					} else {
						// Other formats are taken as a bare label number and parsed whole.
						txtBarcode.setText(strData);
						FindTray(Integer.parseInt(strData),0,0);
					}
				}
			} finally {
				myApp.getCurrentScanner().enable();
			}
	}

	@Override
	public void sendData(final String strData) {
		// Posted to the UI thread because subHandleBarcodeData updates views and shows dialogs.
		runOnUiThread(new Runnable() {
			public void run() {
				subHandleBarcodeData(strData);
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only older platforms route the back key here; newer ones call onBackPressed directly.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR
				&& keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			onBackPressed();
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onBackPressed() {
		// Back behaves like the Back button and opens Tools.
		btnBack.performClick();
	}

}

/*
 * Lets the user pick a location, a colour and a handset mode, then creates or updates the shared
 * MyApplication.createJobInfo and opens JobTask with the job ID. A location can be chosen by
 * tapping a row in the list or by scanning a location barcode. onCreate reads the JobID extra,
 * restores earlier choices from createJobInfo and fills the two spinners. onResume registers for
 * scanner data and fills the list, and sendData moves each scan onto the UI thread. The hidden
 * txtSelectedLocation field holds the chosen barcode ID, which subViewHide, strCreateJob and the
 * scan handler all read or write.
 */
package elmeto.co.uk.croppicker;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import elmeto.co.uk.croppicker.listviewadapters.LocationsArrayAdapter;
import elmeto.co.uk.croppicker.scanners.CropwareScannerBase;
import elmeto.co.uk.croppicker.viewmodels.JobInformation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Listens for scanner data through sendData while it is between onResume and onPause.
 */
public class JobLocation extends AppCompatActivity implements CropwareScannerBase.ScannerListener {
    private static final String TAG = "croppicker";
    /**
     * Pairs a display title with its value string; strCreateJob parses the value as an integer for
     * the HHC mode, so values must be numeric.
     */
    private class clHandset {
        private final String name;
        private final String owVal;

        public clHandset(String name, String owVal) {
            this.name = name;
            this.owVal = owVal;
        }
        public String getName() { return name; }
        public String getVal() { return owVal; }
    }
    /**
     * Feeds clHandset items to the handset spinner. BaseAdapter's getDropDownView falls back to
     * getView, so the closed spinner and its dropdown share one row layout.
     */
    private class MyHandsetAdapter extends BaseAdapter implements SpinnerAdapter {
        private final List<clHandset> data;
        public MyHandsetAdapter(List<clHandset> data) {this.data = data;}

        @Override public int getCount() {return data.size();}
        @Override public Object getItem(int position) {return data.get(position);}
        @Override public long getItemId(int position) { return position;}
        /**
         * A recycled view is cast straight to TextView, so the root of myspinner_row must be a
         * TextView.
         */
        @Override public View getView(int position, View convertView, ViewGroup parent)
        {
            TextView txt;
            if(convertView != null)
            {
                txt = (TextView) convertView;
            }
            else
            {
                txt = (TextView) getLayoutInflater().inflate(R.layout.myspinner_row, parent, false);
            }
            txt.setText(data.get(position).name);
            return txt;
        }
    }
    /**
     * Static, so the highlighted row is remembered across list rebuilds and across instances of
     * this activity; its background is reset to white before a new row is highlighted.
     */
    private static View previouslySelectedItem;
    private Spinner ddHandset = null;
    private Spinner ddColour = null;
    /**
     * Handset value of the job being edited, compared as a string against each handset value in
     * subddHandset.
     */
    private static String existHandset = "0";
    private static String existColour = "";
    private Button btnNext = null;
    private Button btnBack = null;
    ArrayList<String> arBCIDs;
    private static int loopIndex;
    /**
     * Static; "0" means no job ID was passed in. Each onCreate overwrites it from the intent
     * extras.
     */
    private static String JobID = "0";
    private ListView lvLocations;
    private static TextView lblSelectedLocationName;
    private EditText txtSelectedLocation;
    /**
     * Location barcode ID restored from an existing createJobInfo, used only to prefill
     * txtSelectedLocation.
     */
    private String LocBCID = "0";
    private static TextView lblListHeaderLocation;
    private static TextView lblListHeaderBarcode;
    /**
     * Sort-direction suffix appended to a column name in subPopLV; it flips after each header
     * click, so the first click sorts ascending.
     */
    private static String strLocAscDesc = " asc";
    private static String strLocAscBCID = " asc";
    /**
     * Both are read once, when the class is first loaded, and shared by every instance.
     */
    private static MyApplication myApp = MyApplication.getNMAConfig();
    private static Context appContext = MyApplication.getAppContext();

    private DatabaseHelper dh;
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        // Hand the result to the scanner after a short delay
        Handler handler=new Handler();
        // Runs on the main thread after the delay; any exception from the scanner is caught and
        // dropped here.
        Runnable r=new Runnable() {
            public void run() {
                try
                {
                    myApp.getCurrentScanner().ProcessActivityResult(requestCode, resultCode, intent);
                }
                catch (Exception e)
                {
                }
                      }

        };
        // Waits 3000 ms before the scanner handles the result.
        handler.postDelayed(r, 3000);

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_location);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        dh = DatabaseHelper.getInstance(this);

        // Starts Login when no device ID is stored, but does not finish this activity, so the rest
        // of onCreate still runs.
        if (myApp.strGetUserData("DeviceID").equalsIgnoreCase("0") || TextUtils.isEmpty(myApp.strGetUserData("DeviceID"))) {
            startActivity(new Intent(appContext, Login.class));
        }
        // Store the JobID if it was passed in
        Bundle extras = getIntent().getExtras();
        // A missing extras bundle or a missing JobID key both give "0".
        if (extras != null) {
            if (extras.containsKey("JobID")){
                JobID = extras.getString("JobID");
            } else {
                JobID = "0";
            }
        } else {
            JobID = "0";
        }
        // getString can return null for a key mapped to null; that case also becomes "0". Any
        // non-empty ID, including "0", copies the location ID from an existing createJobInfo.
        if (TextUtils.isEmpty(JobID)) {
            JobID = "0";
        } else {
            if (MyApplication.createJobInfo != null) {
                LocBCID = String.valueOf(MyApplication.createJobInfo.getLocBCID());
            }
        }

        txtSelectedLocation = (EditText) findViewById(R.id.txtSelectedLocation);
        // Kept hidden because it only stores the chosen barcode ID; the user sees the selection
        // through lblSelectedLocationName.
        txtSelectedLocation.setVisibility( View.GONE);
        lblSelectedLocationName = (TextView) findViewById(R.id.lblSelectedLocationName);
        lblSelectedLocationName.setVisibility( View.GONE);
        // Prefills the stored location so subViewHide can show it and enable Next.
        if (!TextUtils.isEmpty(LocBCID) && !LocBCID.equalsIgnoreCase("0")){
            txtSelectedLocation.setText(LocBCID);
        }

        lvLocations = (ListView) findViewById(R.id.lvLocations);
        ddHandset = (Spinner) findViewById(R.id.ddHandset);
        ddColour = (Spinner) findViewById(R.id.ddColour);
        btnNext = (Button) findViewById(R.id.btnNext);
        btnBack = (Button) findViewById(R.id.btnBack);

        // Setup the dropdowns
        // Colour names for the colour dropdown
        String[] clrNames = getResources().getStringArray(R.array.array_Colours);

        // Setup the adapter
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.myspinner_row, clrNames);

        // The dropdown rows use the same layout as the closed spinner.
        dataAdapter.setDropDownViewResource(R.layout.myspinner_row);
        ddColour.setAdapter(dataAdapter);
        // Get the existing values for colour & handset and select these values in the spinners
        if (MyApplication.createJobInfo != null) {
            existHandset = MyApplication.createJobInfo.getHHCMode().toString();
            existColour = MyApplication.createJobInfo.getColour();
            // getPosition returns -1 when the colour is not in the array. Because the test is > 0,
            // a colour at index 0 also skips this block, so its background colour is not applied
            // here.
            int indexColour = ((ArrayAdapter<String>) ddColour.getAdapter()).getPosition(existColour);
            if (indexColour > 0) {
                ddColour.setSelection(indexColour);
                setActivityBackgroundColor(ddColour.getSelectedItem().toString().trim());
            }
        }
        // existHandset must be set before subddHandset runs, since it chooses the preselected
        // handset. subViewHide must run after the location prefill above.
        subddHandset();
        subViewHide();

        // Define the onClick listener for the Next Button.
        btnNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent myIntent = new Intent(appContext, JobTask.class);
                // Create or update the job information and pass its ID on
                String jobID = strCreateJob();
                myIntent.putExtra("JobID", jobID);
                startActivity(myIntent);
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Leaving by Back discards the job in progress before going Home.
                if (MyApplication.createJobInfo != null) {
                    MyApplication.createJobInfo = null;
                }
                Intent myIntent = new Intent(appContext, Home.class);
                startActivity(myIntent);
            }
        });

        // Change the order of the locations in the listview
        lblListHeaderLocation = (TextView) findViewById(R.id.lblListHeaderLocation);
        lblListHeaderLocation.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Sorts first and toggles afterwards, so the first click sends "Description asc"
                // and the second sends "Description desc".
                subPopLV("Description" + strLocAscDesc);
                if (strLocAscDesc.equalsIgnoreCase(" asc")) {
                    strLocAscDesc = " desc";
                } else {
                    strLocAscDesc = " asc";
                }
            }
        });
        lblListHeaderBarcode = (TextView) findViewById(R.id.lblListHeaderBarcode);
        lblListHeaderBarcode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same toggle as the description header, with its own direction state, for example
                // "BCID asc" on the first click.
                subPopLV("BCID" + strLocAscBCID);
                if (strLocAscBCID.equalsIgnoreCase(" asc")) {
                    strLocAscBCID = " desc";
                } else {
                    strLocAscBCID = " asc";
                }
            }
        });
    }
    /**
     * Drops the first character, then trims, and looks up the rest as a BCID: "L42" is looked up
     * as "42". The result is true only when the lookup returns non-blank text. The argument needs
     * at least one character, or substring throws.
     */
    private boolean isValidBCID(String BCID) {
        boolean blnReturn = false;
        BCID = BCID.substring(1);
        BCID = BCID.trim();
        String strLocBCID = dh.getLocationsData(BCID, "BCID");
        strLocBCID = strLocBCID.trim();
        if (strLocBCID.length() != 0) {
            blnReturn = true;
        }
        return blnReturn;
    }
    /**
     * A scan moves on only if the scanner accepts it as a Location barcode and the database knows
     * its BCID. Its number is then stored as the selected location, and the job is created or
     * updated before JobTask opens, with no Next tap needed.
     */
    private void subHandleBarcodeData(String mData){
        Integer barcodeValue = 0;
        if (myApp.getCurrentScanner().ValidateBarcode(CropwareScannerBase.BarcodeTypes.Location, mData)) {
            if (isValidBCID(mData.trim())) {
                try {
                    try {
                        // Every "L" is removed before parsing: "L0042" becomes 42. Text that is
                        // not numeric falls back to 0, which skips navigation.
                        barcodeValue = Integer.parseInt(mData.replace("L", ""));

                    } catch (Exception cnfe) {
                        barcodeValue = 0;
                    }

                    // Zero or negative values stop here, so only a positive location number starts
                    // a job.
                    if (barcodeValue > 0) {
                        txtSelectedLocation.setText(barcodeValue.toString());

                        Intent myIntent = new Intent(appContext, JobTask.class);
                        String jobID = strCreateJob();
                        myIntent.putExtra("JobID", jobID);
                        startActivity(myIntent);
                    }
                } finally {
                    //Prepare to scan the next barcode
                    myApp.getCurrentScanner().enable();
                }
            }
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Registered on resume and removed in onPause, so only the visible activity receives
        // scans.
        myApp.getCurrentScanner().addListener(this,this);

        dh = DatabaseHelper.getInstance(this);
        // Resets both header toggles so the next header click sorts ascending again.
        strLocAscDesc = " asc";
        strLocAscBCID = " asc";
        // The first fill uses the order statement stored in the "OrderLocations" setting.
        subPopLV(dh.getSettingsData("OrderLocations"));
    }
    @Override
    public void onPause() {
        super.onPause();
        myApp.getCurrentScanner().removeListener(this);
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        myApp.getCurrentScanner().removeListener(this);
    }
    /**
     * Returns the static JobID when updating, and a new ID from getNextJobID when creating. An
     * empty or "0" location is stored as location 0, with its description and GUID looked up under
     * "0".
     */
    private String strCreateJob(){

        // Create the job information if it does not exist yet, otherwise update it
        String creatededJobID = JobID;
        String myLocation = txtSelectedLocation.getText().toString();

        if (TextUtils.isEmpty(myLocation) || myLocation.equalsIgnoreCase("0")) {
            myLocation =  "0";
        }
        String myLocDesc = dh.getLocationsData(myLocation, "Description");
        String myLocGuid = dh.getLocationsData(myLocation, "LocGuid");
        // Reads the selected clHandset; getVal supplies the HHC mode for both branches.
        clHandset myHandset = (clHandset) ddHandset.getItemAtPosition(ddHandset.getSelectedItemPosition());
        if (MyApplication.createJobInfo == null) {
            MyApplication.createJobInfo = new JobInformation();
            MyApplication.createJobInfo.setCurrentState(JobInformation.JiState.STATE_CREATE);
            MyApplication.createJobInfo.setJobGuid(UUID.randomUUID().toString());

            // The new ID must be numeric, because setJobID parses it.
            creatededJobID = myApp.getNextJobID();

            MyApplication.createJobInfo.setJobID(Integer.parseInt(creatededJobID));
            MyApplication.createJobInfo.setDescription("");
            MyApplication.createJobInfo.setStarted("");
            MyApplication.createJobInfo.setStopped("");
            MyApplication.createJobInfo.setIsRunning(0);
            MyApplication.createJobInfo.setHHCMode(Integer.parseInt(myHandset.getVal()));
            String strSite = dh.getSettingsData("Site");
            // An empty site setting is saved back as "0", so later reads find a value.
            if (TextUtils.isEmpty(strSite) || strSite.equalsIgnoreCase("0")) {
                strSite = "0";
                dh.subUpdateSettings("Site", "0");
            }
            MyApplication.createJobInfo.setSite(Integer.parseInt(strSite));
            MyApplication.createJobInfo.setTotalHours(0);
            MyApplication.createJobInfo.setTotalQty(0);
            MyApplication.createJobInfo.setTotalCost(0);
            String strUserID = myApp.strGetUserID();
            // Empty user or device IDs become "0" so that Integer.parseInt does not fail on blank
            // text.
            if (TextUtils.isEmpty(strUserID) || strUserID.equalsIgnoreCase("0")){
                strUserID = "0";
            }
            MyApplication.createJobInfo.setUserID(Integer.parseInt(strUserID));
            String strDeviceID = myApp.strPreferenceNameValuePair("DeviceID");
            if (TextUtils.isEmpty(strDeviceID) || strDeviceID.equalsIgnoreCase("0")){
                strDeviceID = "0";
            }
            MyApplication.createJobInfo.setDeviceID(Integer.parseInt(strDeviceID));
            MyApplication.createJobInfo.setColour(ddColour.getSelectedItem().toString().trim());
            MyApplication.createJobInfo.setLocDesc(myLocDesc);
            MyApplication.createJobInfo.setLocBCID(Integer.parseInt(myLocation));
            MyApplication.createJobInfo.setLocGuid(myLocGuid);
            MyApplication.createJobInfo.setcreated(0);
        } else {
            MyApplication.createJobInfo.setLocBCID(Integer.parseInt(myLocation));
            MyApplication.createJobInfo.setLocDesc(myLocDesc);
            MyApplication.createJobInfo.setLocGuid(myLocGuid);
            MyApplication.createJobInfo.setColour(ddColour.getSelectedItem().toString().trim());
            MyApplication.createJobInfo.setHHCMode(Integer.parseInt(myHandset.getVal()));
        }
        return  creatededJobID;
    }
    public void setActivityBackgroundColor(String colourName) {
        // Resolves the colour name to a colour value and paints the whole window with it.
        int colorID=myApp.intColourID(appContext, colourName);
        getWindow().getDecorView().setBackgroundColor(colorID);
    }
    /**
     * Rebuilds the location list for the current site, using the given ORDER BY text.
     */
    private void subPopLV(String mOrderByStatement){
        String clauseSite = "";
        String strSiteID = dh.getSettingsData("Site");
        // An empty site setting is saved as "0". Only a non-zero site adds a filter: site "3"
        // gives " AND ((site=3) OR (site=0) OR (site=''))", which also keeps locations with no
        // site.
        if (TextUtils.isEmpty(strSiteID)){dh.subUpdateSettings("Site", "0");strSiteID = "0";}
        if (!TextUtils.isEmpty(strSiteID) && !strSiteID.equalsIgnoreCase("0")) {
            clauseSite = " AND ((site=" + strSiteID + ") OR (site=0) OR (site=''))";
        }

        ArrayList<String> myLocations = new ArrayList<String>(dh.arraylistLocations(clauseSite, mOrderByStatement));
        String[] myLookUP = new String[ myLocations.size() ];
        myLocations.toArray(myLookUP );
        // The adapter receives the current JobID along with the location rows.
        lvLocations.setAdapter(new LocationsArrayAdapter(JobID, this, myLookUP));
        // The click listener is attached again after every rebuild.
        lvLocations.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                //Handle the removal of the highlight on the previously clicked item
                //Put the background colour back to default (white in this case)
                if (previouslySelectedItem != null){
                    previouslySelectedItem.setBackgroundResource(R.color.White);
                }
                //Change the background colour to indicate the item is currently selected
                v.setBackgroundResource(R.color.PaleGrey);
                previouslySelectedItem = v;
                // The row item's text becomes the selected location, which subViewHide then
                // checks.
                Object o = lvLocations.getItemAtPosition(position);
                subGetClickableItem( o.toString());
            }
        });
    }
    private void subGetClickableItem(String message){
        txtSelectedLocation.setText(message);
        subViewHide();
    }
    /**
     * Next stays hidden unless the stored location resolves to a description. Empty text leaves
     * the label as it is, and an unknown ID sets the "not recognised" text.
     */
    private void subViewHide(){
        btnNext.setVisibility( View.INVISIBLE);
        if (!(txtSelectedLocation.getText().toString().equalsIgnoreCase(""))){
            String strDesc = dh.getLocationsData(txtSelectedLocation.getText().toString(), "Description");
            if (!strDesc.equalsIgnoreCase("")) {
                btnNext.setVisibility( View.VISIBLE);
                lblSelectedLocationName.setVisibility( View.VISIBLE);
                lblSelectedLocationName.setText("Selected Location: " + dh.getLocationsData(txtSelectedLocation.getText().toString(), "Description"));
            } else {
                lblSelectedLocationName.setText("Scanned location not recognised!");
            }
        }
    }
    /**
     * Uses the team handset arrays when at least one team exists; otherwise it uses the no-team
     * arrays. Values and titles are paired by index.
     */
    private void subddHandset(){
        String[] hndsValues = getResources().getStringArray(R.array.arrayhandsetsnoteam_values);
        String[] hndsTitles = getResources().getStringArray(R.array.arrayhandsetsnoteam_titles);
        if (dh.intTeamCount() > 0){
            hndsValues = getResources().getStringArray(R.array.arrayhandsetswithteam_values);
            hndsTitles = getResources().getStringArray(R.array.arrayhandsetswithteam_titles);
        }

        List<String> hndsVal = Arrays.asList(hndsValues);
        ArrayList<String> handsetVAL = new ArrayList<String>(hndsVal);
        ArrayList<String> listValues = new ArrayList<String>(handsetVAL);

        List<String> hndsTit = Arrays.asList(hndsTitles);
        ArrayList<String> handsetTIT = new ArrayList<String>(hndsTit);
        ArrayList<String> listTitles = new ArrayList<String>(handsetTIT);

        List<clHandset> listHandsets = new ArrayList();
        int intIndx = 0;
        loopIndex = 0;
        // The loop runs over every title. If the values array is shorter, get throws, the
        // exception is caught and that title gets no item.
        int intEnd = listTitles.toArray().length -1;
        loopIndex = 0;
        // Build the handset items and find the index of the existing handset
        while (loopIndex <= intEnd) {
            try {
                String strVal = listValues.get(loopIndex).toString().trim();
                String strTit = listTitles.get(loopIndex).toString().trim();
                clHandset myItem = new clHandset(strTit ,strVal);
                listHandsets.add(myItem);
                // When a job ID is present, the last handset whose value matches existHandset
                // becomes the selection. Without one, index 0 is used.
                if (JobID.equalsIgnoreCase("0")) {
                } else {
                    if (String.valueOf(strVal).equalsIgnoreCase(existHandset)) {
                        intIndx = loopIndex;
                    }
                }
            } catch (Exception e) {
                //Errors from empty lines are ignored
            }
            loopIndex++;
        }
        // Create the adapter for the handset items
        MyHandsetAdapter adapter = new MyHandsetAdapter(listHandsets);
        ddHandset.setAdapter(adapter);
        ddHandset.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                clHandset itm = (clHandset)parentView.getItemAtPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });
        // Applied only after the adapter is set, so that intIndx refers to items in the list.
        ddHandset.setSelection(intIndx);
    }
    @Override
    public void sendData(final String strData){
        // Scanner data can arrive off the main thread, and the handler touches views, so the work
        // is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override public void run() {
                subHandleBarcodeData(strData);
            }
        });
    }

    private void subHoneyWellBarcodeReader(){
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_joblocation, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.menu_home) {
            Intent myIntent = new Intent(appContext, Home.class);
            startActivity(myIntent);
            return true;
        }
        else if (id == R.id.menu_refreshdata) {
            Intent myIntent = new Intent(appContext, DownloadData.class);
            startActivity(myIntent);
            return true;
        }
        else if (id == R.id.menu_settings) {
            Intent myIntent = new Intent(appContext, Settings.class);
            startActivity(myIntent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only on platforms older than Eclair is the back key sent to onBackPressed by hand.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR) {
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getRepeatCount() == 0) {
                onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Hardware Back behaves like the on-screen Back button: it clears the job and opens Home.
        btnBack.performClick();
    }
}

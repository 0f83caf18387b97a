/*
 * Lets the user view and change the app's settings: when the screen opens, spinners, text fields
 * and check boxes are filled from the settings row and a preference, and OK writes them back. Site
 * and work group choices come from database id lists. Their descriptions are looked up and a "0"
 * entry is put first for none. Scanner and order choices come from fixed lists. Each spinner's
 * position indexes a value list that runs parallel to its shown names, so saving turns positions
 * back into stored values. Saving inserts a row if none exists and otherwise updates each column,
 * stores KeepScreenQty as a preference, then calls freeScanner.
 */
package elmeto.co.uk.croppicker;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Settings extends AppCompatActivity {

    /**
     * Shared application object, taken once when the class loads; it reads the settings row, reads
     * and writes the KeepScreenQty preference, shows dialogs and frees the scanner.
     */
    private static MyApplication myApp = MyApplication.getNMAConfig();
    //Stored values and the names shown for them
    private static final List<String> lstScannerTypes = Arrays.asList("NoScanner", "ZebraCS3070", "ZebraTC55TC56", "ZebraTC57");
    /**
     * Must keep the same order as lstScannerTypes, because a spinner position picks the name here
     * and the stored value there: position 1 shows "BlueTooth" and saves "ZebraCS3070".
     */
    private static final List<String> lstScannerNames = Arrays.asList("No Scanner", "BlueTooth", "Zebra TC55/TC56", "Zebra TC57");
    /**
     * The order lists act as both shown names and stored values, so the text the user picks is
     * saved as it is.
     */
    private static final List<String> lstOrderWorkers = Arrays.asList("Surname", "Forenames", "BCID");
    private static final List<String> lstOrderBy = Arrays.asList("Description", "BCID");
    ///////////////////////////////////////////
    private DatabaseHelper dh;
    /**
     * Ids read from the database; after alLookupNames runs, index 0 holds "0", so each index
     * matches the same spinner position.
     */
    private ArrayList<String> alSiteIDs;
    private ArrayList<String> alWorkGroupIDs;
    ///////////////////////////////////////////
    private Spinner ddScannerType = null;
    private Spinner ddSite = null;
    private Spinner ddWorkGroup = null;
    private Spinner ddOrderWorkers = null;
    private Spinner ddOrderTasks = null;
    private Spinner ddOrderLocations = null;
    private EditText txtContainerDelay = null;
    private EditText txtBackUpFrequency = null;
    private CheckBox chkShowCounter = null;
    private CheckBox chkUniqueLabel = null;
    private CheckBox chkScreenQty = null;
    private CheckBox chkKeepScreenQty = null;
    private Button btnOK = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        this.setTitle("Settings");

        //Load database
        dh = DatabaseHelper.getInstance(this);
        // These lists must be loaded before the spinners are filled, since alLookupNames changes
        // them and ddFill searches them for the stored value.
        alSiteIDs = dh.arraylistSitesForSettings();
        alWorkGroupIDs = dh.arraylistWorkGroupsForSettings();

        //Load the stored values (blank when there is no settings row yet)
        ddScannerType = ddFill(R.id.ddScannerType, lstScannerNames, lstScannerTypes, "scannertype");
        // The stored Site id is looked up in alSiteIDs after "0" has been put first, so a stored
        // "0" selects "All Sites".
        ddSite = ddFill(R.id.ddSite, alLookupNames(alSiteIDs, "Site", "All Sites"), alSiteIDs, "Site");
        ddWorkGroup = ddFill(R.id.ddWorkGroup, alLookupNames(alWorkGroupIDs, "Workgroup", "No Work Group"), alWorkGroupIDs, "WorkGroup");
        ddOrderWorkers = ddFill(R.id.ddOrderWorkers, lstOrderWorkers, lstOrderWorkers, "OrderWorkers");
        ddOrderTasks = ddFill(R.id.ddOrderTasks, lstOrderBy, lstOrderBy, "OrderTasks");
        ddOrderLocations = ddFill(R.id.ddOrderLocations, lstOrderBy, lstOrderBy, "OrderLocations");

        txtContainerDelay = (EditText) findViewById(R.id.txtContainerDelay);
        txtBackUpFrequency = (EditText) findViewById(R.id.txtBackUpFrequency);
        chkShowCounter = (CheckBox) findViewById(R.id.chkShowCounter);
        chkUniqueLabel = (CheckBox) findViewById(R.id.chkUniqueLabel);
        chkScreenQty = (CheckBox) findViewById(R.id.chkScreenQty);
        chkKeepScreenQty = (CheckBox) findViewById(R.id.chkKeepScreenQty);
        btnOK = (Button) findViewById(R.id.btnOK);

        txtContainerDelay.setText(myApp.strGetSettingsData("ContainerDelay"));
        txtBackUpFrequency.setText(myApp.strGetSettingsData("BackUpFrequency"));
        // Flags are stored as "1" or "0"; any other text, including blank, leaves the box
        // unchecked.
        chkShowCounter.setChecked(myApp.strGetSettingsData("ShowCounter").equalsIgnoreCase("1"));
        chkUniqueLabel.setChecked(myApp.strGetSettingsData("UniqueLabel").equalsIgnoreCase("1"));
        chkScreenQty.setChecked(myApp.strGetSettingsData("ScreenQty").equalsIgnoreCase("1"));
        // KeepScreenQty is kept as a preference, not in the settings row, and is saved the same
        // way in subSaveSettings.
        chkKeepScreenQty.setChecked(myApp.strPreferenceNameValuePair("KeepScreenQty").equalsIgnoreCase("1"));

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the two text fields can be empty; spinners always have a selection and
                // check boxes always give "1" or "0".
                if (TextUtils.isEmpty(txtContainerDelay.getText().toString()) || TextUtils.isEmpty(txtBackUpFrequency.getText().toString())) {
                    myApp.showActivityDialogMessage(Settings.this, "Warning!", "Please enter the container delay and the back-up frequency.");
                    return;
                }
                // Saving happens before finish so the new values are stored when the screen
                // closes.
                subSaveSettings();
                finish();
            }
        });
    }

    //Fill a spinner with names and select the one of the stored value
    private Spinner ddFill(int id, List<String> lstNames, List<String> lstValues, String strColumn) {
        Spinner dd = (Spinner) findViewById(id);
        ArrayAdapter<String> myAdap = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, lstNames);
        myAdap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dd.setAdapter(myAdap);
        // indexOf gives -1 for a blank or unknown stored value, which Math.max turns into 0, the
        // first entry. For example, a stored "ZebraTC57" is at index 3, so "Zebra TC57" is
        // selected.
        dd.setSelection(Math.max(0, lstValues.indexOf(myApp.strGetSettingsData(strColumn))));
        return dd;
    }

    //Names of the lookup ids, with "0" first for none
    private ArrayList<String> alLookupNames(ArrayList<String> alIDs, String strType, String strFirst) {
        ArrayList<String> alNames = new ArrayList<String>();
        alNames.add(strFirst);
        for (String strID : alIDs) {
            // Each id's Description comes from tbl_LookupInfo, filtered by LookupID and
            // LookupType, so names stay in the same order as the ids.
            alNames.add(dh.getTableData("tbl_LookupInfo", " and LookupID=" + strID + " and LookupType='" + strType + "'", "Description"));
        }
        // "0" is added after the loop so it is never looked up, and both lists now line up: names
        // index i belongs to alIDs index i. A second call on the same list would add another "0".
        alIDs.add(0, "0");
        return alNames;
    }

    private void subSaveSettings() {
        // The column order must match strValues index by index, both for the update loop and for
        // the positional arguments given to dh.subSaveSettings.
        String[] strColumns = {"Site", "WorkGroup", "OrderWorkers", "OrderTasks", "OrderLocations", "ContainerDelay", "BackUpFrequency", "ShowCounter", "UniqueLabel", "ScreenQty", "scannertype"};
        // Spinner positions index the id lists directly because of the leading "0"; choosing "No
        // Work Group" at position 0 saves "0".
        String[] strValues = {alSiteIDs.get(ddSite.getSelectedItemPosition()), alWorkGroupIDs.get(ddWorkGroup.getSelectedItemPosition()),
                ddOrderWorkers.getSelectedItem().toString(), ddOrderTasks.getSelectedItem().toString(), ddOrderLocations.getSelectedItem().toString(),
                txtContainerDelay.getText().toString(), txtBackUpFrequency.getText().toString(),
                chkShowCounter.isChecked() ? "1" : "0", chkUniqueLabel.isChecked() ? "1" : "0", chkScreenQty.isChecked() ? "1" : "0",
                lstScannerTypes.get(ddScannerType.getSelectedItemPosition())};
        // With no settings row yet, all values go into one new row; otherwise the existing row is
        // updated one column at a time.
        if (dh.intSettingsCount() < 1) {
            dh.subSaveSettings(strValues[0], strValues[1], strValues[2], strValues[3], strValues[4], strValues[5], strValues[6], strValues[7], strValues[8], strValues[9], strValues[10]);
        } else {
            for (int i = 0; i < strColumns.length; i++) {
                dh.subUpdateSettings(strColumns[i], strValues[i]);
            }
        }
        myApp.subSavePreferenceNameValuePair("KeepScreenQty", chkKeepScreenQty.isChecked() ? "1" : "0");
        //Rebuild the scanner from the new scanner type
        myApp.freeScanner();
    }
}

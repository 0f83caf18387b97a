/*
 * Drives the login-side screens under Robolectric against a cloud directory on disk (cloudDir) and
 * the app's database helper. The tests cover device registration, the user download, Login's
 * checks, the app update, the data download, Home's buttons, log off, exit and clearing the Farm
 * ID. Most checks read the queue of started intents from AppTestBase: clearStarted empties it and
 * nextStarted takes the next one, so a test clears the queue before the click whose intent it
 * reads. The rows helper counts the records in the cloud-side JSON files, so database counts are
 * compared with what the cloud holds rather than with fixed numbers.
 */
package elmeto.co.uk.croppicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Date;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 3: register (refused), users, log in, app update, farm data, Home, log off, exit, clear Farm ID. */
public class LoginJobsTest extends AppTestBase {
    /**
     * Each name is used twice: as a cloud file name (name + ".json") and, prefixed with "tbl_", as
     * a database table, so loops over it compare the two sides table by table.
     */
    private static final String[] TABLES = {"UserInfo", "Locations", "Tasks", "Workers", "LookupInfo", "PrefsTbl", "Team", "TeamWorker", "RatesTbl", "Deductable"};

    /** Starts Login, picks the user ("0" = "Please choose user"), types the password and presses Submit. */
    private Login submit(String strUserID, String strPassword) throws Exception {
        Login login = start(Login.class);
        Spinner ddUser = login.findViewById(R.id.ddUser);
        for (int i = 0; i < ddUser.getCount(); i++)
            if (field(ddUser.getItemAtPosition(i), "UserID").equals(strUserID)) ddUser.setSelection(i);
        ((TextView) login.findViewById(R.id.txtPassword)).setText(strPassword);
        // Clearing here drops the intents queued while Login started, so the caller's nextStarted
        // sees only what Submit opened.
        clearStarted();
        login.findViewById(R.id.btnSubmit).performClick();
        // Submit's work may be posted to the main looper, so it is run before the caller inspects
        // the result.
        idle();
        return login;
    }

    /**
     * Reads a private String field by reflection; getDeclaredField looks only at the object's own
     * class, so an inherited or absent field throws NoSuchFieldException and a non-String value
     * fails the cast.
     */
    private static String field(Object o, String strName) throws Exception {
        Field f = o.getClass().getDeclaredField(strName);
        f.setAccessible(true);
        return (String) f.get(o);
    }

    /**
     * An absent error becomes "", so callers can compare messages with assertEquals and an empty
     * string means Login accepted the input.
     */
    private static String error(Login login) {
        CharSequence cs = ((TextView) login.findViewById(R.id.txtPassword)).getError();
        return cs == null ? "" : cs.toString();
    }

    /**
     * getShortClassName gives ".Login" for a class inside the app's package, which is the form the
     * assertions use; null becomes "" so polling loops need no null check.
     */
    private static String screen(Intent i) { return i == null ? "" : i.getComponent().getShortClassName(); }

    private static int rows(String strTable) throws Exception {
        // One record per line is expected: only lines starting with "{" count, so a file holding
        // three object lines plus surrounding brackets gives 3.
        return (int) Files.readAllLines(cloudDir.resolve(FARM).resolve(strTable + ".json")).stream().filter(l -> l.startsWith("{")).count();
    }

    /**
     * Lists the visible buttons' texts in a fixed order, each followed by ';'; buttons not VISIBLE
     * are left out, so the string shows which buttons the user's access level gets.
     */
    private static String buttons(Home home) {
        StringBuilder sb = new StringBuilder();
        for (int id : new int[]{R.id.btnCreateJob, R.id.btnManageJobs, R.id.btnRecordDeductions, R.id.btnHourlyWorksheet, R.id.btnReports, R.id.btnTools, R.id.btnOptions, R.id.btnLogOff})
            if (home.findViewById(id).getVisibility() == View.VISIBLE) sb.append(((TextView) home.findViewById(id)).getText()).append(';');
        return sb.toString();
    }

    /**
     * The shadow of this manager is what the offline test uses to set the active network to null
     * and later restore it.
     */
    private ConnectivityManager cm() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    // Job 1: the stand-in refuses; the screen shows why and the device stays unlicensed
    @Test
    public void registerDeviceShowsTheRefusal() throws Exception {
        startCloud();
        RegisterDevice reg = start(RegisterDevice.class);
        TextView txtFarmID = reg.findViewById(R.id.txtFarmID);
        assertTrue(allText(reg.findViewById(R.id.lblDeviceDetails)).contains("Serial No: "));
        // Clearing here lets the empty-Farm-ID click below be checked for starting nothing.
        clearStarted();
        reg.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Please enter the Farm ID supplied to you.", txtFarmID.getError().toString());
        assertNull(nextStarted());
        txtFarmID.setText(FARM);
        reg.findViewById(R.id.btnSubmit).performClick();
        // Submit starts the next screen at once, while the refusal appears later on the problem
        // card, so the test waits for the card instead of reading it straight away.
        Intent waiting = nextStarted();
        waitUntil(() -> reg.findViewById(R.id.card_regproblem).getVisibility() == View.VISIBLE);
        assertEquals("This device is not licensed for farm DEMO. Please contact the farm office.",
                ((TextView) reg.findViewById(R.id.lblCardError)).getText().toString());
        // The refusal stores no registration, neither for the entered farm nor for an empty id.
        assertFalse(myApp().blDeviceRegistered(FARM));
        assertFalse(myApp().blDeviceRegistered(""));
        // the screen Submit opened waits and gets no users; Home stays closed
        Activity users = start(waiting);
        assertEquals("Awaiting Device Acceptance", users.getTitle().toString());
        assertEquals(0, dh().intUserInfoCount());
        clearStarted();
        // With no user logged in, Home sends the app to Login.
        start(Home.class);
        assertEquals(".Login", screen(nextStarted()));
    }

    // Job 2: behind the licence the start-up sends the device to get its users; Login then lists them
    @Test
    public void acceptedDeviceDownloadsItsUsers() throws Exception {
        startCloud();
        // Saving the Farm ID and registering the device locally is what lets CheckLogin take the
        // device as accepted.
        myApp().subSavePreferenceFarmID(FARM);
        dh().subDeviceRegister(FARM);
        start(CheckLogin.class);
        // A one-element array lets the lambda keep the intent it polled; intents for other screens
        // are consumed and skipped until the user download appears.
        Intent[] next = new Intent[1];
        waitUntil(() -> screen(next[0] = nextStarted()).equals(".DownLoadDeviceUsers"));
        clearStarted();
        Activity waiting = start(next[0]);
        // The download screen ends by starting CheckLogin again, which is polled for on that
        // activity's own shadow.
        waitUntil(() -> (next[0] = shadowOf(waiting).getNextStartedActivity()) != null);
        assertEquals(".CheckLogin", screen(next[0]));
        // Every user record in the cloud file is stored locally.
        assertEquals(rows("UserInfo"), dh().intUserInfoCount());
        assertEquals("2024-05-01 08:00:00", dh().getTableData("tbl_UserInfo", "", "lastupdated"));
        clearStarted();
        start(next[0]);
        // Running 300 ms of main-looper time lets a delayed start from CheckLogin happen, and it
        // must start Login exactly once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(".Login", screen(nextStarted()));
        assertNull(nextStarted());
        Spinner ddUser = start(Login.class).findViewById(R.id.ddUser);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ddUser.getCount(); i++) sb.append(field(ddUser.getItemAtPosition(i), "name")).append(';');
        // The placeholder comes first, then the downloaded users by their name field.
        assertEquals("Please choose user;Gus Guest;Sue Supervisor;Uma User;", sb.toString());
    }

    // Job 3: log in, and the checks Login makes
    @Test
    public void logInChecksUserAndPassword() throws Exception {
        // Before registeredDevice no users exist, so the request for user "0" leaves the
        // placeholder chosen.
        assertEquals("Please choose user", error(submit("0", "1234"))); // no users downloaded yet
        registeredDevice();
        // A real user with an empty password fails on the password, while the placeholder with a
        // password fails on the user.
        assertEquals("Please enter password", error(submit("11", "")));
        assertEquals("Please choose user", error(submit("0", "1234")));
        assertEquals("The login details were not recognised", error(submit("11", "4321")));
        // A user added locally with the typed password is still refused; failed attempts leave the
        // user ID at "0" and start nothing.
        dh().subSaveUserInfo(FARM, "7", "14", "Dee Dash", "12-34", "S", "");
        assertEquals("The login details were not recognised", error(submit("14", "12-34")));
        assertEquals("0", myApp().strGetUserID());
        assertNull(nextStarted());
        // A good login stores the user ID and opens DownloadData with the initial-checks flag as
        // the string "true".
        submit("11", "1234");
        Intent next = nextStarted();
        assertEquals(".DownloadData", screen(next));
        assertEquals("true", next.getStringExtra("DoInitalChecks"));
        assertEquals("11", myApp().strGetUserID());
        // synced less than 5 minutes ago: straight to Home
        myApp().subSavePreferenceNameValuePair("RecentSync", myApp().strGetFDate(new Date()));
        submit("12", "2222");
        assertEquals(".Home", screen(nextStarted()));
        assertEquals("12", myApp().strGetUserID());
    }

    // Job 4: the farm offers a newer version; Yes downloads it from the stand-in and installs it only if signed like this app
    @Test
    public void appUpdateIsOfferedAndInstalled() throws Exception {
        registeredDevice();
        Home home = downloadToHome(logIn("11", "1234"));
        // An AppVersion preference of 9.9 is what makes Login offer the update.
        dh().subSavePrefsTbl("AppVersion", "0", "9.9", "0", "False", "0", "1900-01-01 00:00:00", "2024-05-01 08:00:00");
        // This file is what the download fetches; its content is compared at the end.
        Files.write(cloudDir.resolve("croppicker.apk"), "new app".getBytes());
        File apk = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "croppicker.apk");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // The app's own signature is set so the downloaded archive's signature has something to be
        // compared with.
        pm.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).signatures = new Signature[]{new Signature("0123")};
        home.findViewById(R.id.btnLogOff).performClick();
        Intent install = null;
        // First pass: an archive with a different signature gives no install intent and is not
        // kept. Second pass: a matching signature gives the install intent and keeps the file, so
        // install holds the second pass's intent after the loop.
        for (String strSigner : new String[]{"0bad", "0123"}) {
            submit("11", "1234");
            assertTrue(lastDialogText().startsWith("An update is available for download. Would you like to update now?"));
            assertNull(nextStarted());
            PackageInfo piApk = new PackageInfo();
            piApk.signatures = new Signature[]{new Signature(strSigner)};
            // The archive info is registered before Yes is pressed, because the signature check
            // runs after the download.
            pm.setPackageArchiveInfo(apk.getPath(), piApk);
            ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            Dialog progress = ShadowDialog.getLatestDialog();
            waitUntil(() -> !progress.isShowing());
            install = nextStarted();
            // The signer is the assertion message, so a failure shows which pass broke.
            assertEquals(strSigner, strSigner.equals("0123"), install != null);
            assertEquals(strSigner, strSigner.equals("0123"), apk.exists());
        }
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The archive is handed to the installer through a content URI, not a file path.
        assertEquals("content://elmeto.co.uk.croppicker.provider/downloads/croppicker.apk", install.getData().toString());
        assertEquals("new app", new String(Files.readAllBytes(apk.toPath())));
        // No: logs in and asks again only after 4 hours
        submit("11", "1234");
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(".DownloadData", screen(nextStarted()));
        // UpdateIgnore is stored more than 3 hours ahead, which fits a 4-hour delay while leaving
        // slack for test run time.
        assertTrue(myApp().dtSetDate(myApp().strGetSettingsData("UpdateIgnore")).after(new Date(System.currentTimeMillis() + 3 * 3600000)));
        Dialog offered = ShadowAlertDialog.getLatestAlertDialog();
        submit("11", "1234");
        // The latest dialog is still the one from the previous login, so no new offer was shown.
        assertEquals(offered, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(".DownloadData", screen(nextStarted()));
        // the new version's database upgrade keeps the day's work
        dh().subUpdateNoArgs("insert into tbl_Deductions (DedID) values (1)");
        // Upgrading the schema from 4 to 5 keeps the existing tbl_Deductions row.
        dh().onUpgrade(dh().getWritableDatabase(), 4, 5);
        assertEquals(1, dh().intTableCount("tbl_Deductions", ""));
    }

    // Job 5 and Home's start-up checks: every table from the stand-in, Settings made from ContainerDelay; Refresh replaces the tables
    @Test
    public void downloadFillsEveryTableAndOpensHome() throws Exception {
        registeredDevice();
        Home home = downloadToHome(logIn("11", "1234"));
        // Each table holds exactly as many rows as its cloud file has records.
        for (String strTable : TABLES) assertEquals(strTable, rows(strTable), dh().intTableCount("tbl_" + strTable, ""));
        assertTrue(allText(home.getWindow().getDecorView()).contains("Sue Supervisor"));
        assertEquals("300", myApp().strGetSettingsData("ContainerDelay"));
        assertEquals("7", myApp().strPreferenceNameValuePair("DeviceID"));
        // Home's start-up checks end by asking for a scanner.
        assertTrue(lastDialogText().contains("Choose Scanner"));
        clearStarted();
        // Refresh starts a download, which downloadToHome follows back to Home.
        shadowOf(home).clickMenuItem(R.id.menu_refreshdata);
        downloadToHome(nextStarted());
        // The counts match again rather than doubling, so a refresh replaces the tables; Settings
        // still holds one row.
        for (String strTable : TABLES) assertEquals(strTable, rows(strTable), dh().intTableCount("tbl_" + strTable, ""));
        assertEquals(1, dh().intSettingsCount());
    }

    // Offline: no registration form; no download, and Home only once there are tasks to work with
    @Test
    public void offlineChecks() throws Exception {
        // The current network info is kept so it can be restored after each offline stretch.
        NetworkInfo niOnline = cm().getActiveNetworkInfo();
        shadowOf(cm()).setActiveNetworkInfo(null);
        RegisterDevice reg = start(RegisterDevice.class);
        assertTrue(allText(reg.getWindow().getDecorView()).contains("NO INTERNET CONNECTION!"));
        assertEquals(View.GONE, reg.findViewById(R.id.btnSubmit).getVisibility());
        shadowOf(cm()).setActiveNetworkInfo(niOnline);
        registeredDevice();
        Intent download = logIn("11", "1234");
        shadowOf(cm()).setActiveNetworkInfo(null);
        // Offline, DownloadData shows its message and starts nothing, even after the looper runs.
        Activity dd = start(download);
        assertEquals("There is no Internet connection!\n\nPlease go somewhere with an Internet connection to download data.",
                ((TextView) dd.findViewById(R.id.lblProgressBarinsideText)).getText().toString());
        idle();
        assertNull(shadowOf(dd).getNextStartedActivity());
        shadowOf(cm()).setActiveNetworkInfo(niOnline);
        downloadToHome(download);
        // With downloaded tasks, an offline download still reaches Home; Locations stays empty,
        // which shows no download ran.
        shadowOf(cm()).setActiveNetworkInfo(null);
        dh().subDeleteLocations();
        downloadToHome(download);
        assertEquals(0, dh().intTableCount("tbl_Locations", ""));
        Activity left = start(download);
        // Starting the download again after it handed over to Home makes it finish instead of
        // downloading once more.
        waitUntil(left::isFinishing); // back from Home does not resume it to download again
    }

    // Home's buttons by access level; Job 7: Log Off (button or back key) returns to Login
    @Test
    public void homeButtonsByAccessLevelAndLogOff() throws Exception {
        Home home = atHome();
        // User 11 sees all eight buttons, and Manage Jobs starts disabled.
        assertEquals("Create Job;Manage Jobs;Deductions;Hourly Worksheet;Reports;Tools;Settings;Log Off;", buttons(home));
        assertFalse(home.findViewById(R.id.btnManageJobs).isEnabled());
        // a job made meanwhile enables Manage Jobs when Home shows again
        ActivityController<Home> shown = Robolectric.buildActivity(Home.class).setup();
        dh().subUpdateNoArgs("insert into tbl_PPCJob (JobGuid, JobID, created) values ('JG-1', 1, 1)");
        assertTrue(shown.pause().resume().get().findViewById(R.id.btnManageJobs).isEnabled());
        clearStarted();
        // Log Off resets the user ID to "0" and opens Login.
        home.findViewById(R.id.btnLogOff).performClick();
        assertEquals("0", myApp().strGetUserID());
        assertEquals(".Login", screen(nextStarted()));
        // A recent sync lets the next login go straight to Home.
        myApp().subSavePreferenceNameValuePair("RecentSync", myApp().strGetFDate(new Date()));
        home = (Home) start(logIn("13", "3333"));
        // User 13 gets only five of the eight buttons.
        assertEquals("Manage Jobs;Hourly Worksheet;Reports;Tools;Log Off;", buttons(home));
        clearStarted();
        // The back key logs off like the button, and Home then redirects to Login.
        home.onBackPressed();
        assertEquals("0", myApp().strGetUserID());
        assertEquals(".Login", screen(nextStarted()));
        start(Home.class);
        assertEquals(".Login", screen(nextStarted()));
    }

    // Job 8: Exit (button or back key) leaves for the device's home screen
    @Test
    public void exitLeavesTheApp() throws Exception {
        registeredDevice();
        Login login = start(Login.class);
        login.findViewById(R.id.btnExit).performClick();
        login.onBackPressed();
        // The Exit click and the back key each queued one home-screen intent, read here in turn.
        for (int i = 0; i < 2; i++) {
            Intent next = nextStarted();
            assertEquals(Intent.ACTION_MAIN, next.getAction());
            assertTrue(next.hasCategory(Intent.CATEGORY_HOME));
        }
    }

    // Job 10: Clear Farm ID (only with no job or deduction kept) empties the data and opens RegisterDevice
    @Test
    public void clearFarmIDEmptiesTheDataAndOpensRegistration() throws Exception {
        atHome().findViewById(R.id.btnLogOff).performClick();
        // A kept deduction hides Clear Farm ID; each check builds a fresh menu through
        // onCreateOptionsMenu.
        dh().subUpdateNoArgs("insert into tbl_Deductions (DedID) values (1)");
        Login login = start(Login.class);
        RoboMenu menu = new RoboMenu(login);
        login.onCreateOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.menu_clearfarm).isVisible());
        dh().subUpdateNoArgs("delete from tbl_Deductions");
        login = start(Login.class);
        login.onCreateOptionsMenu(menu = new RoboMenu(login));
        assertTrue(menu.findItem(R.id.menu_clearfarm).isVisible());
        clearStarted();
        shadowOf(login).clickMenuItem(R.id.menu_clearfarm);
        assertTrue(lastDialogText().contains("Are you sure you want to clear the Farm ID?"));
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // Clearing empties the Farm ID, every table in TABLES and the device registrations.
        assertEquals("", myApp().strPreferenceFarmID());
        for (String strTable : TABLES) assertEquals(strTable, 0, dh().intTableCount("tbl_" + strTable, ""));
        assertEquals(0, dh().intDeviceRegisterCount());
        Intent next = nextStarted();
        assertEquals(".RegisterDevice", screen(next));
        RegisterDevice reg = start(next);
        // The reopened registration form shows the Farm ID field and starts nothing of its own.
        assertEquals(View.VISIBLE, reg.findViewById(R.id.txtFarmID).getVisibility());
        assertNull(nextStarted());
    }
}

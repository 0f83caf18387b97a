package elmeto.co.uk.croppicker;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;
import java.util.function.BooleanSupplier;

import cloudstub.CloudStandIn;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the cloud stand-in, a device behind the licence, and the app's own screens to drive. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * The seed folder name and the farm id saved for the device.
     */
    static final String FARM = "DEMO";
    static Path cloudDir;
    private static CloudStandIn cloud;

    /** Starts the cloud stand-in once per test run, on a copy of the seed farm under target/. */
    static synchronized void startCloud() throws Exception {
        // Runs once per JVM; later calls return straight away.
        if (cloud != null) return;
        // Each run gets a fresh directory under target, so tests never change the seed.
        cloudDir = Files.createTempDirectory(Paths.get("target"), "cloud");
        Path seed = Paths.get("stubs/cloud/farm/" + FARM);
        Files.createDirectories(cloudDir.resolve(FARM));
        try (var files = Files.list(seed)) {
            // Copies only the top level of the seed folder, since Files.list is not recursive.
            for (Path f : (Iterable<Path>) files::iterator) Files.copy(f, cloudDir.resolve(FARM).resolve(f.getFileName()));
        }
        // Listens on port 8443 using the keystore under target.
        cloud = CloudStandIn.start(8443, cloudDir, Paths.get("target/cloudstub.jks"));
    }

    /**
     * Robolectric gives each test a new Application but keeps the app's static fields: point every static
     * MyApplication / Context field at this test's application and drop the DatabaseHelper singleton.
     */
    @Before
    public void resetStatics() throws Exception {
        try (var files = Files.walk(Paths.get("target/classes/elmeto"))) {
            for (Path f : (Iterable<Path>) files::iterator) {
                String name = Paths.get("target/classes").relativize(f).toString();
                if (!name.endsWith(".class")) continue;
                // Loaded without initialising, so the scan runs no static initialisers.
                Class<?> c = Class.forName(name.replace(".class", "").replace('/', '.'), false, getClass().getClassLoader());
                for (Field fld : c.getDeclaredFields()) {
                    // Final fields are left alone, since they cannot be set.
                    if (!Modifier.isStatic(fld.getModifiers()) || Modifier.isFinal(fld.getModifiers())) continue;
                    Object value;
                    // Only exact types are matched; fields declared as a subclass or interface are
                    // skipped.
                    if (fld.getType() == MyApplication.class) value = myApp();
                    else if (fld.getType() == android.content.Context.class) value = RuntimeEnvironment.getApplication();
                    else if (fld.getType() == DatabaseHelper.class || fld.getType() == android.database.sqlite.SQLiteDatabase.class) value = null;
                    else continue;
                    fld.setAccessible(true);
                    fld.set(null, value);
                }
            }
        }
    }

    MyApplication myApp() { return MyApplication.getNMAConfig(); }

    DatabaseHelper dh() { return DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()); }

    /** The state a registered device has (decision 2): its tbl_DeviceRegister row, then its users downloaded by the app. */
    void registeredDevice() throws Exception {
        startCloud();
        // The farm is saved before the register row so that blDeviceRegistered's farm check
        // matches.
        myApp().subSavePreferenceFarmID(FARM);
        dh().subDeviceRegister(FARM);
        start(DownLoadDeviceUsers.class);
        // The users arrive on a background thread, so the loop waits for them.
        waitUntil(() -> dh().intUserInfoCount() > 0);
        // Drops the screens the download started, so later checks see only new ones.
        clearStarted();
    }

    /** Logs in through the Login screen; returns the screen Login opened. */
    Intent logIn(String strUserID, String strPassword) throws Exception {
        Activity login = start(Login.class);
        Spinner ddUser = login.findViewById(R.id.ddUser);
        for (int i = 0; i < ddUser.getCount(); i++) {
            // Items are matched by their UserID field, read reflectively. The last match is
            // selected, and no match leaves the spinner as it was.
            Field fldUserID = ddUser.getItemAtPosition(i).getClass().getDeclaredField("UserID");
            fldUserID.setAccessible(true);
            if (fldUserID.get(ddUser.getItemAtPosition(i)).equals(strUserID)) ddUser.setSelection(i);
        }
        ((TextView) login.findViewById(R.id.txtPassword)).setText(strPassword);
        // Cleared first so that the activity returned is the one the submit started. It is null if
        // nothing started.
        clearStarted();
        login.findViewById(R.id.btnSubmit).performClick();
        idle();
        return shadowOf(login).getNextStartedActivity();
    }

    /** Registered device, user 11 (the supervisor) logged in, farm data downloaded by DownloadData; returns the Home it opened. */
    Home atHome() throws Exception {
        registeredDevice();
        Home home = downloadToHome(logIn("11", "1234"));
        clearStarted();
        return home;
    }

    /** Opens the DownloadData Login asked for, waits until it opens Home and opens that Home as asked (with its start-up checks). */
    Home downloadToHome(Intent download) throws Exception {
        Activity a = start(download);
        Intent[] home = new Intent[1];
        // The lambda cannot assign a local variable, so the one-element array carries the result
        // out.
        waitUntil(() -> (home[0] = shadowOf(a).getNextStartedActivity()) != null);
        return (Home) start(home[0]);
    }

    <T extends Activity> T start(Class<T> cls) {
        return start(new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    @SuppressWarnings("unchecked")
    <T extends Activity> T start(Intent intent) {
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup() takes the activity through create, start, resume and visible.
            T a = Robolectric.buildActivity(cls, intent).setup().get();
            idle();
            return a;
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** The next screen the app started (from any activity or the application context). */
    Intent nextStarted() { return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); }

    /**
     * Each getNextStartedActivity removes one entry, so this empties the queue.
     */
    void clearStarted() { while (nextStarted() != null) { } }

    void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /** Runs the main looper, its clock going on with real time, until the condition holds (AsyncTasks work on real threads). */
    void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // 300 rounds of a 50 ms sleep give at least 15 s before failing.
        for (int i = 0; i < 300; i++) {
            if (condition.getAsBoolean()) return;
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(50);
        }
        fail("timed out");
    }

    /** Sets the latest time picker to HH:mm and presses OK. */
    void pickTime(int intHour, int intMinute) {
        // Throws ClassCastException if the latest dialog is not a time picker.
        TimePickerDialog tp = (TimePickerDialog) ShadowDialog.getLatestDialog();
        tp.updateTime(intHour, intMinute);
        tp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Clicks a list's row, as a finger would. */
    void clickItem(ListView lv, int intPos) {
        lv.performItemClick(lv.getAdapter().getView(intPos, null, lv), intPos, lv.getItemIdAtPosition(intPos));
        idle();
    }

    /** Today at HH:mm. */
    Date at(String strHHmm) {
        // "07:30" gives today at 07:30:00. Unparseable input gives the current time.
        return myApp().dtSetDate(myApp().strGetFormattedDateFromDate(new Date(), "yyyy-MM-dd") + " " + strHHmm + ":00");
    }

    /** Text of the latest dialog the app showed ("" if none). */
    String lastDialogText() {
        android.app.Dialog d = ShadowAlertDialog.getLatestDialog();
        // Falls back to any dialog when no AlertDialog was shown.
        if (d == null) d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return d == null ? "" : allText(d.getWindow().getDecorView());
    }

    /** Every visible text of a view tree, one per line: what the screen shows. */
    static String allText(View v) {
        StringBuilder sb = new StringBuilder();
        // A hidden subtree adds nothing, even where its children are visible. Texts are listed
        // depth-first.
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) sb.append(allText(((android.view.ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }
}

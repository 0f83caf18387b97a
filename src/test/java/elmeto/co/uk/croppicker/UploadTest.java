package elmeto.co.uk.croppicker;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;

import cloudstub.CloudStandIn;
import elmeto.co.uk.croppicker.datauploadtasks.DataUploadHeartBeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 9: upload to the cloud (jobs 9, B1, B2) and the rules of the "to send" queries. */
public class UploadTest extends AppTestBase {
    /**
     * Nine queries, one per kind of record, each counting that kind's rows still to be sent. The
     * last one counts erase-database rows, which recordDay does not insert, so a seeded day gives
     * eight and the heartbeat test adds the ninth.
     */
    static final int[] SENDING = {R.string.SQL_SLCT_Sending2CloudBreaks, R.string.SQL_SLCT_Sending2CloudClocking, R.string.SQL_SLCT_Sending2CloudProduction,
            R.string.SQL_SLCT_Sending2CloudDailyCost, R.string.SQL_SLCT_Sending2CloudPpcJob, R.string.SQL_SLCT_Sending2CloudPpcTsk,
            R.string.SQL_SLCT_Sending2CloudDeductions, R.string.SQL_SLCT_Sending2CloudPpcNts, R.string.SQL_SLCT_Sending2CloudEraseDB};
    /**
     * SQL fragments, a quoted guid and an integer ID, spliced into the value lists for the worker
     * and job columns.
     */
    static final String W = "'c33d5e60-2a4b-4c6d-8e9f-0a1b2c3d0301', 3101", JOB = "'JG-1', 1";
    /**
     * Twelve placeholders, matching the first twelve values that callers pass; the eight nulls
     * after those fill the rest of the twenty argument slots.
     */
    static final String BREAK = "INSERT INTO tbl_Breaks(JobGuid, JobID, WrkrGuid, WrkBCID, Started, Duration, UserID, DeviceID, lastupdated, senttocloud, logicaldelete, lastupdated) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

    /** A finished day for supervisor 11 on device 7: one stopped job with its task, a clocking, a break, production, daily cost, deduction and note. */
    void recordDay() {
        // Every row carries UserID 11 and DeviceID 7, which is why the uploaded documents are
        // checked for device 7.
        DatabaseHelper dh = dh();
        dh.subUpdateNoArgs("insert into tbl_PPCJob (JobGuid, JobID, Description, LocDesc, LocBCID, Started, Stopped, UserID, DeviceID, created) values (" + JOB + ", 'Field 1', 'Field 1', 1101, '2026-12-10 08:00:00', '2026-12-10 12:00:00', 11, 7, 1)");
        dh.subUpdateNoArgs("insert into tbl_PPCTsk (JobGuid, JobID, Description, BCID, TskPercent, PayType, Rate, UserID, DeviceID, created) values (" + JOB + ", 'Pick Strawberries', 2101, 100, 2, 0.5, 11, 7, 1)");
        // HrsWorked 4 matches the 08:00 to 12:00 span of the clocking.
        dh.subUpdateNoArgs("insert into tbl_Clocking (JobGuid, JobID, WrkrGuid, WrkBCID, TskBCID, Started, Stopped, HrsWorked, UserID, DeviceID) values (" + JOB + ", " + W + ", 2101, '2026-12-10 08:00:00', '2026-12-10 12:00:00', 4, 11, 7)");
        // Duration 30 is read back from the uploaded break; senttocloud and logicaldelete of 0
        // keep the row counted as unsent.
        dh.subUpdateTblWithArgs20(BREAK, 12, "JG-1", "1", "c33d5e60-2a4b-4c6d-8e9f-0a1b2c3d0301", "3101", "2026-12-10 10:00:00", "30", "11", "7", "2026-12-10 10:00:00", "0", "0", "2026-12-10 10:00:00", null, null, null, null, null, null, null, null);
        // Qty 4 at Rate 0.5 gives TotalCost 2; the heartbeat test checks that Qty 4 arrives.
        dh.subUpdateNoArgs("insert into tbl_Production (JobGuid, JobID, WrkrGuid, WrkBCID, TskBCID, TransTime, Qty, Rate, TotalCost, UserID, DeviceID) values (" + JOB + ", " + W + ", 2101, '2026-12-10 09:00:00', 4, 0.5, 2, 11, 7)");
        dh.subUpdateNoArgs("insert into tbl_DailyCost (WrkrGuid, WrkBCID, Started, Stopped, HrsWorked, TotalCost, UserID, DeviceID) values (" + W + ", '2026-12-10 08:00:00', '2026-12-10 12:00:00', 4, 2, 11, 7)");
        // Qty 1 at Rate 5 gives TotalCost 5.
        dh.subUpdateNoArgs("insert into tbl_Deductions (DedID, WrkrGuid, WrkBCID, TransTime, Qty, Rate, TotalCost, UserID, DeviceID) values (1, " + W + ", '2026-12-10 12:00:00', 1, 5, 5, 11, 7)");
        dh.subUpdateNoArgs("insert into tbl_PPCNts (JobGuid, JobID, WrkrGuid, WrkBCID, TransTime, Notes, ActionType, UserID, DeviceID) values (" + JOB + ", " + W + ", '2026-12-10 11:00:00', 'rejected', 4, 11, 7)");
    }

    int unsent() {
        int n = 0;
        // Zero only when every one of the nine queries finds nothing left to send.
        for (int q : SENDING) n += dh().dbRecordCount(q);
        return n;
    }

    /** The documents the stand-in holds for a table of the farm, the last one first. */
    static java.util.List<JSONObject> docs(String strTable) throws Exception {
        java.util.List<JSONObject> list = new java.util.ArrayList<>();
        Path f = cloudDir.resolve(FARM).resolve(strTable + ".json");
        // A table never posted gives an empty list, so a later get(0) throws.
        if (!Files.exists(f)) return list;
        JSONTokener t = new JSONTokener(Files.readString(f));
        // nextClean skips whitespace, including the newlines between documents, and returns 0 at
        // the end of input; back() un-reads the character it found so that nextValue starts at the
        // object's brace.
        while (t.nextClean() != 0) {
            t.back();
            // Inserting at index 0 reverses the order: after posts A then B the list is [B, A], so
            // get(0) is the latest document.
            list.add(0, (JSONObject) t.nextValue());
        }
        return list;
    }

    static JSONObject info(JSONObject doc) throws Exception {
        // The first information record of the first job; throws JSONException if either array is
        // missing or empty.
        return doc.getJSONArray("Jobs").getJSONObject(0).getJSONArray("Information").getJSONObject(0);
    }

    @Test
    public void heartbeatPostsEachKindOfRecord() throws Exception {
        atHome();
        recordDay();
        String strEofD = myApp().strPreferenceNameValuePair(R.string.key_EofDGuid);
        // Adds the erase-database row for the current end-of-day guid, user 11 and device 7,
        // making nine unsent rows in all.
        dh().dbUpdate(R.string.SQL_INST_EraseDatabase, strEofD, "11", "7");
        assertEquals(9, unsent());

        // Home starts the heartbeat 3 s after its checks (subCheckUploadHeatbeat); it beats at once
        Intent[] started = {null};
        // A one-element array lets the lambda store the intent, since a lambda can only capture
        // effectively final locals.
        waitUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null);
        assertEquals(DataUploadHeartBeat.class.getName(), started[0].getComponent().getClassName());
        // Robolectric takes the service through onCreate and then onStartCommand with flags 0 and
        // start ID 1.
        DataUploadHeartBeat service = Robolectric.buildService(DataUploadHeartBeat.class, started[0]).create().startCommand(0, 1).get();
        // a foreground notification with no small icon is refused by Android 8+
        assertNotNull(shadowOf(service).getLastForegroundNotification().getSmallIcon());
        waitUntil(() -> unsent() == 0);

        // Each table's newest document must name that table as its Format and carry the day's guid
        // and device 7.
        for (String t : new String[]{"tbl_Breaks", "tbl_Clocking", "tbl_Production", "tbl_DailyCost", "tbl_PPCJob", "tbl_PPCTsk", "tbl_Deductions", "tbl_PPCNts", "tbl_EraseDatabase"}) {
            JSONObject doc = docs(t).get(0);
            assertEquals(t, doc.getString("Format"));
            assertEquals(strEofD, doc.getString("EofDGuid"));
            assertEquals(7, doc.getInt("DeviceID"));
        }
        assertEquals(30, info(docs("tbl_Breaks").get(0)).getInt("Duration"));
        // Production nests deeper than info reaches: Jobs, then Tasks, then Workers, then
        // Information.
        JSONObject prod = docs("tbl_Production").get(0).getJSONArray("Jobs").getJSONObject(0).getJSONArray("Tasks").getJSONObject(0);
        assertEquals(2101, prod.getInt("TskBCID"));
        assertEquals(4, prod.getJSONArray("Workers").getJSONObject(0).getJSONArray("Information").getJSONObject(0).getDouble("Qty"), 0);
        // A job document keeps Information at its top level, not under Jobs.
        assertEquals("Field 1", docs("tbl_PPCJob").get(0).getJSONArray("Information").getJSONObject(0).getString("LocDesc"));
        // After the upload, the clocking row's senttocloud flag reads "1".
        assertEquals("1", dh().getTableData("tbl_Clocking", "", "senttocloud"));

        // five minutes on, the next beat sends what was recorded since
        dh().subUpdateNoArgs("insert into tbl_PPCNts (JobGuid, JobID, WrkrGuid, WrkBCID, TransTime, Notes, ActionType, UserID, DeviceID) values (" + JOB + ", " + W + ", '2026-12-10 11:30:00', 'cleared \"row 3\"', 5, 11, 7)");
        // Advancing the main looper's clock by five minutes runs the next scheduled beat, which
        // sends the note just inserted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        waitUntil(() -> unsent() == 0);
        // The embedded double quotes must survive the JSON round trip; get(0) is this second note,
        // not the first.
        assertEquals("cleared \"row 3\"", info(docs("tbl_PPCNts").get(0)).getString("Notes"));
    }

    @Test
    public void syncOnLoginSendsTheDayThenEndsOK() throws Exception {
        Home home = atHome();
        recordDay();
        String strEofD = myApp().strPreferenceNameValuePair(R.string.key_EofDGuid);
        home.findViewById(R.id.btnLogOff).performClick();
        // Logging off starts Login, whose sync button is enabled while the day has unsent work.
        Login login = start(nextStarted());
        assertTrue(login.findViewById(R.id.btnSync).isEnabled());

        login.findViewById(R.id.btnSync).performClick();
        // The test answers the dialog raised by the sync button with its negative button, after
        // which the sync runs through to the success card.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitUntil(() -> login.findViewById(R.id.card_syncsuccess).isShown());
        assertEquals(0, unsent());
        assertTrue(allText(login.findViewById(R.id.card_syncsuccess)).contains("Last sync OK"));

        // the end-of-day document closes the day: a new end of day begins and the day's work is cleared
        waitUntil(() -> !strEofD.equals(myApp().strPreferenceNameValuePair(R.string.key_EofDGuid)) && dh().intTableCount("tbl_PPCJob", "") == 0);
        // The end-of-day document is posted under tbl_FinishedForDay and carries the guid of the
        // day it closed.
        JSONObject eod = docs("tbl_FinishedForDay").get(0);
        assertEquals(strEofD, eod.getString("EofDGuid"));
        // Here DeviceID is compared as the string "7".
        assertEquals("7", eod.getString("DeviceID"));
        // The breaks were sent under the old guid, before the new end of day began.
        assertEquals(strEofD, docs("tbl_Breaks").get(0).getString("EofDGuid"));
    }

    @Test
    public void bootStartsUploadServiceAndCheckLogin() throws Exception {
        // the manifest's receiver, as the system calls it at boot
        new BootUpReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The service start must come first, then the CheckLogin activity.
        assertEquals(DataUploadHeartBeat.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        assertEquals(CheckLogin.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void editedRowIsSentAgainAndDeletedBreakIsSentAsDelete() throws Exception {
        atHome();
        recordDay();
        myApp().subDataUpload_PPCJobV2();
        myApp().subDataUpload_BreaksV2();
        // Calling the upload methods directly leaves neither jobs nor breaks unsent.
        assertEquals(0, dh().dbRecordCount(R.string.SQL_SLCT_Sending2CloudPpcJob) + dh().dbRecordCount(R.string.SQL_SLCT_Sending2CloudBreaks));

        // an edit to a sent job (as ManageJobs makes it, without touching senttocloud) is sent again as an update
        dh().subUpdatePPCJob("1", "Stopped", "2026-12-10 13:00:00");
        // The edit alone makes the sent job count as unsent again, although senttocloud was not
        // touched.
        assertEquals(1, dh().dbRecordCount(R.string.SQL_SLCT_Sending2CloudPpcJob));
        myApp().subDataUpload_PPCJobV2();
        JSONObject job = docs("tbl_PPCJob").get(0).getJSONArray("Information").getJSONObject(0);
        // "U" marks the resent job as an update of the copy already held by the cloud.
        assertEquals("U", job.getString("Action"));
        assertEquals("2026-12-10 13:00:00", job.getString("Stopped"));
        assertEquals(0, dh().dbRecordCount(R.string.SQL_SLCT_Sending2CloudPpcJob));

        // a sent break deleted as Breaks deletes it is hidden, sent as a delete, then removed
        Object[] key = {"1", "3101", "2026-12-10 10:00:00"};
        // CloudAction 1 marks a break already sent.
        assertEquals("1", dh().getResult(R.string.SQL_SLCT_BreaksCloudAction, key));
        dh().dbUpdate(R.string.SQL_UPDT_BreaksSetCA, 2, key[0], key[1], key[2]);
        dh().dbUpdate(R.string.SQL_UPDT_BreaksSetCA, 2, key[0], key[1], key[2]);
        // The condition is appended to the where clause; zero rows with CloudAction other than 2
        // means the break is now hidden.
        assertEquals(0, dh().intTableCount("tbl_Breaks", " and CloudAction<>2"));
        myApp().subDataUpload_BreaksV2();
        // The hidden break goes to the cloud as a "D" document, and the local row is then removed.
        assertEquals("D", info(docs("tbl_Breaks").get(0)).getString("Action"));
        assertEquals(0, dh().intTableCount("tbl_Breaks", ""));

        // a break never sent is deleted outright (SQL_DELT_BreaksNotOnCloud)
        dh().subUpdateTblWithArgs20(BREAK, 12, "JG-1", "1", "c33d5e60-2a4b-4c6d-8e9f-0a1b2c3d0301", "3101", "2026-12-10 11:00:00", "15", "11", "7", "2026-12-10 11:00:00", "0", "0", "2026-12-10 11:00:00", null, null, null, null, null, null, null, null);
        // CloudAction 0 marks a break never sent, which needs no delete document.
        assertEquals("0", dh().getResult(R.string.SQL_SLCT_BreaksCloudAction, "1", "3101", "2026-12-10 11:00:00"));
        dh().dbUpdate(R.string.SQL_DELT_BreaksNotOnCloud, 0, "1", "3101", "2026-12-10 11:00:00");
        assertEquals(0, dh().intTableCount("tbl_Breaks", ""));
    }

    @Test
    public void nothingIsMarkedSentWhenTheCloudIsDown() throws Exception {
        atHome();
        recordDay();
        Field fld = AppTestBase.class.getDeclaredField("cloud");
        fld.setAccessible(true);
        ((CloudStandIn) fld.get(null)).stop();
        try {
            myApp().subDataUpload_ProductionV2();
            myApp().subDataUpload_DeductionsV2();
            // With the server stopped, each count stays at 1, so nothing was marked sent.
            assertEquals(1, dh().dbRecordCount(R.string.SQL_SLCT_Sending2CloudProduction));
            assertEquals(1, dh().dbRecordCount(R.string.SQL_SLCT_Sending2CloudDeductions));
            // CloudAction also stays 0 after the failed upload.
            assertEquals("0", dh().getTableData("tbl_Production", "", "CloudAction"));
        } finally {
            fld.set(null, CloudStandIn.start(8443, cloudDir, Paths.get("target/cloudstub.jks")));
        }
        myApp().subDataUpload_ProductionV2();
        // Once the server is back, the retry clears the production row.
        assertEquals(0, dh().dbRecordCount(R.string.SQL_SLCT_Sending2CloudProduction));
    }
}

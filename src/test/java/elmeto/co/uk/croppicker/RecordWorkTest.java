package elmeto.co.uk.croppicker;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import elmeto.co.uk.croppicker.scanners.CropwareScannerBase;
import elmeto.co.uk.croppicker.viewmodels.JobInformation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 6: recording work on a running job: production, breaks, deductions, find a container. */
public class RecordWorkTest extends AppTestBase {
    /**
     * Today's date, formatted in the US locale so its digits are ASCII, used to build the
     * "yyyy-MM-dd HH:mm:ss" values the tables hold.
     */
    static final String TODAY = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());

    // ---- set-up helpers: the state the jobs/clocking screens leave (issues 4/5), through the members they call

    /** Job 1 at North Field, Pick Strawberries (£0.50/unit, max 10) and Weeding (£11.44/hour) at 50 % each, saved as
     *  JobTaskDetails saves it and started at 07:00 as ManageJobs starts it. */
    void startedJob(int intHHCMode) throws Exception {
        atHome();
        DatabaseHelper dh = dh();
        // The tests pass 0 for single workers and 4 for teams; 3, for gangs, is set later.
        dh.subSavePPCJob("job-guid-1", "1", "North Field", "North Field", "", "", "1101", "0b6c2a10-1f3e-4d2a-9c41-5a7e8d1f0101",
                "0", String.valueOf(intHHCMode), "", "0", "0", "0", "11", "7", "Green", "1");
        dh.subSavePPCTsk("job-guid-1", "1", "Pick Strawberries", 2101, "9a2e4b30-7c1d-4e8f-a2b3-6c5d4e3f0201", 0.5, 2, 0.5, 1, 0, 10, 0,
                0.4, 0, 0, 0, 0, 0, 0.0, 0, 11, 7, 1, "1");
        dh.subSavePPCTsk("job-guid-1", "1", "Weeding", 2102, "9a2e4b30-7c1d-4e8f-a2b3-6c5d4e3f0202", 0.5, 1, 11.44, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0.0, 0, 11, 7, 1, "1");
        // The start time and IsRunning=1 together make the job a running one.
        dh.subUpdatePPCJob("1", "Started", TODAY + " 07:00:00");
        dh.subUpdatePPCJob("1", "IsRunning", "1");
    }

    /** Clocks workers (or teams) on job 1 as SelectWorkers does. */
    void clockOn(String strIDs, String strTime) {
        // A refused clocking fails here rather than in a later check.
        assertTrue(myApp().ClockOn("test", RuntimeEnvironment.getApplication(), new JobInformation(dh(), 1), strIDs, at(strTime)));
    }

    /** RecordWork for job 1 as ManageJobs opens it. */
    RecordWork recordWork() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), RecordWork.class);
        i.putExtra("JobID", "1");
        i.putExtra("action", "");
        return start(i);
    }

    /** A scan as the scanner delivers it: to each screen listening to myApp's current scanner. */
    @SuppressWarnings("unchecked")
    void scan(Activity screen, String strBarcode) throws Exception {
        Field fld = CropwareScannerBase.class.getDeclaredField("listeners");
        fld.setAccessible(true);
        // The private listener list is read by reflection. The screen must be registered in it, or
        // the scan would never reach it.
        List<CropwareScannerBase.ScannerListener> listeners = (List<CropwareScannerBase.ScannerListener>) fld.get(myApp().getCurrentScanner());
        assertTrue(listeners.contains(screen));
        // This iterates a copy, since a listener that opens or closes a screen during sendData can
        // change the live list.
        for (CropwareScannerBase.ScannerListener l : new ArrayList<>(listeners)) l.sendData(strBarcode);
        idle();
    }

    /**
     * idle lets the screen react before the next step.
     */
    void type(Activity a, int id, String s) { ((TextView) a.findViewById(id)).setText(s); idle(); }

    void click(Activity a, int id) { a.findViewById(id).performClick(); idle(); }

    /** Every row a list shows. */
    String rows(ListView lv) {
        StringBuilder sb = new StringBuilder();
        // Each row is built with getView, so rows off the screen count too; each ends with "|".
        for (int i = 0; i < lv.getAdapter().getCount(); i++) sb.append(allText(lv.getAdapter().getView(i, null, lv))).append("|");
        return sb.toString();
    }

    String screen(Activity a) { return allText(a.getWindow().getDecorView()); }

    String prod(String strCols, String strWhere) {
        // This returns the newest live row (logicaldelete=0, highest id), and strWhere must start
        // with "and". SQLite concatenation shows reals as, for example, "1.0".
        return dh().getResult("SELECT " + strCols + " FROM tbl_Production WHERE logicaldelete=0 " + strWhere + " ORDER BY id DESC LIMIT 1");
    }

    /**
     * strWhere goes in as written: "" or starting with " and".
     */
    int count(String strTable, String strWhere) { return dh().intTableCount(strTable, strWhere); }

    // ---- jobs

    @Test
    public void job17_opensRunningJobFromManageJobs() throws Exception {
        startedJob(0);
        ManageJobs mj = start(ManageJobs.class);
        clearStarted();
        clickItem(mj.findViewById(R.id.lvJobs), 0);
        click(mj, R.id.btnRecordWork);
        RecordWork rw = start(nextStarted());
        String s = screen(rw);
        assertTrue(s, s.contains("North Field") && s.contains("Pick Strawberries") && s.contains("Worker Barcode:"));
    }

    @Test
    public void job20_clocksWorkerOnAtFirstProduction() throws Exception {
        startedJob(0);
        clockOn("3101", "08:00");
        RecordWork rw = recordWork();
        // keyed together: 3103 is clocked on, 3101 already on is passed over, and both share the quantity
        type(rw, R.id.txtBarcode, "3101;3103");
        type(rw, R.id.txtQty, "2");
        click(rw, R.id.btnAdd);
        // 3103 was not clocked on, so a clock-on time is asked for.
        assertTrue(lastDialogText(), ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        pickTime(9, 0);
        // Stopped='' means 3103 is still clocked on.
        assertEquals(TODAY + " 09:00:00", dh().getTableData("tbl_Clocking", " and WrkBCID=3103 and JobID=1 and Stopped=''", "Started"));
        // The quantity 2 is split between the two workers: 1 unit each at £0.50.
        assertEquals("1.0|0.5", prod("Qty || '|' || TotalCost", "and WrkBCID=3103"));
        assertEquals("1.0|0.5", prod("Qty || '|' || TotalCost", "and WrkBCID=3101"));
        assertTrue(rows(rw.findViewById(R.id.lvWorkers)).contains("POPA, Maria"));
    }

    @Test
    public void job21_recordsProductionByScan() throws Exception {
        startedJob(0);
        clockOn("3101;3102", "08:00");
        RecordWork rw = recordWork();
        // A W scan fills the worker field without recording anything.
        scan(rw, "W3101");
        assertEquals("3101", ((EditText) rw.findViewById(R.id.txtBarcode)).getText().toString());
        // With no quantity typed, one unit is recorded, without a label (LabelBCID 0).
        click(rw, R.id.btnAdd);
        // A U scan and a scan with no letter both record a unit; the assertions below read the
        // worker and label out of them.
        scan(rw, "U310100012");
        scan(rw, "310200013");
        assertEquals("1.0|0.5|0", prod("Qty || '|' || TotalCost || '|' || LabelBCID", "and WrkBCID=3101 and LabelBCID=0"));
        assertEquals("1.0|0.5", prod("Qty || '|' || TotalCost", "and WrkBCID=3101 and LabelBCID=12"));
        assertEquals("1.0|0.5", prod("Qty || '|' || TotalCost", "and WrkBCID=3102 and LabelBCID=13"));
        String s = rows(rw.findViewById(R.id.lvWorkers));
        assertTrue(s, s.contains("NOWAK, Ana") && s.contains("IVANOV, Petar"));
        // Three units at £0.50 each give 1.50.
        assertEquals("3", ((TextView) rw.findViewById(R.id.lblTotalQty)).getText().toString());
        assertTrue(((TextView) rw.findViewById(R.id.lblTaskCost)).getText().toString().contains("1.50"));
    }

    @Test
    public void job21_recordsTeamProductionByTeamScan() throws Exception {
        startedJob(4);
        clockOn("4101;", "08:00");
        RecordWork rw = recordWork();
        scan(rw, "T410100021");
        // the team's workers share the container
        assertEquals("0.5|0.25|4101", prod("Qty || '|' || TotalCost || '|' || TeamBCID", "and LabelBCID=21 and WrkBCID=3101"));
        assertEquals("0.5|0.25|4101", prod("Qty || '|' || TotalCost || '|' || TeamBCID", "and LabelBCID=21 and WrkBCID=3102"));
        assertEquals("0.25", dh().getResult("SELECT TotalCost FROM tbl_DailyCost WHERE WrkBCID=3102"));
        String s = rows(rw.findViewById(R.id.lvWorkers));
        // The team's line totals 0.50, and the container is counted once.
        assertTrue(s, s.contains("Team A") && s.contains("0.50"));
        assertEquals("1", ((TextView) rw.findViewById(R.id.lblTotalQty)).getText().toString());
        // FindContainer finds the team's label and shows its workers
        Tools tools = start(Tools.class);
        clearStarted();
        click(tools, R.id.btnFindContainer);
        FindContainer fc = start(nextStarted());
        scan(fc, "T410100021");
        s = rows(fc.findViewById(R.id.lvWorkers));
        assertTrue(s, s.contains("NOWAK") && s.contains("IVANOV"));
    }

    @Test
    public void job22_recordsProductionByKeyedNumber() throws Exception {
        startedJob(0);
        clockOn("3101", "08:00");
        RecordWork rw = recordWork();
        type(rw, R.id.txtBarcode, "3101");
        type(rw, R.id.txtQty, "3");
        click(rw, R.id.btnAdd);
        // 3 × £0.50 = 1.5.
        assertEquals("3.0|1.5", prod("Qty || '|' || TotalCost", "and WrkBCID=3101"));
        String s = rows(rw.findViewById(R.id.lvWorkers));
        assertTrue(s, s.contains("NOWAK, Ana") && s.contains("1.50"));
        assertTrue(screen(rw).contains("Current Workers: 1"));
        assertEquals("3", ((TextView) rw.findViewById(R.id.lblTotalQty)).getText().toString());
        // job, task and daily totals
        assertEquals("3.0|1.5", dh().getResult("SELECT TotalQty || '|' || TotalCost FROM tbl_PPCTsk WHERE JobID=1 AND BCID=2101"));
        assertEquals("3.0|1.5", dh().getResult("SELECT TotalQty || '|' || TotalCost FROM tbl_PPCJob WHERE JobID=1"));
        assertEquals("1.5", dh().getResult("SELECT TotalCost FROM tbl_DailyCost WHERE WrkBCID=3101"));
    }

    @Test
    public void job23_picksWorkerFromList() throws Exception {
        startedJob(0);
        clockOn("3102", "08:00");
        RecordWork rw = recordWork();
        clearStarted();
        click(rw, R.id.btnWorkersList);
        Workers w = start(nextStarted());
        clickItem(w.findViewById(R.id.lvWorkers), 0);
        assertTrue(screen(w).contains("Selected Worker: IVANOV, Petar"));
        click(w, R.id.btnOK);
        rw = start(nextStarted());
        assertEquals("3102", ((EditText) rw.findViewById(R.id.txtBarcode)).getText().toString());
        click(rw, R.id.btnAdd);
        assertEquals("1.0|0.5", prod("Qty || '|' || TotalCost", "and WrkBCID=3102"));
    }

    @Test
    public void job23_picksTeamOrGangFromList() throws Exception {
        startedJob(4);
        clockOn("4101;", "08:00");
        RecordWork rw = recordWork();
        clearStarted();
        click(rw, R.id.btnWorkersList);
        SelectTeams st = start(nextStarted());
        clickItem(st.findViewById(R.id.lvTeams), 0);
        click(st, R.id.btnOK);
        rw = start(nextStarted());
        click(rw, R.id.btnAdd);
        assertEquals("0.5|4101", prod("Qty || '|' || TeamBCID", "and WrkBCID=3102"));
        // a gang job: the ticked workers share the quantity
        dh().subUpdatePPCJob("1", "HHCMode", "3");
        clockOn("3103", "08:00");
        rw = recordWork();
        // A worker already typed is kept, and the list adds 3103 to it, giving "3101;3103".
        type(rw, R.id.txtBarcode, "3101");
        clearStarted();
        click(rw, R.id.btnWorkersList);
        SelectWorkers sw = start(nextStarted());
        scan(sw, "W3103");
        click(sw, R.id.btnOK);
        rw = start(nextStarted());
        assertEquals("3101;3103", ((EditText) rw.findViewById(R.id.txtBarcode)).getText().toString());
        // The 2 units are split over the gang: 1 each.
        type(rw, R.id.txtQty, "2");
        click(rw, R.id.btnAdd);
        assertEquals("1.0|0.5", prod("Qty || '|' || TotalCost", "and WrkBCID=3101"));
        assertEquals("1.0|0.5", prod("Qty || '|' || TotalCost", "and WrkBCID=3103"));
        // the next gang, from an empty field, does not keep the last one
        type(rw, R.id.txtBarcode, "");
        clearStarted();
        click(rw, R.id.btnWorkersList);
        sw = start(nextStarted());
        scan(sw, "W3102");
        click(sw, R.id.btnOK);
        rw = start(nextStarted());
        assertEquals("3102", ((EditText) rw.findViewById(R.id.txtBarcode)).getText().toString());
    }

    @Test
    public void job24_entersWeightAsPartUnit() throws Exception {
        startedJob(0);
        // a task whose pieces go by weight, 2 kg a unit, as the farm data can send it
        dh().dbExecute("UPDATE tbl_Tasks SET TaskPiecesAsWeight=1, Weight=2 WHERE BCID=2101");
        clockOn("3101", "08:00");
        RecordWork rw = recordWork();
        // The weight button is offered for this task.
        assertEquals(View.VISIBLE, rw.findViewById(R.id.btnQty).getVisibility());
        click(rw, R.id.btnQty);
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        ((Spinner) d.findViewById(R.id.ddKg)).setSelection(0);
        ((Spinner) d.findViewById(R.id.ddGr)).setSelection(5);
        d.findViewById(R.id.btnOK).performClick();
        idle();
        // 1 kg 50 g of a 2 kg unit
        assertEquals("0.525", ((EditText) rw.findViewById(R.id.txtQty)).getText().toString());
        type(rw, R.id.txtBarcode, "3101");
        // The cost is 0.525 units at £0.50, which is 0.2625.
        click(rw, R.id.btnAdd);
        assertEquals("0.525|0.2625", prod("Qty || '|' || TotalCost", "and WrkBCID=3101"));
    }

    @Test
    public void job25_switchesTask() throws Exception {
        startedJob(0);
        clockOn("3101", "08:00");
        RecordWork rw = recordWork();
        clearStarted();
        ((Spinner) rw.findViewById(R.id.ddTask)).setSelection(1);
        idle();
        Intent next = nextStarted();
        assertEquals("2102", next.getStringExtra("taskid"));
        rw = start(next);
        assertEquals("Weeding", allText(((Spinner) rw.findViewById(R.id.ddTask)).getSelectedView()).trim());
        type(rw, R.id.txtBarcode, "3101");
        click(rw, R.id.btnAdd);
        // The production is booked to Weeding.
        assertEquals("2102|1.0", prod("TskBCID || '|' || Qty", "and WrkBCID=3101"));
    }

    @Test
    public void job26_resetsScanCounter() throws Exception {
        startedJob(0);
        Settings st = start(Settings.class);
        ((android.widget.CheckBox) st.findViewById(R.id.chkShowCounter)).setChecked(true);
        click(st, R.id.btnOK);
        clockOn("3101", "08:00");
        RecordWork rw = recordWork();
        // the counter lives as long as the app: start from nought
        assertTrue(shadowOf(rw).clickMenuItem(R.id.menu_ResetCounter));
        idle();
        scan(rw, "U310100031");
        scan(rw, "U310100032");
        assertTrue(screen(rw), screen(rw).contains("Counter: 2"));
        assertTrue(shadowOf(rw).clickMenuItem(R.id.menu_ResetCounter));
        idle();
        // After a reset the count is nought and the counter line is not shown at all.
        assertFalse(screen(rw).contains("Counter:"));
    }

    @Test
    public void job27_recordsWorkAfterJobEnded() throws Exception {
        startedJob(0);
        clockOn("3101", "08:00");
        assertTrue(myApp().ClockOff(RuntimeEnvironment.getApplication(), new JobInformation(dh(), 1), "3101;", at("12:00")));
        dh().subUpdatePPCJob("1", "Stopped", TODAY + " 12:00:00");
        dh().subUpdatePPCJob("1", "IsRunning", "0");
        Tools tools = start(Tools.class);
        clearStarted();
        click(tools, R.id.btnAfterJobRecordWork);
        SelectJob sj = start(nextStarted());
        clickItem(sj.findViewById(R.id.lvJobs), 0);
        click(sj, R.id.btnOK);
        RecordWork rw = start(nextStarted());
        // An ended job offers no clock-in.
        assertEquals(View.GONE, rw.findViewById(R.id.btnClockIn).getVisibility());
        type(rw, R.id.txtBarcode, "3101");
        click(rw, R.id.btnAdd);
        // The worker's earlier clocking is enough, so no time is asked for.
        assertFalse(ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        assertEquals("1.0|0.5", prod("Qty || '|' || TotalCost", "and WrkBCID=3101"));
        // No new clocking is made for work recorded after the job ended.
        assertEquals(1, count("tbl_Clocking", " and WrkBCID=3101"));
    }

    /** Job 1 with worker 3101 clocked on at 08:00 and off at 12:00 (4 paid hours), and the Breaks screen opened from RecordWork. */
    Breaks breaksForStoppedClocking() throws Exception {
        startedJob(0);
        clockOn("3101", "08:00");
        assertTrue(myApp().ClockOff(RuntimeEnvironment.getApplication(), new JobInformation(dh(), 1), "3101;", at("12:00")));
        // 08:00 to 12:00 with no break is 4 hours.
        assertEquals(4.0, hours(), 0.001);
        RecordWork rw = recordWork();
        clearStarted();
        click(rw, R.id.btnBreaks);
        return start(nextStarted());
    }

    double hours() { return Double.parseDouble(dh().getTableData("tbl_Clocking", " and WrkBCID=3101 and JobID=1", "HrsWorked")); }

    void addBreak(Breaks b, int h, int m, String strWorkers) {
        // Tapping the start field opens the time picker; the break's duration is whatever
        // ddDuration holds.
        click(b, R.id.txtStartTime);
        pickTime(h, m);
        type(b, R.id.txtWorkers, strWorkers);
        click(b, R.id.btnAdd);
    }

    @Test
    public void job28_recordsBreakAndShortensPaidHours() throws Exception {
        Breaks b = breaksForStoppedClocking();
        addBreak(b, 10, 0, "3101");
        // The default duration is 15 minutes.
        assertEquals(TODAY + " 10:00:00|15", dh().getResult("SELECT Started || '|' || Duration FROM tbl_Breaks WHERE WrkBCID=3101 AND JobID=1"));
        // 4 hours less 15 minutes is 3.75.
        assertEquals(3.75, hours(), 0.001);
        assertEquals(0.25, Double.parseDouble(dh().getTableData("tbl_Clocking", " and WrkBCID=3101", "HrsBreaks")), 0.001);
        // the clocking's cost follows its hours: 3.75 h x 50 % Weeding x £11.44
        assertEquals(21.45, Double.parseDouble(dh().getTableData("tbl_Clocking", " and WrkBCID=3101", "TotalCost")), 0.001);
        String s = rows(b.findViewById(R.id.lvWorkers));
        assertTrue(s, s.contains("10:00") && s.contains("15"));
    }

    @Test
    public void job29_deletesBreak() throws Exception {
        Breaks b = breaksForStoppedClocking();
        addBreak(b, 10, 0, "3101");
        addBreak(b, 11, 0, "3101");
        // Two 15-minute breaks: 4 - 0.5 = 3.5.
        assertEquals(3.5, hours(), 0.001);
        // the 10:00 break has gone to the cloud (as the upload marks it): deleting it queues its delete
        sent("tbl_Breaks", " and Started='" + TODAY + " 10:00:00'");
        // Row 0 is deleted twice because the list shrinks after each delete.
        for (int i = 0; i < 2; i++) {
            clickItem(b.findViewById(R.id.lvWorkers), 0);
            click(b, R.id.btnDelete);
            // The negative button confirms the delete.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            idle();
        }
        // The unsent break is removed outright; the sent one stays, marked CloudAction 2 for its
        // delete.
        assertEquals(0, count("tbl_Breaks", " and CloudAction<>2"));
        assertEquals(1, count("tbl_Breaks", " and CloudAction=2"));
        assertEquals(4.0, hours(), 0.001);
        // A break waiting to be deleted is not listed.
        assertEquals(0, b.<ListView>findViewById(R.id.lvWorkers).getAdapter().getCount());
        // an hour's break from 11:50, back on 12:30-14:00 and a 15-minute break at 13:00: deleting the hour frees both clockings
        b.<Spinner>findViewById(R.id.ddDuration).setSelection(7);
        // 11:50 for an hour overlaps both clockings: 10 minutes of 08:00-12:00, and 20 minutes of
        // the 12:30-14:00 clocking made next.
        addBreak(b, 11, 50, "3101");
        clockOn("3101", "12:30");
        assertTrue(myApp().ClockOff(RuntimeEnvironment.getApplication(), new JobInformation(dh(), 1), "3101;", at("14:00")));
        b.<Spinner>findViewById(R.id.ddDuration).setSelection(3);
        addBreak(b, 13, 0, "3101");
        // Row 1 is the hour's break, as the hours checked below prove.
        clickItem(b.findViewById(R.id.lvWorkers), 1);
        click(b, R.id.btnDelete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // The "?" is bound to the start time passed after the query.
        String strHrs = "SELECT HrsWorked FROM tbl_Clocking WHERE WrkBCID=3101 AND Started=?";
        assertEquals(4.0, Double.parseDouble(dh().getResult(strHrs, TODAY + " 08:00:00")), 0.001);
        // Once the hour's break has gone, the first clocking is back to 4.0 hours, and the second
        // is 1.5 less the 13:00 break's 0.25, which is 1.25.
        assertEquals(1.25, Double.parseDouble(dh().getResult(strHrs, TODAY + " 12:30:00")), 0.001);
    }

    /** Marks rows as sent, as the upload does. */
    void sent(String strTable, String strWhere) { dh().dbExecute("UPDATE " + strTable + " SET senttocloud=1, CloudAction=1 WHERE id>0 " + strWhere); }

    /** Deductions as Home opens it, with Accommodation (£10.50) chosen. */
    Deductions deductions() throws Exception {
        click(atHome(), R.id.btnRecordDeductions);
        Deductions d = start(nextStarted());
        ((Spinner) d.findViewById(R.id.ddDeductable)).setSelection(1);
        idle();
        return d;
    }

    @Test
    public void job33_recordsDeduction() throws Exception {
        Deductions d = deductions();
        assertEquals("10.5", ((EditText) d.findViewById(R.id.txtCost)).getText().toString());
        type(d, R.id.txtWorkers, "3101;3102");
        click(d, R.id.btnAdd);
        // The rows are written asynchronously, so this waits for one row per worker.
        waitUntil(() -> count("tbl_Deductions", "") == 2);
        // A deduction is stored as a negative cost.
        assertEquals("-10.5", dh().getResult("SELECT TotalCost FROM tbl_Deductions WHERE WrkBCID=3102 AND DedID=1 AND ProdType=2"));
        String s = rows(d.findViewById(R.id.lvWorkers));
        assertTrue(s, s.contains("NOWAK, Ana") && s.contains("IVANOV, Petar"));
        // 2 × -10.50 = -21.00.
        assertTrue(screen(d), screen(d).contains("Total Accommodation deductions: -$21.00"));
        // an unknown worker among several is refused and the workers after it are still recorded
        type(d, R.id.txtWorkers, "3103;9999;3101");
        click(d, R.id.btnAdd);
        // That is 2 + 2 rows: 3103 and 3101 are recorded.
        waitUntil(() -> count("tbl_Deductions", "") == 4);
        assertTrue(lastDialogText(), lastDialogText().contains("The worker id '9999' is not a correct id!"));
    }

    @Test
    public void job34_deletesDeduction() throws Exception {
        Deductions d = deductions();
        type(d, R.id.txtWorkers, "3101;3102");
        click(d, R.id.btnAdd);
        waitUntil(() -> count("tbl_Deductions", "") == 2);
        // 3101's deduction has gone to the cloud: deleting it queues its delete, 3102's unsent one goes at once
        sent("tbl_Deductions", " and WrkBCID=3101");
        for (int i = 0; i < 2; i++) {
            clickItem(d.findViewById(R.id.lvWorkers), 0);
            click(d, R.id.btnDelete);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            idle();
        }
        // Only 3101's row is left, marked CloudAction 2 for its delete.
        assertEquals("3101|2", dh().getResult("SELECT WrkBCID || '|' || CloudAction FROM tbl_Deductions"));
        assertEquals(1, count("tbl_Deductions", ""));
        assertEquals(0, d.<ListView>findViewById(R.id.lvWorkers).getAdapter().getCount());
        // The total leaves out the row waiting to be deleted.
        assertTrue(screen(d), screen(d).contains("Total Accommodation deductions: $0.00"));
    }

    @Test
    public void job39_findsContainerByLabel() throws Exception {
        startedJob(0);
        clockOn("3101;3102", "08:00");
        RecordWork rw = recordWork();
        scan(rw, "U310100012");
        // This is label 77 for worker 3102, found below by typing 77 alone.
        scan(rw, "310200077");
        Tools tools = start(Tools.class);
        clearStarted();
        click(tools, R.id.btnFindContainer);
        FindContainer fc = start(nextStarted());
        // text typed is refused with a message, and nothing is listed
        type(fc, R.id.txtBarcode, "abc");
        click(fc, R.id.btnFind);
        assertTrue(lastDialogText(), lastDialogText().contains("Unrecognised Barcode Format!"));
        // A refused entry leaves FindContainer open.
        assertFalse(fc.isFinishing());
        assertEquals(View.GONE, fc.findViewById(R.id.lvWorkers).getVisibility());
        type(fc, R.id.txtBarcode, "77");
        click(fc, R.id.btnFind);
        String s = rows(fc.findViewById(R.id.lvWorkers));
        assertTrue(s, s.contains("IVANOV") && s.contains("Pick Strawberries") && !s.contains("NOWAK"));
        scan(fc, "U310100012");
        s = rows(fc.findViewById(R.id.lvWorkers));
        // A new search replaces the list rather than adding to it.
        assertTrue(s, s.contains("NOWAK") && !s.contains("IVANOV"));
    }

    // ---- rules

    @Test
    public void pieceRateCostThenThresholdRateAboveThreshold() throws Exception {
        startedJob(0);
        // threshold by quantity: above 2 units a unit pays £0.80, as ThresholdDetails stores it
        dh().dbExecute("UPDATE tbl_PPCTsk SET ThrType=1, ThrAmount=2, ThrRate=0.8 WHERE JobID=1 AND BCID=2101");
        clockOn("3101", "08:00");
        RecordWork rw = recordWork();
        assertTrue(((TextView) rw.findViewById(R.id.lblUnitRate)).getText().toString().contains("0.50"));
        type(rw, R.id.txtBarcode, "3101");
        type(rw, R.id.txtQty, "2");
        click(rw, R.id.btnAdd);
        // Two units at £0.50 make 1.0, with ProdType 0 since this is not above the threshold.
        // ProdWeight 0.8 is 2 × 0.4 kg.
        assertEquals("2.0|0.5|1.0|0|0.8", prod("Qty || '|' || Rate || '|' || TotalCost || '|' || ProdType || '|' || ProdWeight", "and WrkBCID=3101"));
        type(rw, R.id.txtBarcode, "3101");
        type(rw, R.id.txtQty, "1");
        click(rw, R.id.btnAdd);
        // The third unit goes past 2, so it is paid 0.80 with ProdType 1.
        assertEquals("1.0|0.8|0.8|1", prod("Qty || '|' || Rate || '|' || TotalCost || '|' || ProdType", "and WrkBCID=3101"));
        assertTrue(rows(rw.findViewById(R.id.lvWorkers)).contains("1.80"));
        // The job total is 1.0 + 0.8, which is 1.8.
        assertEquals(1.8, Double.parseDouble(dh().getResult("SELECT TotalCost FROM tbl_PPCJob WHERE JobID=1")), 0.001);
    }

    @Test
    public void pieceRateThresholdByWeightFromBonusScreen() throws Exception {
        startedJob(0);
        // by weight, as ThresholdDetails stores it when the job has a bonus task: above 1 kg (0.4 kg a unit) a unit pays £0.80
        dh().dbExecute("UPDATE tbl_PPCTsk SET ThrType=2, ThrAmount=1, ThrRate=0.8 WHERE JobID=1 AND BCID=2101");
        clockOn("3101", "08:00");
        RecordWork rw = recordWork();
        // Two units make 0.8 kg. The next unit is priced on the 0.8 kg before it, not on the 1.2
        // kg after it.
        for (String strQty : new String[]{"2", "1"}) {
            type(rw, R.id.txtBarcode, "3101");
            type(rw, R.id.txtQty, strQty);
            click(rw, R.id.btnAdd);
        }
        // 0.8 kg before it: still under the threshold
        assertEquals("1.0|0.5|0", prod("Qty || '|' || Rate || '|' || ProdType", "and WrkBCID=3101"));
    }

    @Test
    public void productionRefusals() throws Exception {
        startedJob(0);
        clockOn("3101", "08:00");
        RecordWork rw = recordWork();
        // more than the task's maximum
        type(rw, R.id.txtBarcode, "3101");
        // 11 is over the task's maximum of 10.
        type(rw, R.id.txtQty, "11");
        click(rw, R.id.btnAdd);
        assertTrue(lastDialogText(), lastDialogText().contains("Incorrect Quantity!") && lastDialogText().contains("cannot be more than 10"));
        // no quantity
        type(rw, R.id.txtQty, "0");
        click(rw, R.id.btnAdd);
        assertTrue(lastDialogText(), lastDialogText().contains("No Quantity!"));
        // a barcode of no known form
        type(rw, R.id.txtQty, "1");
        scan(rw, "X12345");
        assertTrue(lastDialogText(), lastDialogText().contains("Unrecognised Barcode Format!"));
        // a worker the farm does not have
        type(rw, R.id.txtBarcode, "9999");
        click(rw, R.id.btnAdd);
        assertTrue(lastDialogText(), lastDialogText().contains("Unknown Worker!"));
        // None of the refusals wrote a row.
        assertEquals(0, count("tbl_Production", ""));
        // the same label again within the container delay
        scan(rw, "U310100012");
        // The second scan of the same label falls within the container delay.
        scan(rw, "U310100012");
        assertTrue(lastDialogText(), lastDialogText().contains("Label already used!"));
        assertEquals(1, count("tbl_Production", ""));
    }

    @Test
    public void breakOverlappingAnotherRefusedAndBreaksComeOffPaidHours() throws Exception {
        Breaks b = breaksForStoppedClocking();
        addBreak(b, 10, 0, "3101");
        // 10:10 falls inside the 10:00-10:15 break.
        addBreak(b, 10, 10, "3101");
        assertTrue(lastDialogText(), lastDialogText().contains("Break Overlap!"));
        assertEquals(1, count("tbl_Breaks", " and WrkBCID=3101"));
        // nor one around it: 09:55 for 30 minutes
        b.<Spinner>findViewById(R.id.ddDuration).setSelection(5);
        // 09:55 for 30 minutes surrounds the 10:00 break and is refused too.
        addBreak(b, 9, 55, "3101");
        assertEquals(1, count("tbl_Breaks", " and WrkBCID=3101"));
        // This sets the 15-minute duration back for the breaks that follow.
        b.<Spinner>findViewById(R.id.ddDuration).setSelection(3);
        assertEquals(3.75, hours(), 0.001);
        // a worker still on: the break comes off the hours when he clocks off
        clockOn("3102", "08:00");
        // A break is accepted for a worker still clocked on.
        addBreak(b, 10, 0, "3102");
        assertEquals(1, count("tbl_Breaks", " and WrkBCID=3102"));
        assertTrue(myApp().ClockOff(RuntimeEnvironment.getApplication(), new JobInformation(dh(), 1), "3102;", at("12:00")));
        // 4 hours less the 15-minute break is 3.75.
        assertEquals(3.75, Double.parseDouble(dh().getTableData("tbl_Clocking", " and WrkBCID=3102", "HrsWorked")), 0.001);
        // no break for a worker not clocked on
        addBreak(b, 10, 30, "3103");
        // 3103 was never clocked on.
        assertTrue(lastDialogText(), lastDialogText().contains("does not appear to be clocked in"));
    }
}

/*
 * Exercises the Tools screens and the hourly worksheet end to end under Robolectric, pressing
 * screen and dialog buttons as a user would and then reading the stored rows back through the
 * database helper. Most tests build their data with runningJob, which saves a job with a piece
 * task and an hourly task, then clocks a worker on, records production and clocks off through the
 * application's own methods, so every total comes from the code under test. The helpers tools and
 * worksheet open screens from Home, toolFor passes through SelectJob, and select, pickTime,
 * newPrice and setPercent fill in spinners and dialogs. Each new screen is taken from the queue of
 * started intents, so clearStarted comes before the click that opens it.
 */
package elmeto.co.uk.croppicker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.UUID;

import elmeto.co.uk.croppicker.viewmodels.JobInformation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Issue 7: Tools and the screens it opens; the hourly worksheet. */
public class ToolsTest extends AppTestBase {

    /** Job 35: one worker 08:00-16:00 with a 30-minute break on an hourly (worker's rate) task. */
    @Test
    public void hourlyWorksheetStoresJobClockingAndBreak() throws Exception {
        HourlyWorksheet ws = worksheet();
        select(ws.findViewById(R.id.ddLocation), "1101 - North Field");
        select(ws.findViewById(R.id.ddTask), "2103 - Packing");
        select(ws.findViewById(R.id.ddWorker), "3101 - NOWAK, Ana");
        select(ws.findViewById(R.id.ddBreak1), "30 mins");
        pickTime(ws.findViewById(R.id.txtStart), 8, 0);
        pickTime(ws.findViewById(R.id.txtStop), 16, 0);
        // 08:00 to 16:00 is 8 hours; less the 30-minute break that leaves 7.50 worked, which the
        // screen shows before anything is saved.
        assertTrue(allText(ws.getWindow().getDecorView()), allText(ws.getWindow().getDecorView()).contains("7.50hrs(0.50brks)"));
        ws.findViewById(R.id.btnSave).performClick();
        idle();
        // After a save the worksheet offers to add another worker, which shows the job was stored.
        assertTrue(lastDialogText(), lastDialogText().contains("add another worker to this Job"));

        // The new job is found by mode 9 and its exact start and stop strings, built with the same
        // formatter the app uses; at() zeroes the seconds so they match.
        String strJob = " and HHCMode=9 and Started='" + myApp().strGetFDate(at(8, 0)) + "' and Stopped='" + myApp().strGetFDate(at(16, 0)) + "'";
        String strJobID = dh().getTableData("tbl_PPCJob", strJob, "JobID");
        assertFalse(strJobID.isEmpty());
        String strClk = " and JobID=" + strJobID + " and WrkBCID=3101";
        assertEquals(7.5, dbl("tbl_Clocking", strClk, "HrsWorked"), 1e-9);
        assertEquals(0.5, dbl("tbl_Clocking", strClk, "HrsBreaks"), 1e-9);
        assertEquals(11.44, dbl("tbl_Clocking", strClk, "HRate"), 1e-9);
        // 7.5 hours at the worker's rate of 11.44 costs 85.80, and with no production that is also
        // the job's whole cost.
        assertEquals(7.5 * 11.44, dbl("tbl_Clocking", strClk, "TotalCost"), 1e-6);
        assertEquals("30", dh().getTableData("tbl_Breaks", strClk, "Duration"));
        assertEquals(7.5 * 11.44, dbl("tbl_PPCJob", " and JobID=" + strJobID, "TotalCost"), 1e-6);
    }

    /** The worksheet's checks: missing choices, breaks longer than the work, a worker already clocked then. */
    @Test
    public void worksheetRefusesWhatItCannotStore() throws Exception {
        HourlyWorksheet ws = worksheet();
        ws.findViewById(R.id.btnSave).performClick();
        // With nothing chosen, all three missing lists are named in one message.
        assertTrue(lastDialogText().contains("Please select the following:\n- location\n- task\n- worker"));
        select(ws.findViewById(R.id.ddLocation), "1101 - North Field");
        select(ws.findViewById(R.id.ddTask), "2103 - Packing");
        select(ws.findViewById(R.id.ddWorker), "3101 - NOWAK, Ana");
        select(ws.findViewById(R.id.ddBreak1), "30 mins");
        pickTime(ws.findViewById(R.id.txtStart), 8, 0);
        // 08:00 to 08:20 is 20 minutes, shorter than the 30-minute break.
        pickTime(ws.findViewById(R.id.txtStop), 8, 20);
        ws.findViewById(R.id.btnSave).performClick();
        assertTrue(lastDialogText().contains("The total breaks are longer than the work time"));
        // This clocks the same worker on another job from 08:00 to 12:00, so a 10:00 start
        // overlaps it.
        runningJob(ws, 3101, 0, 0);
        pickTime(ws.findViewById(R.id.txtStart), 10, 0);
        pickTime(ws.findViewById(R.id.txtStop), 16, 0);
        ws.findViewById(R.id.btnSave).performClick();
        assertTrue(lastDialogText(), lastDialogText().contains("Worker '3101 - NOWAK, Ana' cannot start the job before 12:00"));
        // None of the three refused saves may leave a worksheet job behind.
        assertEquals(0, dh().intTableCount("tbl_PPCJob", " and HHCMode=9"));
    }

    /** The worksheet's date picker keeps the day when the clocks went forward within the days it offers. */
    @Test
    public void worksheetPickerKeepsTheDayAcrossTheClockChange() throws Exception {
        // The default time zone is shared by the whole JVM, so it is saved here and put back in
        // finally for the tests that follow.
        TimeZone tz = TimeZone.getDefault();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -10);
        // clocks forward an hour ten days ago, back four months later
        TimeZone.setDefault(new SimpleTimeZone(0, "DST", c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 0, 3600000, (c.get(Calendar.MONTH) + 4) % 12, 1, 0, 3600000));
        try {
            EditText txtStart = worksheet().findViewById(R.id.txtStart);
            // The field shows a day and a time separated by a space; only the day part is kept for
            // the comparison.
            String strDay = txtStart.getText().toString().split(" ")[0];
            pickTime(txtStart, 8, 0);
            // Choosing 08:00 must not move the shown day across the zone's shift.
            assertEquals(strDay + " 08:00", txtStart.getText().toString());
        } finally {
            TimeZone.setDefault(tz);
        }
    }

    /** Job 36: a new piece rate re-costs that task's production on that job only. */
    @Test
    public void backDatedPriceRecostsTheJobsProduction() throws Exception {
        Tools tools = tools();
        // over 10 units the job pays 0.80: the second 10 are threshold units
        int intJob = runningJob(tools, 3101, 2, 10);
        // A second job using task 2101 with one row, used to check that the price change stays on
        // the chosen job.
        int intOther = runningJob(tools, 3102, 1, 0);
        // Two rows of 10 against a threshold of 10: the first 10 at 0.50 make 5.00 and the next 10
        // at 0.80 make 8.00, and half of the four clocked hours on the hourly task at 11.44 make
        // 22.88.
        assertEquals(5.0 + 8.0 + 2 * 11.44, dbl("tbl_PPCJob", " and JobID=" + intJob, "TotalCost"), 1e-9);
        BackDatePriceChange bd = (BackDatePriceChange) toolFor(tools, R.id.btnBackDatePriceChange, intJob);
        newPrice(bd, 0 /* 2101 */, "0.6", "0.9");
        bd.findViewById(R.id.btnApply).performClick();
        idle();
        assertTrue(lastDialogText(), lastDialogText().contains("successfully applied"));

        assertEquals(0.6, dbl("tbl_PPCTsk", " and JobID=" + intJob + " and BCID=2101", "Rate"), 1e-9);
        assertEquals(0.9, dbl("tbl_PPCTsk", " and JobID=" + intJob + " and BCID=2101", "ThrRate"), 1e-9);
        // After the re-costing, 10 normal units at 0.60 give 6.00 and 10 threshold units at 0.90
        // give 9.00, which is 15.00 for the task.
        assertEquals(6.0, dbl("tbl_Production", " and JobID=" + intJob + " and ProdType=0", "TotalCost"), 1e-9);
        assertEquals(9.0, dbl("tbl_Production", " and JobID=" + intJob + " and ProdType=1", "TotalCost"), 1e-9);
        assertEquals(15.0, dbl("tbl_PPCTsk", " and JobID=" + intJob + " and BCID=2101", "TotalCost"), 1e-9);
        assertEquals(15.0 + 2 * 11.44, dbl("tbl_PPCJob", " and JobID=" + intJob, "TotalCost"), 1e-9);
        // The worker's daily cost follows the re-costed job total.
        assertEquals(15.0 + 2 * 11.44, dbl("tbl_DailyCost", " and WrkBCID=3101", "TotalCost"), 1e-9);
        // the same task on another job keeps its price
        assertEquals(5.0, dbl("tbl_Production", " and JobID=" + intOther, "SUM(TotalCost)"), 1e-9);
        assertEquals(5.0 + 2 * 11.44, dbl("tbl_PPCJob", " and JobID=" + intOther, "TotalCost"), 1e-9);
    }

    /** Job 36: the preview of a new hourly rate costs the hours at that rate before it is applied. */
    @Test
    public void backDatedHourlyRateShowsInThePreview() throws Exception {
        Tools tools = tools();
        int intJob = runningJob(tools, 3101, 0, 0);
        BackDatePriceChange bd = (BackDatePriceChange) toolFor(tools, R.id.btnBackDatePriceChange, intJob);
        newPrice(bd, 1 /* 2102, 2 of the 4 hours */, "13", null);
        // The new rate of 13 on the 2 hours gives 26.00, and the difference from 11.44 is 2 × 1.56
        // = 3.12; both are read before anything is applied.
        assertEquals(myApp().getCurrencyFromDouble(2 * 13), ((android.widget.TextView) bd.findViewById(R.id.lblHours_New)).getText().toString());
        assertEquals(myApp().getCurrencyFromDouble(2 * (13 - 11.44)), ((android.widget.TextView) bd.findViewById(R.id.lblDiff_New)).getText().toString());
    }

    /** Picks a task in Back-date Price, Modify, enters its new rate (and threshold rate unless null), Yes. */
    void newPrice(BackDatePriceChange bd, int intRow, String strRate, String strThrRate) {
        clickItem(bd.findViewById(R.id.lvTasks), intRow);
        bd.findViewById(R.id.btnModify).performClick();
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.edtNewRate)).setText(strRate);
        // A null threshold rate leaves that field untouched.
        if (strThrRate != null) ((EditText) d.findViewById(R.id.edtThreshold)).setText(strThrRate);
        ((android.support.v7.app.AlertDialog) d).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        idle();
    }

    /** Job 37: time % applies only when it totals 100, then re-splits the clocked hours. */
    @Test
    public void newTimePercentagesResplitTheHours() throws Exception {
        Tools tools = tools();
        int intJob = runningJob(tools, 3101, 1, 0);
        ChangeTimePer ct = (ChangeTimePer) toolFor(tools, R.id.btnChangeTimePercentage, intJob);
        setPercent(ct, 0 /* 2101 */, "25");
        // With only 2101 changed to 25 the total is 75, and Apply stays disabled until the total
        // is 100.
        assertTrue(allText(ct.getWindow().getDecorView()).contains("Total%: 75 %"));
        assertFalse(ct.findViewById(R.id.btnApply).isEnabled());
        setPercent(ct, 1 /* 2102 */, "75");
        assertTrue(ct.findViewById(R.id.btnApply).isEnabled());
        ct.findViewById(R.id.btnApply).performClick();
        idle();
        assertTrue(allText(ct.getWindow().getDecorView()).contains("Total%: 100 %"));

        String strTsk = " and JobID=" + intJob + " and BCID=";
        // The four clocked hours split 25/75 give 1 hour on 2101 and 3 on 2102. Only 2102 is
        // hourly, so 3 × 11.44 = 34.32 is the clocking cost, and with 5.00 of production it makes
        // up the job cost.
        assertEquals(1.0, dbl("tbl_PPCTsk", strTsk + 2101, "TotalHours"), 1e-9);
        assertEquals(3.0, dbl("tbl_PPCTsk", strTsk + 2102, "TotalHours"), 1e-9);
        assertEquals(3 * 11.44, dbl("tbl_PPCTsk", strTsk + 2102, "TotalCost"), 1e-9);
        assertEquals(3 * 11.44, dbl("tbl_Clocking", " and JobID=" + intJob, "TotalCost"), 1e-9);
        assertEquals(4.0, dbl("tbl_PPCJob", " and JobID=" + intJob, "TotalHours"), 1e-9);
        assertEquals(5.0 + 3 * 11.44, dbl("tbl_PPCJob", " and JobID=" + intJob, "TotalCost"), 1e-9);
        assertEquals(5.0 + 3 * 11.44, dbl("tbl_DailyCost", " and WrkBCID=3101", "TotalCost"), 1e-9);
    }

    /** Job 38: adjust a quantity, clear and reject records; each leaves or changes the totals. */
    @Test
    public void adjustClearAndRejectChangeTheTotals() throws Exception {
        Tools tools = tools();
        int intJob = runningJob(tools, 3101, 3, 0);
        ClearProductionRecord cp = (ClearProductionRecord) toolFor(tools, R.id.btnClearProductionRecord, intJob);
        select(cp.findViewById(R.id.ddWorker), "3101 - NOWAK, Ana");
        ListView lv = cp.findViewById(R.id.lvProduction);
        // Three rows of 10 units at 0.50 start the job at 30 units and 15.00 of production.
        assertEquals(3, lv.getCount());
        String strJob = " and JobID=" + intJob;
        // Two hours on the hourly task at 11.44 stay in every job total below.
        double dbHrsCost = 2 * 11.44;
        // another worker chosen after a record: the record is no longer selected
        clickItem(lv, 0);
        // Changing the worker drops the row selection, so Clear is disabled.
        select(cp.findViewById(R.id.ddWorker), "");
        assertFalse(cp.findViewById(R.id.btnClear).isEnabled());
        select(cp.findViewById(R.id.ddWorker), "3101 - NOWAK, Ana");

        clickItem(lv, 0);
        cp.findViewById(R.id.btnAdjustQty).performClick();
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.txtValue)).setText("20");
        d.findViewById(R.id.btnOK).performClick();
        idle();
        // Adjusting the first row from 10 to 20 gives 40 units, costed at 40 × 0.50 = 20.00.
        assertEquals(40.0, dbl("tbl_PPCJob", strJob, "TotalQty"), 1e-9);
        assertEquals(20.0 + dbHrsCost, dbl("tbl_PPCJob", strJob, "TotalCost"), 1e-9);
        assertTrue(allText(lv.getAdapter().getView(0, null, lv)).contains("20"));

        clickItem(lv, 1);
        cp.findViewById(R.id.btnClear).performClick();
        idle();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        idle();
        // Clearing the second row removes its 10 units, leaving 30 units and 15.00.
        assertEquals(30.0, dbl("tbl_PPCJob", strJob, "TotalQty"), 1e-9);
        assertEquals(15.0 + dbHrsCost, dbl("tbl_PPCJob", strJob, "TotalCost"), 1e-9);

        clickItem(lv, 2);
        cp.findViewById(R.id.btnReject).performClick();
        idle();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        idle();
        d = ShadowDialog.getLatestDialog();
        // Reject needs a note: OK stays disabled until one is typed.
        assertFalse(d.findViewById(R.id.btnOK).isEnabled());
        ((EditText) d.findViewById(R.id.txtNote)).setText("bruised");
        d.findViewById(R.id.btnOK).performClick();
        idle();
        // The rejected row stays as a record with quantity 0, leaving 20 units and 10.00.
        assertEquals(20.0, dbl("tbl_PPCJob", strJob, "TotalQty"), 1e-9);
        assertEquals(10.0 + dbHrsCost, dbl("tbl_PPCJob", strJob, "TotalCost"), 1e-9);
        assertEquals(10.0, dbl("tbl_PPCTsk", strJob + " and BCID=2101", "TotalCost"), 1e-9);
        assertEquals(10.0 + dbHrsCost, dbl("tbl_DailyCost", " and WrkBCID=3101", "TotalCost"), 1e-9);
        assertEquals(1, dh().intTableCount("tbl_Production", strJob + " and Reject=1 and Qty=0"));
        // Two notes are kept for the job, with action types 5 then 4, and the type 4 note carries
        // the typed reason after a colon.
        assertEquals("5,4", dh().getTableData("tbl_PPCNts", strJob, "GROUP_CONCAT(ActionType)"));
        assertTrue(dh().getTableData("tbl_PPCNts", strJob + " and ActionType=4", "Notes").endsWith(": bruised"));
    }

    /** Job 40: Backup writes a copy of the database file. */
    @Test
    public void backupWritesACopyOfTheDatabase() throws Exception {
        Tools tools = tools();
        File fBackup = new File(tools.getExternalFilesDir(null), tools.getString(R.string.dbname));
        // Deleting a copy left by an earlier run stops the length check from passing on an old
        // file.
        fBackup.delete();
        tools.findViewById(R.id.btnBackUpDatabase).performClick();
        idle();
        assertTrue(lastDialogText(), lastDialogText().contains("backed up to " + fBackup.getAbsolutePath()));
        // Equal lengths are taken as the proof that the file is a copy of the database.
        assertEquals(tools.getDatabasePath(tools.getString(R.string.dbname)).length(), fBackup.length());
    }

    /** Job 41: after two YESes the work tables are empty and the erase record waits for upload. */
    @Test
    public void eraseEmptiesWorkTablesAndQueuesItsRecord() throws Exception {
        Tools tools = tools();
        int intJob = runningJob(tools, 3101, 1, 0);
        String strGuid = myApp().strPreferenceNameValuePair(R.string.key_EofDGuid);
        assertFalse(strGuid.isEmpty());
        clearStarted();
        tools.findViewById(R.id.btnEraseDatabase).performClick();
        idle();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        idle();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        idle();
        // The erase completes after the clicks return, so the test polls until no job is left and
        // no worker row keeps a job ID.
        waitUntil(() -> dh().intTableCount("tbl_PPCJob", "") == 0 && dh().intTableCount("tbl_Workers", " and JobID<>0") == 0);
        for (String t : new String[]{"tbl_PPCTsk", "tbl_Clocking", "tbl_Production", "tbl_DailyCost", "tbl_Breaks", "tbl_Deductions", "tbl_PPCNts"})
            assertEquals(t, 0, dh().intTableCount(t, ""));
        // The workers themselves remain: the farm's three, now with no job.
        assertEquals(3, dh().intTableCount("tbl_Workers", ""));
        // The erase record keeps the GUID the preference held before the erase, and the user ID,
        // and it is the single row the upload query selects.
        assertEquals(strGuid, dh().getTableData("tbl_EraseDatabase", "", "EofDGuid"));
        assertEquals("11", dh().getTableData("tbl_EraseDatabase", "", "UserID"));
        assertEquals(1, dh().intTableCountSQL(tools.getString(R.string.SQL_SLCT_Sending2CloudEraseDB)));
        // A fresh GUID replaces the preference for the next erase.
        assertNotEquals(strGuid, myApp().strPreferenceNameValuePair(R.string.key_EofDGuid));
        assertEquals(Home.class.getName(), nextStarted().getComponent().getClassName());
        // Confirms that runningJob really created a job before the erase.
        assertTrue(intJob > 0);
    }

    /** Job 42: List Workers shows the farm's workers, read only, and goes back to Tools. */
    @Test
    public void listWorkersShowsTheWorkers() throws Exception {
        Tools tools = tools();
        clearStarted();
        tools.findViewById(R.id.btnListWorkers).performClick();
        Workers w = (Workers) start(nextStarted());
        ListView lv = w.findViewById(R.id.lvWorkers);
        // The farm has three workers, and the surname may appear in either case.
        assertEquals(3, lv.getCount());
        String strRows = "";
        for (int i = 0; i < lv.getCount(); i++) strRows += allText(lv.getAdapter().getView(i, null, lv));
        assertTrue(strRows, strRows.contains("Nowak") || strRows.contains("NOWAK"));
        clickItem(lv, 0);
        // OK is not shown even after a row is clicked, since the list is read only.
        assertFalse(w.findViewById(R.id.btnOK).getVisibility() == android.view.View.VISIBLE);
        clearStarted();
        w.findViewById(R.id.btnCancel).performClick();
        // Cancel starts Tools.
        assertEquals(Tools.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** Home → Hourly Worksheet, its lists loaded; the demo farm has no worker-rate task: one is added as DownloadData stores tasks. */
    HourlyWorksheet worksheet() throws Exception {
        Home home = atHome();
        // Task 2103 is stored through the same call that downloads use, before the worksheet loads
        // its lists.
        dh().subSaveTasks("9a2e4b30-7c1d-4e8f-a2b3-6c5d4e3f0203", "2103", "Packing", "0", "0", "0", "0", "0", "1", "0", "3", "0",
                "False", "0", "0", "0", "0", "0", "False", "2024-05-01 08:00:00");
        clearStarted();
        home.findViewById(R.id.btnHourlyWorksheet).performClick();
        HourlyWorksheet ws = (HourlyWorksheet) start(nextStarted());
        // The lists fill in after the screen starts, so the test waits for the worker spinner's
        // adapter.
        waitUntil(() -> ((Spinner) ws.findViewById(R.id.ddWorker)).getAdapter() != null);
        return ws;
    }

    /** Home → Tools. */
    Tools tools() throws Exception {
        Home home = atHome();
        clearStarted();
        home.findViewById(R.id.btnTools).performClick();
        return (Tools) start(nextStarted());
    }

    /** Tools button → SelectJob → the job → OK → the tool's screen. */
    Activity toolFor(Tools tools, int intButton, int intJob) {
        clearStarted();
        tools.findViewById(intButton).performClick();
        SelectJob select = (SelectJob) start(nextStarted());
        ListView lv = select.findViewById(R.id.lvJobs);
        // Job IDs are matched as text; if none matches, no row is clicked.
        for (int i = 0; i < lv.getCount(); i++)
            if (lv.getItemAtPosition(i).toString().equals(String.valueOf(intJob))) clickItem(lv, i);
        clearStarted();
        select.findViewById(R.id.btnOK).performClick();
        return start(nextStarted());
    }

    /**
     * A running job at North Field (piece task 2101 at 0.50, 0.80 over the threshold if any, and hourly task 2102 at 11.44,
     * 50/50), stored as JobTaskDetails
     * stores it and started at 07:00; the worker clocked on at 08:00, n × 10 units recorded on 2101 and clocked off at 12:00
     * through the members RecordWork and SelectWorkers call.
     */
    int runningJob(Activity ctx, int intWorker, int intRows, double dbThreshold) {
        // The job ID comes from getNextJobID, and the GUID is new for each call.
        String strJobID = myApp().getNextJobID();
        String strGuid = UUID.randomUUID().toString();
        dh().subSavePPCJob(strGuid, strJobID, "North Field", "North Field", myApp().strGetFDate(at(7, 0)), "", "1101",
                "0b6c2a10-1f3e-4d2a-9c41-5a7e8d1f0101", "1", "0", "", "0", "0", "0", "11", "7", "White", "1");
        dh().subSavePPCTsk(strGuid, strJobID, "Pick Strawberries", 2101, "9a2e4b30-7c1d-4e8f-a2b3-6c5d4e3f0201", 0.5, 2, 0.5, 1, 1, 0, 0,
                0.4, 0, 0, 0, 0, 1, dbThreshold, dbThreshold > 0 ? 0.8 : 0, 11, 7, 1, "1");
        dh().subSavePPCTsk(strGuid, strJobID, "Weeding", 2102, "9a2e4b30-7c1d-4e8f-a2b3-6c5d4e3f0202", 0.5, 1, 11.44, 0, 1, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 11, 7, 1, "1");
        JobInformation job = new JobInformation(dh(), Integer.parseInt(strJobID));
        // Clocking on at 08:00 and off at 12:00 gives four hours, which the 0.5 shares split
        // between the two tasks.
        assertTrue(myApp().ClockOn("test", ctx, job, String.valueOf(intWorker), at(8, 0)));
        job.getTask4BCID(2101);
        // Each row records 10 units and must succeed, so intRows × 10 units are stored.
        for (int i = 0; i < intRows; i++)
            assertTrue(myApp().RecordProduction("test", ctx, job, String.valueOf(intWorker), 10, 0, MyApplication.ScanLabelType.sltNone, false));
        assertTrue(myApp().ClockOff(ctx, job, intWorker, at(12, 0)));
        return Integer.parseInt(strJobID);
    }

    /**
     * Returns today at the given hour and minute with seconds and milliseconds zeroed, so
     * formatted dates match the stored ones exactly.
     */
    Date at(int intHour, int intMinute) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, intHour);
        c.set(Calendar.MINUTE, intMinute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    double dbl(String strTable, String strWhere, String strColumn) {
        String s = dh().getTableData(strTable, strWhere, strColumn);
        // An empty result reads as 0, so a missing row compares as zero.
        return s.isEmpty() ? 0 : Double.parseDouble(s);
    }

    /** Selects the spinner row that shows the text. */
    void select(Spinner sp, String strText) {
        // Every row is compared; if several show the text the last one stays selected, and the
        // assert below fails if none did.
        for (int i = 0; i < sp.getCount(); i++)
            if (allText(sp.getAdapter().getView(i, null, sp)).trim().equals(strText)) sp.setSelection(i);
        idle();
        // When the spinner has no selected view, the selected row's view is built from the adapter
        // so its text can be read.
        assertEquals(strText, allText(sp.getSelectedView() == null ? sp.getAdapter().getView(sp.getSelectedItemPosition(), null, sp) : sp.getSelectedView()).trim());
    }

    /** Opens a DateTimePickerDialog from its field, turns hour and minute today as the user does, OK. */
    void pickTime(android.view.View field, int intHour, int intMinute) throws Exception {
        field.performClick();
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        // setValueInternal is private. Calling it with notify true fires the picker's value-change
        // listener as a user's scroll would, which the public setValue does not.
        Method m = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        m.setAccessible(true);
        m.invoke(d.findViewById(R.id.malertDateTimeHourPicker), intHour, true);
        m.invoke(d.findViewById(R.id.malertDateTimeMinsPicker), intMinute, true);
        ((android.app.AlertDialog) d).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** ChangeTimePer: select the task row, Modify, type the %, OK. */
    void setPercent(ChangeTimePer ct, int intRow, String strPercent) {
        clickItem(ct.findViewById(R.id.lvTasks), intRow);
        ct.findViewById(R.id.btnModify).performClick();
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.txtPercent)).setText(strPercent);
        ((Button) d.findViewById(R.id.btnOK)).performClick();
        idle();
    }
    //endregion
}

/*
 * Robolectric tests that walk job management from Home: creating a job through the location, task
 * and details screens, adding a task, starting and stopping, deleting, and setting thresholds and
 * bonuses. Each test checks both what ManageJobs shows and the values stored for job 1. The static
 * helpers act only through view IDs, and click fails when a button is hidden or disabled, so a
 * test cannot press something a user could not. createJob returns the intent started after Create,
 * and manageJob1 depends on the first created job getting ID 1.
 */
package elmeto.co.uk.croppicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import elmeto.co.uk.croppicker.scanners.CropwareScannerBase;
import elmeto.co.uk.croppicker.viewmodels.JobInformation;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 4: create a job, add a task, start, stop, delete, thresholds and bonus (ManageJobs and the screens it opens). */
public class JobsTest extends AppTestBase {

    /** Clicks the row of a list whose item is strItem. */
    static void clickRow(Activity a, int intList, String strItem) {
        // Rows are matched on the item's toString, and the position doubles as the item ID. There
        // is no idle, so callers go straight on to the next screen.
        ListView lv = a.findViewById(intList);
        for (int i = 0; i < lv.getCount(); i++) {
            if (lv.getItemAtPosition(i).toString().equals(strItem)) {
                lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
                return;
            }
        }
        throw new AssertionError(strItem + " not listed");
    }

    /** Every row of a list as the screen shows it. */
    static String rowsText(Activity a, int intList) {
        ListView lv = a.findViewById(intList);
        StringBuilder sb = new StringBuilder();
        // The row texts are joined with no separator, so callers test for substrings within a
        // single row.
        for (int i = 0; i < lv.getCount(); i++) sb.append(allText(lv.getAdapter().getView(i, null, lv)));
        return sb.toString();
    }

    /** Clicks a button the screen shows enabled. */
    static void click(Activity a, int intButton) {
        android.view.View v = a.findViewById(intButton);
        // The failure message names the button by its resource entry name.
        assertTrue(a.getResources().getResourceEntryName(intButton) + " not shown enabled", v.isShown() && v.isEnabled());
        v.performClick();
    }

    static void type(Activity a, int intField, String strText) {
        ((TextView) a.findViewById(intField)).setText(strText);
    }

    /** Home → Create Job → North Field, Team, Blue → the tasks ("BCID" or "BCID/PayType"; Add Task between them) → Create Job; returns the next screen. */
    Intent createJob(String... strTasks) throws Exception {
        // atHome's screen is clicked as it is returned. Handset row 4 gives HHCMode 4 and colour
        // row 1 gives "Blue", both asserted in createJobWithTwoTasks.
        click(atHome(), R.id.btnCreateJob);
        Activity location = start(nextStarted());
        clickRow(location, R.id.lvLocations, "1101");
        ((Spinner) location.findViewById(R.id.ddHandset)).setSelection(4);
        ((Spinner) location.findViewById(R.id.ddColour)).setSelection(1);
        click(location, R.id.btnNext);
        Activity details = null;
        for (String strTask : strTasks) {
            // The first task list is opened by Next. Each later one is opened by Add Task on the
            // details screen.
            if (details != null) click(details, R.id.btnAddTask);
            Activity task = start(nextStarted());
            clickRow(task, R.id.lvTasks, strTask.split("/")[0]);
            click(task, R.id.btnOK);
            details = start(nextStarted());
            // Pay types are numbered from 1 and the spinner from 0. "2102/3" selects row 2.
            if (strTask.contains("/")) ((Spinner) details.findViewById(R.id.ddPayType)).setSelection(Integer.parseInt(strTask.split("/")[1]) - 1);
        }
        click(details, R.id.btnCreate);
        Intent[] next = new Intent[1];
        // Create may start the next screen late, so the test polls for it. The one-element array
        // holds the result inside the lambda.
        waitUntil(() -> (next[0] = nextStarted()) != null);
        return next[0];
    }

    /** Home → Manage Jobs, job 1 chosen. */
    ManageJobs manageJob1() {
        click(start(Home.class), R.id.btnManageJobs);
        ManageJobs manage = start(nextStarted());
        // Job IDs start at 1, as createJobWithTwoTasks checks.
        clickRow(manage, R.id.lvJobs, "1");
        return manage;
    }

    @Test
    public void createJobWithTwoTasks() throws Exception {
        assertEquals(Home.class.getName(), createJob("2101", "2102").getComponent().getClassName());
        assertEquals("1", dh().getTableData("tbl_PPCJob", " and created=1", "JobID"));
        assertEquals("Blue", dh().getPPCJobData("1", "Colour"));
        assertEquals("4", dh().getPPCJobData("1", "HHCMode"));
        // Two tasks without a typed percentage share the job evenly: 0.5 each.
        assertEquals("0.5", dh().getPPCTskData("1", "2101", "TskPercent"));
        assertEquals("0.5", dh().getPPCTskData("1", "2102", "TskPercent"));
        String strShown = rowsText(manageJob1(), R.id.lvJobs);
        assertTrue(strShown, strShown.contains("North Field\nJobID: 1\nMode: Team\n"));
        assertTrue(strShown, strShown.contains("Pick Strawberries @ $0.50/unit (50%)\nWeeding @ $11.44/hour (50%)"));
    }

    @Test
    public void addTaskToJob() throws Exception {
        createJob("2101");
        // Team A works 08:00-12:00, all on Pick Strawberries
        dh().subUpdatePPCJob("1", "Started", myApp().strGetFDate(at("07:00")));
        assertTrue(myApp().ClockOn("test", myApp(), new JobInformation(dh(), 1), "4101", at("08:00")));
        assertTrue(myApp().ClockOff(myApp(), new JobInformation(dh(), 1), "3101;3102", at("12:00")));
        ManageJobs manage = manageJob1();
        // Cancel goes back to the job list and closes the task list
        shadowOf(manage).clickMenuItem(R.id.menu_addtask);
        Activity task = start(nextStarted());
        click(task, R.id.btnCancel);
        assertEquals(ManageJobs.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(task.isFinishing());
        shadowOf(manage).clickMenuItem(R.id.menu_addtask);
        task = start(nextStarted());
        // The task list only offers tasks the job does not already have: 2102 alone.
        assertEquals("2102", ((ListView) task.findViewById(R.id.lvTasks)).getItemAtPosition(0));
        assertEquals(1, ((ListView) task.findViewById(R.id.lvTasks)).getCount());
        clickRow(task, R.id.lvTasks, "2102");
        click(task, R.id.btnOK);
        Activity details = start(nextStarted());
        assertTrue(allText(details.findViewById(R.id.lblExistTasks)).contains("Pick Strawberries @ $0.50/unit (100%)"));
        // the job's tasks must still total 100 %
        type(details, R.id.txtPercent, "50");
        // 100 % already on Pick Strawberries plus 50 gives the refused 150 %.
        click(details, R.id.btnCreate);
        assertTrue(lastDialogText(), lastDialogText().contains("Total Time Percentage Incorrect!"));
        assertTrue(lastDialogText(), lastDialogText().contains("your current total is 150%"));
        // Pick Strawberries (the Task list's first) gives up half its share
        ((Spinner) details.findViewById(R.id.ddTask)).setSelection(0);
        // Choosing another task in ddTask starts the details screen again, so the new instance is
        // taken before typing.
        idle();
        details = start(nextStarted());
        type(details, R.id.txtPercent, "50");
        click(details, R.id.btnCreate);
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = nextStarted()) != null);
        assertEquals(ManageJobs.class.getName(), next[0].getComponent().getClassName());
        assertEquals(2, dh().intPPCTskCount(" and JobID=1 and created=1"));
        assertTrue(dh().getPPCJobData("1", "Description").contains("(Weeding @ $11.44/hour )"));
        String strShown = rowsText(start(next[0]), R.id.lvJobs);
        assertTrue(strShown, strShown.contains("Pick Strawberries @ $0.50/unit (50%)\nWeeding @ $11.44/hour (50%)"));
        // the 8 hours worked are split again
        assertEquals(4.0, Double.parseDouble(dh().getPPCTskData("1", "2101", "TotalHours")), 1e-9);
        assertEquals(4.0, Double.parseDouble(dh().getPPCTskData("1", "2102", "TotalHours")), 1e-9);
    }

    @Test
    public void startAndStopJob() throws Exception {
        createJob("2102");
        ManageJobs manage = manageJob1();
        // while a job upload runs (3 s here) the start is not saved and the screen does not wait
        myApp().isSendingJob = true;
        new Thread(() -> { try { Thread.sleep(3000); } catch (InterruptedException e) { } myApp().isSendingJob = false; }).start();
        click(manage, R.id.btnStart);
        pickTime(10, 0);
        assertEquals("0", dh().getPPCJobData("1", "IsRunning"));
        waitUntil(() -> !myApp().isSendingJob);
        click(manage, R.id.btnStart);
        pickTime(10, 0);
        assertEquals("1", dh().getPPCJobData("1", "IsRunning"));
        assertEquals(myApp().strGetFormattedDate(new java.util.Date(), "yyyy-MM-dd") + " 10:00:00", dh().getPPCJobData("1", "Started"));
        assertTrue(rowsText(manage, R.id.lvJobs).contains("Started: 10:00"));
        // A running job cannot be started again.
        assertFalse(manage.findViewById(R.id.btnStart).isEnabled());
        // a worker of team 4101 clocked on stops the stop
        dh().subUpdateTblWithArgs("INSERT INTO tbl_Clocking(JobID, WrkBCID, TeamBCID, Started, Stopped) VALUES(1, 3101, 4101, ?, '')", 1,
                dh().getPPCJobData("1", "Started"), null, null, null, null, null, null, null, null, null);
        click(manage, R.id.btnStop);
        assertTrue(lastDialogText(), lastDialogText().contains("You cannot stop this job with workers clocked on!"));
        // Closing the clocking moves the team into the list's "Historic Teams" count.
        dh().subUpdateTblWithArgs("UPDATE tbl_Clocking SET Stopped=Started WHERE JobID=1", 0, null, null, null, null, null, null, null, null, null, null);
        assertTrue(rowsText(manage, R.id.lvJobs), rowsText(manage, R.id.lvJobs).contains("Mode: Team\nHistoric Teams: 1"));
        // a stop before the start is refused
        click(manage, R.id.btnStop);
        pickTime(9, 30);
        // The expected text has the word missing after "cannot", exactly as the screen shows it.
        assertTrue(lastDialogText(), lastDialogText().contains("Sorry, you cannot this job at '09:30' because it was started later at '10:00'!"));
        assertEquals("", dh().getPPCJobData("1", "Stopped"));
        click(manage, R.id.btnStop);
        pickTime(12, 0);
        assertTrue(dh().getPPCJobData("1", "Stopped").endsWith(" 12:00:00"));
        assertEquals("0", dh().getPPCJobData("1", "IsRunning"));
        // A stopped job leaves ManageJobs' list.
        assertEquals(0, ((ListView) manage.findViewById(R.id.lvJobs)).getCount());
    }

    @Test
    public void deleteJob() throws Exception {
        createJob("2101", "2102");
        ManageJobs manage = manageJob1();
        click(manage, R.id.btnDelete);
        assertTrue(lastDialogText(), lastDialogText().contains("DELETE JOB?"));
        assertTrue(lastDialogText(), lastDialogText().contains("NORTH FIELD\nPick Strawberries"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(0, dh().intTableCount("tbl_PPCJob", ""));
        assertEquals(0, dh().intTableCount("tbl_PPCTsk", ""));
        assertEquals(0, ((ListView) start(nextStarted()).findViewById(R.id.lvJobs)).getCount());
    }

    @Test
    public void thresholdOnPieceRateTask() throws Exception {
        createJob("2101");
        ManageJobs manage = manageJob1();
        // On a piece-rate task the button reads "Threshold". On a pay-type-3 task it reads "Bonus"
        // (bonusOnWorkerRateTask).
        assertEquals("Threshold", ((TextView) manage.findViewById(R.id.btnThreshold)).getText().toString());
        click(manage, R.id.btnThreshold);
        Activity threshold = start(nextStarted());
        clickRow(threshold, R.id.lvTasks, "2101");
        click(threshold, R.id.btnModify);
        Activity details = start(nextStarted());
        ((Spinner) details.findViewById(R.id.ddWeightQty)).setSelection(1);
        type(details, R.id.txtThreshold, "40");
        // the threshold rate must be above the task's £0.50
        type(details, R.id.txtNewRate, "0.5");
        assertEquals("The Threshold rate must be above the Task rate", ((TextView) details.findViewById(R.id.txtNewRate)).getError().toString());
        assertFalse(details.findViewById(R.id.btnOK).isEnabled());
        type(details, R.id.txtNewRate, "0.6");
        click(details, R.id.btnOK);
        assertEquals("1", dh().getPPCTskData("1", "2101", "ThrType"));
        assertEquals("40", dh().getPPCTskData("1", "2101", "ThrAmount"));
        assertEquals("0.6", dh().getPPCTskData("1", "2101", "ThrRate"));
        threshold = start(nextStarted());
        String strShown = allText(threshold.getWindow().getDecorView());
        assertTrue(strShown, strShown.contains("Pick Strawberries\nBy Quantity\nThreshold:\n40\nNew Rate\n$0.60"));
        // Clear sets them back to none
        click(threshold, R.id.btnClear);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("0", dh().getPPCTskData("1", "2101", "ThrAmount"));
        assertEquals("0", dh().getPPCTskData("1", "2101", "ThrRate"));
    }

    @Test
    public void bonusOnWorkerRateTask() throws Exception {
        createJob("2102/3");
        ManageJobs manage = manageJob1();
        assertEquals("Bonus", ((TextView) manage.findViewById(R.id.btnThreshold)).getText().toString());
        click(manage, R.id.btnThreshold);
        Activity threshold = start(nextStarted());
        clickRow(threshold, R.id.lvTasks, "2102");
        click(threshold, R.id.btnModify);
        Activity details = start(nextStarted());
        // No weight or quantity row is chosen, and the task is stored as ThrType 2, shown "By
        // Weight".
        type(details, R.id.txtThreshold, "10");
        // a bonus may be below the task's rate
        type(details, R.id.txtNewRate, "1.5");
        click(details, R.id.btnOK);
        assertEquals("2", dh().getPPCTskData("1", "2102", "ThrType"));
        assertEquals("10", dh().getPPCTskData("1", "2102", "ThrAmount"));
        assertEquals("1.5", dh().getPPCTskData("1", "2102", "ThrRate"));
        String strShown = allText(start(nextStarted()).getWindow().getDecorView());
        assertTrue(strShown, strShown.contains("Weeding\nBy Weight\nThreshold:\n10\nBonus\n$1.50"));
    }

    @Test
    public void taskRateMustBeAboveZero() throws Exception {
        // The location and task screens take scanned strings through ScannerListener instead of
        // list taps. The details screen then shows the scanned location.
        click(atHome(), R.id.btnCreateJob);
        // location and task scanned this time
        Activity location = start(nextStarted());
        ((CropwareScannerBase.ScannerListener) location).sendData("L1102");
        idle();
        Activity task = start(nextStarted());
        ((CropwareScannerBase.ScannerListener) task).sendData("K2102");
        idle();
        Activity details = start(nextStarted());
        assertEquals("Glasshouse 2", ((TextView) details.findViewById(R.id.lblLocation)).getText().toString());
        // Zero and negative rates both give "Enter rate". Text that is not a number gives "Enter
        // decimal".
        for (String strRate : new String[]{"0", "-1"}) {
            type(details, R.id.txtRate, strRate);
            click(details, R.id.btnCreate);
            assertEquals("Enter rate", ((TextView) details.findViewById(R.id.txtRate)).getError().toString());
        }
        type(details, R.id.txtRate, "abc");
        click(details, R.id.btnCreate);
        assertEquals("Enter decimal", ((TextView) details.findViewById(R.id.txtRate)).getError().toString());
        // The sleep and idle give any late save or screen start time to run. Neither must happen:
        // no job row is written and no screen is started.
        Thread.sleep(700);
        idle();
        assertEquals(0, dh().intTableCount("tbl_PPCJob", ""));
        assertEquals(null, nextStarted());
    }
}

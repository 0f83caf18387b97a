/*
 * Robolectric tests that drive the clocking screens (RecordWork, SelectWorkers,
 * SelectTeamsMultiple, Teams, Workgroups, TransferWorkers) by clicks and time picks, then read
 * back the rows written to tbl_Clocking, tbl_DailyCost, tbl_PPCJob, tbl_PPCTsk and the worker and
 * team tables. Each test first builds a started job with startedJob, which begins at 07:00 today.
 * It then either calls the app's ClockOn and ClockOff directly or walks the screens. The walk
 * follows the same pattern each time: clearStarted before a click, take the screen that click
 * opened with nextStarted and start, act on it, then idle and pickTime to answer the time dialog.
 * The expected costs follow from an hourly rate of 11.44 on task 2102 unless a test changes it.
 */
package elmeto.co.uk.croppicker;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import elmeto.co.uk.croppicker.listviewadapters.SelectWorkersAdapter;
import elmeto.co.uk.croppicker.viewmodels.JobInformation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 18, 19, 30, 31, 32: clocking workers and teams on and off, teams, work groups, transfers; and the rules of a clocking. */
public class ClockingTest extends AppTestBase {

    /**
     * Fixed once when the class loads, in yyyy-MM-dd with Locale.US so the digits are ASCII. Every
     * expected Started or Stopped value is TODAY plus " HH:mm:ss", as the app stores them.
     */
    static final String TODAY = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());

    /**
     * A job created and started as JobTaskDetails and ManageJobs do, through the DatabaseHelper members they call:
     * tasks given as {tbl_Tasks BCID, time %[, pay type chosen on JobTaskDetails]}; started at 07:00 today. Returns its JobID.
     */
    int startedJob(int intHHCMode, int[]... tasks) {
        // The ID comes back as text and is used as the job key in every later call. It is only
        // parsed to int at the return.
        String strJobID = myApp().getNextJobID();
        // A fresh GUID ties each saved task to this job row.
        String strJobGuid = UUID.randomUUID().toString();
        // The 10th argument is the job's mode as text. 0 gives a job clocked worker by worker and
        // 4 a team job (JobsTest shows mode 4 listed as "Mode: Team"). "1101" is the same location
        // row JobsTest picks for North Field.
        dh().subSavePPCJob(strJobGuid, strJobID, "Job " + strJobID, "North Field", "", "", "1101", "0b6c2a10-1f3e-4d2a-9c41-5a7e8d1f0101",
                "0", String.valueOf(intHHCMode), "", "0", "0", "0", "11", "7", "Green", "1");
        // Each array is {BCID, percent as a whole number, optional pay type}. For example {2101,
        // 50, 3} saves TskPercent 0.5 with pay type 3, while {2102, 100} saves 1.0 and takes the
        // pay type from the tbl_Tasks row. Rate and weight always come from that row.
        for (int[] tsk : tasks) {
            dh().subSavePPCTsk(strJobGuid, strJobID, dh().getTasksData(String.valueOf(tsk[0]), "Description"), tsk[0],
                    dh().getTasksData(String.valueOf(tsk[0]), "TskGuid"), tsk[1] / 100.0, tsk.length > 2 ? tsk[2] : Integer.parseInt(dh().getTasksData(String.valueOf(tsk[0]), "PayType")),
                    Double.parseDouble(dh().getTasksData(String.valueOf(tsk[0]), "Rate")), 0, 1, 0, 0,
                    Double.parseDouble(dh().getTasksData(String.valueOf(tsk[0]), "Weight")), 0, 0, 0, 0, 0, 0, 0, 11, 7, 1, "1");
        }
        // 07:00 is the earliest valid clock-on. clockingsRefused relies on this when a 06:30
        // clock-on is refused.
        dh().subUpdatePPCJob(strJobID, "Started", TODAY + " 07:00:00");
        dh().subUpdatePPCJob(strJobID, "IsRunning", "1");
        // The job ID is returned as a number so tests can bind it as a query argument and compare
        // it with String.valueOf.
        return Integer.parseInt(strJobID);
    }

    RecordWork recordWork(int intJobID) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecordWork.class);
        // RecordWork reads the job from the "JobID" extra as a string.
        intent.putExtra("JobID", String.valueOf(intJobID));
        return start(intent);
    }

    /** Ticks the rows of these BCIDs in a SelectWorkers list. */
    void tick(Activity a, int... bcids) {
        ListView lv = a.findViewById(R.id.lvSelectedWorkers);
        SelectWorkersAdapter ad = (SelectWorkersAdapter) lv.getAdapter();
        for (int bcid : bcids) {
            // findItemId maps a worker BCID to its row position. A fresh row view is built at that
            // position and its checkbox is clicked, as a tap would.
            int pos = ad.findItemId(bcid);
            ad.getView(pos, null, lv).findViewById(R.id.chkWorker).performClick();
        }
    }

    /** First row of a query as strings. */
    List<String> row(String strSQL, Object... args) {
        // Every column is read with getString, so numbers are compared as text. This is why the
        // queries format them with printf('%.2f'). A query with no rows gives an empty list, and
        // the cursor is closed by try-with-resources.
        List<String> l = new ArrayList<>();
        try (Cursor c = dh().dbGetCursor(strSQL, args)) {
            if (c.moveToFirst()) for (int i = 0; i < c.getColumnCount(); i++) l.add(c.getString(i));
        }
        return l;
    }

    String jobTotals(RecordWork rw) { return ((TextView) rw.findViewById(R.id.lblJobTotalCost)).getText().toString(); }

    @Test
    public void clockWorkersOnAndOff() throws Exception {
        atHome();
        int intJobID = startedJob(0, new int[]{2102, 100});
        RecordWork rw = recordWork(intJobID);
        // Earlier started screens are cleared first, so nextStarted gives the one that btnClockIn
        // opened.
        clearStarted();
        rw.findViewById(R.id.btnClockIn).performClick();
        SelectWorkers sw = start(nextStarted());
        assertEquals("Clock In Workers", sw.getTitle().toString());
        tick(sw, 3101, 3102);
        sw.findViewById(R.id.btnOK).performClick();
        // OK shows the clock-on time dialog, which must be answered before RecordWork is started
        // again with the new totals.
        idle();
        pickTime(8, 0);
        rw = start(nextStarted());
        assertTrue(jobTotals(rw), jobTotals(rw).contains("Current Workers: 2"));
        // An empty Stopped marks a clocking still open. Both workers have one, started at the
        // picked 08:00.
        assertEquals(List.of("2", TODAY + " 08:00:00"), row("SELECT Count(*), Max(Started) FROM tbl_Clocking WHERE JobID=? AND Stopped=''", intJobID));

        rw.findViewById(R.id.btnClockOut).performClick();
        sw = start(nextStarted());
        assertEquals("Clock Out Workers (max 100 at a time)", sw.getTitle().toString());
        tick(sw, 3101, 3102);
        sw.findViewById(R.id.btnOK).performClick();
        idle();
        pickTime(12, 0);
        rw = start(nextStarted());
        // The "Current Workers" line disappears once nobody is clocked on, rather than reading 0.
        assertFalse(jobTotals(rw), jobTotals(rw).contains("Current Workers"));
        for (int wrk : new int[]{3101, 3102}) {
            assertEquals(List.of(TODAY + " 12:00:00", "4.00", "45.76"), row("SELECT Stopped, printf('%.2f', HrsWorked), printf('%.2f', TotalCost) FROM tbl_Clocking WHERE JobID=? AND WrkBCID=?", intJobID, wrk));
            // The same hours and cost are also copied into the worker's tbl_DailyCost row.
            assertEquals(List.of("4.00", "45.76"), row("SELECT printf('%.2f', HrsWorked), printf('%.2f', TotalCost) FROM tbl_DailyCost WHERE WrkBCID=?", wrk));
        }
        assertEquals(List.of("8.00", "91.52"), row("SELECT printf('%.2f', TotalHours), printf('%.2f', TotalCost) FROM tbl_PPCJob WHERE JobID=?", intJobID));
    }

    /** Clicks the row of a list showing this value, as a finger would. */
    void clickRow(ListView lv, String strValue) {
        // The first row whose item text equals strValue is clicked, using the adapter's own item
        // ID. idle lets the click's work finish before the caller reads the screen. If no row
        // matches, the error lists the sorted rows actually shown.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (String.valueOf(lv.getAdapter().getItem(i)).equals(strValue)) {
                lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, lv.getAdapter().getItemId(i));
                idle();
                return;
            }
        }
        throw new AssertionError(strValue + " not listed in " + rows(lv));
    }

    /** Presses "Yes - Remove" in the latest confirmation. */
    void confirm() {
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // idle lets the removal run before the caller checks the list or the tables.
        idle();
    }

    List<String> rows(ListView lv) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) l.add(String.valueOf(lv.getAdapter().getItem(i)));
        // Sorted so that assertions do not depend on the order the adapter lists its rows.
        java.util.Collections.sort(l);
        return l;
    }

    /** SelectTeamsMultiple: Select All, these rows unticked, then OK, once its lists are loaded. */
    void selectAllTeams(SelectTeamsMultiple st, int... untick) throws Exception {
        // Select All is only pressed once the team lists have loaded. After it, the test waits
        // again because the progress bar can come back while the selection is applied. untick
        // takes row positions, not BCIDs.
        waitUntil(() -> st.findViewById(R.id.progProgress).getVisibility() != View.VISIBLE);
        st.findViewById(R.id.btnSelectAll).performClick();
        waitUntil(() -> st.findViewById(R.id.progProgress).getVisibility() != View.VISIBLE);
        ListView lv = st.findViewById(R.id.lvSelectedTeams);
        for (int intPos : untick) lv.getAdapter().getView(intPos, null, lv).findViewById(R.id.chkTeam).performClick();
        st.findViewById(R.id.btnOK).performClick();
        idle();
    }

    @Test
    public void clockTeamOnAndOff() throws Exception {
        atHome();
        int intJobID = startedJob(4, new int[]{2102, 100});
        RecordWork rw = recordWork(intJobID);
        clearStarted();
        rw.findViewById(R.id.btnClockIn).performClick();
        SelectTeamsMultiple st = start(nextStarted());
        // Select All, then the team unticked: none is chosen
        selectAllTeams(st, 0);
        assertTrue(lastDialogText(), lastDialogText().contains("You forgot to select any teams!"));
        // The same screen stays open after the refusal, so the second try ticks the team and goes
        // on to the time dialog.
        selectAllTeams(st);
        pickTime(8, 0);
        rw = start(nextStarted());
        assertTrue(jobTotals(rw), jobTotals(rw).contains("Current Teams: 1"));
        assertEquals(List.of("2", "4101", String.valueOf(intJobID)), row("SELECT Count(*), Max(C.TeamBCID), Max(T.JobID) FROM tbl_Clocking C, tbl_Team T " +
                "WHERE C.JobID=? AND C.Stopped='' AND T.TeamBCID=C.TeamBCID", intJobID));

        rw.findViewById(R.id.btnClockOut).performClick();
        selectAllTeams(start(nextStarted()));
        pickTime(12, 0);
        rw = start(nextStarted());
        // Unlike workers, the teams line stays on screen with a count of 0.
        assertTrue(jobTotals(rw), jobTotals(rw).contains("Current Teams: 0"));
        assertEquals(List.of("2", "8.00", "0"), row("SELECT Count(*), printf('%.2f', Sum(HrsWorked)), (SELECT JobID FROM tbl_Team WHERE TeamBCID=4101) " +
                "FROM tbl_Clocking WHERE JobID=? AND Stopped=?", intJobID, TODAY + " 12:00:00"));
    }

    /** Teams: the team, Add, the worker on Workers, OK (and the clock-on time when the team is working); returns Teams again. */
    Teams addToTeam(Teams tm, String strWorker, int... clockOn) throws Exception {
        // The team row must be chosen before Add, so the Workers pick joins that team.
        clickRow(tm.findViewById(R.id.lvTeams), "4101");
        tm.findViewById(R.id.btnAdd).performClick();
        Workers wk = start(nextStarted());
        clickRow(wk.findViewById(R.id.lvWorkers), strWorker);
        wk.findViewById(R.id.btnOK).performClick();
        idle();
        // A time is only asked for when the team is clocked on. Callers pass an hour and a minute,
        // or nothing.
        if (clockOn.length > 0) pickTime(clockOn[0], clockOn[1]);
        // The return to Teams can start after the dialog closes, so the test waits for it before
        // taking it.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return start(nextStarted());
    }

    void removeFromTeam(Teams tm, String strWorker) {
        clickRow(tm.findViewById(R.id.lvTeamWorkers), strWorker);
        // Remove asks for confirmation, and confirm presses the removing button.
        tm.findViewById(R.id.btnRemove).performClick();
        confirm();
    }

    @Test
    public void addAndRemoveWorkerInTeam() throws Exception {
        atHome();
        int intJobID = startedJob(4, new int[]{2102, 100});
        RecordWork rw = recordWork(intJobID);
        clearStarted();
        shadowOf(rw).clickMenuItem(R.id.menu_teams);
        // a team not working: no clocking
        Teams tm = addToTeam(start(nextStarted()), "3103");
        assertEquals(List.of("3101", "3102", "3103"), rows(tm.findViewById(R.id.lvTeamWorkers)));
        removeFromTeam(tm, "3103");
        assertEquals(List.of("3101", "3102"), rows(tm.findViewById(R.id.lvTeamWorkers)));

        // a working team: the worker is clocked on and off with it
        assertTrue(myApp().ClockOn("test", myApp(), new JobInformation(dh(), intJobID), "4101;", myApp().dtSetDate(TODAY + " 08:00:00")));
        tm = addToTeam(tm, "3103", 9, 0);
        assertEquals(List.of("3101", "3102", "3103"), rows(tm.findViewById(R.id.lvTeamWorkers)));
        assertEquals(List.of(TODAY + " 09:00:00", ""), row("SELECT Started, Stopped FROM tbl_Clocking WHERE WrkBCID=3103 AND TeamBCID=4101 AND JobID=?", intJobID));
        removeFromTeam(tm, "3103");
        pickTime(11, 0);
        assertEquals(List.of("3101", "3102"), rows(tm.findViewById(R.id.lvTeamWorkers)));
        assertEquals(List.of(TODAY + " 11:00:00", "2.00"), row("SELECT Stopped, printf('%.2f', HrsWorked) FROM tbl_Clocking WHERE WrkBCID=3103 AND JobID=?", intJobID));
        // its last worker gone, the team leaves the job
        for (String strWorker : new String[]{"3101", "3102"}) {
            removeFromTeam(tm, strWorker);
            // Each removal from a working team asks for a clock-off time. After the last member
            // goes, the team's JobID returns to 0.
            pickTime(11, 0);
        }
        assertEquals("0", dh().getTeamData("4101", "JobID"));
    }

    @Test
    public void addAndRemoveWorkerInWorkgroup() throws Exception {
        atHome();
        int intJobID = startedJob(0, new int[]{2102, 100});
        RecordWork rw = recordWork(intJobID);
        clearStarted();
        shadowOf(rw).clickMenuItem(R.id.menu_groups);
        Workgroups wg = start(nextStarted());
        clickRow(wg.findViewById(R.id.lvWorkgroups), "21");
        assertEquals(List.of("3103"), rows(wg.findViewById(R.id.lvWorkgroupWorkers)));
        wg.findViewById(R.id.btnAdd).performClick();
        Workers wk = start(nextStarted());
        clickRow(wk.findViewById(R.id.lvWorkers), "3101");
        wk.findViewById(R.id.btnOK).performClick();
        wg = start(nextStarted());
        assertEquals(List.of("3101", "3103"), rows(wg.findViewById(R.id.lvWorkgroupWorkers)));

        clickRow(wg.findViewById(R.id.lvWorkgroupWorkers), "3103");
        wg.findViewById(R.id.btnRemove).performClick();
        confirm();
        assertEquals(List.of("3101"), rows(wg.findViewById(R.id.lvWorkgroupWorkers)));
        assertEquals("0", dh().getWorkersData("3103", "GroupID"));
        // opened again from the menu: no workgroup is chosen
        shadowOf(rw).clickMenuItem(R.id.menu_groups);
        wg = start(nextStarted());
        assertEquals(View.GONE, wg.findViewById(R.id.lvWorkgroupWorkers).getVisibility());
    }

    /**
     * Two started jobs of this mode, the IDs clocked on the first at 08:00, then moved through RecordWork's Transfer menu
     * at 10:00 after a 15-minute break. Returns the new job's ID.
     */
    int transfer(int intHHCMode, String strIDs, int... bcids) throws Exception {
        // Both jobs start at 07:00 with the same single task. strIDs is passed to ClockOn as it
        // stands, so "4101" clocks on the whole team.
        int intOldJob = startedJob(intHHCMode, new int[]{2102, 100});
        int intNewJob = startedJob(intHHCMode, new int[]{2102, 100});
        assertTrue(myApp().ClockOn("test", myApp(), new JobInformation(dh(), intOldJob), strIDs, myApp().dtSetDate(TODAY + " 08:00:00")));
        moveTo(intOldJob, intNewJob, 10, bcids);
        // A completed transfer returns to RecordWork.
        assertEquals(RecordWork.class.getName(), nextStarted().getComponent().getClassName());
        for (int wrk : new int[]{3101, 3102}) {
            // A move at 10:00 with a 15-minute break closes the old clocking at 09:45. That is
            // 08:00 to 09:45, so 1.75 h. The new clocking opens at 10:00, and the worker's JobID
            // becomes the new job.
            assertEquals(List.of(TODAY + " 09:45:00", "1.75"), row("SELECT Stopped, printf('%.2f', HrsWorked) FROM tbl_Clocking WHERE JobID=? AND WrkBCID=?", intOldJob, wrk));
            assertEquals(List.of(TODAY + " 10:00:00", ""), row("SELECT Started, Stopped FROM tbl_Clocking WHERE JobID=? AND WrkBCID=?", intNewJob, wrk));
            assertEquals(String.valueOf(intNewJob), dh().getWorkersData(String.valueOf(wrk), "JobID"));
        }
        return intNewJob;
    }

    /** RecordWork's Transfer menu on the first job: the IDs moved to the second at HH:00 after a 15-minute break. */
    void moveTo(int intOldJob, int intNewJob, int intHour, int... bcids) {
        RecordWork rw = recordWork(intOldJob);
        clearStarted();
        shadowOf(rw).clickMenuItem(R.id.menu_Transfer);
        TransferWorkers tw = start(nextStarted());
        Spinner ddJob = tw.findViewById(R.id.ddJob);
        // Spinner rows read "JobID:…", so the row starting with the new ID and a colon is
        // selected. The colon keeps job 1 from matching 10.
        for (int i = 0; i < ddJob.getCount(); i++) if (allText(ddJob.getAdapter().getView(i, null, ddJob)).startsWith(intNewJob + ":")) ddJob.setSelection(i);
        ((Spinner) tw.findViewById(R.id.ddBreak)).setSelection(3); // 15 mins
        // The start-time field opens a time dialog, answered with HH:00.
        tw.findViewById(R.id.txtStartTime).performClick();
        pickTime(intHour, 0);
        tick(tw, bcids);
        tw.findViewById(R.id.btnOK).performClick();
        idle();
    }

    @Test
    public void transferWorkers() throws Exception {
        atHome();
        int intJob = transfer(0, "3101;3102", 3101, 3102);
        // a clash refused: the worker's earlier finished clocking on the job stays as it was
        assertTrue(myApp().ClockOff(myApp(), new JobInformation(dh(), intJob), 3101, myApp().dtSetDate(TODAY + " 10:30:00"), 0));
        assertTrue(myApp().ClockOn("test", myApp(), new JobInformation(dh(), intJob), "3101", myApp().dtSetDate(TODAY + " 12:00:00")));
        moveTo(intJob, startedJob(0, new int[]{2102, 100}), 11, 3101);
        assertTrue(lastDialogText(), lastDialogText().contains("as the worker has started working before"));
        assertEquals(List.of(TODAY + " 10:30:00", "0.50"), row("SELECT Stopped, printf('%.2f', HrsWorked) FROM tbl_Clocking WHERE JobID=? AND WrkBCID=3101 AND Started=?", intJob, TODAY + " 10:00:00"));
        // a worker in no team to a team job not yet running: refused, and the job is not left running
        int intTeamJob = startedJob(4, new int[]{2102, 100});
        // IsRunning is set back to 0 so the refusal can be checked not to mark the job as running.
        dh().subUpdatePPCJob(String.valueOf(intTeamJob), "IsRunning", "0");
        assertTrue(myApp().ClockOn("test", myApp(), new JobInformation(dh(), intJob), "3103", myApp().dtSetDate(TODAY + " 10:00:00")));
        moveTo(intJob, intTeamJob, 11, 3103);
        assertTrue(lastDialogText(), lastDialogText().contains("is not currently in a team!"));
        assertEquals("0", dh().getPPCJobData(String.valueOf(intTeamJob), "IsRunning"));
        // The refused worker's clocking on the job it came from stays open.
        assertEquals(List.of(""), row("SELECT Stopped FROM tbl_Clocking WHERE JobID=? AND WrkBCID=3103", intJob));
    }

    @Test
    public void transferTeam() throws Exception {
        atHome();
        int intNewJob = transfer(4, "4101", 4101);
        // Moving a team also moves the team row's JobID.
        assertEquals(String.valueOf(intNewJob), dh().getTeamData("4101", "JobID"));
    }

    @Test
    public void hoursAndCostOfAClocking() throws Exception {
        atHome();
        // half the time on an hourly task at 11.44, half on one paid at the worker's own rate
        int intJobID = startedJob(0, new int[]{2102, 50}, new int[]{2101, 50, 3});
        // 3101's own rate is 14, used for its pay-type-3 half.
        dh().dbExecute("UPDATE tbl_Workers SET StnrdRate=14 WHERE BCID=3101");
        dh().dbExecute("UPDATE tbl_Workers SET UseGlobalRate=1 WHERE BCID=3102"); // born 1985: the rates table's age-21 band, 12.21
        elmeto.co.uk.croppicker.viewmodels.JobInformation job = new JobInformation(dh(), intJobID);
        assertTrue(myApp().ClockOn("test", myApp(), job, "3101;3102", myApp().dtSetDate(TODAY + " 08:00:00")));
        // A 30-minute break inside the clocking is written straight to tbl_Breaks. It comes off
        // HrsWorked as HrsBreaks 0.50.
        dh().dbExecute("INSERT INTO tbl_Breaks(JobID, WrkBCID, Started, Duration) VALUES (?, 3101, ?, 30)", intJobID, TODAY + " 10:00:00");
        assertTrue(myApp().ClockOff(myApp(), job, "3101;3102", myApp().dtSetDate(TODAY + " 12:00:00")));
        // 3.5 h after the break: 1.75 h x 11.44 + 1.75 h x 14
        assertEquals(List.of("3.50", "0.50", "44.52"), row("SELECT printf('%.2f', HrsWorked), printf('%.2f', HrsBreaks), printf('%.2f', TotalCost) FROM tbl_Clocking WHERE WrkBCID=3101"));
        // 4 h: 2 h x 11.44 + 2 h x 12.21
        assertEquals(List.of("4.00", "0.00", "47.30"), row("SELECT printf('%.2f', HrsWorked), printf('%.2f', HrsBreaks), printf('%.2f', TotalCost) FROM tbl_Clocking WHERE WrkBCID=3102"));
        // (BCID=…) is 1 or 0 in SQLite, so each Sum picks out one task's row. Task 2102 gets 1.75
        // + 2 = 3.75 h and 20.02 + 22.88 = 42.90. Task 2101 gets 3.75 h and 24.50 + 24.42 = 48.92.
        assertEquals(List.of("3.75", "3.75", "42.90", "48.92"), row("SELECT printf('%.2f', Sum(TotalHours * (BCID=2102))), printf('%.2f', Sum(TotalHours * (BCID=2101))), " +
                "printf('%.2f', Sum(TotalCost * (BCID=2102))), printf('%.2f', Sum(TotalCost * (BCID=2101))) FROM tbl_PPCTsk WHERE JobID=?", intJobID));
        assertEquals(List.of("3.50", "0.50", "44.52"), row("SELECT printf('%.2f', HrsWorked), printf('%.2f', HrsBreaks), printf('%.2f', TotalCost) FROM tbl_DailyCost WHERE WrkBCID=3101"));
    }

    @Test
    public void clockingsRefused() throws Exception {
        atHome();
        int intJobA = startedJob(0, new int[]{2102, 100});
        int intJobB = startedJob(0, new int[]{2102, 100});
        assertTrue(myApp().ClockOn("test", myApp(), new JobInformation(dh(), intJobA), "3101", myApp().dtSetDate(TODAY + " 08:00:00")));
        // 3103 goes on at the job's own 07:00 start, so a 07:30 clock-off would be valid for it
        // alone.
        assertTrue(myApp().ClockOn("test", myApp(), new JobInformation(dh(), intJobA), "3103", myApp().dtSetDate(TODAY + " 07:00:00")));

        // clock-off before clock-on: refused by SelectWorkers (for all those ticked), and by ClockOff itself for the screens that do not check
        RecordWork rw = recordWork(intJobA);
        clearStarted();
        rw.findViewById(R.id.btnClockOut).performClick();
        SelectWorkers sw = start(nextStarted());
        tick(sw, 3101, 3103);
        sw.findViewById(R.id.btnOK).performClick();
        idle();
        pickTime(7, 30);
        // The refusal covers every ticked worker: 3103's clocking also stays open, even though
        // 07:30 is after its start.
        assertTrue(lastDialogText(), lastDialogText().contains(sw.getString(R.string.message_NoClockOutB4ClockIn)));
        assertEquals(List.of("1", ""), row("SELECT Count(*), Max(Stopped) FROM tbl_Clocking WHERE WrkBCID=3103"));
        // Passing the SelectWorkers screen as context lets the refusal's dialog be read with
        // lastDialogText.
        assertFalse(myApp().ClockOff(sw, new JobInformation(dh(), intJobA), 3101, myApp().dtSetDate(TODAY + " 07:30:00"), 0));
        assertTrue(lastDialogText(), lastDialogText().contains("cannot clock off a worker before they were clocked on"));
        assertEquals(List.of("1", ""), row("SELECT Count(*), Max(Stopped) FROM tbl_Clocking WHERE WrkBCID=3101"));

        // clock-on before the job started (07:00)
        assertFalse(myApp().ClockOn("test", sw, new JobInformation(dh(), intJobB), "3102", myApp().dtSetDate(TODAY + " 06:30:00")));
        assertTrue(lastDialogText(), lastDialogText().contains("You cannot Clock on Workers before the Job was Started"));

        // a worker working on job A cannot be clocked on job B
        rw = recordWork(intJobB);
        clearStarted();
        rw.findViewById(R.id.btnClockIn).performClick();
        sw = start(nextStarted());
        tick(sw, 3101);
        sw.findViewById(R.id.btnOK).performClick();
        idle();
        pickTime(9, 0);
        // 3101 is still open on job A, so no clocking is written on B. Its JobID stays A.
        assertTrue(lastDialogText(), lastDialogText().contains("could not be clocked in"));
        assertEquals("0", dh().getTableData("tbl_Clocking", " and JobID=" + intJobB, "Count(*)"));
        assertEquals(String.valueOf(intJobA), dh().getWorkersData("3101", "JobID"));
    }
}

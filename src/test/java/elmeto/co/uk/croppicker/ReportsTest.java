/*
 * Records one working day through the members the app's recording screens call: saving jobs,
 * clocking on and off, breaks and production. It then checks what the report screens show against
 * figures worked out by hand in the comments. The day needs atHome to have run first, because
 * tasks and workers are read from the downloaded tbl_Tasks and tbl_Workers. The report, selectJobs
 * and statistics helpers open each report the way Reports does, through SelectJob or
 * SelectJobsMultiple, and rows turns a report's list into text lines for whole-string comparison.
 * The last test checks the hours and cost rules directly on MyApplication.
 */
package elmeto.co.uk.croppicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import elmeto.co.uk.croppicker.reports.KilosPerHour;
import elmeto.co.uk.croppicker.reports.PayReport;
import elmeto.co.uk.croppicker.reports.PickingRate;
import elmeto.co.uk.croppicker.reports.Statistics;
import elmeto.co.uk.croppicker.reports.WorkSummary;
import elmeto.co.uk.croppicker.viewmodels.ClockingDetails;
import elmeto.co.uk.croppicker.viewmodels.JobInformation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 43-45: the reports, on a day recorded through the members the recording screens call.
 * Job 1 "North Field": Pick Strawberries 50% (£0.50/unit, 0.4 kg/unit) and Weeding 50% (£11.44/h).
 * Job 2 "Glasshouse 2": Weeding 100%.
 * Nowak Ana (3101): job 1 08:00-12:00 with a 30-minute break, 20 units; job 2 13:00-15:00.
 * Ivanov Petar (3102): job 1 08:00-12:00, 30 units; job 2 13:00-15:00 with a 15-minute break.
 */
public class ReportsTest extends AppTestBase {
    /**
     * The application context, passed to ClockOn, ClockOff and RecordProduction.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    // ---------- the day, through the app's own members ----------

    /** A job as JobTaskDetails saves it (task BCIDs with their %), started as ManageJobs starts it. */
    private JobInformation job(String strLocation, String strStarted, int[] tasks, double[] percents) {
        String strJobID = myApp().getNextJobID(), strJobGuid = UUID.randomUUID().toString();
        dh().subSavePPCJob(strJobGuid, strJobID, strLocation, strLocation, "", "", "1101", "", "0", "0", "", "0", "0", "0", "11", "7", "Green", "1");
        for (int i = 0; i < tasks.length; i++) {
            // Each task's description, GUID, pay type, rate, harvest flag and weight are read from
            // tbl_Tasks by BCID, so pay and weight figures come from the downloaded data. Parsing
            // fails if a BCID is missing.
            String strWhere = " and BCID=" + tasks[i];
            dh().subSavePPCTsk(strJobGuid, strJobID, dh().getTableData("tbl_Tasks", strWhere, "Description"), tasks[i],
                    dh().getTableData("tbl_Tasks", strWhere, "TskGuid"), percents[i], Integer.parseInt(dh().getTableData("tbl_Tasks", strWhere, "PayType")),
                    Double.parseDouble(dh().getTableData("tbl_Tasks", strWhere, "Rate")), Integer.parseInt(dh().getTableData("tbl_Tasks", strWhere, "IsHarvest")),
                    1, 0, 0, Double.parseDouble(dh().getTableData("tbl_Tasks", strWhere, "Weight")), 0, 0, 0, 0, 0, 0.00, 0, 11, 7, 1, "1");
        }
        // Started and IsRunning are set after the tasks are saved, and only then is JobInformation
        // built, so it loads the job as running with its tasks.
        dh().subUpdatePPCJob(strJobID, "Started", myApp().strGetFDate(at(strStarted)));
        dh().subUpdatePPCJob(strJobID, "IsRunning", "1");
        return new JobInformation(dh(), Integer.parseInt(strJobID));
    }

    /** The break Breaks inserts for a worker. */
    private void addBreak(JobInformation job, int wrkBCID, String strStart, int intMinutes) {
        // The same timestamp is bound to both lastupdated columns. Twelve values are bound, and
        // the method's remaining eight slots are padded with null. Duration is in minutes.
        String strNow = myApp().strGetFormattedToday();
        dh().subUpdateTblWithArgs20("INSERT INTO tbl_Breaks(JobGuid, JobID, WrkrGuid, WrkBCID, Started, Duration, UserID, DeviceID, lastupdated, senttocloud, logicaldelete, lastupdated) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                12, job.getJobGuid(), String.valueOf(job.getJobID()), myApp().strWorkerData(String.valueOf(wrkBCID), "WrkrGuid"), String.valueOf(wrkBCID),
                myApp().strGetFDate(at(strStart)), String.valueOf(intMinutes), "11", "7", strNow, "0", "0", strNow, null, null, null, null, null, null, null, null);
    }

    /** Units keyed for a worker on a task, as RecordWork records them. */
    private void produce(JobInformation job, int taskBCID, String strWorker, double qty) {
        // Its result is ignored; the call is made on the job before recording production for that
        // task.
        job.getTask4BCID(taskBCID);
        // Records qty units with no scanned label; the assertion fails if the app refuses the
        // record.
        assertTrue(myApp().RecordProduction("ReportsTest", ctx, job, strWorker, qty, 0, MyApplication.ScanLabelType.sltNone, false));
    }

    /** The day of the class comment; returns its two jobs. */
    private JobInformation[] day() {
        JobInformation north = job("North Field", "07:00", new int[]{2101, 2102}, new double[]{0.5, 0.5});
        // North: both on at 08:00, Nowak's 30-minute break, off at 12:00, giving Nowak 3.5 h and
        // Ivanov 4 h.
        assertTrue(myApp().ClockOn("SelectWorkers Line 378", ctx, north, "3101;3102", at("08:00")));
        addBreak(north, 3101, "10:00", 30);
        produce(north, 2101, "3101", 20);
        produce(north, 2101, "3102", 30);
        assertTrue(myApp().ClockOff(ctx, north, "3101;3102", at("12:00")));
        JobInformation glass = job("Glasshouse 2", "12:00", new int[]{2102}, new double[]{1.0});
        assertTrue(myApp().ClockOn("SelectWorkers Line 378", ctx, glass, "3101;3102", at("13:00")));
        // Glasshouse: 13:00 to 15:00 with Ivanov's 15-minute break, giving Nowak 2 h and Ivanov
        // 1.75 h.
        addBreak(glass, 3102, "14:00", 15);
        assertTrue(myApp().ClockOff(ctx, glass, "3101;3102", at("15:00")));
        return new JobInformation[]{north, glass};
    }

    // ---------- the screens ----------

    private String money(double v) { return myApp().getCurrencyFromDouble(v); }

    /** Reports, opened from Home's button. */
    private Reports reports(Home home) {
        clearStarted();
        home.findViewById(R.id.btnReports).performClick();
        return (Reports) start(nextStarted());
    }

    /** A report on one job as Reports joins it: the report's button, the job picked in SelectJob, OK. */
    private Activity report(Reports reports, int btnID, int jobID) {
        clearStarted();
        reports.findViewById(btnID).performClick();
        SelectJob select = (SelectJob) start(nextStarted());
        ListView lvJobs = select.findViewById(R.id.lvJobs);
        for (int i = 0; i < lvJobs.getCount(); i++) {
            // An item matches when its text is the job ID; clicking its view selects it before OK
            // is pressed.
            if (lvJobs.getItemAtPosition(i).toString().equals(String.valueOf(jobID)))
                lvJobs.performItemClick(lvJobs.getAdapter().getView(i, null, lvJobs), i, i);
        }
        select.findViewById(R.id.btnOK).performClick();
        return start(nextStarted());
    }

    /** SelectJobsMultiple as Reports' Statistics button opens it, its job list loaded. */
    private SelectJobsMultiple selectJobs(Reports reports) throws Exception {
        clearStarted();
        reports.findViewById(R.id.btnStatistics).performClick();
        SelectJobsMultiple select = (SelectJobsMultiple) start(nextStarted());
        ListView lv = select.findViewById(R.id.lvSelectedJobs);
        // The job list is filled later, so the helper waits until the list has an adapter.
        waitUntil(() -> lv.getAdapter() != null);
        return select;
    }

    /** Statistics as OK opens it, its figures loaded. */
    private Statistics statistics(SelectJobsMultiple select) throws Exception {
        select.findViewById(R.id.btnOK).performClick();
        Statistics stats = (Statistics) start(nextStarted());
        // The figures are filled in later; a non-empty worker count shows they have arrived.
        waitUntil(() -> text(stats, R.id.LblWCnt2).length() > 0);
        return stats;
    }

    /** The rows a report's list shows, one line each, its texts joined by " | ". */
    private String rows(Activity report) {
        ListView lv = report.findViewById(R.id.lvWorkers);
        StringBuilder sb = new StringBuilder();
        // A report with no adapter gives "", and each row's texts are joined on one line.
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++)
            sb.append(allText(lv.getAdapter().getView(i, null, lv)).trim().replace("\n", " | ")).append('\n');
        return sb.toString();
    }

    private String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    // ---------- one test a report ----------

    @Test
    public void payReportListsEachWorkersHoursEarningsAndRate() throws Exception {
        Reports reports = reports(atHome());
        day();
        reports.findViewById(R.id.btnPayReport).performClick();
        Activity pay = start(nextStarted());
        assertTrue(pay instanceof PayReport);
        // Ivanov: 4 h + 1.75 h; £15 picked + 2 h x £11.44 + 1.75 h x £11.44. Nowak: 3.5 h + 2 h; £10 + 1.75 h x £11.44 + 2 h x £11.44
        assertEquals("3102 | IVANOV, Petar | " + money(57.90) + " | 5.75 | " + money(57.90 / 5.75) + "\n"
                + "3101 | NOWAK, Ana | " + money(52.90) + " | 5.5 | " + money(52.90 / 5.5) + "\n", rows(pay));
        // Average earnings are (57.90 + 52.90) / 2 = 55.40.
        assertEquals(money(55.40), text(pay, R.id.lblAvgEarn));
        // The average rate is the mean of each worker's rate, (10.07 + 9.62) / 2, not total pay
        // over total hours.
        assertEquals(money((57.90 / 5.75 + 52.90 / 5.5) / 2), text(pay, R.id.lblAvgHourlyRate));
    }

    @Test
    public void pickingRateListsEachWorkersKilosHoursAndRate() throws Exception {
        Reports reports = reports(atHome());
        JobInformation[] jobs = day();
        Activity rate = report(reports, R.id.btnPickingRate, jobs[0].getJobID());
        assertTrue(rate instanceof PickingRate);
        // kilos | kg/h | qty | % class 1: Ivanov 30 x 0.4 kg in 4 h, Nowak 20 x 0.4 kg in 4 h less a 30-minute break
        assertEquals("IVANOV, Petar (3102) | 12 | 3 | 30 | 100\n" + "NOWAK, Ana (3101) | 8 | 2.286 | 20 | 100\n", rows(rate));
        // Totals are 12 + 8 = 20 kg and 30 + 20 = 50 units; averages are per worker: 20 / 2 = 10
        // kg and (3 + 2.2857) / 2 = 2.6429 kg/h.
        assertEquals("20", text(rate, R.id.lblTotalWeight));
        assertEquals("50", text(rate, R.id.lblTotalQty));
        assertEquals("10", text(rate, R.id.lblAvgWeight));
        assertEquals("2.6429", text(rate, R.id.lblAvgKgHr));
    }

    @Test
    public void kilosPerHourListsEachWorkersRate() throws Exception {
        Reports reports = reports(atHome());
        JobInformation[] jobs = day();
        Activity kph = report(reports, R.id.btnKilosPerHour, jobs[0].getJobID());
        assertTrue(kph instanceof KilosPerHour);
        // The same kg/h as the picking rate: 12 / 4 = 3 and 8 / 3.5 = 2.286.
        assertEquals("3102 | IVANOV, Petar | 3\n" + "3101 | NOWAK, Ana | 2.286\n", rows(kph));
    }

    @Test
    public void workSummaryListsEachWorkersQuantityAndEarnings() throws Exception {
        Reports reports = reports(atHome());
        JobInformation[] jobs = day();
        Activity summary = report(reports, R.id.btnWorkSummary, jobs[0].getJobID());
        assertTrue(summary instanceof WorkSummary);
        // piece work plus the half of the hours on Weeding at £11.44/h
        assertEquals("3102 | IVANOV, Petar | 30 | " + money(15 + 2 * 11.44) + "\n"
                + "3101 | NOWAK, Ana | 20 | " + money(10 + 1.75 * 11.44) + "\n", rows(summary));
    }

    @Test
    public void statisticsTotalsAllSelectedJobs() throws Exception {
        Reports reports = reports(atHome());
        day();
        SelectJobsMultiple select = selectJobs(reports);
        ListView lv = select.findViewById(R.id.lvSelectedJobs);
        Object adapter = lv.getAdapter();
        select.findViewById(R.id.btnSelectAll).performClick();
        // Select All replaces the list's adapter, so waiting for a new adapter shows that the
        // ticks are applied.
        waitUntil(() -> lv.getAdapter() != adapter);
        Statistics stats = statistics(select);
        // 7.5 h + 3.75 h; hours cost 2 x £42.90 and £25 picked
        assertEquals("4", text(stats, R.id.LblWCnt2));
        assertEquals(money(110.80), text(stats, R.id.LblTCst2));
        assertEquals("11.25", text(stats, R.id.LblTHrs2));
        assertEquals(money(110.80 / 11.25), text(stats, R.id.LblAHrs2));
        assertEquals("20/50", text(stats, R.id.LblWCl12));
        assertEquals("0/0", text(stats, R.id.LblWCl22));
        assertEquals("20/50", text(stats, R.id.LblWTot2));
        assertEquals("100%", text(stats, R.id.LblWClP2));
        assertEquals("1.78", text(stats, R.id.LblWHrs2));
        assertEquals(money(5.54), text(stats, R.id.LblWCst2));
        assertEquals(money(27.70), text(stats, R.id.LblAErn2));
    }

    // ---------- the rules ----------

    @Test
    public void statisticsCountsOnlyTheTickedJobsAndNeedsOne() throws Exception {
        Reports reports = reports(atHome());
        JobInformation[] jobs = day();
        SelectJobsMultiple select = selectJobs(reports);
        select.findViewById(R.id.btnOK).performClick();
        // OK with nothing ticked only warns and opens nothing.
        assertTrue(lastDialogText().contains("You forgot to select any jobs!"));
        assertNull(nextStarted());
        ListView lv = select.findViewById(R.id.lvSelectedJobs);
        for (int i = 0; i < lv.getCount(); i++) {
            if (((Map<?, ?>) lv.getItemAtPosition(i)).get("jobid").equals(String.valueOf(jobs[0].getJobID()))) {
                View row = lv.getAdapter().getView(i, null, lv);
                // A row shows the job ID, location and first task with its rate per unit; clicking
                // its checkbox ticks that job.
                assertTrue(allText(row).contains(jobs[0].getJobID() + ") North Field\nPick Strawberries @ " + money(0.5) + "/unit"));
                row.findViewById(R.id.chkJob).performClick();
            }
        }
        Statistics stats = statistics(select);
        // North alone: 2 clockings, 4 + 3.5 = 7.5 h, cost 25 picked + 3.75 h x £11.44 = 67.90.
        assertEquals("2", text(stats, R.id.LblWCnt2));
        assertEquals(money(67.90), text(stats, R.id.LblTCst2));
        assertEquals("7.5", text(stats, R.id.LblTHrs2));
        assertEquals("20/50", text(stats, R.id.LblWTot2));
        // all ticked, then the Glasshouse job unticked: the same figures
        Object adapter = lv.getAdapter();
        select.findViewById(R.id.btnSelectAll).performClick();
        waitUntil(() -> lv.getAdapter() != adapter);
        for (int i = 0; i < lv.getCount(); i++)
            if (((Map<?, ?>) lv.getItemAtPosition(i)).get("jobid").equals(String.valueOf(jobs[1].getJobID())))
                lv.getAdapter().getView(i, null, lv).findViewById(R.id.chkJob).performClick();
        // Unticking Glasshouse after Select All gives the same total cost as ticking North alone.
        assertEquals(money(67.90), text(statistics(select), R.id.LblTCst2));
    }

    @Test
    public void jobWithoutWeightsHasNoPickingRates() throws Exception {
        Reports reports = reports(atHome());
        JobInformation[] jobs = day();
        for (int btn : new int[]{R.id.btnPickingRate, R.id.btnKilosPerHour}) {
            Activity report = report(reports, btn, jobs[1].getJobID());
            // The Glasshouse job has only Weeding, which has no weight, so the message replaces
            // the date and the list is hidden.
            assertEquals("No tasks with weights found on job!", text(report, R.id.lblDate));
            assertEquals(View.GONE, report.findViewById(R.id.lvWorkers).getVisibility());
        }
    }

    @Test
    public void ratesTakeAllAWorkersClockingsOnTheJob() throws Exception {
        Reports reports = reports(atHome());
        JobInformation[] jobs = day();
        assertTrue(myApp().ClockOn("SelectWorkers Line 378", ctx, jobs[0], "3102", at("16:00")));
        assertTrue(myApp().ClockOff(ctx, jobs[0], "3102", at("17:00")));
        // Ivanov: 12 kg in 4 h + 1 h; the averages are per worker
        Activity rate = report(reports, R.id.btnPickingRate, jobs[0].getJobID());
        // Ivanov's extra hour makes 12 kg over 5 h = 2.4; the average kg/h is (2.4 + 2.2857) / 2 =
        // 2.3429.
        assertEquals("IVANOV, Petar (3102) | 12 | 2.4 | 30 | 100\n" + "NOWAK, Ana (3101) | 8 | 2.286 | 20 | 100\n", rows(rate));
        assertEquals("10", text(rate, R.id.lblAvgWeight));
        assertEquals("2.3429", text(rate, R.id.lblAvgKgHr));
        assertEquals("3102 | IVANOV, Petar | 2.4\n" + "3101 | NOWAK, Ana | 2.286\n", rows(report(reports, R.id.btnKilosPerHour, jobs[0].getJobID())));
        // another Ivanov clocked between Ivanov Petar's clockings: still 12 kg in 4 h + 1 h + 1 h, and half the hours on Weeding
        dh().subUpdateNoArgs("UPDATE tbl_Workers SET Surname='Ivanov' WHERE BCID=3103");
        assertTrue(myApp().ClockOn("SelectWorkers Line 378", ctx, jobs[0], "3103", at("17:00")));
        produce(jobs[0], 2101, "3103", 10);
        assertTrue(myApp().ClockOff(ctx, jobs[0], "3103", at("18:00")));
        assertTrue(myApp().ClockOn("SelectWorkers Line 378", ctx, jobs[0], "3102", at("18:00")));
        assertTrue(myApp().ClockOff(ctx, jobs[0], "3102", at("19:00")));
        String s = rows(report(reports, R.id.btnPickingRate, jobs[0].getJobID()));
        // 3103's 10 units are not added to 3102: 12 kg over 4 + 1 + 1 = 6 h = 2 kg/h, and the
        // summary pays half of 6 h on Weeding, 3 h x £11.44, plus £15.
        assertTrue(s, s.contains("IVANOV, Petar (3102) | 12 | 2 | 30 | 100\n"));
        s = rows(report(reports, R.id.btnWorkSummary, jobs[0].getJobID()));
        assertTrue(s, s.contains("3102 | IVANOV, Petar | 30 | " + money(15 + 3 * 11.44) + "\n"));
    }

    @Test
    public void teamProductionIsSharedByTheTeamsWorkers() throws Exception {
        Reports reports = reports(atHome());
        JobInformation team = job("North Field", "07:00", new int[]{2101}, new double[]{1.0});
        // Setting HHCMode to 4 and reloading JobInformation makes the job clock on by team; team
        // 4101 is clocked on, while clocking off names its workers.
        dh().subUpdatePPCJob(String.valueOf(team.getJobID()), "HHCMode", "4");
        team = new JobInformation(dh(), team.getJobID());
        assertTrue(myApp().ClockOn("SelectTeams", ctx, team, "4101", at("08:00")));
        produce(team, 2101, "4101", 10);
        assertTrue(myApp().ClockOff(ctx, team, "3101;3102", at("12:00")));
        // Team A (Nowak, Ivanov): 5 units x £0.50 each in 4 h
        reports.findViewById(R.id.btnPayReport).performClick();
        // Ten team units are split between the team's two workers: 5 units x £0.50 = £2.50 each
        // over 4 h = £0.625/h, and 5 x 0.4 kg = 2 kg over 4 h = 0.5 kg/h.
        assertEquals("3102 | IVANOV, Petar | " + money(2.5) + " | 4 | " + money(0.625) + "\n"
                + "3101 | NOWAK, Ana | " + money(2.5) + " | 4 | " + money(0.625) + "\n", rows(start(nextStarted())));
        assertEquals("IVANOV, Petar (3102) | 2 | 0.5 | 5 | 100\n" + "NOWAK, Ana (3101) | 2 | 0.5 | 5 | 100\n",
                rows(report(reports, R.id.btnPickingRate, team.getJobID())));
    }

    @Test
    public void hoursOfAClockingAreLessItsBreaks() throws Exception {
        atHome();
        JobInformation[] jobs = day();
        // a finished clocking keeps its stored hours
        ClockingDetails done = dh().getClockingDetails(" and JobID=" + jobs[0].getJobID() + " and WrkBCID=3101", "id");
        // A finished clocking gives its stored 3.5 h whatever end time is passed.
        assertEquals(3.5, myApp().dblGetHours(done, at("23:00")), 1e-9);
        // an open one runs to the given time, less the part of a break before it
        assertTrue(myApp().ClockOn("SelectWorkers Line 378", ctx, jobs[0], "3101", at("16:00")));
        addBreak(jobs[0], 3101, "17:00", 30);
        ClockingDetails open = dh().getClockingDetails(" and Stopped='' and WrkBCID=3101", "id");
        // Open from 16:00: at 17:15, 1.25 h less the 0.25 h of the break already taken = 1.0; at
        // 18:00, 2 h less 0.5 = 1.5.
        assertEquals(1.0, myApp().dblGetHours(open, at("17:15")), 1e-9);
        assertEquals(1.5, myApp().dblGetHours(open, at("18:00")), 1e-9);
        // and is costed at each task's share of the hours: half on Weeding at £11.44/h, piece work none
        String[] hoursCost = myApp().strGetHoursAndCost(jobs[0], open, at("18:00")).split(";");
        assertEquals(1.5, Double.parseDouble(hoursCost[0]), 1e-9);
        assertEquals(1.5 * 0.5 * 11.44, Double.parseDouble(hoursCost[1]), 1e-9);
        // a break Breaks flags for deletion no longer counts
        dh().dbUpdate(R.string.SQL_UPDT_BreaksSetCA, new Object[]{DatabaseHelper.CloudAction.CloudAction_DELETE.getValue(), jobs[0].getJobID(), 3101, myApp().strGetFDate(at("17:00"))});
        assertEquals(2.0, myApp().dblGetHours(open, at("18:00")), 1e-9);
        // the job's hours and hours cost sum its clockings
        HashMap<String, String> hm = myApp().hmReportHoursForJob(jobs[1]);
        // Glasshouse: Nowak 2 h + Ivanov 1.75 h = 3.75 h, all on Weeding, so the cost is 3.75 x
        // 11.44 = 42.90.
        assertEquals(3.75, Double.parseDouble(hm.get("Hours")), 1e-9);
        assertEquals(3.75 * 11.44, Double.parseDouble(hm.get("Costs")), 1e-9);
    }

}

package elmeto.co.uk.croppicker.wmclasses;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import elmeto.co.uk.croppicker.DatabaseHelper;
import elmeto.co.uk.croppicker.MyApplication;
import elmeto.co.uk.croppicker.MyApplication.IsWorking;
import elmeto.co.uk.croppicker.viewmodels.BreakDetails;
import elmeto.co.uk.croppicker.viewmodels.ClockingDetails;
import elmeto.co.uk.croppicker.viewmodels.DailyCostDetails;
import elmeto.co.uk.croppicker.viewmodels.DeductionsDetails;
import elmeto.co.uk.croppicker.viewmodels.JobInformation;
import elmeto.co.uk.croppicker.viewmodels.PPCJobDetails;
import elmeto.co.uk.croppicker.viewmodels.PPCNtsDetails;
import elmeto.co.uk.croppicker.viewmodels.PPCTskDetails;
import elmeto.co.uk.croppicker.viewmodels.ProductionDetails;
import elmeto.co.uk.croppicker.viewmodels.RatesTblDetails;
import elmeto.co.uk.croppicker.viewmodels.WorkerDetails;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * Keeps tbl_Clocking, tbl_Production, tbl_DailyCost and the job and task totals in step. ClockOff,
 * RecordProduction and ProductionBonus add to the totals as they go, and RecalcHours rebuilds them
 * from the stored rows.
 */
public class CPickClasses implements Queries {

    private static final String TAG = "croppicker";
    /**
     * Static, but every constructor call assigns it, so the newest instance's helper serves all
     * instances and the static GetWorkersTeam. Before any instance exists it is null.
     */
    private static DatabaseHelper dh;
    private static MyApplication myApp = MyApplication.getNMAConfig();
    private static Context appContext = MyApplication.getAppContext();

    private PPCJobDetails ppcjobDetails;
    private PPCTskDetails ppctskDetails;
    private WorkerDetails workerDetails;
    private ClockingDetails clockingDetails;
    private ProductionDetails productionDetails;
    private DailyCostDetails dailycostDetails;
    private RatesTblDetails ratestblDetails;
    private BreakDetails breakDetails;
    private DeductionsDetails deductionsDetails;
    private PPCJobDetails JbData;
    private PPCNtsDetails ppcntsDetails;
    /**
     * Fixed when the object is created. UpdateDailyCostProd tests ClockingTime.equals(dtToday) to
     * tell a call through its two-argument overload from one with an explicit clocking time.
     * intWorkerAge measures age against this moment, so a long-lived instance keeps an old
     * "today".
     */
    private final Date dtToday = new Date();

    /**
     * SimpleDateFormat keeps state while formatting or parsing, so these per-instance formatters
     * suit use from one thread at a time. Text in "yyyy-MM-dd HH:mm:ss" sorts in time order, which
     * the string comparisons against DateTime() in SQL rely on.
     */
    SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    SimpleDateFormat dateFormat_yyyy = new SimpleDateFormat("yyyy");
    SimpleDateFormat dateFormat_MM = new SimpleDateFormat("MM");
    SimpleDateFormat dateFormat_dd = new SimpleDateFormat("dd");
    SimpleDateFormat dateFormatH = new SimpleDateFormat("HH");
    SimpleDateFormat dateFormatM = new SimpleDateFormat("mm");
    SimpleDateFormat dateFormatDateOnly = new SimpleDateFormat("yyyy-MM-dd");

    public CPickClasses(Context context) {
        dh = DatabaseHelper.getInstance(context);
    }

    private boolean IsValidWorker(int WorkerBCID)
    {
        String strWhere = " and BCID=" + WorkerBCID;
        int tableCount = dh.intTableCount("tbl_Workers", strWhere);
        return tableCount > 0;
    }

    private boolean IsValidTeam(int TeamBCID) {
        String strWhere = " and TeamBCID=" + TeamBCID;
        int tableCount = dh.intTableCount("tbl_Team", strWhere);
        return tableCount > 0;
    }

    /**
     * Clockings count as half-open [Started, Stopped). A start exactly at an earlier Stopped is
     * accepted, but one exactly at a Started is not. Open clockings (Stopped='') and logically
     * deleted ones are ignored.
     */
    public boolean IsValidStartTimeForWorker(int workerBCID, Date dtStart) {
        // the start must not fall inside one of the worker's finished clockings
        String strStart = formatDate.format(dtStart);
        String strWhere = " and logicaldelete=0 and Stopped<>'' and WrkBCID=" + workerBCID
                + " and DateTime(Started)<='" + strStart + "' and DateTime(Stopped)>'" + strStart + "'";
        return dh.intTableCount("tbl_Clocking", strWhere) == 0;
    }
    /**
     * Returns true only when the team has at least one worker and every one of them reports
     * iwNotWorking; iwOnJob also blocks. Otherwise a dialog names the team or worker and false is
     * returned. A member whose BCID fails to parse or look up is skipped.
     */
    private boolean IsTeamWorkersWorking(Context context, PPCJobDetails JbData, String strTeamBCID, boolean clocking) {
        boolean isTeamWorkersWorking = false;

        String strTeamDescription = dh.getTeamData(strTeamBCID, "Description");

        ArrayList alTmWorkers = new ArrayList(dh.arraylistTeamWorkers(strTeamBCID, dh.getSettingsData("OrderWorkers")));
        Object[] oTmWorkers = alTmWorkers.toArray();
        String sBCID;
        String sworkername;

        if (oTmWorkers.length > 0) {
            for (int i = 0; i <= oTmWorkers.length - 1; i++) {
                try {
                    sBCID = alTmWorkers.get(i).toString().trim();
                    sworkername = dh.getWorkersData(sBCID, "(UPPER(Surname) || ', ' || Forenames) as workername");
                    if (!IsWorkerWorking(JbData, Integer.parseInt(sBCID), clocking, false).equals(IsWorking.iwNotWorking)) {
                        myApp.showActivityDialogMessage(context, "Team Member Already Working!", "Worker '" + sworkername + "' in team '" + strTeamDescription + "' is already working.");
                        return isTeamWorkersWorking;
                    }
                } catch (Exception ex) {
                }

            }
            isTeamWorkersWorking = true;
        } else {
            myApp.showActivityDialogMessage(context, "No Workers in Team!", "There are no workers in team '" + strTeamDescription + "'.");
        }

        return isTeamWorkersWorking;
    }

    /**
     * In clocking mode any tbl_Clocking row for this job and team counts, stopped or deleted ones
     * included. Outside clocking mode nClockingCount stays 0, so the result is iwOnJob when the
     * team's JobID is this job and iwNotWorking otherwise. An empty JobID reads as "0".
     */
    private IsWorking IsTeamWorking(PPCJobDetails JbData, String strTeamBCID, boolean clocking) {
        IsWorking eIsWorking;
        String str_JobID = "0";
        int nClockingCount = 0;
        eIsWorking = IsWorking.iwNotWorking;
        if (clocking) {
            nClockingCount = dh.intTableCount("tbl_Clocking", " and JobID=" + JbData.getJobID() + " and TeamBCID=" + strTeamBCID);
        } else {
            str_JobID = dh.getTeamData(strTeamBCID, "JobID");
            if (str_JobID.equalsIgnoreCase(""))
                str_JobID = "0";
        }

        if (clocking) {
            if (nClockingCount > 0) {
                eIsWorking = IsWorking.iwIsWorking;
            }
        } else {
            if (!str_JobID.equalsIgnoreCase("0")) {
                if (str_JobID.equalsIgnoreCase(String.valueOf(JbData.getJobID())))
                    eIsWorking = IsWorking.iwOnJob;
                else if (nClockingCount > 0)
                    eIsWorking = IsWorking.iwIsWorking;
            }
        }

        return eIsWorking;
    }

    /**
     * showStopped=true counts only open clockings (Stopped='') on this job, while false counts
     * every clocking row of the worker on the job. Outside clocking mode the worker's own JobID
     * decides: this job gives iwOnJob, and any other value that is neither empty nor "0" gives
     * iwIsWorking.
     */
    private IsWorking IsWorkerWorking(PPCJobDetails JbData, int nWorkerBCID, boolean clocking, boolean showStopped) {
        IsWorking eIsWorking;
        String  str_JobID = "0";
        int nClockingCount = 0;

        eIsWorking = IsWorking.iwNotWorking;
        if (clocking && !showStopped)
            nClockingCount = dh.intTableCount( "tbl_Clocking", " and JobID=" + JbData.getJobID() + " and WrkBCID=" + nWorkerBCID);
        else if (clocking && showStopped)
            nClockingCount = dh.intTableCount( "tbl_Clocking", " and JobID=" + JbData.getJobID() + " and WrkBCID=" + nWorkerBCID + " and Stopped=''");
        else
            str_JobID = dh.getWorkersData( String.valueOf(nWorkerBCID), "JobID");
        if (clocking) {
            if (nClockingCount > 0)
                eIsWorking = IsWorking.iwIsWorking;
        }
        else {
            if (!str_JobID.equalsIgnoreCase("0")) {
                if (str_JobID.equalsIgnoreCase(String.valueOf(JbData.getJobID())))
                    eIsWorking = IsWorking.iwOnJob;
                else if (!str_JobID.equalsIgnoreCase(""))
                    eIsWorking = IsWorking.iwIsWorking;
            }
        }

        return eIsWorking;
    }

    public IsWorking IsWorkerWorking(Context context, JobInformation job, int WorkerBCID, boolean clocking, boolean showStopped) {
        return IsWorkerWorking(dh.getPPCJobDetails(job.getJobID()), WorkerBCID, clocking, showStopped);
    }

    /**
     * IDs are separated by ';', and blank entries are skipped. An entry that is not an integer
     * makes Integer.parseInt throw NumberFormatException out of this method. The first unknown
     * worker stops the check with a dialog.
     */
    public boolean ValidWorker(Context context, String strWorkerBCIDs) {
        for (String s : strWorkerBCIDs.split(";")) {
            if (!s.trim().isEmpty() && !IsValidWorker(Integer.parseInt(s.trim()))) {
                myApp.showActivityDialogMessage(context, "Unknown Worker!", "Worker " + s.trim() + " was not found.");
                return false;
            }
        }
        return true;
    }

    public boolean UpdateDailyCostProd(int WorkerBCID, double DailyCostAmount) {
        return UpdateDailyCostProd(WorkerBCID, DailyCostAmount, dtToday);
    }

    /**
     * The match is on WrkBCID and logicaldelete only, so tbl_DailyCost holds one live row per
     * worker and the amount is added to that row. With no row, one is inserted. Any exception is
     * swallowed and reported as false.
     */
    public boolean UpdateDailyCostProd(int WorkerBCID, double DailyCostAmount, Date ClockingTime) {
        Date tInDate;
        tInDate = ClockingTime;
        String sWorkerBCID = String.valueOf(WorkerBCID);
        String strUserID = myApp.strGetUserID();
        String strDeviceID = myApp.strPreferenceNameValuePair("DeviceID");

        String strWhere = " and WrkBCID=" + WorkerBCID;
        boolean updatedSuccess = false;
        try {
            if (dh.intDailyCostCount(sWorkerBCID) > 0)
            {
                // A call with its own clocking time, as from ClockOnWorker, also clears Stopped.
                // The day then reads as open again until UpdateDailyCostTime writes a new stop.
                if (!ClockingTime.equals(dtToday))
                    dh.subUpdateTblWithArgs("UPDATE tbl_DailyCost SET senttocloud=" + 0 + ", TotalCost=(TotalCost + ?), " +
                            "UserID=?, DeviceID=?, Stopped='' WHERE (WrkBCID=?) and logicaldelete=0",
                            4, String.valueOf(DailyCostAmount), strUserID, strDeviceID, sWorkerBCID, null, null, null, null, null, null);
                else
                    dh.subUpdateTblWithArgs("UPDATE tbl_DailyCost SET senttocloud=" + 0 + ", TotalCost=(TotalCost + ?), " +
                            "UserID=?, DeviceID=? WHERE (WrkBCID=?) and logicaldelete=0",
                            4, String.valueOf(DailyCostAmount), strUserID, strDeviceID, sWorkerBCID, null, null, null, null, null, null);
            } else {
                try
                {
                    // Started of a new row is the worker's earliest clocking date over all
                    // clocking rows. If that cannot be read, a two-argument call falls back to
                    // today and an explicit call keeps ClockingTime.
                    tInDate = myApp.dtSetDate(dh.getTableData("tbl_Clocking", strWhere, "MIN(Date(Started))"));
                } catch (Exception e) {
                    if (ClockingTime.equals(dtToday))
                        tInDate = dtToday;
                }
                String strWrkrGuid = myApp.strWorkerData(String.valueOf(WorkerBCID),"WrkrGuid");
                dh.subUpdateTblWithArgs("INSERT INTO tbl_DailyCost(WrkrGuid, WrkBCID, Started, Stopped, HrsWorked, HrsBreaks, TotalCost, " +
                                "UserID, DeviceID, TotalQty, senttocloud, logicaldelete, lastupdated)" +
                                " VALUES(?, ?, ?, '', 0, 0, ?, ?, ?, 0, 0, 0, ?)", 7, strWrkrGuid, sWorkerBCID,
                        myApp.strGetFDate(tInDate), String.valueOf(DailyCostAmount), strUserID, strDeviceID, myApp.strGetFormattedToday(), null, null, null);
            }
            updatedSuccess = true;
        } catch (Exception ex) {
        }
        return updatedSuccess;
    }

    private Date GetLatestClocking(PPCJobDetails JbData) {
        Date dtResult;
        String result = dh.getTableData("tbl_Clocking", " and JobID=" + JbData.getJobID(), "MAX(Date(Started))");
        if (!TextUtils.isEmpty(result)) {
            dtResult =  myApp.dtSetDate(result);
        } else
            dtResult =  dtToday;

        return dtResult;
    }

    /**
     * Returns false when the worker or the job's task row is missing, or when ClockingTime is
     * before the job's Started (equal is allowed). It also returns false when the worker already
     * has an open clocking here, has a JobID of another job, or would start inside a finished
     * clocking. Only the job-start case shows a dialog.
     */
    public boolean ClockOnWorker(Context context, PPCJobDetails JbData, int WorkerBCID, Date ClockingTime, int TeamBCID) {

        String strWhere = " and JobID=" + JbData.getJobID();
        PPCTskDetails clsData = dh.getPPCTskDetails(strWhere, "id");
        workerDetails = dh.getWorkerDetails(" and BCID=" + WorkerBCID, "id");
        if (workerDetails == null || clsData == null)
            return false;

        Date ct1 =  myApp.dtSetDate(JbData.getStarted());
        Integer tmppaytype = clsData.getPayType();
        if (ClockingTime.after(ct1) || ClockingTime.equals(ct1)) {
            // not already on this job, nor working on another
            if (IsWorkerWorking(JbData, WorkerBCID, true, true) != IsWorking.iwIsWorking
                && IsWorkerWorking(JbData, WorkerBCID, false, false) != IsWorking.iwIsWorking) {
                // An iwOnJob result from the check above does not block. A worker whose JobID is
                // already this job but who has no open clocking can be clocked on.
                boolean isValidStartTimeForWorker = IsValidStartTimeForWorker(WorkerBCID, ClockingTime);
                if (!isValidStartTimeForWorker) {
                    return false;
                }
            } else
                return false;
        } else {
            myApp.showActivityDialogMessage(context, "Warning", "You cannot Clock on Workers before the Job was Started");
            return false;
        }

        double WageRate = 0.0;
        // PayType 3 on this task row stores the worker's own hourly rate in both HRate and SRate,
        // and other pay types store 0. GetWorkerHourlyRate also replaces the workerDetails field,
        // which the insert below reads.
        if (tmppaytype.equals(3)) {
            WageRate = GetWorkerHourlyRate(true, WorkerBCID, ClockingTime);
        }



        // Stopped='' marks the clocking open, and ClockOff and the showStopped check look for
        // exactly that. The leading 14 equals the number of ? placeholders and the number of real
        // arguments before the padding nulls, so adding a column means changing all three
        // together.
        dh.subUpdateTblWithArgs20("INSERT INTO tbl_Clocking(JobGuid, JobID, WrkrGuid, WrkBCID, Started, TskPercent, HRate, SRate, HrsWorked, HrsBreaks, TotalCost, " +
                        "TeamBCID, GroupID, TskBCID, senttocloud, logicaldelete, Stopped, lastupdated, HHrs, SHrs, UserID, DeviceID)" +
                        " VALUES(?, ?, ?, ?, ?, ?, ?, ?, 0, ?, 0, ?, ?, 0, 0, 0, '', ?, 0, 0, ?, ?)",
                14, JbData.getJobGuid(), String.valueOf(JbData.getJobID()), workerDetails.getWrkrGuid(),
                String.valueOf(WorkerBCID), myApp.strGetFDate(ClockingTime), "0", String.valueOf(WageRate),
                String.valueOf(WageRate), "0", String.valueOf(TeamBCID), String.valueOf(workerDetails.getGroupID()),
        myApp.strGetFormattedToday(), myApp.strGetUserID(), myApp.strPreferenceNameValuePair("DeviceID"), null, null, null, null, null, null);

        // Opens or reopens the worker's daily row with a zero amount, so the row and its Started
        // exist before any production cost is added. The worker's JobID set next is what
        // IsWorkerWorking reads outside clocking mode.
        UpdateDailyCostProd(WorkerBCID, 0.0, ClockingTime);
        dh.subUpdateTblWithArgs("UPDATE tbl_Workers SET JobGuid=?, JobID=?, Worked=? WHERE (BCID=?)", 4,
                JbData.getJobGuid(), String.valueOf(JbData.getJobID()), "1", String.valueOf(WorkerBCID), null, null, null, null, null, null);

        return true;
    }

    /**
     * For a team job strWorkerBCIDs holds TeamBCIDs, and every worker of each team is clocked on
     * with that TeamBCID; otherwise it holds worker BCIDs. The first refusal stops the whole call
     * and returns false, and workers already clocked on stay clocked on. Any exception returns ret
     * as it stood.
     */
    public boolean ClockOn(Context context, PPCJobDetails JbData, String strWorkerBCIDs, Date ClockingTime) {
        boolean ret = false;
        try {
            if (JbData.getIsTeam()) // if job is team job
            {
                // counts workers over all teams
                int tmWorkers = 0;
                String[] arraySingleIds = strWorkerBCIDs.split(";");
                for (String s : arraySingleIds) {
                    String strTeamWrks = GetTeamWorkers(s);
                    String[] arraySingleIds_ = strTeamWrks.split(";");
                    for (String s_ : arraySingleIds_) {
                        tmWorkers++;
                        ret = ClockOnWorker(context, JbData, Integer.parseInt(s_), ClockingTime, Integer.parseInt(s));
                        if (!ret)
                            break;
                    }
                    if (ret) {
                        if (tmWorkers > 0) {
                            // The team's JobID is set only after all of its workers were clocked
                            // on.
                            dh.subUpdateTblWithArgs("UPDATE tbl_Team SET JobID=? WHERE TeamBCID=?", 2,
                                    String.valueOf(JbData.getJobID()), String.valueOf(s), null, null, null, null, null, null, null, null);
                        } else {
                            String sname = dh.getTableData("tbl_Team", " and TeamBCID=" + s, "Description");
                            myApp.showActivityDialogMessage(context, "Warning", "There are no workers in team '" + sname + "'");
                        }
                    } else
                        break;
                }
                return ret;
            } else {
                String[] arraySingleIds = strWorkerBCIDs.split(";");
                // If every listed worker already has an open clocking here, nothing is clocked and
                // false is returned.
                for (String s : arraySingleIds) {
                    // those already on this job are passed over
                    if (IsWorkerWorking(JbData, Integer.parseInt(s), true, true) == IsWorking.iwIsWorking)
                        continue;
                    ret = ClockOnWorker(context, JbData, Integer.parseInt(s), ClockingTime, 0);
                    if (!ret)
                        break;
                }
                return ret;
            }
        }
        catch (Exception ex) {
            return ret;
        }
    }

    public boolean ClockOn(String strWhatCalledMe, Context context, JobInformation job, String strIDs, Date ClockingTime) {
        return ClockOn(context, dh.getPPCJobDetails(job.getJobID()), strIDs, ClockingTime);
    }

    public boolean ClockOnWorker(Context context, JobInformation job, int WorkerBCID, Date ClockingTime, int TeamBCID, boolean bl,
                                 String s1, String s2, String s3, String s4, String s5, String s6, String s7, String s8) {
        return ClockOnWorker(context, dh.getPPCJobDetails(job.getJobID()), WorkerBCID, ClockingTime, TeamBCID);
    }

    public boolean ClockOff(Context context, JobInformation job, int WorkerBCID, Date ClockingTime) {
        return ClockOff(context, job, WorkerBCID, ClockingTime, 0);
    }

    public boolean ClockOff(Context context, JobInformation job, String strWorkerBCIDs, Date ClockingTime) {
        boolean ret = true;
        for (String s : strWorkerBCIDs.split(";")) {
            // ClockOff is evaluated before "&& ret" so that one failure does not short-circuit the
            // remaining workers. The result is false if any of them failed.
            if (!s.trim().isEmpty())
                ret = ClockOff(context, job, Integer.parseInt(s.trim()), ClockingTime, 0) && ret;
        }
        return ret;
    }

    /**
     * TeamBCID 0 matches the worker's open clocking in any team. Returns false when there is no
     * open clocking or ClockingTime is before its Started. A stop equal to the start gives 0
     * hours.
     */
    public boolean ClockOff(Context context, JobInformation job, int WorkerBCID, Date ClockingTime, int TeamBCID) {
        ClockingDetails cd = dh.getClockingDetails(" and logicaldelete=0 and JobID=" + job.getJobID() + " and WrkBCID=" + WorkerBCID
                + " and Stopped=''" + (TeamBCID > 0 ? " and TeamBCID=" + TeamBCID : ""), "id");
        if (cd == null)
            return false;
        Date dtStarted = myApp.dtSetDate(cd.getStarted());
        if (ClockingTime.before(dtStarted)) {
            myApp.showActivityDialogMessage(context, "Clock Off Error!", "Sorry, you cannot clock off a worker before they were clocked on!");
            return false;
        }

        // hours less breaks, costed over the job's tasks
        long lngBreaks = CountBreaks(job.getJobID(), WorkerBCID, dtStarted, ClockingTime);
        // Whole minutes less break minutes, floored at 0, in hours. On at 08:00 and off at 12:30
        // with a 30-minute break gives (270 − 30) / 60 = 4.0 hours and 0.5 break hours.
        double dbHrs = Math.max(0, getDateDiff(dtStarted, ClockingTime, TimeUnit.MINUTES) - lngBreaks) / 60.0;
        double dbBreaks = lngBreaks / 60.0;
        // One slot per task, index-aligned with job.Tasks. TaskHoursCost fills them, and each is
        // added to its task and to the job.
        double[] dbTskHrs = new double[job.Tasks.size()];
        double[] dbTskCost = new double[job.Tasks.size()];
        double[] dbHrsCost = TaskHoursCost(job, WorkerBCID, dbHrs, ClockingTime, dbTskHrs, dbTskCost);
        for (int i = 0; i < job.Tasks.size(); i++)
            UpdateTaskTime(job.getJobID(), job.Tasks.get(i).getBCID(), dbTskHrs[i], dbTskCost[i]);

        // The ten arguments follow CSQL_UPD_CLOCKING's placeholders in order, ending with the
        // JobID and WrkBCID.
        dh.subUpdateTblWithArgs(CSQL_UPD_CLOCKING, 10, myApp.strGetFDate(ClockingTime), String.valueOf(dbHrs), String.valueOf(dbBreaks),
                String.valueOf(dbHrsCost[0]), String.valueOf(dbHrsCost[1]), String.valueOf(dbHrsCost[2]), myApp.strGetUserID(),
                myApp.strPreferenceNameValuePair("DeviceID"), String.valueOf(job.getJobID()), String.valueOf(WorkerBCID));
        UpdateDailyCostTime(WorkerBCID, dbHrsCost[0], ClockingTime, dbHrs, dbBreaks);
        // Clearing JobID to "0" is what makes IsWorkerWorking report iwNotWorking outside clocking
        // mode.
        dh.subUpdateTblWithArgs("UPDATE tbl_Workers SET JobGuid=?, JobID=? WHERE (BCID=?)", 3,
                "", "0", String.valueOf(WorkerBCID), null, null, null, null, null, null, null);

        // refresh the bonus now the hours are known
        for (JobInformation.TaskInformation tk : job.Tasks) {
            // This runs after the hours are stored, because the bonus threshold is multiplied by
            // the worker's total hours on the job.
            if (tk.getPayType().equals(3) && tk.getThrAmount() > 0)
                ProductionBonus(WorkerBCID, cd.getWrkrGuid(), dh.getPPCTskDetails(job.getJobID(), tk.getBCID()), TeamBCID, ClockingTime);
        }
        return true;
    }

    // Cost [0], harvest hours [1] and standard hours [2] of dbHrs worked on the job's tasks; adds each task's hours and cost to dbTskHrs/dbTskCost if given
    private double[] TaskHoursCost(JobInformation job, int WorkerBCID, double dbHrs, Date ClockingTime, double[] dbTskHrs, double[] dbTskCost) {
        double[] ret = {0, 0, 0};
        for (int i = 0; i < job.Tasks.size(); i++) {
            JobInformation.TaskInformation tk = job.Tasks.get(i);
            // TskPercent is a fraction (strTaskLine shows it times 100), so 8 hours over tasks at
            // 0.75 and 0.25 gives 6 and 2 hours. The shares are not forced to sum to 1, so the
            // costed hours can differ from dbHrs.
            double dbHrsTask = dbHrs * tk.getTskPercent();
            double dbCostTask = dbHrsTask * HourlyRate(tk, WorkerBCID, ClockingTime);
            ret[0] += dbCostTask;
            if (tk.getIsHarvest())
                ret[1] += dbHrsTask;
            else
                ret[2] += dbHrsTask;
            if (dbTskHrs != null) {
                dbTskHrs[i] += dbHrsTask;
                dbTskCost[i] += dbCostTask;
            }
        }
        return ret;
    }

    /**
     * Maps worker BCIDs to their TeamBCIDs, joined by ';'. An exception empties what was collected
     * so far, and later IDs are still processed.
     */
    public static String GetWorkersTeam(String strTeamWorkerBCIDs) {
        String retVal = "";

        String[] arraySingleIds = strTeamWorkerBCIDs.split(";");
        for (String s : arraySingleIds) {
            try {
                String strWhere = " and WrkBCID=" + s;
                String TeamBCID = dh.getTableData("tbl_TeamWorker", strWhere, "TeamBCID");
                if (retVal.compareTo(TeamBCID) != 0 && retVal.indexOf(TeamBCID + ";") == -1) {
                    if (retVal.length() > 0) retVal += ";";
                    retVal += TeamBCID;
                }
            } catch (Exception ex) {
                retVal = "";
            }
        }
        return retVal;

    }

    /**
     * Worker BCIDs of every listed team, joined by ';' in the order the OrderWorkers setting
     * gives. A worker in two teams appears twice, a team without workers adds nothing, and
     * all-empty teams give "".
     */
    public String GetTeamWorkers(String strTeamdBCIDs) {
        int m;
        String strAlTeamWorkers= "";
        String[] arraySingleIds = strTeamdBCIDs.split(";");
        for (String s : arraySingleIds) {
            ArrayList alTmWorkers = new ArrayList(dh.arraylistTeamWorkers(s, myApp.strGetSettingsData("OrderWorkers")));
            Object[] oTmWorkers = alTmWorkers.toArray();
            for (m = 0; m <= oTmWorkers.length - 1; m++) {
                try {
                    if (!strAlTeamWorkers.equalsIgnoreCase(""))
                        strAlTeamWorkers = strAlTeamWorkers + ";";
                    strAlTeamWorkers = strAlTeamWorkers + alTmWorkers.get(m).toString().trim();
                } catch (Exception ex) {
                    strAlTeamWorkers = "";
                }
            }
        }
        return strAlTeamWorkers;

    }

    /**
     * Adds hours, breaks and cost to the worker's daily row and sets its Stopped to Lastupdated.
     * With no row, one is inserted starting at the worker's earliest non-deleted clocking, or at
     * today if that cannot be read. Any exception gives false.
     */
    public boolean UpdateDailyCostTime(int WorkerBCID, double DailyCostAmount, Date Lastupdated, double dbWrkHrs, double dbWrkBreaks) {
        String strUserID = myApp.strGetUserID();
        String strDeviceID = myApp.strPreferenceNameValuePair("DeviceID");

        try {
            int nCount = Integer.parseInt(dh.getResulstTblWithArgs("SELECT Count(*) FROM tbl_DailyCost WHERE (WrkBCID=?) and logicaldelete=0",
                    1, String.valueOf(WorkerBCID), null, null, null, null, null, null, null, null, null));

            if (nCount > 0) {
                dh.subUpdateTblWithArgs("UPDATE tbl_DailyCost SET senttocloud=" + 0 + ", Stopped=?, HrsWorked=(HrsWorked+?), " +
                                "HrsBreaks=(HrsBreaks+?), TotalCost=(TotalCost + ?), UserID=?, DeviceID=? WHERE (WrkBCID=?) and logicaldelete=0",
                        7, formatDate.format(Lastupdated), String.valueOf(dbWrkHrs), String.valueOf(dbWrkBreaks), String.valueOf(DailyCostAmount), strUserID,
                        strDeviceID, String.valueOf(WorkerBCID), null, null, null);
                return true;
            } else {
                String DailyDate;
                try {
                    String CL = dh.getResulstTblWithArgs("SELECT MIN(DateTime(Started)) FROM tbl_Clocking WHERE (WrkBCID=?) and logicaldelete=0",
                    1, String.valueOf(WorkerBCID), null, null, null, null, null, null, null, null, null);
                    DailyDate = myApp.strGetFormattedDate(CL, "yyyy-MM-dd HH:mm:ss");
                } catch (Exception e) {
                    DailyDate = myApp.strGetFormattedToday();
                }

                String StartDate = DailyDate;
                String strWrkrGuid = dh.getWorkersData(String.valueOf(WorkerBCID), "WrkrGuid");
                dh.subUpdateTblWithArgs20("INSERT INTO tbl_DailyCost(WrkrGuid, WrkBCID, Started, Stopped, HrsWorked, HrsBreaks, TotalCost, UserID, DeviceID, " +
                                "senttocloud, logicaldelete, lastupdated)" +
                                " VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                        12, strWrkrGuid, String.valueOf(WorkerBCID), StartDate,
                        formatDate.format(Lastupdated), String.valueOf(dbWrkHrs), String.valueOf(dbWrkBreaks), String.valueOf(DailyCostAmount),
                        strUserID, strDeviceID, "0", "0", myApp.strGetFormattedToday(), null, null, null, null, null, null, null, null);
                return true;
            }
        } catch (Exception ex) {
            return false;
        }
    }

    private double CalculateHours(PPCTskDetails clsData, String 	WrkrGuid) {
        return CalculateHours(clsData, WrkrGuid, dtToday);
    }

    /**
     * A finished clocking reports its stored HrsWorked. An open one is measured up to ClockingTime
     * less the breaks so far, and unlike ClockOff the result is not floored at zero.
     */
    private double CalculateHours(PPCTskDetails clsData, ClockingDetails clsClocking, Date ClockingTime) {
        double nReturnDouble = 0;
        if (!clsClocking.getStopped().equalsIgnoreCase("")) {
            nReturnDouble = clsClocking.getHrsWorked();
        } else {
            double nBreaks = CountBreaks(clsClocking.getJobID(), clsClocking.getWrkBCID(), myApp.dtSetDate(clsClocking.getStarted()),ClockingTime) / 60.0;
            nReturnDouble = getDateDiff(myApp.dtSetDate(clsClocking.getStarted()), ClockingTime, TimeUnit.MINUTES) / 60.0 - nBreaks;
        }
        return nReturnDouble;
    }

    public double dblGetHours(ClockingDetails clsClocking, Date ClockingTime) {
        return CalculateHours(null, clsClocking, ClockingTime);
    }

    /**
     * Returns "hours;cost", which hmReportHoursForJob splits on ';'. Open clockings are costed
     * live from the task rates, and finished ones use their stored TotalCost.
     */
    public String strGetHoursAndCost(JobInformation job, ClockingDetails clsClocking, Date ClockingTime) {
        double dbHrs = CalculateHours(null, clsClocking, ClockingTime);
        double dbCost = clsClocking.getTotalCost();
        if (clsClocking.getStopped().equalsIgnoreCase(""))
            dbCost = TaskHoursCost(job, clsClocking.getWrkBCID(), dbHrs, ClockingTime, null, null)[0];
        return Double.toString(dbHrs) + ";" + Double.toString(dbCost);
    }

    /**
     * The totals include open clockings measured up to now, so the figures grow while workers are
     * on. The keys are "Hours" and "Costs".
     */
    public HashMap<String, String> hmReportHoursForJob(JobInformation job) {
        double dbHrs = 0, dbCost = 0;
        for (String sID : dh.arraylistTable("tbl_Clocking", " and logicaldelete=0 and JobID=" + job.getJobID(), "id")) {
            String[] arHrsCost = strGetHoursAndCost(job, dh.getClockingDetails(" and id=" + sID, "id"), myApp.getDatetToday()).split(";");
            dbHrs += Double.parseDouble(arHrsCost[0]);
            dbCost += Double.parseDouble(arHrsCost[1]);
        }
        HashMap<String, String> hmRet = new HashMap<String, String>();
        hmRet.put("Hours", Double.toString(dbHrs));
        hmRet.put("Costs", Double.toString(dbCost));
        return hmRet;
    }

    /**
     * Sums every clocking row for this JobGuid and WrkrGuid, logically deleted ones included, and
     * skips a row that fails to load. Replaces the clockingDetails field on each pass.
     */
    private double CalculateHours(PPCTskDetails cls, String WrkrGuid, Date ClockingTime) {
        double retVal = 0;
        String strWhere = "and JobGuid='" + cls.getJobGuid() + "' AND WrkrGuid='" + WrkrGuid + "'";
        ArrayList alClocking = new ArrayList(dh.arraylistTable("tbl_Clocking", strWhere, "Date(Started)"));
        Object[] oClocking = alClocking.toArray();
        String sID;
        for (int i = oClocking.length - 1; i >= 0; i--) {
            try {
                sID = alClocking.get(i).toString().trim();
                if (!TextUtils.isEmpty(sID)) {
                    clockingDetails = dh.getClockingDetails("and id=" + sID, "id");;

                    retVal += CalculateHours(cls, clockingDetails, ClockingTime);
                }
            } catch (Exception ex) {

            }
        }
        return retVal;
    }

    /**
     * Bonus units are the output beyond the threshold for the hours worked. A threshold of 20 per
     * hour with 7.5 hours and 180 units gives 180 − 150 = 30. ThrType 2 measures output as Weight
     * × ProdQty. A result below zero gives 0, as do a WorkerBCID of 0 or less and any pay type
     * other than 3.
     */
    private double ProductionBonus(int WorkerBCID, String WrkrGuid, PPCTskDetails cls, double ProdQty, Date ClockingTime) {
        double dTotQtyBonus = 0;
        double dTotWghtBonus = 0;
        double dbNoBonus = 0;
        double dbRet = 0;
        double dbQtyBonus = 0;
        double dbWghtBonus = 0;
        if (cls.getPayType().equals(3)) {
            if (WorkerBCID > 0) {

                // ProdQty is the worker's own production, so the base is not the task total
                if (cls.getThrType().equals(2))
                    dbWghtBonus = (dTotWghtBonus + cls.getWeight() * ProdQty - cls.getThrAmount() * CalculateHours(cls, WrkrGuid, ClockingTime));
                else
                    dbQtyBonus = (dTotQtyBonus + ProdQty - cls.getThrAmount() * CalculateHours(cls, WrkrGuid, ClockingTime));

            }
            if (cls.getThrType().equals(2))
                dbRet = (dbWghtBonus);
            else
                dbRet = (dbQtyBonus);
            if (dbRet < 0)
                return 0;
            else
                return (dbRet);
        } else
            return 0;
    }

    public double ProductionBonus(int WorkerBCID, String WrkrGuid, PPCTskDetails cls, int TeamBCID, Date ClockingTime) {
        // ProdType 0 and 1 are the rows RecordProduction writes at the base and threshold rates.
        // The bonus rows (ProdType 10) are left out so the bonus never counts itself.
        double dbProdQty = dh.dblTblWithArgs("SELECT Sum(Qty) FROM tbl_Production WHERE (WrkrGuid=?) AND (JobGuid=?) AND (TskBCID=?) AND (ProdType < 2)",
                        3, WrkrGuid, cls.getJobGuid(), String.valueOf(cls.getBCID()), null, null, null, null, null, null, null);
        return ProductionBonus(WorkerBCID, WrkrGuid, cls, dbProdQty, TeamBCID, ClockingTime);
    }

    /**
     * Replaces the worker's bonus row for this task and applies only the change to the job, task
     * and daily totals. Returns the bonus units, not money.
     */
    public double ProductionBonus(int WorkerBCID, String WrkrGuid, PPCTskDetails ctsk, double ProdQty, int TeamBCID, Date ClockingTime) {
        double bns = 0;
        String strUserID = myApp.strGetUserID();
        String strDeviceID = myApp.strPreferenceNameValuePair("DeviceID");

        String JobBCID = String.valueOf(ctsk.getJobID());
        double ThrRate = ctsk.getThrRate();
        bns = ProductionBonus(WorkerBCID, WrkrGuid, ctsk, ProdQty, ClockingTime);
        // This is read before the DELETE below, because the totals are adjusted by the difference
        // from this old cost.
        double dbCurBonus = dh.dblTblWithArgs("SELECT TotalCost FROM tbl_Production WHERE (WrkrGuid=?) AND (JobGuid=?) AND (TskBCID=?) AND (ProdType=10)",
                        3, WrkrGuid, ctsk.getJobGuid(), String.valueOf(ctsk.getBCID()), null, null, null, null, null, null, null);
        dh.subUpdateTblWithArgs("DELETE FROM tbl_Production WHERE ((JobGuid=?) AND (JobID=?) AND (WrkrGuid=?) AND (WrkBCID=?) AND (TskBCID=?) AND (ProdType=?) AND (TeamBCID=?))",
                7, ctsk.getJobGuid(), JobBCID, WrkrGuid, String.valueOf(WorkerBCID), String.valueOf(ctsk.getBCID()), "10", String.valueOf(TeamBCID), null, null, null);
        // Units times ThrRate: 30 units at 0.40 gives 12.00.
        double dbBonus = bns * ThrRate;
        if (bns > 0) {
            if (dbBonus > 0) {
                dh.subUpdateTblWithArgs20("INSERT INTO tbl_Production(JobGuid, JobID, WrkrGuid, WrkBCID, TskBCID, TskGuid, TransTime, Qty, Rate, TotalCost, LabelBCID, " +
                                "ProdType, ProdWeight, UserID, DeviceID, TeamBCID, senttocloud, logicaldelete, lastupdated, Reject)" +
                                " VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 0, 0, ?, 0)",
                        17, ctsk.getJobGuid(), JobBCID, WrkrGuid, String.valueOf(WorkerBCID),
                        String.valueOf(ctsk.getBCID()), ctsk.getTskGuid(), formatDate.format(new Date()), String.valueOf(bns), String.valueOf(ThrRate), String.valueOf(dbBonus), "0",
                        "10", "0", strUserID, strDeviceID, String.valueOf(TeamBCID), myApp.strGetFormattedToday(),
                        null, null, null);

            }

        }
        // the new bonus replaces the old one in the job, task and daily totals
        double dbDelta = (dbBonus > 0 ? dbBonus : 0) - dbCurBonus;
        // Delta example: an old bonus of 12.00 and a new one of 15.00 add 3.00, and a new bonus of
        // 0 takes 12.00 off. Quantity and weight get 0 because a bonus adds money only.
        dh.subUpdateTblWithArgs("UPDATE tbl_PPCJob SET senttocloud=" + 0 + ", TotalQty=(TotalQty + ?), TotalCost=(TotalCost + ?), " +
                        "UserID=?, DeviceID=? WHERE (JobID=?)",
                5, String.valueOf(0), String.valueOf(dbDelta), strUserID, strDeviceID, JobBCID, null, null, null, null, null);
        dh.subUpdateTblWithArgs(CSQL_UPD_TASKCOSTS, 7, "0", "0", String.valueOf(dbDelta), strUserID, strDeviceID, JobBCID,
                String.valueOf(ctsk.getBCID()), null, null, null);
        // This goes through the two-argument overload, so the daily row's Stopped is left as it
        // is.
        UpdateDailyCostProd(WorkerBCID, dbDelta);
        return bns;
    }

    /**
     * Adds the time and cost to the task, then the same amounts to the job. An exception gives
     * false.
     */
    private boolean UpdateTaskTime(int JobID, long TaskID, double dbTIme, double dbTotalCost) {
        boolean ret = false;
        try {
            dh.subUpdateTblWithArgs("UPDATE tbl_PPCTsk SET senttocloud=" + 0 + ", TotalHours=(TotalHours + ?), " +
                            "TotalCost=(TotalCost + ?), UserID=?, DeviceID=? WHERE ((JobID=?) AND (BCID=?)) and logicaldelete=0",
                    6, String.valueOf(dbTIme), String.valueOf(dbTotalCost), myApp.strGetUserID(), myApp.strGetUserData("DeviceID"),
                    String.valueOf(JobID), String.valueOf(TaskID), null, null, null, null);

            ret = UpdateJobTime(JobID, dbTIme, dbTotalCost);
            return ret;
        } catch (Exception ex) {
            return ret;
        }
    }

    public boolean UpdateJobTime(int JobID, double dbTIme, double dbTotalCost) {
        boolean ret = false;
        try {
            dh.subUpdateTblWithArgs("UPDATE tbl_PPCJob SET senttocloud=" + 0 + ", TotalHours=(TotalHours + ?), TotalCost=(TotalCost + ?), " +
                            "UserID=?, DeviceID=? WHERE (JobID=?)",
                    5, String.valueOf(dbTIme), String.valueOf(dbTotalCost), myApp.strGetUserID(), myApp.strGetUserData("DeviceID"),
                    String.valueOf(JobID), null, null, null, null, null);
            ret = true;
            return ret;
        } catch (Exception ex) {
            return ret;
        }
    }

    /**
     * Returns false without a dialog when there is no current task or no worker ID. It returns
     * false with a dialog when a label is reused too soon.
     */
    public boolean RecordProduction(String strWhatCalledMe, Context context, JobInformation job, String strIDs, double Quantity, long LabelID,
                                    MyApplication.ScanLabelType LabelType, boolean blAfterRecordWork) {
        JobInformation.TaskInformation tsk = job.currentTask;
        ArrayList<String> alIDs = new ArrayList<String>();
        for (String s : strIDs.split(";")) {
            if (!s.trim().isEmpty())
                alIDs.add(s.trim());
        }
        // in a team job the IDs are TeamBCIDs: the production goes to each of the team's workers {WrkBCID, TeamBCID}
        ArrayList<String[]> alWorkers = new ArrayList<String[]>();
        for (String strID : alIDs) {
            for (String strWrk : (job.getIsTeam() ? GetTeamWorkers(strID) : strID).split(";")) {
                if (!strWrk.isEmpty())
                    alWorkers.add(new String[]{strWrk, job.getIsTeam() ? strID : "0"});
            }
        }
        // Example: 12 units recorded for a team of 3 give each worker a row of 4 units costing 4 ×
        // rate.
        if (tsk == null || alWorkers.isEmpty())
            return false;
        // workers sharing a container share its quantity
        double dbQty = Quantity / alWorkers.size();
        Date dtNow = myApp.getDatetToday();
        String strUserID = myApp.strGetUserID();
        String strDeviceID = myApp.strPreferenceNameValuePair("DeviceID");

        // a label may not be used again within the container delay (seconds)
        if (LabelID > 0) {
            // For unique and team labels only the first ID is matched.
            String strLast;
            if (LabelType == MyApplication.ScanLabelType.sltUnique)
                strLast = dh.getResult(CSQL_SLT_CONTTIMEWORKER, LabelID, alIDs.get(0));
            else if (LabelType == MyApplication.ScanLabelType.sltTeam)
                strLast = dh.getResult(CSQL_SLT_CONTTIMETEAM, LabelID, alIDs.get(0));
            else
                strLast = dh.getResult(CSQL_SLT_CONTTIME, LabelID);
            // A missing or unreadable ContainerDelay leaves 0, which turns the check off. With a
            // delay of 30 and a last use 20 seconds ago, the label is refused.
            long lngDelay = 0;
            try {
                lngDelay = Long.parseLong(myApp.strGetSettingsData("ContainerDelay"));
            } catch (Exception ex) {
            }
            if (!strLast.isEmpty() && lngDelay > 0 && getDateDiff(myApp.dtSetDate(strLast), dtNow, TimeUnit.SECONDS) < lngDelay) {
                myApp.showActivityDialogMessage(context, "Label already used!", "Label " + LabelID + " was recorded at " + myApp.strGetFormattedDate(strLast, "HH:mm:ss") + ".");
                return false;
            }
        }

        // units over the task threshold are paid at the threshold rate
        double dbRate = 0;
        int intProdType = 0;
        // Only piece-rate (PayType 2) tasks get a rate here. For other pay types the row carries
        // the quantity at cost 0, and TaskHoursCost costs those tasks by the hour.
        if (tsk.getPayType().equals(2)) {
            dbRate = tsk.getRate();
            if (tsk.getThrAmount() > 0) {
                double dbPrior = dh.dblTblWithArgs("SELECT SUM(" + (tsk.getThrType().equals(0) || tsk.getThrType().equals(2) ? "ProdWeight" : "Qty") + ") FROM tbl_Production " +
                                "WHERE (JobID=?) AND (TskBCID=?) AND (ProdType < 2) and logicaldelete=0",
                        2, String.valueOf(job.getJobID()), String.valueOf(tsk.getBCID()), null, null, null, null, null, null, null, null);
                // The threshold is tested against the total before this record, so a record that
                // crosses it is paid wholly at Rate. With a threshold of 100 and 95 prior, a
                // record of 10 is paid at Rate, and later records are paid at ThrRate with
                // ProdType 1. ThrType 0 or 2 compares weight, and other types compare quantity.
                if (dbPrior >= tsk.getThrAmount()) {
                    dbRate = tsk.getThrRate();
                    intProdType = 1;
                }
            }
        }

        double dbCost = dbQty * dbRate;
        for (String[] strWrk : alWorkers) {
            String strID = strWrk[0];
            // "0" for a non-team job.
            int intTeamBCID = Integer.parseInt(strWrk[1]);
            dh.subUpdateTblWithArgs20(CSQL_INS_CREATEPRODUCTION, 17, job.getJobGuid(), String.valueOf(job.getJobID()), myApp.strWorkerData(strID, "WrkrGuid"),
                    strID, String.valueOf(tsk.getBCID()), tsk.getTskGuid(), myApp.strGetFDate(dtNow), String.valueOf(dbQty), String.valueOf(dbRate),
                    String.valueOf(dbCost), String.valueOf(LabelID), String.valueOf(intProdType), String.valueOf(dbQty * tsk.getWeight()), strUserID,
                    strDeviceID, String.valueOf(intTeamBCID), myApp.strGetFormattedToday(), null, null, null);
            UpdateDailyCostProd(Integer.parseInt(strID), dbCost);
            UpdateJobProd(dh.getWorkerDetails(" and BCID=" + strID, "id"), job, job.getJobID(), dbQty, dbCost, tsk.getBCID());
            job.AddProduction(Integer.parseInt(strID), intTeamBCID, dtNow, dbQty, dbCost);
        }
        return true;
    }

    public void UpdateJobProd(WorkerDetails wrkDetails, JobInformation job, int JobID, double dbQty, double dbCost, long TaskID) {
        String strUserID = myApp.strGetUserID();
        String strDeviceID = myApp.strPreferenceNameValuePair("DeviceID");
        // not getTask4BCID: that moves job.currentTask
        JobInformation.TaskInformation tsk = null;
        for (JobInformation.TaskInformation t : job.Tasks) {
            if (t.getBCID() == TaskID)
                tsk = t;
        }
        // A task not found in job.Tasks adds no weight.
        double dbWeight = (tsk == null) ? 0 : dbQty * tsk.getWeight();
        dh.subUpdateTblWithArgs(CSQL_UPD_TASKCOSTS, 7, String.valueOf(dbQty), String.valueOf(dbWeight), String.valueOf(dbCost), strUserID, strDeviceID,
                String.valueOf(JobID), String.valueOf(TaskID), null, null, null);
        dh.subUpdateTblWithArgs(CSQL_UPD_JOBCOSTS, 5, String.valueOf(dbQty), String.valueOf(dbCost), strUserID, strDeviceID, String.valueOf(JobID),
                null, null, null, null, null);
        // Here the bonus is refreshed only for jobs that are not team jobs.
        if (tsk != null && tsk.getPayType().equals(3) && tsk.getThrAmount() > 0 && wrkDetails != null && !job.getIsTeam())
            ProductionBonus(wrkDetails.getBCID(), wrkDetails.getWrkrGuid(), dh.getPPCTskDetails(JobID, (int) TaskID), 0, myApp.getDatetToday());
    }

    public void RecalcClocking(ClockingDetails clsClocking, Date dtStarted, Date dtStopped) {
        // Same rule as ClockOff: whole minutes less breaks, floored at 0.
        long lngBreaks = CountBreaks(clsClocking.getJobID(), clsClocking.getWrkBCID(), dtStarted, dtStopped);
        double dbHrs = Math.max(0, getDateDiff(dtStarted, dtStopped, TimeUnit.MINUTES) - lngBreaks) / 60.0;
        // the cost is recalculated from the hours by RecalcHours
        dh.subUpdateTblWithArgs(CSQL_UPD_ClockingADJUST, 9, String.valueOf(dbHrs), String.valueOf(lngBreaks / 60.0), String.valueOf(clsClocking.getTotalCost()),
                myApp.strGetUserID(), myApp.strPreferenceNameValuePair("DeviceID"), String.valueOf(clsClocking.getJobID()),
                String.valueOf(clsClocking.getWrkBCID()), clsClocking.getStarted(), clsClocking.getStopped(), null);
        RecalcHours(clsClocking.getJobID(), true);
    }

    /**
     * Rebuilds the job's totals from the stored rows instead of adding to them, so the earlier
     * incremental updates are replaced. Only finished clockings count, so an open one adds no
     * hours until it is stopped.
     */
    public void RecalcHours(int JobID, boolean blDailyCosts) {
        String strUserID = myApp.strGetUserID();
        String strDeviceID = myApp.strPreferenceNameValuePair("DeviceID");
        JobInformation job = new JobInformation(dh, JobID);
        double[] dbTskHrs = new double[job.Tasks.size()];
        double[] dbTskCost = new double[job.Tasks.size()];

        // cost of each finished clocking from its hours
        for (String sID : dh.arraylistTable("tbl_Clocking", " and logicaldelete=0 and Stopped<>'' and JobID=" + JobID, "id")) {
            ClockingDetails cd = dh.getClockingDetails(" and id=" + sID, "id");
            // Each clocking is costed at the rates in force on its Stopped date.
            double[] dbHrsCost = TaskHoursCost(job, cd.getWrkBCID(), cd.getHrsWorked(), myApp.dtSetDate(cd.getStopped()), dbTskHrs, dbTskCost);
            dh.subUpdateTblWithArgs20(CSQL_UPD_RECLOCKING, 13, cd.getStarted(), cd.getStopped(), String.valueOf(cd.getHrsWorked()),
                    String.valueOf(cd.getHrsBreaks()), String.valueOf(dbHrsCost[0]), String.valueOf(dbHrsCost[1]), String.valueOf(dbHrsCost[2]),
                    strUserID, strDeviceID, String.valueOf(JobID), String.valueOf(cd.getWrkBCID()), cd.getStopped(), cd.getStarted(),
                    null, null, null, null, null, null, null);
        }

        // task totals: clocked hours and their cost plus production
        for (int i = 0; i < job.Tasks.size(); i++) {
            int TaskID = job.Tasks.get(i).getBCID();
            // Quantity leaves out bonus rows, cost includes them, and weight counts only base and
            // threshold rows.
            double[] dbProd = dblRow("SELECT SUM(CASE ProdType WHEN 10 THEN 0 ELSE Qty END), SUM(TotalCost), " +
                    "SUM(CASE WHEN ProdType < 2 THEN ProdWeight ELSE 0 END) FROM tbl_Production WHERE (JobID=?) AND (TskBCID=?) and logicaldelete=0", JobID, TaskID);
            dh.subUpdateTblWithArgs(CSQL_UPD_RST_PPCJOBTASK, 6, String.valueOf(dbTskHrs[i]), String.valueOf(dbProd[0]),
                    String.valueOf(dbTskCost[i] + dbProd[1]), String.valueOf(dbProd[2]), String.valueOf(JobID), String.valueOf(TaskID), null, null, null, null);
        }

        // job totals from its tasks
        double[] dbJob = dblRow(CSQL_SLT_RST_PPCJOSBTOT, JobID);
        dh.subUpdateTblWithArgs(CSQL_UPD_RST_PPCJOBSALL, 4, String.valueOf(dbJob[0]), String.valueOf(dbJob[1]), String.valueOf(dbJob[2]),
                String.valueOf(JobID), null, null, null, null, null, null);

        // daily totals of the job's workers
        if (blDailyCosts) {
            // Workers with clockings and workers with production on the job, each listed once.
            ArrayList<String> alWorkers = dh.getArrayListFromTable(CSQL_SLT_RPT_STS_WRKRS, JobID);
            for (String sWrk : dh.getArrayListFromTable(CSQL_SLT_PRODUCTNBYJOB, JobID)) {
                if (!alWorkers.contains(sWrk))
                    alWorkers.add(sWrk);
            }
            for (String sWrk : alWorkers) {
                double[] dbClock = dblRow(CSQL_SLT_RST_CLOCKTOTAL, sWrk);
                double[] dbProd = dblRow(CSQL_SLT_RST_PRODSTOTAL, sWrk);
                dh.subUpdateTblWithArgs(CSQL_UPD_RST_DAILYCOSTS, 7, String.valueOf(dbClock[0]), String.valueOf(dbClock[1]), String.valueOf(dbProd[0]),
                        String.valueOf(dbClock[2] + dbProd[1]), strUserID, strDeviceID, sWrk, null, null, null);
            }
        }
    }

    // The numeric columns (up to 3) of the first row of a query
    private double[] dblRow(String sSQL, Object... bindArgs) {
        // A query returning more than three columns would index past this array, and no row leaves
        // all zeros. The cursor is closed even when reading throws.
        double[] ret = {0, 0, 0};
        Cursor c = dh.dbGetCursor(sSQL, bindArgs);
        try {
            if (c.moveToFirst()) {
                for (int i = 0; i < c.getColumnCount(); i++)
                    ret[i] = c.getDouble(i);
            }
        } finally {
            c.close();
        }
        return ret;
    }

    public String strJobTasks(String strJobID, boolean bl2, String strExcludeBCID, boolean blCreating) {
        ArrayList<String> alLines = new ArrayList<String>();
        // When createJobInfo is null, a creating call falls through to the table with an empty
        // filter.
        if (blCreating && MyApplication.createJobInfo != null) {
            // the tasks of a job being created are not saved yet
            if (MyApplication.createJobInfo.Tasks != null) {
                for (JobInformation.TaskInformation tsk : MyApplication.createJobInfo.Tasks) {
                    if (!String.valueOf(tsk.getBCID()).equals(strExcludeBCID))
                        alLines.add(strTaskLine(tsk.getDescription(), tsk.getPayType(), tsk.getRate(), tsk.getTskPercent()));
                }
            }
        } else {
            for (String sBCID : dh.arraylistPPCTsk(strJobID, blCreating ? "" : "1", strExcludeBCID)) {
                PPCTskDetails tsk = dh.getPPCTskDetails(" and logicaldelete=0 and JobID=" + strJobID + " and BCID=" + sBCID, "id");
                if (tsk != null)
                    alLines.add(strTaskLine(tsk.getDescription(), tsk.getPayType(), tsk.getRate(), tsk.getTskPercent()));
            }
        }
        return TextUtils.join("\n", alLines);
    }

    // One task in the wording of WorkHandler.buildJobDescription, with its share of the time
    private String strTaskLine(String strDescription, Integer intPayType, double dbRate, double dbTskPercent) {
        String strPercent = " (" + myApp.myDoubleFormat.format(dbTskPercent * 100) + "%)";
        // PayType 2 is shown per unit, 3 uses each worker's own rate, and any other type is shown
        // per hour. A TskPercent of 0.25 shows as 25 before the % sign.
        if (intPayType.equals(2))
            return strDescription + " @ " + myApp.getCurrencyFromDouble(dbRate) + "/unit" + strPercent;
        if (intPayType.equals(3))
            return strDescription + " @ worker rate/hour" + strPercent;
        return strDescription + " @ " + myApp.getCurrencyFromDouble(dbRate) + "/hour" + strPercent;
    }

    /**
     * Minutes of this worker's breaks on this job that overlap lDate..StopDate, leaving out
     * logically deleted rows and rows with CloudAction 2. A period of 08:00–12:00 with a 30-minute
     * break at 11:45 adds 15 minutes. A break row that fails to load is skipped.
     */
    public long CountBreaks(int JobBCID, int WorkerBCID, Date lDate, Date StopDate) {

        long Breaks = 0;
        Calendar c = Calendar.getInstance();
        try {
            ArrayList alBreaks = new ArrayList(dh.arraylistTable("tbl_Breaks", "and logicaldelete=0 and CloudAction<>2 and JobID=" + JobBCID + " AND WrkBCID=" + WorkerBCID, "Date(Started)"));
            Object[] oBreaks = alBreaks.toArray();
            String sID;
            if (oBreaks.length > 0) {

                for (int i = oBreaks.length - 1; i >= 0; i--) {
                    try {
                        sID = alBreaks.get(i).toString().trim();
                        if (!TextUtils.isEmpty(sID)) {
                            breakDetails = dh.getBreakDetails("and id=" + sID, "id");

                            Date dtLastStarted = myApp.dtSetDate(breakDetails.getStarted());
                            c.setTime(dtLastStarted);
                            c.add(Calendar.MINUTE, breakDetails.getDuration());
                            Date dtLastStopped = c.getTime();
                            //check if the break overlaps the period between lDate and StopDate
                            if ((CompareTime(dtLastStarted, lDate) >= 0) && (CompareTime(dtLastStopped, StopDate) <= 0)) {
                                // The break lies wholly inside the period, so its whole duration
                                // counts.
                                Breaks += breakDetails.getDuration();
                            } else if ((CompareTime(dtLastStarted, lDate) >= 0) && (CompareTime(dtLastStarted, StopDate) <= 0)) {
                                // The break starts inside the period and runs past StopDate, so it
                                // counts only up to StopDate.
                                Breaks += getDateDiff(dtLastStarted, StopDate, TimeUnit.MINUTES);
                            } else if ((CompareTime(dtLastStarted, lDate) <= 0) && (CompareTime(dtLastStopped, lDate) >= 0)) {
                                // The break started before lDate, so it counts from lDate to its
                                // end. A break ending exactly at lDate adds 0.
                                Breaks += getDateDiff(lDate, dtLastStopped, TimeUnit.MINUTES);
                            }

                        }
                    } catch (Exception ex) {
                    }
                }
            }
            return Breaks;
        } catch (Exception ex) {
            return Breaks;
        }
    }

    public static int CompareTime(Date dtFirst, Date dtSecond) {
        return (dtFirst.compareTo(dtSecond));

    }

    /**
     * The same three overlap cases as CountBreaks; true when any of them holds.
     */
    public static boolean TimeOverlap(Date DateFrom, Date DateTo, Date BreakStart, Date BreakEnd) {

        boolean BreaksStartOutstide1 = (CompareTime(BreakStart, DateFrom) >= 0) && (CompareTime(BreakEnd, DateTo) <= 0);
        boolean BreaksEndOutside1 = (CompareTime(BreakStart, DateFrom) >= 0) && (CompareTime(BreakStart, DateTo) <= 0);
        boolean BreaksAllInside = (CompareTime(BreakStart, DateFrom) <= 0) && (CompareTime(BreakEnd, DateFrom) >= 0);

        return BreaksStartOutstide1 || BreaksEndOutside1 || BreaksAllInside;

    }

    /**
     * date2 − date1, truncated toward zero. 89 seconds gives 1 minute, and date2 before date1
     * gives a negative value.
     */
    public static long getDateDiff(Date date1, Date date2, TimeUnit timeUnit) {

        long diffInMillies = date2.getTime() - date1.getTime();
        return timeUnit.convert(diffInMillies, TimeUnit.MILLISECONDS);

    }

    public double GetWorkerHourlyRate(boolean IsHarvest, long WorkerBCID) {
        return GetWorkerHourlyRate(IsHarvest, WorkerBCID, myApp.getDatetToday());
    }

    /**
     * Walking an id-descending list from the back leaves ret from the worker row with the highest
     * id, and no row gives 0. This also overwrites the workerDetails field.
     */
    public double GetWorkerHourlyRate(boolean IsHarvest, long WorkerBCID, Date ClockingTime) {

        double ret = 0;
        ArrayList alWorkerlist = new ArrayList(dh.arraylistTable("tbl_Workers", "and BCID=" + WorkerBCID, "id desc"));

        Object[] oWorkerlist = alWorkerlist.toArray();
        String id;

        if (oWorkerlist.length > 0) {
            for (int i = oWorkerlist.length - 1; i >= 0; i--) {
                id = alWorkerlist.get(i).toString().trim();
                if (!id.isEmpty()) {
                    workerDetails = dh.getWorkerDetails("and id=" + id, "id");

                    ret = GetWorkerHourlyRate(workerDetails, ClockingTime);
                }
            }
        }
        return ret;
    }

    public double GetWorkerHourlyRate(WorkerDetails wHRate) {

        return GetWorkerHourlyRate(wHRate, myApp.getDatetToday());
    }

    /**
     * The worker's own StnrdRate is used when it is above 0 and UseGlobalRate is 0. Otherwise the
     * rate comes from the rates table for the worker's age band, then from the age-0 row if that
     * gives nothing. A null worker gives 0.
     */
    public double GetWorkerHourlyRate(WorkerDetails wHRate, Date ClockingTime) {
        if (wHRate != null) {
            double StnrdRate = 0;
            Date DOB = null;
            int HiRate = 0;
            Date LastRatePlus = null;
            long RatePlusBand = 0;
            int UseGlobalRate = 0;

            try {
                if (wHRate.getStnrdRate() > 0)
                    StnrdRate = (wHRate.getStnrdRate());

                DOB = myApp.dtSetDate(wHRate.getDOB());
                UseGlobalRate = (wHRate.getUseGlobalRate());
                HiRate = (wHRate.getHiRate());
                // An empty RatePlusDate reads as 1900-01-01, whose year makes GetRateForAge choose
                // the standard rate unless HiRate is set.
                LastRatePlus = myApp.dtSetDate(TextUtils.isEmpty(wHRate.getRatePlusDate()) ? "1900-01-01" : wHRate.getRatePlusDate());
                RatePlusBand = (wHRate.getPayBand());
            } catch (Exception ex) {
                // unreadable worker data falls back to the rates table
                StnrdRate = 0;
                RatePlusBand = 0;
            }

            if (UseGlobalRate > 0 || StnrdRate <= 0){
                int wAge = intGetRateAge(dateFormatDateOnly.format(DOB), String.valueOf(RatePlusBand));
                StnrdRate = GetRateForAge(wAge, RatePlusBand, ClockingTime, HiRate, LastRatePlus);
                if (StnrdRate <= 0) {
                    StnrdRate = GetRateForAge(0, RatePlusBand, ClockingTime, HiRate, LastRatePlus);
                }
            }
            return StnrdRate;
        }
        return 0;
    }

    // BackDatePriceChange's new cost: a task paid by the hour at its new rate, when one is set
    public double HourlyRate(JobInformation.TaskInformation tsk, long WorkerBCID) {
        if (tsk.getPayType().equals(1) && tsk.getNewRate() != 0)
            return tsk.getNewRate();
        return HourlyRate(tsk, WorkerBCID, myApp.getDatetToday());
    }

    public double HourlyRate(JobInformation.TaskInformation tsk, long WorkerBCID, Date ClockingTime) {
        if (tsk.getPayType().equals(1))
            return tsk.getRate();
        else if (tsk.getPayType().equals(3))
            return GetWorkerHourlyRate(tsk.getIsHarvest(), WorkerBCID, ClockingTime);
        else
            return 0.0;
    }

    public double GetRateForAge(int WorkerAge, long PayBand, Date ClockingDate, int HiRate, Date LastRatePlus) {

        double ret_rate = 0;
        // Holds the year of LastRatePlus, not of the clocking. Any year after 1900 selects the
        // table's HiRate.
        int ClockingYear = Integer.parseInt(dateFormat_yyyy.format(LastRatePlus));

        ArrayList alWorkerlist = new ArrayList(dh.arraylistTable("tbl_RatesTbl", "and PayBand=" + PayBand + " and WorkerAge=" + WorkerAge, "Date(Started)"));

        Object[] oWorkerlist = alWorkerlist.toArray();
        String id;

        if (oWorkerlist.length > 0) {
            // The list is in Started order, so walking back picks the latest rate started on or
            // before the clocking date, compared as yyyy-MM-dd text. No such rate gives 0.
            for (int i = oWorkerlist.length - 1; i >= 0; i--) {
                id = alWorkerlist.get(i).toString().trim();
                if (!id.isEmpty()) {
                    ratestblDetails = dh.getRatesTblDetails("and id=" + id, "id");;

                    Date dDate = myApp.dtSetDate(ratestblDetails.getStarted());

                    String strStarted = (dateFormatDateOnly.format(dDate));
                    String strToday = (dateFormatDateOnly.format(ClockingDate));
                    // latest rate started on or before the clocking date
                    if (strStarted.compareTo(strToday) <= 0) {
                        if (HiRate > 0 || ClockingYear > 1900)
                            ret_rate = (ratestblDetails.getHiRate());
                        else
                            ret_rate = (ratestblDetails.getStnrdRate());
                        break;
                    }

                }
            }
        }
        return ret_rate;


    }

    /**
     * Returns the highest WorkerAge band in tbl_RatesTbl for this pay band that is not above the
     * worker's age. Bands 0, 18 and 21 with an age of 19 give 18. A DOB year of 1900 or earlier
     * gives 0.
     */
    public int intGetRateAge(String strWorkerDOB, String strPayBand) {
        int WorkerAge;
        Date dDate;
        int LookupYear;
        dDate = new Date();
        try {
            dDate = dateFormatDateOnly.parse(strWorkerDOB);
        } catch (Exception ex) {

        }

        WorkerAge = intWorkerAge(strWorkerDOB);

        LookupYear = Integer.parseInt(dateFormat_yyyy.format(dDate));
        int nRet = 0;
        if (LookupYear > 1900) {

            String strWhere = " and PayBand = " + strPayBand + " and " + WorkerAge + " >= WorkerAge";
            String strrateage = dh.getRatesTblData(strWhere, "WorkerAge", "WorkerAge desc LIMIT 1");
            if (!TextUtils.isEmpty(strrateage)) {
                nRet = Integer.parseInt(strrateage);
            }
        }

        return nRet;
    }

    /**
     * Full years at dtToday, one fewer when this year's birthday is still ahead: years 24 apart
     * with the birthday next month give 23. A DOB year of 1900 or earlier gives 0, and an
     * unparsable DOB is measured from now, which also gives 0.
     */
    public int intWorkerAge(String strWorkerDOB) {
        int nReturnAge = 0;
        int WorkerYear;
        int WorkerMonth;
        int WorkerDay;

        Date dateBday;
        dateBday = new Date();
        try {
            dateBday = dateFormatDateOnly.parse(strWorkerDOB);
        } catch (Exception ex) {

        }

        WorkerYear = Integer.parseInt(dateFormat_yyyy.format(dateBday));
        WorkerMonth = Integer.parseInt(dateFormat_MM.format(dateBday));
        WorkerDay = Integer.parseInt(dateFormat_dd.format(dateBday));

        int IntLookupYear = Integer.parseInt(dateFormat_yyyy.format(dtToday));
        int IntLookupMonth = Integer.parseInt(dateFormat_MM.format(dtToday));
        int IntLookupDay = Integer.parseInt(dateFormat_dd.format(dtToday));

        if (WorkerYear > 1900) {
            nReturnAge = IntLookupYear - WorkerYear;
            if (WorkerMonth > IntLookupMonth) {
                nReturnAge = nReturnAge - 1;
            } else if (IntLookupMonth == WorkerMonth && WorkerDay > IntLookupDay) {
                nReturnAge = nReturnAge - 1;
            }

        }
        return nReturnAge;
    }

    private String strGetWorkerGuid(int WrkBCID) {
        return dh.getWorkersData(String.valueOf(WrkBCID), "WrkrGuid");
    }

    /**
     * Represents the information of a task.
     */
    public class TaskInfoItem {
        public int TaskBCID;
        public BigDecimal TotalWeight = new BigDecimal(0);
        public BigDecimal TotalQuantity = new BigDecimal(0);
        public BigDecimal TotalBonus = new BigDecimal(0);
        private boolean MyFirstDbRead = false;



        /**
         * Initializes a new instance of the TaskInfoItem class with the specified task BCID and totals.
         */
        public TaskInfoItem(int TaskBCID, BigDecimal TotalWeight, BigDecimal TotalQuantity) {
            // TotalBonus stays 0 here.
            this.TaskBCID = TaskBCID;
            this.TotalWeight = TotalWeight;
            this.TotalQuantity = TotalQuantity;

        }

        /**
         * Initializes a new instance of the TaskInfoItem class by copying the {@link TaskInfoItem}
         */
        public TaskInfoItem(TaskInfoItem ti) {
            // The copy starts with MyFirstDbRead false and shares the same BigDecimal values,
            // which are immutable.
            TaskBCID = ti.TaskBCID;
            TotalWeight = ti.TotalWeight;
            TotalQuantity = ti.TotalQuantity;
            TotalBonus = ti.TotalBonus;
        }

        /**
         * Read-and-clear: true is returned once after setFirstDBRead(true), then false until it is
         * set again.
         */
        public final boolean getFirstDBRead() {
            boolean retval = MyFirstDbRead;
            MyFirstDbRead = false;
            return retval;
        }

        public final void setFirstDBRead(boolean value) {
            MyFirstDbRead = value;
        }

        @Override
        public String toString() {
            return String.valueOf(TaskBCID);

        }
    }
}

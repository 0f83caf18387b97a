/*
 * Holds the SQLite statement texts and report label strings that the crop picker's data layer runs
 * against its job, task, worker, clocking, production, break, daily-cost and lookup tables. Each
 * constant is a complete statement or a fragment, such as an ORDER BY clause or a select
 * expression, ready to be concatenated. Callers bind the ? marks left to right and must replace
 * the {0} and {1} slots with literal text first, because the database does not parse brace slots.
 * A clocking is inserted with Stopped set to '', and clock-off and running-job queries look for
 * that empty value. Every update here on tbl_PPCJob, tbl_PPCTsk, tbl_Clocking, tbl_Production and
 * tbl_DailyCost also sets senttocloud back to 0.
 */
package elmeto.co.uk.croppicker.wmclasses;

/**
 * Has no methods: every field is implicitly public static final, so implementing or importing the
 * interface only exposes constants. Changing the order or count of ? marks in any string changes
 * what each caller's bind index means.
 */
public interface Queries {

  // -----------------------------------------------------//
  // Sync
  // -----------------------------------------------------//
  String
          CSQL_SLT_MAXVALUE      = "SELECT MAX({0}) FROM {1}";
  /**
   * COUNT(*) returns exactly one row even for an empty table, holding 0. The table name fills the
   * {0} slot before the statement runs.
   */
  String
          CSQL_SLT_SYNCCOUNT = "SELECT COUNT(*) FROM {0}";

  /**
   * Reads every column of the table named in {0}. There is no ORDER BY, so callers cannot rely on
   * row order.
   */
  String
          CSQL_SLT_SYNCTABLE = "SELECT * FROM {0}";

  // -----------------------------------------------------//
  // Lookups
  // -----------------------------------------------------//
  /**
   * Generic Lookup SQL
   */
  String
          CSQL_SLT_LKUP_ITEMBYID = "SELECT Description FROM LookupInfo WHERE (LookupID=?)";

  /**
   * Filters only on BCID and returns whole tbl_Tasks rows. Any test of a harvest flag has to be
   * made by the caller on the returned columns.
   */
  String
          CSQL_SLT_ISHARVEST = "SELECT * FROM tbl_Tasks WHERE (BCID=?)";

  // -----------------------------------------------------//
  // Table ORDER statements
  // -----------------------------------------------------//
  String
          CSQL_ORD_tbl_TasksORDER = " ORDER BY Description";
  /**
   * Each ORDER BY fragment begins with a space so it can be appended straight to a statement. For
   * example, CSQL_SLT_ALLWORKING + CSQL_ODR_WORKERID gives "SELECT * FROM tbl_Workers ORDER BY
   * BCID". Append it only to statements that have no ORDER BY of their own.
   */
  String
          CSQL_ODR_WORKERID = " ORDER BY BCID";
  /**
   * The w.-qualified forms belong with statements that alias tbl_Workers as w, such as
   * CSQL_SLT_WorkersONJOB, so the sort columns resolve to the worker table.
   */
  String
          CSQL_ODR_WWORKERID = " ORDER BY w.BCID";

  /**
   * Sorts by forename first, and surname only breaks ties between equal forenames.
   */
  String
          CSQL_ODR_FORNAME = " ORDER BY Forenames, Surname";
  /**
   * This is the aliased form of the forename-first ordering.
   */
  String
          CSQL_ODR_WFORNAME = " ORDER BY w.Forenames, w.Surname";

  /**
   * Sorts by surname first, and forenames break ties, so two workers with the same surname stay
   * grouped.
   */
  String
          CSQL_ODR_SURNAME = " ORDER BY Surname, Forenames";
  /**
   * This is the aliased form of the surname-first ordering, for statements using w.
   */
  String
          CSQL_ODR_WSURNAME = " ORDER BY w.Surname, w.Forenames";


  // -----------------------------------------------------//
  // tbl_PPCJob
  // -----------------------------------------------------//
  /**
   * Insert New Job
   */
  String
          CSQL_INS_CREATENEWJOB =
          "INSERT INTO tbl_PPCJob(JobGuid, JobID, Description, LocDesc, LocBCID, IsRunning, HHCMode, Site, " +
                  "TotalHours, TotalQty, TotalCost, UserID, DeviceID, ColourID) VALUES(?, ?, ?, ?, ?, 0, ?, ?, 0, 0, 0, ?, ?, ?)";
  // Set harvest flag, site and task weight of a new job
  String
          CSQL_UPD_NEWJOB =
          "UPDATE tbl_PPCJob SET senttocloud=0, IsHarvest=?, Site=?, TskWeight=? WHERE (JobID=?) and logicaldelete=0";
  /**
   * Returns jobs whose Started column holds a value. CSQL_UPD_STARTJOB is the statement here that
   * writes Started.
   */
  String
          CSQL_SLT_JOBSTARTED = "SELECT * FROM tbl_PPCJob WHERE ((Started IS NOT NULL) OR (Started != null))";
  // Get all jobs
  String
          CSQL_SLT_ALLJOBS = "SELECT * FROM tbl_PPCJob ORDER BY Description";
  /**
   * Physically removes the job row. Its tbl_PPCTsk rows stay unless CSQL_DEL_TSK is run with the
   * same JobID.
   */
  String
          CSQL_DEL_JOB = "DELETE FROM tbl_PPCJob WHERE (JobID=?)";

  /**
   * ADD Worker Hours
   */
  String
          CSQL_UPD_JOBHOURS =
          "UPDATE tbl_PPCJob SET senttocloud=0, TotalHours=(TotalHours + ?), TotalCost=(TotalCost + ?), UserID=?, DeviceID=? WHERE (JobID=?)";

  /**
   * Add Costs
   */
  String
          CSQL_UPD_JOBCOSTS =
          "UPDATE tbl_PPCJob SET senttocloud=0, TotalQty=(TotalQty + ?), TotalCost=(TotalCost + ?), UserID=?, DeviceID=? WHERE (JobID=?)";

  /**
   * Update the Description
   */
  String
          CSQL_UPD_JOBDESC = "UPDATE tbl_PPCJob SET senttocloud=0, Description=? WHERE (JobID=?) and logicaldelete=0";

  // Stop a job: set the stop time, set IsRunning to false
  /* Stopped, UserID, DeviceID, IsRunning = 0 WHERE JobID = ? */
  String
          CSQL_UPD_STOPJOB =
          "UPDATE tbl_PPCJob SET senttocloud=0, Stopped=?, IsRunning=0, UserID=?, DeviceID=? WHERE (JobID=?) " +
                  "and logicaldelete=0";

  // Start a job: set the start time, set IsRunning to true
  String
          CSQL_UPD_STARTJOB = "UPDATE tbl_PPCJob SET senttocloud=0, Started=?, IsRunning=1 WHERE (JobID=?) and logicaldelete=0";

  /**
   * Has no logicaldelete filter, so it also returns soft-deleted job rows, unlike
   * CSQL_SLT_JOBBYIDDELETE0.
   */
  String
          CSQL_SLT_JOBBYID    = "SELECT * FROM tbl_PPCJob WHERE (JobID=?)";
  /**
   * Skips soft-deleted rows and rows with id 0 or below. Ordering by id puts the earliest inserted
   * row first when several rows share a JobID.
   */
  String
          CSQL_SLT_JOBBYIDDELETE0    = "SELECT * FROM tbl_PPCJob WHERE ((id > 0) AND (JobID=?) AND (logicaldelete=0)) ORDER BY id";
  /**
   * Fetches only the guid. Inserts such as CSQL_INS_CREATECLOCKING and CSQL_INS_CREATEPRODUCTION
   * need both JobGuid and JobID bound.
   */
  String
          CSQL_SLT_JOBGUID    = "SELECT JobGuid FROM tbl_PPCJob WHERE (JobID=?)";
  /**
   * A job counts as running if IsRunning is non-zero or Stopped is the empty string. For example,
   * IsRunning=0 with Stopped='' matches, while IsRunning=0 with a stop time does not.
   * CSQL_SLT_COUNTRUNNING uses the same condition.
   */
  String
          CSQL_SLT_JOBRUNNING = "SELECT * FROM tbl_PPCJob WHERE ((IsRunning<>0) OR (Stopped = ''))";
  /**
   * Holds the same text as CSQL_SLT_JOBBYID under another name. Editing one constant does not
   * change the other.
   */
  String
          CSQL_SLT_RECWRKJOB  = "SELECT * FROM tbl_PPCJob WHERE (JobID=?)";
  // Count jobs that are running or not yet stopped
  String
          CSQL_SLT_COUNTRUNNING =
          "SELECT COUNT(*) FROM tbl_PPCJob WHERE ((IsRunning<>0) OR (Stopped = ''))";

  /**
   * Adjust stopped job cost and hours
   */
  String
          CSQL_UPD_RST_PPCJOBSALL   =
          "UPDATE tbl_PPCJob SET senttocloud=0, TotalHours=?, TotalQty=?, TotalCost=? WHERE (JobID=?) and logicaldelete=0";
  // -----------------------------------------------------//
  // tbl_PPCTsk
  // -----------------------------------------------------//
  /**
   * Get Task Details
   */
  String
          CSQL_SLT_TASKBYID = "SELECT * FROM tbl_PPCTsk WHERE ((JobID=?) AND (BCID=?))";

  /**
   * Create a new task
   */
  String
          CSQL_INS_CREATENEWTSK =
          "INSERT INTO tbl_PPCTsk(JobGuid, JobID, Description, BCID, TskPercent, PayType, Rate, " +
                  "IsHarvest, DefQty, MaxQty, QtyReq, Weight, TotalHours, TotalQty, " +
                  "TotalWeight, TotalCost, ThrType, ThrAmount, ThrRate, Class, UserID, DeviceID) VALUES(?, " +
                  "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 0, 0, 0, 0, 0, 0, 0, ?, ?, ?)";

  /**
   * Update the task settings
   */
  String
          CSQL_UPD_TSK =
          "UPDATE tbl_PPCTsk SET senttocloud=0, TskPercent=?, PayType=?, Rate=?, IsHarvest=?, DefQty=?, " +
                  "MaxQty=?, QtyReq=?, " +
                  "Weight=?, Class=?, UserID=?, DeviceID=? WHERE ((JobID=?) AND (BCID=?)) and logicaldelete=0";

  /**
   * delete tbl_Task
   */
  String
          CSQL_DEL_TSK     = "DELETE FROM tbl_PPCTsk WHERE (JobID=?)";
  /**
   * Deletes only the job and task rows whose created column is 0. Rows for the same pair with any
   * other created value are kept.
   */
  String
          CSQL_DEL_TEMPTSK = "DELETE FROM tbl_PPCTsk WHERE JobID=? and BCID=? and created=0";
  /**
   * SELECT tbl_Task Items
   */
  String
          CSQL_SLT_RECWRKtbl_Tasks = "SELECT * FROM tbl_PPCTsk WHERE ((JobID=?) AND (logicaldelete=0))";

  // Select items by weight
  String
          CSQL_SLT_TSKS_ITEMBYWGHT = "SELECT TaskPiecesAsWeight FROM tbl_Tasks WHERE (BCID=?)";
  /**
   * Returns the single CntItemsUnit column for a task barcode. No row comes back if the BCID is
   * unknown.
   */
  String
          CSQL_SLT_TSKS_ITEMUNITS  =
          "SELECT CntItemsUnit FROM tbl_Tasks WHERE (BCID=?)";

  /**
   * Select Task By BCID
   */
  String
          CSQL_SLT_TSKS_tbl_TasksBYID = "SELECT * FROM tbl_Tasks WHERE (BCID=?)";

  /**
   * Select All tbl_Tasks
   */
  String
          CSQL_SLT_TSKS_tbl_TasksALL = "SELECT * FROM tbl_Tasks";

  /**
   * ADD Worker Hours
   */
  String
          CSQL_UPD_TASKHOURS =
          "UPDATE tbl_PPCTsk SET senttocloud=0, TotalHours=(TotalHours + ?), TotalCost=(TotalCost + ?), UserID=?, DeviceID=? WHERE ((JobID=?) AND (BCID=?)) and logicaldelete=0";

  /**
   * Add Costs
   */
  String
          CSQL_UPD_TASKCOSTS =
          "UPDATE tbl_PPCTsk SET senttocloud=0, TotalQty=(TotalQty + ?), TotalWeight=(TotalWeight + ?)," + " TotalCost=(TotalCost + ?), UserID=?, DeviceID=? WHERE ((JobID=?) AND (BCID=?)) and logicaldelete=0";

  /**
   * Update % Worked
   */
  String
          CSQL_UPD_TASKPERCENT =
          "UPDATE tbl_PPCTsk SET senttocloud=0, TskPercent=? WHERE ((JobID=?) AND (BCID=?)) and logicaldelete=0";

  // -----------------------------------------------------//
  // tbl_Tasks Thresholds
  // -----------------------------------------------------//
  /**
   * Update the tbl_Tasks Thresholds
   */
  String
          CSQL_UPD_TASKTHRHLD =
          "UPDATE tbl_PPCTsk SET senttocloud=0, ThrType=?, ThrAmount=?, ThrRate=?, UserID=?, DeviceID=? WHERE ((JobID=?) AND (BCID=?)) " +
                  "and logicaldelete=0";

  /**
   * Update the tbl_Tasks Thresholds of all tasks of a job
   */
  String
          CSQL_UPD_TSKTHRHLDS =
          "UPDATE tbl_PPCTsk SET senttocloud=0, ThrType=?, ThrAmount=?, ThrRate=?, UserID=?, DeviceID=? WHERE (JobID=?) and logicaldelete=0";

  // -----------------------------------------------------//
  // tbl_Workers
  // -----------------------------------------------------//
  /**
   * Update worker
   */
  String
          CSQL_UPD_WORKING =
          "UPDATE tbl_Workers SET JobGuid=?, JobID=?, Worked=? WHERE (BCID=?)";
  /**
   * Sets only JobID, leaving JobGuid and Worked untouched, unlike CSQL_UPD_WORKING. Writing 0
   * makes the worker match the JobID=0 filters used by the availability queries below.
   */
  String
          CSQL_UPD_WRKR_JOBID = "UPDATE tbl_Workers SET JobID=? WHERE (BCID=?)";

  /**
   * Does Job have Workers
   */
  String
          CSQL_SLT_COUNTWRKRSONJOB = "SELECT Count(*) FROM tbl_Workers w "
          + "LEFT JOIN tbl_Clocking c ON w.BCID = c.WrkBCID WHERE ((c.JobID = ?) AND (c.Stopped " +
          "= ''))";

  /**
   * Get Workers Guid
   */
  String
          CSQL_SLT_WorkersGUID          =
          "SELECT WrkrGuid FROM tbl_Workers WHERE (BCID=?)";
  /**
   * Returns the worker's GroupID. The group queries below treat 0 or '' as meaning no group.
   */
  String
          CSQL_SLT_WorkersGROUPID       =
          "SELECT GroupID FROM tbl_Workers WHERE (BCID=?)";
  /**
   * Has identical text to CSQL_SLT_WORKERBYBCID. Both fetch whole worker rows by barcode.
   */
  String
          CSQL_SLT_WORKER4BCID          = "SELECT * FROM tbl_Workers WHERE (BCID=?)";
  String
          CSQL_SLT_WORKERBYBCID         = "SELECT * FROM tbl_Workers WHERE (BCID=?)";
  /**
   * Sorts by forename only, so workers with equal forenames come back in no fixed order.
   */
  String
          CSQL_SLT_WorkersFORNAME       = "SELECT * FROM tbl_Workers ORDER BY Forenames";
  /**
   * Sorts by surname only, with no forename tie-break, unlike CSQL_ODR_SURNAME.
   */
  String
          CSQL_SLT_WorkersSURNAME       = "SELECT * FROM tbl_Workers ORDER BY Surname";
  /**
   * Joins each worker to its clocking rows. It keeps rows where the clocking's WrkBCID is '' or
   * where the clocking is open ('' Stopped) on a job other than the bound JobID. A worker with
   * several such clockings appears once per clocking.
   */
  String
          CSQL_SLT_WRKRCLCKINFOR        = "SELECT * FROM tbl_Workers w "
          + "LEFT JOIN tbl_Clocking c ON w.BCID = c.WrkBCID WHERE ((c.WrkBCID = '') OR ((c" +
          ".JobID <> ?) "
          + "AND (c.Stopped = ''))) ORDER BY Forenames, Surname";
  /**
   * Uses the same filter as CSQL_SLT_WRKRCLCKINFOR but sorts by surname first.
   */
  String
          CSQL_SLT_WRKRCLCKINSUR        = "SELECT * FROM tbl_Workers w "
          + "LEFT JOIN tbl_Clocking c ON w.BCID = c.WrkBCID WHERE ((c.WrkBCID = '') OR ((c" +
          ".JobID <> ?) "
          + "AND (c.Stopped = ''))) ORDER BY Surname, Forenames";
  /**
   * Overwrites Qty, TotalCost and ProdWeight with absolute values for the one production row keyed
   * by Cnt. The job and task totals are not adjusted by this statement.
   */
  String
          CSQL_UPD_ADJUSTPROD           =
          "UPDATE tbl_Production SET senttocloud=0, Qty=?, TotalCost=?, ProdWeight=?, UserID=?, " +
                  "DeviceID=? WHERE (Cnt=?) and logicaldelete=0";

  // -----------------------------------------------------//
  // tbl_Break Statements
  // -----------------------------------------------------//
  /**
   * Select breaks for a job
   */
  String
          CSQl_SLT_BreaksBYJOB = "SELECT b.*, w.* FROM tbl_Breaks b JOIN tbl_Workers w ON b.WrkBCID" +
          " = w.BCID "
          + "WHERE (b.JobID=?) ORDER BY b.WrkBCID, b.Started";
  // Select breaks of a worker on a job
  String
          CSQl_SLT_BreaksBYWRK = "SELECT * FROM tbl_Breaks WHERE ((JobID=?) AND (WrkBCID=?)) " + "ORDER BY Started";

  // -----------------------------------------------------//
  // tbl_Clocking Statements
  // -----------------------------------------------------//
  /**
   * Does Job have Clocking Entries
   */
  String
          CSQL_SLT_ClockingJOB = "SELECT * FROM tbl_Clocking WHERE (JobID=?)";

  /**
   * Get finished Clocking for a Job
   */
  String
          CSQL_SLT_ClockingBYJOB = "SELECT * FROM tbl_Clocking WHERE ((JobID=?) AND (NOT " + "(Stopped = '')))";

  /**
   * Binds the new Started and Stopped in SET and the old values in WHERE, 13 marks in all. Note
   * that the WHERE order is Stopped before Started, the reverse of SET. The row is found by its
   * old times, so the old values must be passed exactly as stored.
   */
  String
          CSQL_UPD_RECLOCKING    =
          "UPDATE tbl_Clocking SET senttocloud=0, TskBCID=0, Started=?, Stopped=?, HrsWorked=?, HrsBreaks=?," + " TotalCost=?, HHrs=?, SHrs=?, UserID=?, " + "DeviceID=? WHERE ((JobID=?) AND (WrkBCID=?) AND (Stopped=?) AND (Started=?)) and logicaldelete=0";


  /**
   * Clock off
   */
  String
          CSQL_UPD_CLOCKING      =
          "UPDATE tbl_Clocking SET senttocloud=0, TskBCID=0, Stopped=?, HrsWorked=?, HrsBreaks=?," + " TotalCost=?, HHrs=?, SHrs=?, UserID=?, " + "DeviceID=? WHERE ((JobID=?) AND (WrkBCID=?) AND (Stopped = '')) and logicaldelete=0";
  /**
   * Reads only the surname. CSQL_WRKR_WRKRNAME returns the formatted full name instead.
   */
  String
          CSQL_SLT_SURNAME       = "SELECT Surname FROM tbl_Workers WHERE (BCID=?)";
  /**
   * Reads only the forenames for a worker barcode.
   */
  String
          CSQL_SLT_FORENAME      = "SELECT Forenames FROM tbl_Workers WHERE (BCID=?)";
  /**
   * Clock in
   **/
  String
          CSQL_INS_CREATECLOCKING =
          "INSERT INTO tbl_Clocking(JobGuid, JobID, WrkrGuid, WrkBCID, Started, TskPercent, " + "HRate, SRate, HrsWorked, HrsBreaks, TotalCost, TeamBCID, GroupID, TskBCID, senttocloud, logicaldelete, Stopped, lastupdated, HHrs, SHrs, UserID, DeviceID) VALUES(?, ?, ?, ?, ?, ?, ?, ?, 0, ?, 0, ?, ?, 0, 0, 0, '', ?, 0, 0, ?, ?)";

  // Adjust a finished clocking
  String
          CSQL_UPD_ClockingADJUST =
          "UPDATE tbl_Clocking SET senttocloud=0, HrsWorked=?, HrsBreaks=?, TotalCost=?, UserID=?, DeviceID=? WHERE ((JobID=?) AND " + "(WrkBCID=?) AND (Started=?) AND (Stopped=?)) and logicaldelete=0";

  // -----------------------------------------------------//
  // tbl_Production
  //------------------------------------------------------//
  // Create a new production record
  String
          CSQL_INS_CREATEPRODUCTION  =
          "INSERT INTO tbl_Production(JobGuid, JobID, WrkrGuid, WrkBCID, TskBCID, TskGuid, TransTime, Qty," + " Rate, TotalCost, LabelBCID, ProdType, ProdWeight, " + "UserID, DeviceID, TeamBCID, senttocloud, logicaldelete, lastupdated, Reject) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 0, 0, ?, 0)";

  // Select the bonus production record
  String
          CSQL_SLT_BONUSPROD         =
          "SELECT * FROM tbl_Production WHERE ((JobGuid=?) AND (TskBCID=?) AND " + "(WrkrGuid=?) AND (ProdType=10))";

  /**
   * Zeros the quantities of a production row keyed by Cnt but keeps the row. Binds are UserID,
   * DeviceID, Reject, then Cnt.
   */
  String
          CSQL_UPD_CLEARPROD         =
          "UPDATE tbl_Production SET senttocloud=0, Qty=0, TotalCost=0, LabelBCID=0, " + "ProdWeight=0, UserID=?, DeviceID=?, Reject=? WHERE (Cnt=?) "
                  + "and logicaldelete=0";

  // Production totals of a worker or a team on a job
  String
          CSQL_PROD_MAXTIME_4JOBID_4TEAMBCID =
          "SELECT MAX(datetime(TransTime)) FROM tbl_Production WHERE ((id>0) AND (logicaldelete=0) AND " + "(prodtype<>10) AND (JobID=?) AND (TeamBCID=?)) ORDER BY id DESC LIMIT 1";
  /**
   * Excludes ProdType 10 rows. SQLite's datetime() normalises TransTime text before MAX, and the
   * result is NULL when the worker has no rows on the job.
   */
  String
          CSQL_PROD_MAXTIME_4JOBID_4WRKBCID  =
          "SELECT MAX(datetime(TransTime)) FROM tbl_Production WHERE ((id>0) AND (logicaldelete=0) AND " + "(prodtype<>10) AND (JobID=?) AND (WrkBCID=?)) ORDER BY id DESC LIMIT 1";
  /**
   * An aggregate without GROUP BY always yields one row. That row is NULL, not 0, when no team
   * production matches, so the ORDER BY and LIMIT do not change the result.
   */
  String
          CSQL_PROD_SUMCOST_4JOBID_4TEAMBCID =
          "SELECT SUM(TotalCost) FROM tbl_Production WHERE ((id>0) AND (logicaldelete=0) AND " + "(prodtype<>10) AND (JobID=?) AND (TeamBCID=?)) ORDER BY id DESC LIMIT 1";
  /**
   * This is the worker form of the cost sum; ProdType 10 costs are left out.
   */
  String
          CSQL_PROD_SUMCOST_4JOBID_4WRKBCID  =
          "SELECT SUM(TotalCost) FROM tbl_Production WHERE ((id>0) AND (logicaldelete=0) AND " + "(prodtype<>10) AND (JobID=?) AND (WrkBCID=?)) ORDER BY id DESC LIMIT 1";
  /**
   * Sums Qty for the team on a job. ProdType 10 rows are filtered out in WHERE rather than zeroed
   * by a CASE.
   */
  String
          CSQL_PROD_SUMQUTY_4JOBID_4TEAMBCID =
          "SELECT SUM(Qty) FROM tbl_Production WHERE ((id>0) AND (logicaldelete=0) AND " + "(prodtype<>10) AND (JobID=?) AND (TeamBCID=?)) ORDER BY id DESC LIMIT 1";
  /**
   * Sums Qty for one worker on a job, with the same filters as the team form. It returns NULL when
   * nothing matches.
   */
  String
          CSQL_PROD_SUMQUTY_4JOBID_4WRKBCID  =
          "SELECT SUM(Qty) FROM tbl_Production WHERE ((id>0) AND (logicaldelete=0) AND " + "(prodtype<>10) AND (JobID=?) AND (WrkBCID=?)) ORDER BY id DESC LIMIT 1";

  // Latest transaction time of a label
  String
          CSQL_SLT_CONTTIME          =
          "SELECT Max(DateTime(TransTime)) FROM tbl_Production WHERE (LabelBCID=?) and logicaldelete=0";
  /**
   * Narrows the latest label time to one team. Soft-deleted rows are ignored.
   */
  String
          CSQL_SLT_CONTTIMETEAM      =
          "SELECT Max(DateTime(TransTime)) FROM tbl_Production WHERE ((LabelBCID=?) AND (TeamBCID=?)) " + "and logicaldelete=0";
  /**
   * Narrows the latest label time to one worker. The result is NULL if that worker never scanned
   * the label.
   */
  String
          CSQL_SLT_CONTTIMEWORKER    =
          "SELECT Max(DateTime(TransTime)) FROM tbl_Production WHERE ((LabelBCID=?) AND (WrkBCID=?)) " + "and logicaldelete=0";


  // -----------------------------------------------------//
  // Total to Date Statements
  //------------------------------------------------------//
  // Earnings
  String
          CSQL_SLT_RPT_PAY_BNUS      = "SELECT SUM(TotalCost) FROM tbl_Production WHERE ((WrkBCID=?) AND (ProdType=3))";
  /**
   * Sums clocking cost across all jobs for the worker. There is no logicaldelete filter here,
   * unlike CSQL_SLT_RST_CLOCKTOTAL.
   */
  String
          CSQL_SLT_RPT_PAY_HOURS     = "SELECT SUM(TotalCost) FROM tbl_Clocking WHERE (WrkBCID=?)";
  /**
   * Lists the worker's clockings in order of start time, across every job.
   */
  String
          CSQL_SLT_RPT_PAY_TIME      = "SELECT * FROM tbl_Clocking WHERE (WrkBCID=?) ORDER BY Started";
  /**
   * Lists the worker's breaks on all jobs in start-time order.
   */
  String
          CSQL_SLT_RPT_PAY_BRKS      = "SELECT * FROM tbl_Breaks WHERE (WrkBCID=?) ORDER BY Started";
  /**
   * Here the alias w stands for tbl_Deductable, not tbl_Workers. The join only adds the deduction
   * type's Description.
   */
  String
          CSQL_SLT_RPT_PAY_DDCT      =
          "SELECT d.*, w.Description FROM tbl_Deductions d JOIN tbl_Deductable w ON d.DedID = w.DEDID " + "WHERE (d.WrkBCID=?) ORDER BY d.TransTime";
  /**
   * Keeps rows whose ProdType is below 2 or exactly 10. For example, types 0, 1 and 10 are listed,
   * while 2, 3 and 5 are not.
   */
  String
          CSQL_SLT_RPT_PAY_PRODL     =
          "SELECT * FROM tbl_Production WHERE ((WrkBCID=?) And ((ProdType < 2) OR (ProdType = 10))) " + "ORDER BY TransTime";
  /**
   * Selects the same rows as CSQL_SLT_RPT_PAY_PRODL, but sorting by Rate first groups equal-rate
   * rows together.
   */
  String
          CSQL_SLT_RPT_PAY_PRODS     =
          "SELECT * FROM tbl_Production WHERE ((WrkBCID=?) And ((ProdType < 2) OR (ProdType = 10))) " + "ORDER BY Rate, TransTime";

  // -----------------------------------------------------//
  // DailyCosts
  //------------------------------------------------------//
  // Select the earliest recorded date where the worker is clocked on
  String
          CSQL_SLT_FIRSTCLOCK        = "SELECT MIN(DateTime(Started)) FROM tbl_Clocking WHERE (WrkBCID=?) and logicaldelete=0";
  /**
   * A count of 0 means the worker has no daily-cost row. In that case the UPDATE statements below
   * would change nothing, so one of the inserts is needed first.
   */
  String
          CSQL_SLT_DailyCost         = "SELECT Count(*) FROM tbl_DailyCost WHERE (WrkBCID=?) and logicaldelete=0";

  // -----------------------------------------------------//
  // Create Statements tbl_DailyCost starttime
  //------------------------------------------------------//
  // Add the hours worked and breaks of the worker to the daily cost
  String
          CSQL_UPD_DailyCostTIME     =
          "UPDATE tbl_DailyCost SET senttocloud=0, Stopped=?, HrsWorked=(HrsWorked+?), " + "HrsBreaks=(HrsBreaks+?), TotalCost=(TotalCost + ?), UserID=?, " + "DeviceID=? WHERE (WrkBCID=?) and logicaldelete=0";
  /**
   * Binds all 12 columns, including senttocloud and logicaldelete. CSQL_INS_CREATEDAILYCOST
   * instead fixes those columns at 0.
   */
  String
          CSQL_INS_CREATEDailyCostTIME =
          "INSERT INTO tbl_DailyCost(WrkrGuid, WrkBCID, Started, Stopped, HrsWorked," + " HrsBreaks, TotalCost, UserID, DeviceID, senttocloud, logicaldelete, lastupdated) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

  // Add a cost to the daily cost of the worker, or create the daily cost
  String
          CSQL_UPD_DailyCost         =
          "UPDATE tbl_DailyCost SET senttocloud=0, TotalCost=(TotalCost + ?), UserID=?, " + "DeviceID=? WHERE (WrkBCID=?) and logicaldelete=0";
  /**
   * Adds the cost like CSQL_UPD_DailyCost and also resets Stopped to ''. Binds are cost, UserID,
   * DeviceID, WrkBCID.
   */
  String
          CSQL_UPD_DailyCostSTP      =
          "UPDATE tbl_DailyCost SET senttocloud=0, TotalCost=(TotalCost + ?), UserID=?, " + "DeviceID=?, Stopped='' WHERE (WrkBCID=?) and " + "logicaldelete=0";
  /**
   * Starts the row with Stopped '', zero hours and zero quantity. It binds 7 values: WrkrGuid,
   * WrkBCID, Started, TotalCost, UserID, DeviceID and lastupdated.
   */
  String
          CSQL_INS_CREATEDAILYCOST   = "INSERT INTO tbl_DailyCost(WrkrGuid, WrkBCID, Started, Stopped, HrsWorked,"
          + " HrsBreaks, TotalCost, UserID, DeviceID, TotalQty, senttocloud, logicaldelete, " + "lastupdated) VALUES(?, ?, ?, '', 0, " + "0, ?, ?, ?, 0, 0, 0, ?)";

  /**
   * Select worker and job totals
   */
  String
          CSQL_SLT_RST_PRODSTOTAL    =
          "SELECT SUM(CASE ProdType WHEN 10 THEN 0 ELSE Qty END) As SQty, SUM(TotalCost) As " + "SCst FROM tbl_Production WHERE (WrkBCID=?) and logicaldelete=0";
  /**
   * Totals the job's non-deleted task rows into SHrs, SQty and SCst. These totals are then fit to
   * write back with CSQL_UPD_RST_PPCJOBSALL.
   */
  String
          CSQL_SLT_RST_PPCJOSBTOT    =
          "SELECT SUM(TotalHours) As SHrs, SUM(TotalQty) As SQty, SUM(TotalCost) As " + "SCst FROM tbl_PPCTsk WHERE (JobID=?) and logicaldelete=0";

  /**
   * ProdType 10 rows add their cost but no quantity. For example, rows (type 1, Qty 5), (type 10,
   * Qty 3) and (type 0, Qty 2) give SQty 7. The subquery keeps only production whose job has a
   * matching clocking by worker or by team.
   */
  String
          CSQL_SLT_RST_PRODJOBTOT    =
          "SELECT SUM(CASE ProdType WHEN 10 THEN 0 ELSE Qty END) As SQty, SUM(TotalCost)"
                  + " As " + "SCst FROM tbl_Production P WHERE ((JobID=?) AND (TskBCID=?)) and " + "logicaldelete=0 and " + "P.JobID in (select C.JobID from tbl_Clocking C " + "where C.JobID = P.JobID and "
                  + "((C.WrkBCID=P.WrkBCID and C.WrkBCID) > 0 or (C.TeamBCID=P.TeamBCID and "
                  + "C.TeamBCID > 0)))";

  // Reset the task totals, including the total weight
  String
          CSQL_UPD_RST_PPCJOBTASK    =
          "UPDATE tbl_PPCTsk SET senttocloud=0, TotalHours=?, TotalQty=?, " + "TotalCost=?, TotalWeight=? WHERE ((JobID=?) AND (BCID=?)) " +
                  "and logicaldelete=0";

  /**
   * Writes absolute totals, including TotalQty, over the worker's daily-cost row. Binds end with
   * WrkBCID.
   */
  String
          CSQL_UPD_RST_DAILYCOSTS    =
          "UPDATE tbl_DailyCost SET senttocloud=0,  HrsWorked=?, HrsBreaks=?, TotalQty=?, " + "TotalCost=?, UserID =?, DeviceID=? "
                  + "WHERE (WrkBCID=?) and logicaldelete=0";

  /**
   * GROUP BY with HAVING on JobID returns each worker who has production on the job once, sorted
   * by barcode.
   */
  String
          CSQL_SLT_PRODUCTNBYJOB     =
          "SELECT WrkBCID FROM tbl_Production GROUP BY WrkBCID, JobID HAVING (JobID=?) ORDER"
                  + " BY WrkBCID";

  // -----------------------------------------------------//
  // UNION SQL's
  // -----------------------------------------------------//
  String
          CSQL_UNN_tbl_Workers    =
          "SELECT WrkBCID, Sum(0) as SQty, Sum(TotalCost) As SCst, " + "Sum(0) as SWht "
                  + "FROM tbl_Clocking GROUP By WrkBCID, JobID Having (JobID=?) " + "UNION "
                  + "SELECT WrkBCID, Sum(CASE ProdType WHEN 10 THEN 0 ELSE Qty END) As SQty, Sum" + "(TotalCost) As SCst, Sum(ProdWeight) as SWht " + "FROM tbl_Production GROUP BY WrkBCID, JobID "
                  + "HAVING (JobID=?) ORDER BY WrkBCID";
  /**
   * Groups by worker, task and job, then keeps one bound triple. SBns sums TotalCost of ProdType
   * 10 rows only, while SQty skips them. For example, a type 10 row with cost 4 adds 4 to SBns and
   * 0 to SQty.
   */
  String
          // Weight Info
          CSQL_SLT_PROD_SUMWORKERS =
          "SELECT Sum(CASE ProdType WHEN 10 THEN 0 ELSE Qty END) As SQty, Sum" + "(ProdWeight) as SWht, Sum(CASE ProdType WHEN 10 THEN " + "TotalCost ELSE 0 END) As SBns FROM tbl_Production GROUP BY WrkBCID, " + "TskBCID, JobID HAVING ((JobID=?) AND (TskBCID=?) AND (WrkBCID=?))";

  // -----------------------------------------------------//
  // Select production records for selected worker
  // -----------------------------------------------------//
  String
          CSQL_SLT_PROD_FORWRKRS =
          "SELECT * FROM tbl_Production WHERE ((JobID=?) AND (WrkBCID=?) And (ProdType<2)) " + "ORDER BY TransTime DESC";
  // -----------------------------------------------------//
  // Select production records for selected team
  // -----------------------------------------------------//
  String
          CSQL_SLT_PROD_FORTEAMS =
          "SELECT * FROM tbl_Production WHERE ((JobID=?) AND (TeamBCID=?) And (ProdType<2)) " + "ORDER BY TransTime DESC";


  /** return all workers that have productions for selected job **/
  String
          CSQL_SLT_PROD_WORKERS =
          "SELECT w.BCID, w.Forenames, w.Surname FROM tbl_Workers w " + "JOIN tbl_Production p ON w.BCID = p.WrkBCID "
                  + "GROUP BY w.BCID, w.Forenames, w.Surname, p.JobID "
                  + "HAVING (p.JobID=?)";
  /** return all teams that have productions for selected job **/
  String
          CSQL_SLT_PROD_TEAMS =
          "SELECT t.TeamBCID, t.Description FROM tbl_Team t " + "JOIN tbl_Production p ON t.TeamBCID = p.TeamBCID "
                  + "GROUP BY t.TeamBCID, t.Description, p.JobID "
                  + "HAVING (p.JobID=?) "
                  + "ORDER BY t.Description";
  // -----------------------------------------------------//
  // Reports
  // -----------------------------------------------------//
  String
          CSQL_CLT_RPT_TRAYJOB =
          "SELECT w.Forenames, w.Surname, w.BCID, p.TransTime, t.Description As TskDesc, " + "j.LocDesc FROM tbl_Production p " + "JOIN tbl_Workers w ON p.WrkBCID = w.BCID " + "JOIN tbl_Tasks t ON p.TskBCID = t.BCID "
                  + "JOIN tbl_PPCJob j ON p.JobID = j.JobID "
                  + "WHERE (p.LabelBCID=?) "
                  + "ORDER BY p.TransTime DESC";
  /**
   * Adds a worker filter to the tray history. The label barcode is bound first, then the worker
   * barcode.
   */
  String
          //WrkBCID
          CSQL_CLT_RPT_TRAYWRK =
          "SELECT w.Forenames, w.Surname, w.BCID, p.TransTime, t.Description As TskDesc, " + "j.LocDesc FROM tbl_Production p " + "JOIN tbl_Workers w ON p.WrkBCID = w.BCID " + "JOIN tbl_Tasks t ON p.TskBCID = t.BCID "
                  + "JOIN tbl_PPCJob j ON p.JobID = j.JobID "
                  + "WHERE ((p.LabelBCID=?) AND (p.WrkBCID=?)) "
                  + "ORDER BY p.TransTime DESC";

  /**
   * This is the team form of the tray history, with the label barcode bound first and then the
   * team barcode.
   */
  String
          //TeamBCID
          CSQL_CLT_RPT_TRAYTEM =
          "SELECT w.Forenames, w.Surname, w.BCID, p.TransTime, t.Description As TskDesc, " + "j.LocDesc FROM tbl_Production p " + "JOIN tbl_Workers w ON p.WrkBCID = w.BCID " + "JOIN tbl_Tasks t ON p.TskBCID = t.BCID "
                  + "JOIN tbl_PPCJob j ON p.JobID = j.JobID "
                  + "WHERE ((p.LabelBCID=?) AND (p.TeamBCID=?)) "
                  + "ORDER BY p.TransTime DESC";
  /**
   * Returns one row per clocking on the job, with the worker's columns repeated on each row.
   */
  String
          CSQL_SLT_RPT_PICKJOB =
          "SELECT w.*, c.HrsWorked, c.TotalCost, c.Started, c.Stopped, c.JobID FROM tbl_Workers " + "w JOIN tbl_Clocking c ON w.BCID = c.WrkBCID " + "WHERE (c.JobID=?) " + "ORDER BY w.BCID";

  /**
   * Joins each production row to the worker's clocking on the same job. For example, three
   * production rows and one clocking give three rows for that worker.
   */
  String
          CSQL_SLT_RPT_PICKJOB2 =
          "SELECT w.*, c.HrsWorked, c.TotalCost, c.Started, c.Stopped, c.JobID " + "FROM tbl_Production p " + "INNER JOIN (tbl_Clocking c " + "INNER JOIN tbl_Workers w ON c.WrkBCID = w" + ".BCID) " + "ON (p.JobID = c.JobID) AND (p.WrkBCID = w.BCID) " + "WHERE (c.JobID=?) "
                  + "ORDER BY w.BCID";

  // Weight picked per worker on a job
  String
          CSQL_SLT_REPORT_KILOS =
          "SELECT w.BCID, w.Surname, w.Forenames, Sum(p.ProdWeight) AS TotalWeight, c" + ".HrsWorked, c.TotalCost, c.Started, c.Stopped " + "FROM (tbl_Production p INNER JOIN tbl_Workers w ON p.WrkBCID = w.BCID) "
                  + "INNER JOIN tbl_Clocking c ON (p.JobID = c.JobID) AND (p.WrkBCID = c" +
                  ".WrkBCID) "
                  + "GROUP BY w.BCID, w.Surname, w.Forenames, c.HrsWorked, c.TotalCost, c" +
                  ".Started, c.Stopped, "
                  + "p.JobID "
                  + "HAVING (p.JobID=?) "
                  + "ORDER BY w.BCID";

  // Job statistics
  String
          CSQL_SLT_RPT_STS_WRKRS =
          "SELECT WrkBCID FROM tbl_Clocking GROUP BY WrkBCID, JobID " + "HAVING (JobID=?)";
  /**
   * Uses the same clocking-existence filter as CSQL_SLT_RST_PRODJOBTOT. It returns NULL when no
   * production matches.
   */
  String
          CSQL_SLT_RPT_STS_TCOST =
          "SELECT SUM(TotalCost) FROM tbl_Production P WHERE ((JobID=?) AND " + "(TskBCID=?)) and P.logicaldelete=0 and " + "P.JobID in (select C.JobID from tbl_Clocking C where C.JobID = P.JobID " +
                  "and ((C.WrkBCID=P.WrkBCID and C.WrkBCID) > 0 "
                  + "or (C.TeamBCID=P.TeamBCID and C.TeamBCID > 0)))";
  /**
   * Drops the task filter, so the cost covers every task of the job.
   */
  String
          CSQL_SLT_RPT_STS_PCOST =
          "SELECT SUM(TotalCost) FROM tbl_Production P WHERE (JobID=?) and " + "P.logicaldelete=0 and " + "P.JobID in (select C.JobID from tbl_Clocking C where C.JobID = P.JobID " + "and ((C.WrkBCID=P.WrkBCID and C.WrkBCID) > 0 "
                  + "or (C.TeamBCID=P.TeamBCID and C.TeamBCID > 0)))";
  /**
   * Sums TotalWeight of the job's non-deleted task rows for one Class value.
   */
  String CSQL_SLT_RPT_STS_CLASS = "SELECT SUM(TotalWeight) FROM tbl_PPCTsk WHERE logicaldelete" + "=0 and "
          + "((JobID=?) AND (Class=?))";
  /**
   * This is the quantity counterpart of the class weight sum, over the same rows.
   */
  String
          CSQL_SLT_RPT_STS_CLQTY =
          "SELECT SUM(TotalQty) FROM tbl_PPCTsk WHERE logicaldelete" + "=0 and " +
                  "((JobID=?) AND (Class=?))";

  /**
   * Returns tasks with PayType 3 across every site.
   */
  String
          CSQL_SLT_Tasks_WORKERRATE = "SELECT * FROM tbl_Tasks WHERE (PayType=3)";
  /**
   * Rows with Site '' or 0 match any bound site. For example, binding 4 returns Site 4, '' and 0
   * rows but not Site 7.
   */
  String
          CSQL_SLT_Tasks_WORKERRATE_BYSITE = "SELECT * FROM tbl_Tasks WHERE " +
          "((PayType=3) AND ((Site=?) OR (Site = '') OR (Site=0)))";

  /** Team **/
  // Workers not assigned to a team
  String
          CSQL_SLT_NOTTEAMWRKRS   = "SELECT W.* FROM tbl_Workers W WHERE" + " (NOT EXISTS (SELECT * FROM tbl_TeamWorker T WHERE (W.BCID = T.WrkBCID)) " + "AND (w.JobID=0))";
  /**
   * The site is written into {0}. Only workers with JobID 0 and no tbl_TeamWorker row are
   * returned.
   */
  String
          CSQL_SLT_NOTTEAMWRKRSST = "SELECT W.* FROM tbl_Workers W WHERE " + "(NOT EXISTS (SELECT * FROM tbl_TeamWorker T WHERE (W.BCID = T.WrkBCID))) "
                  + "AND ((w.Site={0}) OR (W.Site = '') OR (W.Site=0)) " + "AND (w.JobID=0)";
  /**
   * Returns the workers linked to one team through tbl_TeamWorker.
   */
  String
          //TeamBCID
          CSQL_SLT_Teamtbl_Workers   = "SELECT W.* FROM tbl_Workers W " + "JOIN tbl_TeamWorker T ON W.BCID = T.WrkBCID " + "WHERE (T.TeamBCID=?)";
  // Remove a worker from its team
  String
          CSQL_DEL_WRKRFRMTM         = "DELETE FROM tbl_TeamWorker WHERE (WrkBCID=?)";
  /**
   * If several team rows share a TeamBCID, the one with the highest id supplies the name.
   */
  String
          CSQL_TEAM_TEAMNAME         =
          "SELECT Description FROM tbl_Team WHERE ((id>0) AND (TeamBCID=?)) ORDER BY id DESC LIMIT 1";
  /** Groups **/
  String
          CSQL_SLT_GROUPtbl_Workers  = "SELECT * FROM tbl_Workers WHERE (GroupID=?)";
  /**
   * Treats GroupID 0 and '' alike as meaning the worker has no group.
   */
  String
          CSQL_SLT_NOTGROUPWRKRS     = "SELECT * FROM tbl_Workers WHERE ((GroupID=0)" + " Or (GroupID = ''))";
  /**
   * Adds the site slot {0} to the no-group filter. Rows with Site '' or 0 count for every site.
   */
  String
          CSQL_SLT_NOTGROUPWRKRSST   = "SELECT * FROM tbl_Workers WHERE " +
          "((GroupID=0) Or " + "(GroupID = '')) AND " + "((Site={0}) OR " +
          "(Site = '') OR " + "(Site=0))";

  /**
   * All Available Workers For a Gang Selection
   */
  String
          CSQL_SLT_ALLWORKINGGP   = "SELECT * FROM tbl_Workers WHERE ((GroupID={0})" + " OR (GroupID = '') OR (GroupID=0))";
  /**
   * All Available Workers For a Team on a Job Selection
   */
  String
          CSQL_SLT_ALLWORKINGGPJ  = "SELECT * FROM tbl_Workers WHERE (((GroupID={0})" + " OR (GroupID = '') OR (GroupID=0)) AND ((JobID=0) Or (JobID=?)))";
  /**
   * All Available Workers For Team Selection
   */
  String
          CSQL_SLT_ALLWORKINGJ    = "SELECT * FROM tbl_Workers WHERE ((JobID=?) Or (JobID=0))";

  /**
   * All Available Workers For a Job Selection
   */
  String
          CSQL_SLT_ALLWORKING     = "SELECT * FROM tbl_Workers";

  /**
   * All Available Workers For a Job Selection tbl_TeamWorkers
   */

  String
          CSQL_SLT_WorkersONJOB   = "SELECT w.* FROM tbl_Workers w WHERE (w.JobID=?)";

  /**
   * EXISTS lists each worker once, however many clockings they have on the job.
   */
  String
          CSQL_SLT_WRKRSWRKDONJOB = "SELECT w.* FROM tbl_Workers w WHERE "
          + "EXISTS (SELECT * FROM tbl_Clocking C WHERE ((w.BCID= C.WrkBCID) AND (C.JobID=?)))";

  /**
   * Returns teams whose JobID equals the bound job.
   */
  String
          CSQL_SLT_ALLTEAMSCLKDIN = "SELECT * FROM tbl_Team WHERE (JobID=?) ORDER BY Description";

  /**
   * A team with JobID 0 is treated as free, so teams that are free or already on this job are
   * offered.
   */
  String
          CSQL_SLT_ALLTEAMSAVAIL  = "SELECT * FROM tbl_Team WHERE ((JobID=0) Or (JobID=?)) ORDER BY Description";

  /**
   * Grouping returns each worker who clocked on the job once.
   */
  String
          CSQL_SLT_ALLWORKEDSTJB  =
          "SELECT W.Surname, W.Forenames, W.BCID FROM tbl_Workers W JOIN tbl_Clocking C ON C" + ".WrkBCID = W.BCID " + "GROUP BY W.Surname, W.Forenames, W.BCID, C.JobID HAVING (C.JobID=?)";

  /**
   * Lists each team that has a clocking on the job once, sorted by team name.
   */
  String
          CSQL_SLT_ALLTEAMSWRKED  = "SELECT T.TeamBCID, T.Description FROM tbl_Team T "
          + "JOIN tbl_Clocking C ON C.TeamBCID = T.TeamBCID " + "GROUP BY T.TeamBCID, T.Description, C.JobID HAVING (C.JobID=?) "
          + "ORDER BY T.Description";


  /**
   * All Available Workers For a Job Selection on a Site
   */
  String
          CSQL_SLT_ALLWORKINGST   = "SELECT * FROM tbl_Workers WHERE ((Site={0})" + " OR (Site = '') OR (Site=0))";
  /**
   * All Available Workers For a Job Selection on a Site on a Job
   */
  String
          CSQL_SLT_ALLWORKINGSGJ  = "SELECT * FROM tbl_Workers WHERE (((Site={0})" + " OR (Site = '') OR (Site=0)) AND ((GroupID={1})" + " OR (GroupID = '') OR (GroupID=0)) AND ((JobID=?) " + "Or (JobID=0)))";
  /**
   * All Available Workers For a Job Selection on a Site on a Job
   */
  String
          CSQL_SLT_ALLWORKINGSTJ  = "SELECT * FROM tbl_Workers WHERE (((Site={0})" + " OR (Site = '') OR (Site=0)) AND ((JobID=?) Or (JobID=0)))";

  // -----------------------------------------------------//
  // LOCATION
  // -----------------------------------------------------//
  String
          CSQL_SLT_Locations = "SELECT * FROM tbl_Locations ORDER BY Description";
  // select locations where Site is current site or empty/0
  String
          CSQL_SLT_LOCBYSITE = "SELECT * FROM tbl_Locations WHERE " +
          "((Site=?) OR " + "(Site = '') OR " + "(Site=0)) ORDER BY Description";

  // -----------------------------------------------------//
  // Gangs
  // -----------------------------------------------------//
  String
          CSQL_SLT_Gangs     = "SELECT * FROM tbl_Gangs ORDER BY Description";

  // -----------------------------------------------------//
  // Deducation_Lists
  // -----------------------------------------------------//
  String
          CSQL_SLT_DEDUCTABL = "SELECT * FROM tbl_Deductable ORDER BY Description";
  // select deductables by site
  String
          CSQL_SLT_DEDBYSITE = "SELECT * FROM tbl_Deductable WHERE ((Site=?) OR " +
          "(Site = '') OR " +
          "(Site=0)) ORDER BY Description";
  /**
   * Lists all users sorted by display name.
   */
  String
          CSQL_SLT_UserInfo  = "SELECT * FROM tbl_UserInfo ORDER BY DisplayName";

  // -----------------------------------------------------//
  // Deducations
  // -----------------------------------------------------//
  String
          CSQL_SLT_DEDUCTION = "SELECT d.*, w.Surname, w.Forenames, w.BCID FROM tbl_Deductions d "
  + "JOIN tbl_Workers w ON d.WrkBCID = w.BCID "
  + "WHERE (d.DedID=?) " + "ORDER BY d.TransTime DESC";
  /**
   * Matches on deduction type, worker, time and cost together. If two rows share all four values,
   * both are deleted.
   */
  String
          CSQL_DEL_DEDUCTION    = "DELETE FROM tbl_Deductions WHERE ((DedID=?) AND (WrkBCID=?) AND (TransTime=?)" + " AND (TotalCost=?))";

  // -----------------------------------------------------//
  // DailyCost for worker
  // -----------------------------------------------------//
  String
          CSQL_SLT_RST_CLOCKTOTAL = "SELECT SUM(HrsWorked) As SHrs, SUM(HrsBreaks) As SBrk, " + "SUM(TotalCost) As SCst FROM tbl_Clocking WHERE (WrkBCID=?) and " + "logicaldelete=0";
  /**
   * Lists clockings on the job whose Stopped is still '', that is, workers not yet clocked off.
   */
  String
          CSQL_SLT_CLOK_WORKING =
          "SELECT * FROM tbl_Clocking WHERE ((JobID = ?) AND (Stopped = ''))";
  /**
   * A break is identified by job, worker and start time. Every row sharing those values is
   * deleted.
   */
  String
          CSQL_DEL_BREAK          = "DELETE FROM tbl_Breaks WHERE ((JobID=?) AND (WrkBCID=?) " + "AND (Started=?))";
  /**
   * Binds 11 values, with lastupdated, senttocloud and logicaldelete last.
   */
  String
          CSQL_INS_ADDBREAK       =
          "INSERT INTO tbl_Breaks(JobGuid, JobID, WrkrGuid, WrkBCID, Started, Duration, " + "UserID, DeviceID, lastupdated, " + "senttocloud, logicaldelete) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

  /**
   * The WHERE on c columns keeps only workers with an open clocking on the bound job.
   */
  String
          CSQL_SLT_WRKRCLCKOTSUR  = "SELECT * FROM tbl_Workers w " + "LEFT JOIN tbl_Clocking c ON w.BCID = c.WrkBCID "
          + "WHERE ((c.JobID = ?) AND (c.Stopped = '')) ORDER BY Surname, Forenames";
  /**
   * Same filter as CSQL_SLT_WRKRCLCKOTSUR but sorts by forename first.
   */
  String
          CSQL_SLT_WRKRCLCKOTFOR  = "SELECT * FROM tbl_Workers w " + "LEFT JOIN tbl_Clocking c ON w.BCID = c.WrkBCID "
          + "WHERE ((c.JobID = ?) AND (c.Stopped = '')) ORDER BY Forenames, Surname";

  /**
   * Compares Worked with the bound value exactly, so the caller chooses which Worked state to
   * list.
   */
  String
          CSQL_SLT_WRKRJOBANDWRKD =
          "SELECT * FROM tbl_Workers WHERE ((JobID=?) And (Worked=?))";
  /**
   * Returns the worker's clocking on the job that CSQL_UPD_CLOCKING would close, using the same
   * open ('' Stopped) condition.
   */
  String
          CSQL_SLT_CLOCKOFFBYID   =
          "SELECT * FROM tbl_Clocking WHERE ((JobID=?) AND (WrkBCID=?) AND (Stopped = ''))";
  /**
   * Lists the worker's clockings chronologically, with the stop time breaking ties on equal
   * starts.
   */
  String
          CSQL_SLT_ClockingBYTIME = "SELECT * FROM tbl_Clocking WHERE (WrkBCID=?) ORDER BY " + "Started, Stopped";

  /**
   * The first ? is the new JobID and the third is the current one. The remaining keys pin the note
   * to a single timestamped action.
   */
  String
          CSQL_UPD_NTE_JOBID =
          "UPDATE tbl_PPCNts Set JobID=? WHERE ((WrkBCID=?) AND (JobID=?) AND (NTime=?) AND " + "(OTime=?) AND (ActionType=?)) and logicaldelete=0";
  /**
   * Binds 12 values; senttocloud and logicaldelete are fixed at 0.
   */
  String
          CSQL_INS_NOTES     =
          "INSERT INTO tbl_PPCNts(WrkrGuid, WrkBCID, TransTime, Notes, UserID, " + "DeviceID, JobID, JobGuid, NTime, OTime, ActionType, senttocloud, logicaldelete," + " lastupdated) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 0, 0, ?)";
  /**
   * Setting 0 makes the team match CSQL_SLT_ALLTEAMSAVAIL for any job.
   */
  String
          CSQL_UPD_TEAM_JOBID        = "UPDATE tbl_Team SET JobID=? WHERE (TeamBCID=?)";

  /**
   * Adds Started to the open-clocking match, so it selects one clocking even if the worker has
   * more than one open clocking on the job.
   */
  String
          CSQL_SLT_ClockingWRK =
          "SELECT * FROM tbl_Clocking WHERE ((JobID=?) AND (Stopped = '') AND " + "(WrkBCID=?) AND (Started=?))";
  /**
   * Every bound column must match, including TeamBCID and ProdType. All rows that match are
   * removed.
   */
  String
          CSQL_DEL_PRODUTION         = "DELETE FROM tbl_Production WHERE " +
          "((JobGuid=?) AND " + "(JobID=?) AND " + "(WrkrGuid=?) AND " + "(WrkBCID=?) AND " + "(TskBCID=?) AND (ProdType=?) AND (TeamBCID=?))";
  /**
   * ProdType 10 rows count as 0. There is no logicaldelete filter on this total.
   */
  String
          CSQL_SLT_TOTWPRDQTY        =
          "SELECT SUM(CASE ProdType WHEN 10 THEN 0 ELSE Qty END) " + "FROM tbl_Production WHERE ((JobID=?) AND (WrkBCID=?))";
  /**
   * This is the per-task version of the quantity total for a job.
   */
  String
          CSQL_SLT_TOTPRODQTY        =
          "SELECT SUM(CASE ProdType WHEN 10 THEN 0 ELSE Qty END) " + "FROM tbl_Production WHERE ((JobID=?) AND (TskBCID=?))";

  /**
   * Builds the display name in SQL, for example surname "abc" with forenames "de" returns "ABC,
   * de". SQLite's || concatenates the parts.
   */
  String
          CSQL_WRKR_WRKRNAME         = "SELECT (UPPER(Surname) || ', ' || Forenames) FROM " + "tbl_Workers WHERE (BCID=?)";
  /**
   * A JobID of 0 here means the team is free, by the convention of CSQL_SLT_ALLTEAMSAVAIL.
   */
  String
          CSQL_SLT_WRKRSTMCLKDIN     = "SELECT JobID FROM tbl_Team WHERE (TeamBCID=?)";
  /**
   * Has no filter, so it returns every clocking of every worker with the worker's columns.
   */
  String
          CSQL_CLT_RPT_PAYCKOF       =
          "SELECT w.*, c.HrsWorked, c.TotalCost, c.Started, c.Stopped, " + "c.JobID FROM tbl_Workers " + "w JOIN tbl_Clocking c ON w.BCID = c.WrkBCID "
                  + "ORDER BY w.BCID";
  /**
   * Puts the most recently stopped clocking first. Open clockings have Stopped '', which sorts
   * after any time text in descending order.
   */
  String
          CSQL_SLT_ClockingBYTIMEDSC =
          "SELECT * FROM tbl_Clocking WHERE (WrkBCID=?) ORDER" + " BY Stopped DESC, Started DESC";
  // Look up worker rates by band name and age
  String
          CSQL_SLT_RATESBYBAND       = "SELECT * FROM tbl_RatesTbl WHERE ((PayBand=?) AND" + " (WorkerAge=?)) ORDER BY Started";
  /**
   * Leaves out rows with WorkerAge 0 and orders the rest from youngest age upward.
   */
  String
          CSQL_SLT_RATESBYBANDNODEF  =
          "SELECT * FROM tbl_RatesTbl WHERE ((PayBand=?) And" + " (WorkerAge<>0)) ORDER BY WorkerAge ASC";
  // Get the clocking list
  String
          CSQL_SLT_ClockingHRS       = "SELECT * FROM tbl_Clocking WHERE (" + "(JobGuid=?)" + " AND (WrkrGuid=?)) ORDER BY Started";
  /**
   * Returns one row with the number of team rows, 0 for an empty table.
   */
  String
          CSQL_SLT_COUNTTEAMS        = "SELECT COUNT(*) FROM tbl_Team";

  /**
   * Registers a device identity with a single bound value.
   */
  String
          CSQL_INS_CLIENT            =   "INSERT INTO tbl_RemoteClients (DevIdentity) VALUES (?)";
  /**
   * A count of 0 means the device identity is not registered, and above 0 means it is.
   */
  String CSQL_SLT_CLIENT = "SELECT Count(DevIdentity) FROM tbl_RemoteClients WHERE (DevIdentity " +
          "= ?)";
  /**
   * Removes every row for the device identity.
   */
  String CSQL_DEL_CLIENT = "DELETE FROM tbl_RemoteClients WHERE (DevIdentity = ?)";
  /**
   * The report label texts are plain strings, not SQL. The public modifier is already implied for
   * interface fields.
   */
  public String TXT_RPT_AVGEARN      = "Average earnings :";
  public String TXT_RPT_AVGHRRT      = "Average Hourly Rate :";
  public String TXT_RPT_PKBONUS      = "Picking bonus :";
  public String TXT_RPT_TOTCOST      = "Total cost :";
  public String TXT_RPT_TOTHOUR      = "Total hours :";
  public String TXT_RPT_WGHTCL1      = "Total Weight/Qty Class 1 :";
  public String TXT_RPT_WGHTCL2      = "Total Weight/Qty Class 2 :";
  public String TXT_RPT_WGHTCL3      = "Total Weight/Qty Other :";
  /**
   * Labels the share of class 1 within the total weight or quantity.
   */
  public String TXT_RPT_WGHTCLP      = "% Class 1 :";
  /**
   * Labels cost divided by weight on the statistics report.
   */
  public String TXT_RPT_WGHTCST      = "Cost per Kg :";
  public String TXT_RPT_WGHTHRS      = "Weight per Hour :";
  public String TXT_RPT_WGHTTOT      = "Total Weight/Qty :";
  public String TXT_RPT_WORKERS      = "Number of Workers :";
  /**
   * This is a select-list fragment with the same expression as CSQL_WRKR_WRKRNAME, aliased
   * workername so a cursor can read the column by that name.
   */
  public String FIELD_WORKERNAME     = "(UPPER(Surname) || ', ' || Forenames) as workername";

}

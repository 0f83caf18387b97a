/*
 * Holds one job read from the local database, with its task list and an in-memory list of
 * production totals per worker or team. The DatabaseHelper constructor loads the job row and its
 * non-deleted tasks, and makes the first task current. The no-argument constructor leaves the
 * helper, lists and current task unset. AddProduction keeps the Work list with the most recently
 * updated worker or team first, and adds the given quantity and cost to the current task. The
 * getTask4 lookups also move the current-task pointer, so every caller shares that pointer across
 * calls.
 */
package elmeto.co.uk.croppicker.viewmodels;

import android.database.Cursor;

import elmeto.co.uk.croppicker.DatabaseHelper;
import elmeto.co.uk.croppicker.util.CursorUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class JobInformation {
    /**
     * JiState and TiState values are only stored and returned through getCurrentState and
     * setCurrentState; nothing in this class branches on them.
     */
    public enum JiState {STATE_INFORMATION, STATE_CREATE, STATE_ADDING }

    public enum TiState {STATE_INFORMATION, STATE_CREATE }

    int ID;
    String JobGuid;
    int JobID;
    String Description;
    String LocDesc;
    String LocGuid;
    String Started;
    String Stopped;
    int LocBCID; //Location within which job is being carried out.
    int IsRunning; // Current state - running or stopped

    /**
     * Defaults to 0, which getIsTeam treats as worker mode until a job row is loaded; it is an
     * Integer, so getIsTeam compares it with equals rather than ==.
     */
    Integer HHCMode = 0;

    /**
     * Kept as the default both for a job with no loaded row and, through setColour, for an empty
     * stored colour.
     */
    String Colour = "Green";

    int Site; //Site identity

    double TotalHours; //Running total of all calculated hours.
    double TotalCost;
    double TotalQty;

    //Common fields
    int created; //Either 0=no, other=yes
    int UserID; int DeviceID; int Senttocloud; //Either 0=no, other=yes
    int Logicaldelete; //Either 0=no, other=yes
    String Lastupdated;

    /**
     * Starts at STATE_INFORMATION; only setCurrentState changes it.
     */
    private JiState CurrentState = JiState.STATE_INFORMATION;

    /**
     * Stays null under the no-argument constructor until addTask creates it; getTask4BCID,
     * getTask4ID and getTaskPos4BCID iterate it without a null check.
     */
    public List<TaskInformation> Tasks = null;
    /**
     * Created only by the DatabaseHelper constructor, so AddProduction and FindWork need that
     * constructor to have run; entries are kept most recently updated first.
     */
    public List<JobWork> Work = null;
    /**
     * A reference to an element of Tasks, not a copy, so totals that AddProduction adds through it
     * also show in the list.
     */
    public TaskInformation currentTask = null;
    /**
     * Set only by the DatabaseHelper constructor; AddProduction runs its lookup queries through
     * it.
     */
    protected DatabaseHelper DbHelper;

    /**
     * Leaves DbHelper, Tasks, Work and currentTask null; only addTask and the setters fill such an
     * instance.
     */
    public JobInformation() {
    }

    public JobInformation(DatabaseHelper dbh, int jobID) {
        DbHelper = dbh;
        // Load the Job head
        String strSQL = "SELECT * FROM tbl_PPCJob WHERE ((id > 0) AND (JobID=?) AND (logicaldelete=0)) ORDER BY id";
        // Every matching row is passed to subLoadJobFromDb in id order, so with several rows for
        // one JobID the fields end up holding the row with the highest id; with none they keep
        // their defaults, such as Colour "Green" and HHCMode 0.
        Cursor Result = DbHelper.dbGetCursor(strSQL, new Object[] {jobID});

        try {
            if (Result.moveToFirst()) {
                do {
                    subLoadJobFromDb(Result);
                } while (Result.moveToNext());
            }
        } finally {
            // Closing in finally releases the cursor even when loading a row throws.
            if (Result != null && !Result.isClosed()) Result.close();
        }

        // Load the relevant task List
        Tasks = new ArrayList<>();

        // This query has no ORDER BY, so the database's row order decides which task becomes
        // current below.
        strSQL = "SELECT * FROM tbl_PPCTsk WHERE ((JobID=?) AND (logicaldelete=0))";
        Result = DbHelper.dbGetCursor(strSQL, new Object[] {jobID});

        try {
            if (Result.moveToFirst()) {
                do {
                    // Each task is built from the cursor's current row before moveToNext advances
                    // it.
                    Tasks.add(new TaskInformation(Result));
                } while (Result.moveToNext());
            }
        } finally {
            if (Result != null && !Result.isClosed()) Result.close();
        }

        //If there are Tasks then make the first active
        if (Tasks.size() > 0) {
            // With no tasks currentTask stays null, and AddProduction then skips the task totals.
            currentTask = Tasks.get(0);
        }

        // init the production list
        Work = new ArrayList<>();
    }

    /**
     * One production line for a worker or team on this job; as a non-static inner class it must be
     * created through a JobInformation instance.
     */
    public class JobWork {
        int BCID; // Worker or team identity
        String Description; // Worker or team name
        double Quantity; // Total of quantities for this job
        double TotalCost; // Total cost for the job
        Date TransTime;

        /**
         * Quantity and TotalCost arrive as query strings; any that fail to parse, including null,
         * which Double.parseDouble rejects with an exception, become 0.00, so "12.5" gives 12.5
         * and "" gives 0.00. TransTime must match yyyy-MM-dd HH:mm:ss, otherwise the current time
         * is used.
         */
        public JobWork(int BCID, String Description, String Quantity, String TotalCost, String TransTime) {
            setBCID(BCID);
            setDescription(Description);
            try { setQuantity(Double.parseDouble(Quantity)); } catch (Exception e) {setQuantity(0.00);};
            try { setTotalCost(Double.parseDouble(TotalCost)); } catch (Exception e) {setTotalCost(0.00);};
            try { setTransTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(TransTime)); } catch (Exception e) {setTransTime(new Date());};
        }

        /**
         * This form leaves TransTime null until setTransTime is called.
         */
        public JobWork(int BCID, String Description) {
            setBCID(BCID);
            setDescription(Description);
            setQuantity(0.00);
            setTotalCost(0.00);
        }

        public int getBCID() {return BCID;}
        public void setBCID(int BCID) {this.BCID = BCID;}
        public String getDescription() {return Description;}
        public void setDescription(String Description) {this.Description = Description;}
        public double getQuantity() {return Quantity;}
        public void setQuantity(double Quantity) {this.Quantity = Quantity;}
        public double getTotalCost() {return TotalCost;}
        public void setTotalCost(double TotalCost) {this.TotalCost = TotalCost;}
        public Date getTransTime() {return TransTime;}
        public void setTransTime(Date TransTime) {this.TransTime = TransTime;}
    }

    /**
     * In team mode the Work entry is keyed by TeamID and fromBCID is ignored; otherwise it is
     * keyed by fromBCID and TeamID is ignored. An existing entry is updated in place and then
     * moved to the front; a missing one is built from database totals and inserted at the front.
     */
    public void AddProduction(int fromBCID, int TeamID, Date TransTime, double Qty, double Cost) {
        String strSQL;
        int pos_in_list = -1;

        if (getIsTeam()) {
            //Add/Update the production totals
            pos_in_list = FindWork(TeamID);
            if (pos_in_list < 0) {
                //Need to add a new member to the list - we need the team description
                strSQL = "SELECT Description FROM tbl_Team WHERE ((id>0) AND (TeamBCID=?)) ORDER BY id DESC LIMIT 1";
                String Description = DbHelper.getResult(strSQL, new Object[]{TeamID});
                // The sums skip logically deleted rows and prodtype 10; an aggregate without GROUP
                // BY returns one row, so the ORDER BY and LIMIT do not change the result.
                String TotalQty = DbHelper.getResult("SELECT SUM(Qty) FROM tbl_Production WHERE ((id>0) AND (logicaldelete=0) AND (prodtype<>10) AND (JobID=?) AND (TeamBCID=?)) ORDER BY id DESC LIMIT 1", new Object[] {getJobID(), TeamID});
                String TotalCost = DbHelper.getResult("SELECT SUM(TotalCost) FROM tbl_Production WHERE ((id>0) AND (logicaldelete=0) AND (prodtype<>10) AND (JobID=?) AND (TeamBCID=?)) ORDER BY id DESC LIMIT 1", new Object[] {getJobID(), TeamID});
                // datetime() puts each TransTime into the yyyy-MM-dd HH:mm:ss text form, so MAX
                // compares like with like and JobWork can parse the result.
                strSQL = "SELECT MAX(datetime(TransTime)) FROM tbl_Production WHERE ((id>0) AND (logicaldelete=0) AND (prodtype<>10) AND (JobID=?) AND (TeamBCID=?)) ORDER BY id DESC LIMIT 1";
                String LDT = DbHelper.getResult(strSQL, new Object[]{getJobID(), TeamID});
                //add the new entry to the beginning of the List
                Work.add(0, new JobWork(TeamID, Description, TotalQty, TotalCost, LDT));
            }
        } else {
            //Add/Update the production totals
            pos_in_list = FindWork(fromBCID);
            if (pos_in_list < 0) {
                //Need to add a new member to the list - we need the worker description
                strSQL = "SELECT (UPPER(Surname) || ', ' || Forenames) FROM tbl_Workers WHERE (BCID=?)";
                String Description = DbHelper.getResult(strSQL, new Object[]{fromBCID});
                String TotalQty = DbHelper.getResult("SELECT SUM(Qty) FROM tbl_Production WHERE ((id>0) AND (logicaldelete=0) AND (prodtype<>10) AND (JobID=?) AND (WrkBCID=?)) ORDER BY id DESC LIMIT 1", new Object[] {getJobID(), fromBCID});
                String TotalCost = DbHelper.getResult("SELECT SUM(TotalCost) FROM tbl_Production WHERE ((id>0) AND (logicaldelete=0) AND (prodtype<>10) AND (JobID=?) AND (WrkBCID=?)) ORDER BY id DESC LIMIT 1", new Object[] {getJobID(), fromBCID});
                strSQL = "SELECT MAX(datetime(TransTime)) FROM tbl_Production WHERE ((id>0) AND (logicaldelete=0) AND (prodtype<>10) AND (JobID=?) AND (WrkBCID=?)) ORDER BY id DESC LIMIT 1";
                String LDT = DbHelper.getResult(strSQL, new Object[]{getJobID(), fromBCID});
                //add the new entry to the beginning of the List
                Work.add(0, new JobWork(fromBCID, Description, TotalQty, TotalCost, LDT));
            }
        }
        // Example: Work holds [A, B, C] and production arrives for C at position 2; Qty and Cost
        // are added to C's totals, its TransTime is replaced, and the list becomes [C, A, B].
        if (pos_in_list >= 0) {
            Work.get(pos_in_list).setQuantity(Work.get(pos_in_list).getQuantity() + Qty);
            Work.get(pos_in_list).setTotalCost(Work.get(pos_in_list).getTotalCost() + Cost);
            Work.get(pos_in_list).setTransTime(TransTime);
            Work.add(0, Work.remove(pos_in_list)); //Now always move the entry to the first position
        }
        //Update the current task if there is one
        if (currentTask != null) {
            // The current task gets Cost and Qty whether the Work entry was new or already
            // present.
            currentTask.setTotalCost(currentTask.getTotalCost() + Cost);
            currentTask.setTotalQty(currentTask.getTotalQty() + Qty);
        }
    }

    /**
     * Stores a copy made through copyFrom, not the passed object, so later changes to TaskObj do
     * not reach the list. currentTask is reset to the first task, not the one just added.
     */
    public void addTask(TaskInformation TaskObj) {
        //Create a new task information class and add to List
        if (Tasks == null) Tasks = new ArrayList<TaskInformation>();
        Tasks.add(new TaskInformation(TaskObj));
        //If there are tasks then make the first active
        if (Tasks.size() > 0) currentTask = Tasks.get(0);
    }

    /**
     * Linear scan that compares rowID with each entry's BCID and returns the index of the first
     * match, or -1 when nothing matches or the list is empty.
     */
    protected int FindWork(int rowID) {
        int RetVal = -1;
        if (Work.size()>0) {
            int counter = 0;
            while (counter < Work.size()) {
                if (Work.get(counter).getBCID() == rowID) {RetVal = counter; break;}
                counter++;
            }
        }
        return RetVal;
    }

    /**
     * Reads named columns from the cursor's current row through CursorUtil; the senttocloud,
     * logicaldelete and lastupdated columns are named in lower case.
     */
    protected void subLoadJobFromDb(Cursor Result) {
        setID(CursorUtil.getInt(Result, "id"));
        setJobGuid(CursorUtil.getString(Result, "JobGuid"));
        setJobID(CursorUtil.getInt(Result, "JobID"));
        setDescription(CursorUtil.getString(Result, "Description"));
        setLocDesc(CursorUtil.getString(Result, "LocDesc"));
        setLocGuid(CursorUtil.getString(Result, "LocGuid"));
        setStarted(CursorUtil.getString(Result, "Started"));
        setStopped(CursorUtil.getString(Result, "Stopped"));
        setLocBCID(CursorUtil.getInt(Result, "LocBCID"));
        setIsRunning(CursorUtil.getInt(Result, "IsRunning"));
        setHHCMode(CursorUtil.getInt(Result, "HHCMode"));
        setSite(CursorUtil.getInt(Result, "Site"));
        setTotalHours(CursorUtil.getDouble(Result, "TotalHours"));
        setTotalCost(CursorUtil.getDouble(Result, "TotalCost"));
        setTotalQty(CursorUtil.getDouble(Result, "TotalQty"));
        setcreated(CursorUtil.getInt(Result, "created"));
        setColour(CursorUtil.getString(Result, "Colour"));
        setUserID(CursorUtil.getInt(Result, "UserID"));
        setDeviceID(CursorUtil.getInt(Result, "DeviceID"));
        setSenttocloud(CursorUtil.getInt(Result, "senttocloud"));
        setLogicaldelete(CursorUtil.getInt(Result, "logicaldelete"));
        setLastupdated(CursorUtil.getString(Result, "lastupdated"));
    }

    public JiState getCurrentState() {return CurrentState;}
    public void setCurrentState(JiState ThisState) {CurrentState = ThisState;}

    public int getID() {return ID;}
    public void setID(int ID) {this.ID = ID;}
    public String getJobGuid() {return JobGuid;}
    public void setJobGuid(String JobGuid) {this.JobGuid = JobGuid;}
    public int getJobID() {return JobID;}
    public void setJobID(int JobID) {this.JobID = JobID;}
    public String getDescription() {return Description;}
    public void setDescription(String Description) {this.Description = Description;}
    public String getLocDesc() {return LocDesc;}
    public void setLocDesc(String LocDesc) {this.LocDesc = LocDesc;}
    public String getLocGuid() {return LocGuid;}
    public void setLocGuid(String LocGuid) {this.LocGuid = LocGuid;}
    public String getStarted() {return Started;}
    public void setStarted(String Started) {this.Started = Started;}
    public String getStopped() {return Stopped;}
    public void setStopped(String Stopped) {this.Stopped = Stopped;}
    public int getLocBCID() {return LocBCID;}
    public void setLocBCID(int LocBCID) {this.LocBCID = LocBCID;}
    public int getIsRunning() {return IsRunning;}
    public void setIsRunning(int IsRunning) {this.IsRunning = IsRunning;}
    public Integer getHHCMode() {return HHCMode;}
    public void setHHCMode(Integer HHCType) {this.HHCMode = HHCType;}
    // Modes 4 and 5 are the team modes
    public boolean getIsTeam() {return (getHHCMode().equals(4) || getHHCMode().equals(5));}
    public int getSite() {return Site;}
    public void setSite(int Site) {this.Site = Site;}
    public double getTotalHours() {return TotalHours;}
    public void setTotalHours(double TotalHours) {this.TotalHours = TotalHours;}
    public double getTotalCost() {return TotalCost;}
    public void setTotalCost(double TotalCost) {this.TotalCost = TotalCost;}
    public double getTotalQty() {return TotalQty;}
    public void setTotalQty(double TotalQty) {this.TotalQty = TotalQty;}
    public int getcreated() {return created;}
    public void setcreated(int created) {this.created = created;}
    public String getColour() {return Colour;}
    /**
     * An empty string, compared without regard to case, is stored as the default "Green" instead.
     */
    public void setColour(String Colour) {if (Colour.equalsIgnoreCase("")) {this.Colour = "Green";} else {this.Colour = Colour;}}
    public int getUserID() {return UserID;}
    public void setUserID(int UserID) {this.UserID = UserID;}
    public int getDeviceID() {return DeviceID;}
    public void setDeviceID(int DeviceID) {this.DeviceID = DeviceID;}
    public int getSenttocloud() {return Senttocloud;}
    public void setSenttocloud(int Senttocloud) {this.Senttocloud = Senttocloud;}
    public int getLogicaldelete() {return Logicaldelete;}
    public void setLogicaldelete(int Logicaldelete) {this.Logicaldelete = Logicaldelete;}
    public String getLastupdated() {return Lastupdated;}
    public void setLastupdated(String Lastupdated) {this.Lastupdated = Lastupdated;}

    /**
     * Returns the first task with this BCID and makes it current. When none matches it returns
     * null and also sets currentTask to null, which stops AddProduction from updating task totals.
     */
    public TaskInformation getTask4BCID(int BCID) {
        TaskInformation SpecifiedTask = null;
        for (TaskInformation itInformation : Tasks) {
            if (itInformation.getBCID() == BCID) {SpecifiedTask = itInformation; break;}
        }
        currentTask = SpecifiedTask; //Set the current task pointer
        return SpecifiedTask;
    }

    /**
     * Works as getTask4BCID but matches the task's database id, and also moves or clears
     * currentTask.
     */
    public TaskInformation getTask4ID(int RowID) {
        TaskInformation SpecifiedTask = null;
        for (TaskInformation itInformation : Tasks) {
            if (itInformation.getID() == RowID) {SpecifiedTask = itInformation; break;}
        }
        currentTask = SpecifiedTask; //Set the current task pointer
        return SpecifiedTask;
    }

    /**
     * Returns the index of the first task with this BCID, or Tasks.size() when none matches; with
     * three tasks and no match it returns 3. Callers must check the result against the size before
     * using it as an index. currentTask is left unchanged.
     */
    public int getTaskPos4BCID(int BCID) {
        int counter = 0;
        while (counter < Tasks.size()) {
            if (Tasks.get(counter).getBCID()==BCID) {break;}
            counter=counter+1;
        }
        return counter;
    }

    /**
     * One task row for the job, holding rates, quantity limits and running totals; the field
     * defaults below apply only to the no-argument constructor.
     */
    public class TaskInformation {
        int ID = 0;
        String JobGuid = "";
        String TskGuid = "";
        int JobID = 0;
        String Description = "";
        int BCID = 0;
        /**
         * PayType and ClassofProd both default to 1, while the other numeric fields start at 0.
         */
        Integer PayType = 1;
        double TskPercent = 0.0;
        double NewTskPercent = 0.0;
        double Rate = 0.0;
        double NewRate = 0.0;
        boolean IsHarvest = false; //Indicates whether the task is harvesting
        int DefQty = 1;
        int MaxQty = 1;
        int QtyReq = 0;
        double Weight = 0;
        double TotalHours = 0;
        double TotalQty = 0; // Total qty produced
        double TotalCost = 0; // Total cost
        double TotalWeight = 0;
        Integer ThrType = 0;
        double ThrAmount = 0;
        double NewThrRate = 0.00;
        double ThrRate = 0.00;
        int UserID = 0; int DeviceID = 0; int ClassofProd = 1; int created = 0;
        int Senttocloud = 0; //Either 0=no, other=yes
        int Logicaldelete = 0; //Either 0=no, other=yes
        String Lastupdated ="";

        /**
         * Neither the cursor load nor copyFrom sets these, so they stay 0 until their setters are
         * called.
         */
        double Prod0Qty = 0;
        double Prod1Qty = 0;

        private TiState currentState = TiState.STATE_INFORMATION;
        public TiState getCurrentState() {return currentState;}
        public void setCurrentState(TiState ThisState) {currentState = ThisState;}

        public TaskInformation() {
        }

        /**
         * Reads the cursor's current row, so the caller must position the cursor first;
         * package-private, so it is called from within this package, as the job constructor does.
         */
        TaskInformation(Cursor Result) {
            subLoadTaskFromDb(Result);
        }

        /**
         * Copy constructor that addTask uses to avoid storing the caller's object.
         */
        TaskInformation(TaskInformation TaskObj) {
            copyFrom( TaskObj );
        }

        protected void subLoadTaskFromDb(Cursor Result) {
            setID(CursorUtil.getInt(Result, "id"));
            setJobGuid(CursorUtil.getString(Result, "JobGuid"));
            setTskGuid(CursorUtil.getString(Result, "TskGuid"));
            setJobID(CursorUtil.getInt(Result, "JobID"));
            setDescription(CursorUtil.getString(Result, "Description"));
            setBCID(CursorUtil.getInt(Result, "BCID"));
            setPayType(CursorUtil.getInt(Result, "PayType"));
            setTskPercent(CursorUtil.getDouble(Result, "TskPercent"));
            setNewTskPercent(CursorUtil.getDouble(Result, "NewTskPercent"));
            setRate(CursorUtil.getDouble(Result, "Rate"));
            setNewRate(CursorUtil.getDouble(Result, "NewRate"));
            // Any nonzero IsHarvest value becomes true.
            setIsHarvest((CursorUtil.getInt(Result, "IsHarvest")==0) ? false : true);
            setDefQty(CursorUtil.getInt(Result, "DefQty"));
            setMaxQty(CursorUtil.getInt(Result, "MaxQty"));
            setQtyReq(CursorUtil.getInt(Result, "QtyReq"));
            setWeight(CursorUtil.getDouble(Result, "Weight"));
            setTotalHours(CursorUtil.getDouble(Result, "TotalHours"));
            setTotalQty(CursorUtil.getDouble(Result, "TotalQty"));
            setTotalCost(CursorUtil.getDouble(Result, "TotalCost"));
            setTotalWeight(CursorUtil.getDouble(Result, "TotalWeight"));
            setThrType(CursorUtil.getInt(Result, "ThrType"));
            setThrAmount(CursorUtil.getDouble(Result, "ThrAmount"));
            setNewThrRate(CursorUtil.getDouble(Result, "NewThrRate"));
            setThrRate(CursorUtil.getDouble(Result, "ThrRate"));
            setUserID(CursorUtil.getInt(Result, "UserID"));
            setDeviceID(CursorUtil.getInt(Result, "DeviceID"));
            // ClassofProd is read from the column named "Class".
            setClassofProd(CursorUtil.getInt(Result, "Class"));
            setcreated(CursorUtil.getInt(Result, "created"));
            setSenttocloud(CursorUtil.getInt(Result, "senttocloud"));
            setLogicaldelete(CursorUtil.getInt(Result, "logicaldelete"));
            setLastupdated(CursorUtil.getString(Result, "lastupdated"));
        }

        /**
         * Copies every field that subLoadTaskFromDb loads, plus the current state. Strings and the
         * boxed PayType and ThrType are shared by reference, which is harmless because those types
         * are immutable.
         */
        protected void copyFrom(TaskInformation TaskObj) {
            setID( TaskObj.getID() );
            setJobGuid( TaskObj.getJobGuid() );
            setTskGuid( TaskObj.getTskGuid() );
            setJobID( TaskObj.getJobID() );
            setDescription( TaskObj.getDescription() );
            setBCID( TaskObj.getBCID() );
            setPayType( TaskObj.getPayType() );
            setTskPercent( TaskObj.getTskPercent() );
            setNewTskPercent( TaskObj.getNewTskPercent() );
            setRate( TaskObj.getRate() );
            setNewRate( TaskObj.getNewRate() );
            setIsHarvest( TaskObj.getIsHarvest() );
            setDefQty( TaskObj.getDefQty() );
            setMaxQty( TaskObj.getMaxQty() );
            setQtyReq( TaskObj.getQtyReq());
            setWeight( TaskObj.getWeight() );
            setTotalHours( TaskObj.getTotalHours() );
            setTotalQty( TaskObj.getTotalQty() );
            setTotalCost( TaskObj.getTotalCost() );
            setTotalWeight( TaskObj.getTotalWeight() );
            setThrType( TaskObj.getThrType() );
            setThrAmount( TaskObj.getThrAmount() );
            setNewThrRate( TaskObj.getNewThrRate() );
            setThrRate( TaskObj.getThrRate() );
            setUserID( TaskObj.getUserID() );
            setDeviceID( TaskObj.getDeviceID() );
            setClassofProd( TaskObj.getClassofProd() );
            setcreated( TaskObj.getcreated() );
            setSenttocloud( TaskObj.getSenttocloud() );
            setLogicaldelete( TaskObj.getLogicaldelete() );
            setLastupdated( TaskObj.getLastupdated() );
            setCurrentState( TaskObj.getCurrentState() );
        }

        public int getID() {return ID;}
        public void setID(int ID) {this.ID = ID;}
        public String getJobGuid() {return JobGuid;}
        public void setJobGuid(String JobGuid) {this.JobGuid = JobGuid;}
        public String getTskGuid() {return TskGuid;}
        public void setTskGuid(String TskGuid) {this.TskGuid = TskGuid;}

        public int getJobID() {return JobID;}
        public void setJobID(int JobID) {this.JobID = JobID;}
        public String getDescription() {return Description;}
        public void setDescription(String Description) {this.Description = Description;}
        public int getBCID() {return BCID;}
        public void setBCID(int BCID) {this.BCID = BCID;}
        public Integer getPayType() {return PayType;}
        public void setPayType(Integer PayType) {this.PayType = PayType;}
        public double getNewTskPercent() {return NewTskPercent;}
        public void setNewTskPercent(double NewTskPercent) {this.NewTskPercent = NewTskPercent;}
        public double getTskPercent() {return TskPercent;}
        public void setTskPercent(double TskPercent) {this.TskPercent = TskPercent;}
        public double getNewRate() {return NewRate;}
        public void setNewRate(double NewRate) {this.NewRate = NewRate;}
        public double getRate() {return Rate;}
        public void setRate(double Rate) {this.Rate = Rate;}
        public boolean getIsHarvest() {return IsHarvest;}
        public void setIsHarvest(boolean IsHarvest) {this.IsHarvest = IsHarvest;}
        public int getDefQty() {return DefQty;}
        public void setDefQty(int DefQty) {this.DefQty = DefQty;}
        public int getMaxQty() {return MaxQty;}
        public void setMaxQty(int MaxQty) {this.MaxQty = MaxQty;}

        public double getProd0Qty() {return Prod0Qty;}
        public void setProd0Qty(double prod0Qty) {Prod0Qty = prod0Qty;}
        public double getProd1Qty() {return Prod1Qty;}
        public void setProd1Qty(double prod1Qty) {Prod1Qty = prod1Qty;}

        public int getQtyReq() {return QtyReq;}
        public void setQtyReq(int QtyReq) {this.QtyReq = QtyReq;}
        public double getWeight() {return Weight;}
        public void setWeight(double Weight) {this.Weight = Weight;}
        public double getTotalHours() {return TotalHours;}
        public void setTotalHours(double TotalHours) {this.TotalHours = TotalHours;}
        public double getTotalQty() {return TotalQty;}
        public void setTotalQty(double TotalQty) {this.TotalQty = TotalQty;}
        public double getTotalCost() {return TotalCost;}
        public void setTotalCost(double TotalCost) {this.TotalCost = TotalCost;}
        public double getTotalWeight() {return TotalWeight;}
        public void setTotalWeight(double TotalWeight) {this.TotalWeight = TotalWeight;}
        public Integer getThrType() {return ThrType;}
        public void setThrType(Integer ThrType) {this.ThrType = ThrType;}
        public double getNewThrRate() {return NewThrRate;}
        public void setNewThrRate(double NewThrRate) {this.NewThrRate = NewThrRate;}
        public double getThrAmount() {return ThrAmount;}
        public void setThrAmount(double ThrAmount) {this.ThrAmount = ThrAmount;}
        public double getThrRate() {return ThrRate;}
        public void setThrRate(double ThrRate) {this.ThrRate = ThrRate;}
        public int getClassofProd() {return ClassofProd;}
        public void setClassofProd(int ClassofProd) {this.ClassofProd = ClassofProd;}
        public int getcreated() {return created;}
        public void setcreated(int created) {this.created = created;}
        public int getUserID() {return UserID;}
        public void setUserID(int UserID) {this.UserID = UserID;}
        public int getDeviceID() {return DeviceID;}
        public void setDeviceID(int DeviceID) {this.DeviceID = DeviceID;}
        public int getSenttocloud() {return Senttocloud;}
        public void setSenttocloud(int Senttocloud) {this.Senttocloud = Senttocloud;}
        public int getLogicaldelete() {return Logicaldelete;}
        public void setLogicaldelete(int Logicaldelete) {this.Logicaldelete = Logicaldelete;}
        public String getLastupdated() {return Lastupdated;}
        public void setLastupdated(String Lastupdated) {this.Lastupdated = Lastupdated;}

    }
}

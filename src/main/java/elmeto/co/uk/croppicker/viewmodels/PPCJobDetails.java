/*
 * Holds one job row from the database, plus a cache of that job's task rows that is filled only
 * when tasks are asked for. The cursor constructor copies each column of the cursor's current row
 * into a field through its setter. The no-argument constructor leaves the fields at their Java
 * defaults so callers can fill them by hand. taskForId is the only member that does more than
 * store a value: it searches the cached tasks by BCID and queries DatabaseHelper only when no
 * cached entry matches.
 */
package elmeto.co.uk.croppicker.viewmodels;

import android.database.Cursor;

import elmeto.co.uk.croppicker.DatabaseHelper;
import elmeto.co.uk.croppicker.util.CursorUtil;

import java.util.ArrayList;
import java.util.List;

public class PPCJobDetails {
    int ID;
    String JobGuid;
    int JobID;
    String Description;
    String LocDesc;
    String LocGuid;
    String Started;
    String Stopped;
    int LocBCID;
    int IsRunning;
    /**
     * This is the only boxed number field, so it stays null after the no-argument constructor,
     * while the cursor constructor stores a boxed int; getIsTeam works only once a value has been
     * set.
     */
    Integer HHCMode;
    int Site;
    double TotalHours;
    double TotalCost;
    double TotalQty;
    int created;
    String Colour;
    int UserID;
    int DeviceID;
    int Senttocloud;
    int Logicaldelete;
    String Lastupdated;
    /**
     * taskForId fills this cache with one entry per looked-up BCID, and both constructors swap the
     * null for an empty list so taskForId can call isEmpty at once.
     */
    List<PPCTskDetails> Tasks = null;

    /**
     * Expects the cursor already positioned on the row to copy. Column keys are passed exactly as
     * written, mixing lowercase ("id", "senttocloud", "logicaldelete", "lastupdated") with
     * capitalised names.
     */
    public PPCJobDetails(Cursor cursor) {
        super();
        this.setID(CursorUtil.getInt(cursor, "id"));
        this.setJobGuid(CursorUtil.getString(cursor, "JobGuid"));
        this.setJobID(CursorUtil.getInt(cursor, "JobID"));
        this.setDescription(CursorUtil.getString(cursor, "Description"));
        this.setLocDesc(CursorUtil.getString(cursor, "LocDesc"));
        this.setLocGuid(CursorUtil.getString(cursor, "LocGuid"));
        this.setStarted(CursorUtil.getString(cursor, "Started"));
        this.setStopped(CursorUtil.getString(cursor, "Stopped"));
        this.setLocBCID(CursorUtil.getInt(cursor, "LocBCID"));
        this.setIsRunning(CursorUtil.getInt(cursor, "IsRunning"));
        this.setHHCMode(CursorUtil.getInt(cursor, "HHCMode"));
        this.setSite(CursorUtil.getInt(cursor, "Site"));
        this.setTotalHours(CursorUtil.getDouble(cursor, "TotalHours"));
        this.setTotalCost(CursorUtil.getDouble(cursor, "TotalCost"));
        this.setTotalQty(CursorUtil.getDouble(cursor, "TotalQty"));
        this.setcreated(CursorUtil.getInt(cursor, "created"));
        this.setColour(CursorUtil.getString(cursor, "Colour"));
        this.setUserID(CursorUtil.getInt(cursor, "UserID"));
        this.setDeviceID(CursorUtil.getInt(cursor, "DeviceID"));
        this.setSenttocloud(CursorUtil.getInt(cursor, "senttocloud"));
        this.setLogicaldelete(CursorUtil.getInt(cursor, "logicaldelete"));
        this.setLastupdated(CursorUtil.getString(cursor, "lastupdated"));
        // The field initialiser has just set Tasks to null, so this test always passes and each
        // new object gets its own empty list.
        if (this.Tasks == null) {
            this.Tasks = new ArrayList<PPCTskDetails>();
        }
    }


    /**
     * Leaves every field at 0, 0.0 or null, HHCMode included, until the setters run.
     */
    public PPCJobDetails() {
        if (this.Tasks == null) {
            this.Tasks = new ArrayList<PPCTskDetails>();
        }

    }

    public int getID() {
        return ID;
    }

    public void setID(int iD) {
        this.ID = iD;
    }

    public String getJobGuid() {
        return JobGuid;
    }

    public void setJobGuid(String jobGuid) {
        this.JobGuid = jobGuid;
    }

    public int getJobID() {
        return JobID;
    }

    public void setJobID(int jobID) {
        this.JobID = jobID;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        this.Description = description;
    }

    public String getLocDesc() {
        return LocDesc;
    }

    public void setLocDesc(String locDesc) {
        this.LocDesc = locDesc;
    }

    public String getLocGuid() {
        return LocGuid;
    }

    public void setLocGuid(String locGuid) {
        this.LocGuid = locGuid;
    }

    public String getStarted() {
        return Started;
    }

    public void setStarted(String started) {
        this.Started = started;
    }

    public String getStopped() {
        return Stopped;
    }

    public void setStopped(String stopped) {
        this.Stopped = stopped;
    }

    public int getLocBCID() {
        return LocBCID;
    }

    public void setLocBCID(int locBCID) {
        this.LocBCID = locBCID;
    }

    public int getIsRunning() {
        return IsRunning;
    }

    public void setIsRunning(int isRunning) {
        this.IsRunning = isRunning;
    }

    public Integer getHHCMode() {
        return HHCMode;
    }

    public void setHHCMode(Integer hHCMode) {
        this.HHCMode = hHCMode;
    }

    /**
     * Returns true when HHCMode is 4 or 5; for example, 4 gives true and 3 gives false. The call
     * is made on the HHCMode reference itself, so a null HHCMode throws NullPointerException
     * before any comparison.
     */
    public boolean getIsTeam() {
        return this.getHHCMode().equals(4) || this.getHHCMode().equals(5);
    }

    public int getSite() {
        return Site;
    }

    public void setSite(int site) {
        this.Site = site;
    }

    public double getTotalHours() {
        return TotalHours;
    }

    public void setTotalHours(double totalHours) {
        this.TotalHours = totalHours;
    }

    public double getTotalCost() {
        return TotalCost;
    }

    public void setTotalCost(double totalCost) {
        this.TotalCost = totalCost;
    }

    public double getTotalQty() {
        return TotalQty;
    }

    public void setTotalQty(double totalQty) {
        this.TotalQty = totalQty;
    }

    public int getcreated() {
        return created;
    }

    public void setcreated(int createdon) {
        this.created = createdon;
    }

    public String getColour() {
        return Colour;
    }

    public void setColour(String colour) {
        this.Colour = colour;
    }

    public int getUserID() {
        return UserID;
    }

    public void setUserID(int userID) {
        this.UserID = userID;
    }

    public int getDeviceID() {
        return DeviceID;
    }

    public void setDeviceID(int deviceID) {
        this.DeviceID = deviceID;
    }

    public int getSenttocloud() {
        return Senttocloud;
    }

    public void setSenttocloud(int senttocloud) {
        this.Senttocloud = senttocloud;
    }

    public int getLogicaldelete() {
        return Logicaldelete;
    }

    public void setLogicaldelete(int logicaldelete) {
        this.Logicaldelete = logicaldelete;
    }

    public String getLastupdated() {
        return Lastupdated;
    }

    public void setLastupdated(String lastupdated) {
        this.Lastupdated = lastupdated;
    }

    /**
     * Finds a task by BCID in Tasks and queries dbHelper only for BCIDs not yet cached. Once a
     * task is stored, repeated lookups return that same object.
     */
    public PPCTskDetails taskForId(DatabaseHelper dbHelper, int taskBCID) {
        // On an empty cache, the row is fetched up front and the loop below then matches it. For
        // example, with no cached tasks, taskForId(db, 7) fetches task 7, adds it and returns it
        // with no second query, provided that row's BCID is 7.
        if (Tasks.isEmpty()) {
            Tasks.add(dbHelper.getPPCTskDetails(this.JobID, taskBCID));
        }
        PPCTskDetails task = null;
        for (PPCTskDetails i : Tasks) {
            if (i.BCID == taskBCID) {
                task = i;
                break;
            }
        }

        // This branch runs when the cache holds other tasks but not this BCID. For example, with
        // {3, 5} cached, a request for 7 fetches row 7 and leaves the list as {3, 5, 7}.
        if (task == null) {
            task = dbHelper.getPPCTskDetails(this.JobID, taskBCID);
            Tasks.add(task);
        }
        return task;
    }
}

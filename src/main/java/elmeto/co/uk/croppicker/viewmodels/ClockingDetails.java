/*
 * Holds one clocking record read from a database row: job and worker links, start and stop times
 * as strings, rates, hour totals and cost as doubles, and team, group, user and device ids with
 * row bookkeeping fields. The Cursor constructor copies each named column through CursorUtil into
 * its setter. The no-argument constructor leaves all fields at their defaults for callers to fill.
 * Values such as TotalCost, HHrs and SHrs are stored as given and never recomputed from the rates
 * or hours, so changing one field through a setter leaves the others as they were.
 */
package elmeto.co.uk.croppicker.viewmodels;

import android.database.Cursor;

import elmeto.co.uk.croppicker.util.CursorUtil;

public class ClockingDetails {
    int ID;
    String JobGuid;
    int JobID;
    String WrkrGuid;
    int WrkBCID;
    int TskBCID;
    /**
     * Times are kept as the text the column holds, and nothing here parses or compares them. With
     * the no-argument constructor, Stopped stays null until it is set.
     */
    String Started;
    String Stopped;
    double  TskPercent;
    double  HRate;
    double  SRate;
    double  HrsWorked;
    double  HrsBreaks;
    double  TotalCost;
    double  HHrs;
    double  SHrs;
    int TeamBCID;
    int GroupID;
    int UserID;
    int DeviceID;
    int Senttocloud;
    int Logicaldelete;
    String Lastupdated;

    /**
     * Each value is looked up by column name, so the order of these calls does not matter. For
     * example, UserID and DeviceID are read before TeamBCID and GroupID, although the fields are
     * declared the other way round. The cursor is not advanced here, so it must already be on the
     * row to copy.
     */
    public ClockingDetails(Cursor cursor) {
        this.setID(CursorUtil.getInt(cursor, "id"));
        this.setJobGuid(CursorUtil.getString(cursor, "JobGuid"));
        this.setJobID(CursorUtil.getInt(cursor, "JobID"));
        this.setWrkrGuid(CursorUtil.getString(cursor, "WrkrGuid"));
        this.setWrkBCID(CursorUtil.getInt(cursor, "WrkBCID"));
        this.setTskBCID(CursorUtil.getInt(cursor, "TskBCID"));
        this.setStarted(CursorUtil.getString(cursor, "Started"));
        this.setStopped(CursorUtil.getString(cursor, "Stopped"));
        this.setTskPercent(CursorUtil.getDouble(cursor, "TskPercent"));
        this.setHRate(CursorUtil.getDouble(cursor, "HRate"));
        this.setSRate(CursorUtil.getDouble(cursor, "SRate"));
        this.setHrsWorked(CursorUtil.getDouble(cursor, "HrsWorked"));
        this.setHrsBreaks(CursorUtil.getDouble(cursor, "HrsBreaks"));
        this.setTotalCost(CursorUtil.getDouble(cursor, "TotalCost"));
        this.setHHrs(CursorUtil.getDouble(cursor, "HHrs"));
        this.setSHrs(CursorUtil.getDouble(cursor, "SHrs"));
        this.setUserID(CursorUtil.getInt(cursor, "UserID"));
        this.setDeviceID(CursorUtil.getInt(cursor, "DeviceID"));
        this.setTeamBCID(CursorUtil.getInt(cursor, "TeamBCID"));
        this.setGroupID(CursorUtil.getInt(cursor, "GroupID"));
        this.setSenttocloud(CursorUtil.getInt(cursor, "senttocloud"));
        this.setLogicaldelete(CursorUtil.getInt(cursor, "logicaldelete"));
        this.setLastupdated(CursorUtil.getString(cursor, "lastupdated"));
    }

    /**
     * Fields start at 0, 0.0 or null.
     */
    public ClockingDetails() {
    }

    public int getID() {
        return ID;
    }

    /**
     * "this." is required because the parameter has the field's name; without it the parameter
     * would be assigned to itself and ID would not change.
     */
    public void setID(int ID) {
        this.ID = ID;
    }

    public String getJobGuid() {
        return JobGuid;
    }

    public void setJobGuid(String jobGuid) {
        JobGuid = jobGuid;
    }

    public int getJobID() {
        return JobID;
    }

    public void setJobID(int jobID) {
        JobID = jobID;
    }

    public String getWrkrGuid() {
        return WrkrGuid;
    }

    public void setWrkrGuid(String wrkrGuid) {
        WrkrGuid = wrkrGuid;
    }

    public int getWrkBCID() {
        return WrkBCID;
    }

    public void setWrkBCID(int wrkBCID) {
        WrkBCID = wrkBCID;
    }

    public int getTskBCID() {
        return TskBCID;
    }

    public void setTskBCID(int tskBCID) {
        TskBCID = tskBCID;
    }

    public String getStarted() {
        return Started;
    }

    public void setStarted(String started) {
        Started = started;
    }

    public String getStopped() {
        return Stopped;
    }

    public void setStopped(String stopped) {
        Stopped = stopped;
    }

    public double getTskPercent() {
        return TskPercent;
    }

    public void setTskPercent(double tskPercent) {
        TskPercent = tskPercent;
    }

    public double getHRate() {
        return HRate;
    }

    /**
     * The parameter HRate hides the field, so "this." is what makes the assignment reach the
     * object. setSRate, setHHrs and setSHrs work the same way.
     */
    public void setHRate(double HRate) {
        this.HRate = HRate;
    }

    public double getSRate() {
        return SRate;
    }

    public void setSRate(double SRate) {
        this.SRate = SRate;
    }

    public double getHrsWorked() {
        return HrsWorked;
    }

    public void setHrsWorked(double hrsWorked) {
        HrsWorked = hrsWorked;
    }

    public double getHrsBreaks() {
        return HrsBreaks;
    }

    public void setHrsBreaks(double hrsBreaks) {
        HrsBreaks = hrsBreaks;
    }

    public double getTotalCost() {
        return TotalCost;
    }

    /**
     * This only stores the value; it is not rebuilt from HRate, SRate, HHrs or SHrs. Callers that
     * change hours or rates must also set the cost themselves to keep the values in step.
     */
    public void setTotalCost(double totalCost) {
        TotalCost = totalCost;
    }

    public double getHHrs() {
        return HHrs;
    }

    public void setHHrs(double HHrs) {
        this.HHrs = HHrs;
    }

    public double getSHrs() {
        return SHrs;
    }

    public void setSHrs(double SHrs) {
        this.SHrs = SHrs;
    }

    public int getTeamBCID() {
        return TeamBCID;
    }

    public void setTeamBCID(int teamBCID) {
        TeamBCID = teamBCID;
    }

    public int getGroupID() {
        return GroupID;
    }

    public void setGroupID(int groupID) {
        GroupID = groupID;
    }

    public int getUserID() {
        return UserID;
    }

    public void setUserID(int userID) {
        UserID = userID;
    }

    public int getDeviceID() {
        return DeviceID;
    }

    public void setDeviceID(int deviceID) {
        DeviceID = deviceID;
    }

    public int getSenttocloud() {
        return Senttocloud;
    }

    public void setSenttocloud(int senttocloud) {
        Senttocloud = senttocloud;
    }

    public int getLogicaldelete() {
        return Logicaldelete;
    }

    public void setLogicaldelete(int logicaldelete) {
        Logicaldelete = logicaldelete;
    }

    /**
     * This getter is named getLastupdated, while BreakDetails and FinishedForDayDetails use
     * getLastUpdated, so code that handles several of these classes must call the right spelling.
     */
    public String getLastupdated() {
        return Lastupdated;
    }

    public void setLastupdated(String lastupdated) {
        Lastupdated = lastupdated;
    }
}

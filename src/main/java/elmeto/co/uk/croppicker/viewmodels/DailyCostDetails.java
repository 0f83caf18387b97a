/*
 * Holds one per-worker daily row: worker links, start and stop text, hours worked and on breaks,
 * total cost and quantity, and user, device and row bookkeeping fields. Unlike the clocking and
 * break records, it has no JobGuid or JobID. The Cursor constructor fills each field from its
 * named column through CursorUtil. The no-argument constructor leaves the fields at their
 * defaults. Totals are stored as read or set and are never added up from other records here.
 */
package elmeto.co.uk.croppicker.viewmodels;

import android.database.Cursor;

import elmeto.co.uk.croppicker.util.CursorUtil;

public class DailyCostDetails {

    int ID;
    String WrkrGuid;
    int WrkBCID;
    String Started;
    String Stopped;
    double HrsWorked;
    double HrsBreaks;
    double TotalCost;
    double TotalQty;
    int UserID;
    int DeviceID;
    int Senttocloud;
    int Logicaldelete;
    String Lastupdated;

    /**
     * Columns are found by name, so the query may list them in any order. The cursor is used where
     * it stands and is not moved. The ID column is "id", and the last three columns also have
     * lowercase names.
     */
    public DailyCostDetails(Cursor cursor) {
        this.setID(CursorUtil.getInt(cursor, "id"));
        this.setWrkrGuid(CursorUtil.getString(cursor, "WrkrGuid"));
        this.setWrkBCID(CursorUtil.getInt(cursor, "WrkBCID"));
        this.setStarted(CursorUtil.getString(cursor, "Started"));
        this.setStopped(CursorUtil.getString(cursor, "Stopped"));
        this.setHrsWorked(CursorUtil.getDouble(cursor, "HrsWorked"));
        this.setHrsBreaks(CursorUtil.getDouble(cursor, "HrsBreaks"));
        this.setTotalCost(CursorUtil.getDouble(cursor, "TotalCost"));
        this.setTotalQty(CursorUtil.getDouble(cursor, "TotalQty"));
        this.setUserID(CursorUtil.getInt(cursor, "UserID"));
        this.setDeviceID(CursorUtil.getInt(cursor, "DeviceID"));
        this.setSenttocloud(CursorUtil.getInt(cursor, "senttocloud"));
        this.setLogicaldelete(CursorUtil.getInt(cursor, "logicaldelete"));
        this.setLastupdated(CursorUtil.getString(cursor, "lastupdated"));
    }

    /**
     * Ints and doubles start at 0 and Strings at null until they are set.
     */
    public DailyCostDetails() {
    }

    public int getID() {
        return ID;
    }

    /**
     * "this." is needed because the parameter shadows the field. The other setters avoid this by
     * using a lowercase parameter name.
     */
    public void setID(int ID) {
        this.ID = ID;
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
     * This is stored separately from HrsWorked and TotalQty, and setting those does not change it,
     * so the caller must keep them consistent.
     */
    public void setTotalCost(double totalCost) {
        TotalCost = totalCost;
    }

    public double getTotalQty() {
        return TotalQty;
    }

    public void setTotalQty(double totalQty) {
        TotalQty = totalQty;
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

    public String getLastupdated() {
        return Lastupdated;
    }

    /**
     * It is spelled setLastupdated, which matches ClockingDetails and DeductionsDetails but not
     * BreakDetails.
     */
    public void setLastupdated(String lastupdated) {
        Lastupdated = lastupdated;
    }
}

/*
 * Holds one break record read from a database row, with one field per column. The Cursor
 * constructor copies each column by name through CursorUtil into the matching setter. The
 * no-argument constructor leaves every field at its Java default for the caller to fill. Nothing
 * is computed or checked here, and getters return exactly what was last set. The fields are
 * package-private, so code in this package can read or write them without going through the
 * accessors.
 */
package elmeto.co.uk.croppicker.viewmodels;

import android.database.Cursor;

import elmeto.co.uk.croppicker.util.CursorUtil;

public class BreakDetails {
    int ID;
    String JobGuid;
    int JobID;
    String WrkrGuid;
    int WrkBCID;
    String Started;
    int Duration;
    int UserID;
    int DeviceID;
    int Senttocloud;
    int Logicaldelete;
    String LastUpdated;

    /**
     * Columns are read by name, so their position in the query does not matter. The cursor is not
     * moved here, so the caller must already have it on the wanted row. The column names "id",
     * "senttocloud", "logicaldelete" and "lastupdated" are lowercase, while the field names are
     * mixed case.
     */
    public BreakDetails(Cursor cursor) {
        this.setID(CursorUtil.getInt(cursor, "id"));
        this.setJobGuid(CursorUtil.getString(cursor, "JobGuid"));
        this.setJobID(CursorUtil.getInt(cursor, "JobID"));
        this.setWrkrGuid(CursorUtil.getString(cursor, "WrkrGuid"));
        this.setWrkBCID(CursorUtil.getInt(cursor, "WrkBCID"));
        this.setStarted(CursorUtil.getString(cursor, "Started"));
        this.setDuration(CursorUtil.getInt(cursor, "Duration"));
        this.setUserID(CursorUtil.getInt(cursor, "UserID"));
        this.setDeviceID(CursorUtil.getInt(cursor, "DeviceID"));
        this.setSenttocloud(CursorUtil.getInt(cursor, "senttocloud"));
        this.setLogicaldelete(CursorUtil.getInt(cursor, "logicaldelete"));
        this.setLastUpdated(CursorUtil.getString(cursor, "lastupdated"));
    }

    /**
     * Ints stay at 0 and Strings stay null until their setters are called.
     */
    public BreakDetails() {
    }

    public int getID() {
        return ID;
    }

    /**
     * The parameter has the same name as the field, so "this." is needed; without it the parameter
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

    public String getStarted() {
        return Started;
    }

    public void setStarted(String started) {
        Started = started;
    }

    public int getDuration() {
        return Duration;
    }

    public void setDuration(int duration) {
        Duration = duration;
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

    public String getLastUpdated() {
        return LastUpdated;
    }

    public void setLastUpdated(String lastUpdated) {
        LastUpdated = lastUpdated;
    }
}

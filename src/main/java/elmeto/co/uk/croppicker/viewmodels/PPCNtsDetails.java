/*
 * Holds one notes row as fifteen fields, either copied from a Cursor's current row by the first
 * constructor or set one by one after the no-argument constructor. Each getter and setter only
 * reads or writes its own field, with no checks or conversion, so values stay exactly as the
 * cursor or caller supplied them.
 */
package elmeto.co.uk.croppicker.viewmodels;

import android.database.Cursor;

import elmeto.co.uk.croppicker.util.CursorUtil;

public class PPCNtsDetails {


    int ID;
    /**
     * JobID and JobGuid are both stored, so a note can be matched to a job by either one; nothing
     * in this class keeps the two in step.
     */
    int JobID;
    String WrkrGuid;
    int WrkBCID;
    /**
     * TransTime, NTime, OTime and Lastupdated are kept as strings and never parsed here, so
     * whatever time format arrives is passed through unchanged.
     */
    String TransTime;
    String Notes;
    String JobGuid;
    String NTime;
    String OTime;
    /**
     * ActionType is stored as a raw int; this class neither checks nor maps its values.
     */
    int ActionType;
    int UserID;
    int DeviceID;
    int Senttocloud;
    int Logicaldelete;
    String Lastupdated;


    /**
     * Reads each column by the key written here, so the cursor must be positioned on a row. The
     * query should supply these names, including the lowercase "id", "senttocloud",
     * "logicaldelete" and "lastupdated".
     */
    public PPCNtsDetails(Cursor cursor) {
        super();
        this.setID(CursorUtil.getInt(cursor, "id"));
        this.setJobID(CursorUtil.getInt(cursor, "JobID"));
        this.setWrkrGuid(CursorUtil.getString(cursor, "WrkrGuid"));
        this.setWrkBCID(CursorUtil.getInt(cursor, "WrkBCID"));
        this.setTransTime(CursorUtil.getString(cursor, "TransTime"));
        this.setNotes(CursorUtil.getString(cursor, "Notes"));
        this.setJobGuid(CursorUtil.getString(cursor, "JobGuid"));
        this.setNTime(CursorUtil.getString(cursor, "NTime"));
        this.setOTime(CursorUtil.getString(cursor, "OTime"));
        this.setActionType(CursorUtil.getInt(cursor, "ActionType"));
        this.setUserID(CursorUtil.getInt(cursor, "UserID"));
        this.setDeviceID(CursorUtil.getInt(cursor, "DeviceID"));
        this.setSenttocloud(CursorUtil.getInt(cursor, "senttocloud"));
        this.setLogicaldelete(CursorUtil.getInt(cursor, "logicaldelete"));
        this.setLastupdated(CursorUtil.getString(cursor, "lastupdated"));
    }

    /**
     * Leaves the ints at 0 and the strings at null until the setters run.
     */
    public PPCNtsDetails() {
        super();
    }

    public int getID() {
        return ID;
    }

    public void setID(int iD) {
        this.ID = iD;
    }

    public int getJobID() {
        return JobID;
    }

    public void setJobID(int jobID) {
        this.JobID = jobID;
    }

    public String getWrkrGuid() {
        return WrkrGuid;
    }

    public void setWrkrGuid(String wrkrGuid) {
        this.WrkrGuid = wrkrGuid;
    }

    public int getWrkBCID() {
        return WrkBCID;
    }

    public void setWrkBCID(int wrkBCID) {
        this.WrkBCID = wrkBCID;
    }

    public String getTransTime() {
        return TransTime;
    }

    public void setTransTime(String transTime) {
        this.TransTime = transTime;
    }

    public String getNotes() {
        return Notes;
    }

    public void setNotes(String notes) {
        this.Notes = notes;
    }

    public String getJobGuid() {
        return JobGuid;
    }

    public void setJobGuid(String jobGuid) {
        this.JobGuid = jobGuid;
    }

    public String getNTime() {
        return NTime;
    }

    public void setNTime(String nTime) {
        this.NTime = nTime;
    }

    public String getOTime() {
        return OTime;
    }

    public void setOTime(String oTime) {
        this.OTime = oTime;
    }

    public int getActionType() {
        return ActionType;
    }

    public void setActionType(int actionType) {
        this.ActionType = actionType;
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


}

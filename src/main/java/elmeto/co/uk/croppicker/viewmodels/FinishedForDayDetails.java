/*
 * Holds one finish-of-day row that links a Deductionid to a job by guid and id, with a Senttocloud
 * value and last-updated text. The Cursor constructor copies those six columns by name through
 * CursorUtil. The no-argument constructor leaves them at their defaults.
 */
package elmeto.co.uk.croppicker.viewmodels;

import android.database.Cursor;

import elmeto.co.uk.croppicker.util.CursorUtil;

public class FinishedForDayDetails {

    int ID;
    int Deductionid;
    String JobGuid;
    int JobID;
    int Senttocloud;
    String  LastUpdated;


    /**
     * Unlike the other records, this one reads no UserID, DeviceID or logicaldelete column. The
     * cursor must already be on the wanted row.
     */
    public FinishedForDayDetails(Cursor cursor) {
        this.setID(CursorUtil.getInt(cursor, "id"));
        this.setDeductionid(CursorUtil.getInt(cursor, "Deductionid"));
        this.setJobGuid(CursorUtil.getString(cursor, "JobGuid"));
        this.setJobID(CursorUtil.getInt(cursor, "JobID"));
        this.setSenttocloud(CursorUtil.getInt(cursor, "senttocloud"));
        this.setLastUpdated(CursorUtil.getString(cursor, "lastupdated"));
    }

    public FinishedForDayDetails() {
    }

    public int getID() {
        return ID;
    }

    /**
     * "this." is needed because the parameter shadows the field.
     */
    public void setID(int ID) {
        this.ID = ID;
    }

    public int getDeductionid() {
        return Deductionid;
    }

    public void setDeductionid(int deductionid) {
        Deductionid = deductionid;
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

    public int getSenttocloud() {
        return Senttocloud;
    }

    public void setSenttocloud(int senttocloud) {
        Senttocloud = senttocloud;
    }
    public String getLastUpdated() {
        return LastUpdated;
    }

    public void setLastUpdated(String lastUpdated) {
        LastUpdated = lastUpdated;
    }
}

/*
 * Holds one production row. It links to a job, a worker and a task by both numeric id and guid. It
 * also records Qty, TotalCost, Rate, LabelBCID, ProdType, ProdWeight, TeamBCID and Reject, along
 * with the user, device, senttocloud, logicaldelete and lastupdated columns. The cursor
 * constructor copies all twenty-one columns from the current row through the setters; the
 * no-argument constructor leaves them at defaults for records built in code. Nothing here derives
 * one value from another: TotalCost is stored as supplied, not computed from Qty and Rate.
 */
package elmeto.co.uk.croppicker.viewmodels;

import android.database.Cursor;

import elmeto.co.uk.croppicker.util.CursorUtil;

public class ProductionDetails {

    int ID;
    String JobGuid;
    int JobID;
    String WrkrGuid;
    int WrkBCID;
    int TskBCID;
    String TskGuid;
    String TransTime;
    double Qty;
    double TotalCost;
    double Rate;
    int LabelBCID;
    /**
     * ProdType and LabelBCID are raw ints, with no mapping or validation in this class.
     */
    int ProdType;
    double ProdWeight;
    int TeamBCID;
    int Reject;
    int UserID;
    int DeviceID;
    int Senttocloud;
    int Logicaldelete;
    String Lastupdated;

    /**
     * The cursor must already sit on the row to copy. Keys are given exactly as written, with
     * "id", "senttocloud", "logicaldelete" and "lastupdated" in lowercase.
     */
    public ProductionDetails(Cursor cursor) {
        super();
        this.setID(CursorUtil.getInt(cursor, "id"));
        this.setJobGuid(CursorUtil.getString(cursor, "JobGuid"));
        this.setJobID(CursorUtil.getInt(cursor, "JobID"));
        this.setWrkrGuid(CursorUtil.getString(cursor, "WrkrGuid"));
        this.setWrkBCID(CursorUtil.getInt(cursor, "WrkBCID"));
        this.setTskBCID(CursorUtil.getInt(cursor, "TskBCID"));
        this.setTskGuid(CursorUtil.getString(cursor, "TskGuid"));
        this.setTransTime(CursorUtil.getString(cursor, "TransTime"));
        // Qty, TotalCost, Rate and ProdWeight are read with getDouble, so fractional values are
        // kept; every other numeric column goes through getInt.
        this.setQty(CursorUtil.getDouble(cursor, "Qty"));
        this.setTotalCost(CursorUtil.getDouble(cursor, "TotalCost"));
        this.setRate(CursorUtil.getDouble(cursor, "Rate"));
        this.setLabelBCID(CursorUtil.getInt(cursor, "LabelBCID"));
        this.setProdType(CursorUtil.getInt(cursor, "ProdType"));
        this.setProdWeight(CursorUtil.getDouble(cursor, "ProdWeight"));
        // These run in a different order from the field list, with UserID and DeviceID before
        // TeamBCID. That changes nothing, because each setter writes only its own field.
        this.setUserID(CursorUtil.getInt(cursor,"UserID"));
        this.setDeviceID(CursorUtil.getInt(cursor,"DeviceID"));
        this.setTeamBCID(CursorUtil.getInt(cursor,"TeamBCID"));

        // Reject is kept as a plain int, and nothing here limits it to particular values.
        this.setReject(CursorUtil.getInt(cursor, "Reject"));

        this.setSenttocloud(CursorUtil.getInt(cursor,"senttocloud"));
        this.setLogicaldelete(CursorUtil.getInt(cursor,"logicaldelete"));
        this.setLastupdated(CursorUtil.getString(cursor,"lastupdated"));
    }

    /**
     * Leaves every int and double at zero and every string at null, so a record built this way has
     * no JobGuid, WrkrGuid or TskGuid until they are set.
     */
    public ProductionDetails() {
        super();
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

    public int getTskBCID() {
        return TskBCID;
    }

    public void setTskBCID(int tskBCID) {
        this.TskBCID = tskBCID;
    }

    public String getTskGuid() {
        return TskGuid;
    }

    public void setTskGuid(String tskGuid) {
        this.TskGuid = tskGuid;
    }

    public String getTransTime() {
        return TransTime;
    }

    public void setTransTime(String transTime) {
        this.TransTime = transTime;
    }

    public double getQty() {
        return Qty;
    }

    public void setQty(double qty) {
        this.Qty = qty;
    }

    public double getTotalCost() {
        return TotalCost;
    }

    public void setTotalCost(double totalCost) {
        this.TotalCost = totalCost;
    }

    public double getRate() {
        return Rate;
    }

    public void setRate(double rate) {
        this.Rate = rate;
    }

    public int getLabelBCID() {
        return LabelBCID;
    }

    public void setLabelBCID(int labelBCID) {
        this.LabelBCID = labelBCID;
    }

    public int getProdType() {
        return ProdType;
    }

    public void setProdType(int prodType) {
        this.ProdType = prodType;
    }

    public double getProdWeight() {
        return ProdWeight;
    }

    public void setProdWeight(double prodWeight) {
        this.ProdWeight = prodWeight;
    }

    public int getTeamBCID() {
        return TeamBCID;
    }

    public void setTeamBCID(int teamBCID) {
        this.TeamBCID = teamBCID;
    }

    public int getReject() {
        return Reject;
    }

    public void setReject(int reject) {
        this.Reject = reject;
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

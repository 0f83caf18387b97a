/*
 * Holds one deduction row tied to a worker: a DedID, worker links, a transaction time as text,
 * quantity, rate, total cost and a product type, plus user, device and row bookkeeping fields. The
 * Cursor constructor copies each named column through CursorUtil into its setter. The no-argument
 * constructor leaves the fields at their defaults for callers to set. Nothing here checks or
 * computes values.
 */
package elmeto.co.uk.croppicker.viewmodels;

import android.database.Cursor;

import elmeto.co.uk.croppicker.util.CursorUtil;

public class DeductionsDetails {

    int ID;
    int DedID;
    String WrkrGuid;
    int WrkBCID;
    String TransTime;
    double Qty;
    double TotalCost;
    double Rate;
    int ProdType;
    int UserID;
    int DeviceID;
    int Senttocloud;
    int Logicaldelete;
    String Lastupdated;

    /**
     * Lookups are by column name, so the column order in the query does not matter. The cursor
     * must already be on the row, since it is not moved here.
     */
    public DeductionsDetails(Cursor cursor) {
        this.setID(CursorUtil.getInt(cursor, "id"));
        this.setDedID(CursorUtil.getInt(cursor, "DedID"));
        this.setWrkrGuid(CursorUtil.getString(cursor, "WrkrGuid"));
        this.setWrkBCID(CursorUtil.getInt(cursor, "WrkBCID"));
        this.setTransTime(CursorUtil.getString(cursor, "TransTime"));
        this.setQty(CursorUtil.getDouble(cursor, "Qty"));
        this.setTotalCost(CursorUtil.getDouble(cursor, "TotalCost"));
        this.setRate(CursorUtil.getDouble(cursor, "Rate"));
        this.setProdType(CursorUtil.getInt(cursor, "ProdType"));
        this.setUserID(CursorUtil.getInt(cursor, "UserID"));
        this.setDeviceID(CursorUtil.getInt(cursor, "DeviceID"));
        this.setSenttocloud(CursorUtil.getInt(cursor, "senttocloud"));
        this.setLogicaldelete(CursorUtil.getInt(cursor, "logicaldelete"));
        this.setLastupdated(CursorUtil.getString(cursor, "lastupdated"));
    }

    /**
     * Fields start at 0, 0.0 or null.
     */
    public DeductionsDetails() {
    }

    public int getID() {
        return ID;
    }

    /**
     * "this." is needed because the parameter shadows the field of the same name.
     */
    public void setID(int ID) {
        this.ID = ID;
    }

    public int getDedID() {
        return DedID;
    }

    public void setDedID(int dedID) {
        DedID = dedID;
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

    public String getTransTime() {
        return TransTime;
    }

    public void setTransTime(String transTime) {
        TransTime = transTime;
    }

    public double getQty() {
        return Qty;
    }

    public void setQty(double qty) {
        Qty = qty;
    }

    public double getTotalCost() {
        return TotalCost;
    }

    /**
     * TotalCost is not derived from Qty and Rate. For example, setting Qty to 2 and Rate to 1.5
     * leaves TotalCost at its previous value rather than 3.0, so callers must set it as well.
     */
    public void setTotalCost(double totalCost) {
        TotalCost = totalCost;
    }

    public double getRate() {
        return Rate;
    }

    public void setRate(double rate) {
        Rate = rate;
    }

    public int getProdType() {
        return ProdType;
    }

    /**
     * ProdType is a plain int with no range check, so any value is kept as given.
     */
    public void setProdType(int prodType) {
        ProdType = prodType;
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

    public void setLastupdated(String lastupdated) {
        Lastupdated = lastupdated;
    }
}

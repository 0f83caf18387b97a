package elmeto.co.uk.croppicker.viewmodels;

import android.database.Cursor;

import elmeto.co.uk.croppicker.util.CursorUtil;

/**
 * One task row as loaded from the database. BCID is the key that PPCJobDetails.taskForId matches
 * on. Current and new values are held side by side: TskPercent and NewTskPercent, Rate and
 * NewRate, ThrRate and NewThrRate.
 */
public class PPCTskDetails {
    int ID;
    String JobGuid;
    String TskGuid;
    int JobID;
    String Description;
    int BCID;
    /**
     * Boxed, so it stays null on an instance built with the no-arg constructor until it is set.
     */
    Integer PayType;
    double NewTskPercent;
    double TskPercent;
    double NewRate;
    double Rate;
    int IsHarvest;
    /**
     * DefQty, MaxQty and QtyReq are ints while the totals are doubles, so only the totals can hold
     * fractional values.
     */
    int DefQty;
    int MaxQty;
    int QtyReq;
    double Weight;
    double TotalHours;
    double TotalQty;
    double TotalCost;
    double TotalWeight;
    /**
     * As with PayType, this is null until set when the instance is built without a cursor.
     */
    Integer ThrType;
    double NewThrRate;
    double ThrAmount;
    double ThrRate;
    int ClassofProd;
    int created;
    int UserID;
    int DeviceID;
    int Senttocloud;
    int Logicaldelete;
    String Lastupdated;
    /**
     * Reads only the cursor's current row. Columns are looked up by name, so read order does not
     * matter. The names must match the query, including the lower-case senttocloud, logicaldelete
     * and lastupdated.
     */
    public PPCTskDetails(Cursor cursor) {
        super();
        this.setID(CursorUtil.getInt(cursor, "id"));
        this.setJobGuid(CursorUtil.getString(cursor, "JobGuid"));
        this.setTskGuid(CursorUtil.getString(cursor, "TskGuid"));
        this.setJobID(CursorUtil.getInt(cursor, "JobID"));
        this.setDescription(CursorUtil.getString(cursor, "Description"));
        this.setBCID(CursorUtil.getInt(cursor, "BCID"));
        this.setPayType(CursorUtil.getInt(cursor, "PayType"));
        this.setTskPercent(CursorUtil.getDouble(cursor, "TskPercent"));
        this.setNewTskPercent(CursorUtil.getDouble(cursor, "NewTskPercent"));
        this.setRate(CursorUtil.getDouble(cursor, "Rate"));
        this.setNewRate(CursorUtil.getDouble(cursor, "NewRate"));
        this.setIsHarvest(CursorUtil.getInt(cursor, "IsHarvest"));
        this.setDefQty(CursorUtil.getInt(cursor, "DefQty"));
        this.setMaxQty(CursorUtil.getInt(cursor, "MaxQty"));
        this.setQtyReq(CursorUtil.getInt(cursor, "QtyReq"));
        this.setWeight(CursorUtil.getDouble(cursor, "Weight"));
        this.setTotalHours(CursorUtil.getDouble(cursor, "TotalHours"));
        this.setTotalQty(CursorUtil.getDouble(cursor, "TotalQty"));
        this.setTotalCost(CursorUtil.getDouble(cursor, "TotalCost"));
        this.setTotalWeight(CursorUtil.getDouble(cursor, "TotalWeight"));
        this.setThrType(CursorUtil.getInt(cursor, "ThrType"));
        this.setThrAmount(CursorUtil.getDouble(cursor, "ThrAmount"));
        this.setNewThrRate(CursorUtil.getDouble(cursor, "NewThrRate"));
        this.setThrRate(CursorUtil.getDouble(cursor,"ThrRate"));
        this.setUserID(CursorUtil.getInt(cursor,"UserID"));
        this.setDeviceID(CursorUtil.getInt(cursor, "DeviceID"));
        // The column is named Class, not ClassofProd, so renaming either side breaks this read.
        this.setClassofProd(CursorUtil.getInt(cursor, "Class"));
        // The setter's parameter is called createdon, but the column and the field are both
        // created.
        this.setcreated(CursorUtil.getInt(cursor,"created"));
        this.setSenttocloud(CursorUtil.getInt(cursor,"senttocloud"));
        this.setLogicaldelete(CursorUtil.getInt(cursor, "logicaldelete"));
        this.setLastupdated(CursorUtil.getString(cursor,"lastupdated"));

    }

    /**
     * Leaves numbers at 0 and strings null, and leaves PayType and ThrType null as well.
     */
    public PPCTskDetails() {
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
    public String getTskGuid() {
        return TskGuid;
    }
    public void setTskGuid(String tskGuid) {
        this.TskGuid = tskGuid;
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
    public int getBCID() {
        return BCID;
    }
    public void setBCID(int bCID) {
        this.BCID = bCID;
    }
    public Integer getPayType() {
        return PayType;
    }
    public void setPayType(Integer payType) {
        this.PayType = payType;
    }
    public double getNewTskPercent() {
        return NewTskPercent;
    }
    public void setNewTskPercent(double newTskPercent) {
        this.NewTskPercent = newTskPercent;
    }
    public double getTskPercent() {
        return TskPercent;
    }
    public void setTskPercent(double tskPercent) {
        this.TskPercent = tskPercent;
    }
    public double getNewRate() {
        return NewRate;
    }
    public void setNewRate(double newRate) {
        this.NewRate = newRate;
    }
    public double getRate() {
        return Rate;
    }
    public void setRate(double rate) {
        this.Rate = rate;
    }
    public int getIsHarvest() {
        return IsHarvest;
    }
    public void setIsHarvest(int isHarvest) {
        this.IsHarvest = isHarvest;
    }
    public int getDefQty() {
        return DefQty;
    }
    public void setDefQty(int defQty) {
        this.DefQty = defQty;
    }
    public int getMaxQty() {
        return MaxQty;
    }
    public void setMaxQty(int maxQty) {
        this.MaxQty = maxQty;
    }
    public int getQtyReq() {
        return QtyReq;
    }
    public void setQtyReq(int qtyReq) {
        this.QtyReq = qtyReq;
    }
    public double getWeight() {
        return Weight;
    }
    public void setWeight(double weight) {
        this.Weight = weight;
    }
    public double getTotalHours() {
        return TotalHours;
    }
    public void setTotalHours(double totalHours) {
        this.TotalHours = totalHours;
    }
    public double getTotalQty() {
        return TotalQty;
    }
    public void setTotalQty(double totalQty) {
        this.TotalQty = totalQty;
    }
    public double getTotalCost() {
        return TotalCost;
    }
    public void setTotalCost(double totalCost) {
        this.TotalCost = totalCost;
    }
    public double getTotalWeight() {
        return TotalWeight;
    }
    public void setTotalWeight(double totalWeight) {
        this.TotalWeight = totalWeight;
    }
    public Integer getThrType() {
        return ThrType;
    }
    public void setThrType(Integer thrType) {
        this.ThrType = thrType;
    }
    public double getNewThrRate() {
        return NewThrRate;
    }
    public void setNewThrRate(double newThrRate) {
        this.NewThrRate = newThrRate;
    }
    public double getThrAmount() {
        return ThrAmount;
    }
    public void setThrAmount(double thrAmount) {
        this.ThrAmount = thrAmount;
    }
    public double getThrRate() {
        return ThrRate;
    }
    public void setThrRate(double thrRate) {
        this.ThrRate = thrRate;
    }
    public int getClassofProd() {
        return ClassofProd;
    }
    public void setClassofProd(int classofProd) {
        this.ClassofProd = classofProd;
    }
    public int getcreated() {
        return created;
    }
    public void setcreated(int createdon) {
        this.created = createdon;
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

/*
 * Holds one row of rate values: five double rates together with ID, WorkerAge, PayBand and a
 * Started string. The row is either read from a cursor's current row or set by hand after the
 * no-argument constructor.
 */
package elmeto.co.uk.croppicker.viewmodels;

import android.database.Cursor;

import elmeto.co.uk.croppicker.util.CursorUtil;

public class RatesTblDetails {

    int ID;
    int WorkerAge;
    double HrvstRate;
    double StnrdRate;
    double StnrdPlusRate;
    double HiRate;
    double HiPlusRate;
    int PayBand;
    /**
     * Started is stored as text and is never parsed or compared here, so this class holds no date
     * logic.
     */
    String Started;
    /**
     * Needs the cursor on a row whose query returns these columns. The five rates go through
     * getDouble, so fractional amounts are kept, while ID, WorkerAge and PayBand go through
     * getInt.
     */
    public RatesTblDetails(Cursor cursor) {
        super();
        setID(CursorUtil.getInt(cursor, "id"));
        setWorkerAge(CursorUtil.getInt(cursor, "WorkerAge"));
        setHrvstRate(CursorUtil.getDouble(cursor, "HrvstRate"));
        setStnrdRate(CursorUtil.getDouble(cursor, "StnrdRate"));
        setStnrdPlusRate(CursorUtil.getDouble(cursor, "StnrdPlusRate"));
        setHiRate(CursorUtil.getDouble(cursor, "HiRate"));
        setHiPlusRate(CursorUtil.getDouble(cursor, "HiPlusRate"));
        setPayBand(CursorUtil.getInt(cursor, "PayBand"));
        setStarted(CursorUtil.getString(cursor, "Started"));
    }

    /**
     * Leaves every rate at 0.0, the ints at 0 and Started at null.
     */
    public RatesTblDetails() {
        super();

    }
    public int getID() {
        return ID;
    }
    public void setID(int iD) {
        this.ID = iD;
    }

    public int getWorkerAge() {
        return WorkerAge;
    }
    public void setWorkerAge(int workerAge) {
        this.WorkerAge = workerAge;
    }
    public double getHrvstRate() {
        return HrvstRate;
    }
    public void setHrvstRate(double hrvstRate) {
        this.HrvstRate = hrvstRate;
    }
    public double getStnrdRate() {
        return StnrdRate;
    }
    public void setStnrdRate(double stnrdRate) {
        this.StnrdRate = stnrdRate;
    }
    public double getStnrdPlusRate() {
        return StnrdPlusRate;
    }
    public void setStnrdPlusRate(double stnrdPlusRate) {
        this.StnrdPlusRate = stnrdPlusRate;
    }
    public double getHiRate() {
        return HiRate;
    }
    public void setHiRate(double hiRate) {
        this.HiRate = hiRate;
    }
    public double getHiPlusRate() {
        return HiPlusRate;
    }
    public void setHiPlusRate(double hiPlusRate) {
        this.HiPlusRate = hiPlusRate;
    }
    public int getPayBand() {
        return PayBand;
    }
    public void setPayBand(int payBand) {
        this.PayBand = payBand;
    }
    public String getStarted() {
        return Started;
    }
    public void setStarted(String started) {
        this.Started = started;
    }
}

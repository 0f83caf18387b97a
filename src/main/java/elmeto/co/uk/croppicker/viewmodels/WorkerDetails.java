/*
 * Carries one worker row as a value object. The cursor constructor copies twenty-one columns of
 * the current row into fields through the setters, and the getters return them as stored. Dates
 * such as DOB, RatePlusDate and lastupdated stay as strings and are never parsed. The class runs
 * no query of its own, so the caller supplies the cursor already positioned on the wanted row.
 */
package elmeto.co.uk.croppicker.viewmodels;

import android.database.Cursor;

import elmeto.co.uk.croppicker.util.CursorUtil;

public class WorkerDetails {
	
	 /**
	  * Fields have package access, so code in this package can bypass the setters. Text fields
	  * start as null, unlike WorkerInformation, whose text fields start as empty strings.
	  */
	 int       ID=0;
	 String    JobGuid;
	 int       Site=0;
	 String    WrkrGuid;
	 int       BCID=0;
	 int       UseGlobalRate=0;
	 String    Surname;
	 String    Forenames;
	 /**
	  * Both rates are doubles read with getDouble; every other numeric column goes through getInt.
	  */
	 double    HrvstRate=0;
	 double    StnrdRate=0;
	 int       Workgang=0;
	 int       RateAge=0;
	 String    RatePlusDate;
	 String    DOB;
	 int       HiRate=0;
	 int       GroupID=0;
	 int       JobID=0;
	 int       Worked=0;
	 String    WorkerName;
	 int       PayBand=0;
	 int       Logicaldelete=0;
	 String    Lastupdated;

	 /**
	  * Leaves numbers at zero and strings null, so getSurname and the other string getters return
	  * null until a setter runs.
	  */
	 public WorkerDetails(){};

	 /**
	  * Reads only the row the cursor already points at; this constructor calls no move method
	  * itself. For an empty result, the caller must check moveToFirst before constructing, as
	  * WorkerInformation does.
	  */
	 public WorkerDetails(Cursor workerCursor){
	      this.setID(CursorUtil.getInt(workerCursor, "id"));
	      this.setJobGuid(CursorUtil.getString(workerCursor, "JobGuid"));
		  this.setSite(CursorUtil.getInt(workerCursor,"Site"));
	      this.setWrkrGuid(CursorUtil.getString(workerCursor,"WrkrGuid"));
		  this.setBCID(CursorUtil.getInt(workerCursor,"BCID"));
	      this.setUseGlobalRate(CursorUtil.getInt(workerCursor,"UseGlobalRate"));
	      this.setSurname(CursorUtil.getString(workerCursor,"Surname"));
		  this.setForenames(CursorUtil.getString(workerCursor,"Forenames"));
		  this.setHrvstRate(CursorUtil.getDouble(workerCursor,"HrvstRate"));
		  this.setStnrdRate(CursorUtil.getDouble(workerCursor,"StnrdRate"));
		  this.setWorkgang(CursorUtil.getInt(workerCursor,"Workgang"));
		  this.setRateAge(CursorUtil.getInt(workerCursor,"RateAge"));
		  this.setRatePlusDate(CursorUtil.getString(workerCursor,"RatePlusDate"));
		  this.setDOB(CursorUtil.getString(workerCursor,"DOB"));
		  // JobID and Worked are read before HiRate and GroupID, unlike the field order. Each
		  // setter touches only its own field, so this order changes nothing.
		  this.setJobID(CursorUtil.getInt(workerCursor,"JobID"));
	      this.setWorked(CursorUtil.getInt(workerCursor,"Worked"));
		  this.setHiRate(CursorUtil.getInt(workerCursor,"HiRate"));
		  this.setGroupID(CursorUtil.getInt(workerCursor,"GroupID"));
		  this.setPayBand(CursorUtil.getInt(workerCursor,"PayBand"));
		  // These column names are lower case, as is "id", while the others are mixed case. Each
		  // string must match the table's column name as written.
		  this.setLogicaldelete(CursorUtil.getInt(workerCursor,"logicaldelete"));
		  this.setLastupdated(CursorUtil.getString(workerCursor,"lastupdated"));
	  }
	 public int getID() {
		return ID;
	  }
	 public void setID(int iD) {
		ID = iD;
	   }
	   public String getJobGuid() {
		return JobGuid;
	   }
	   public void setJobGuid(String jobGuid) {
		JobGuid = jobGuid;
	   }
	   public int getSite() {
		return Site;
	   }
	   public void setSite(int site) {
		Site = site;
	   }
	   public String getWrkrGuid() {
		return WrkrGuid;
	   }
	   public void setWrkrGuid(String wrkrGuid) {
		WrkrGuid = wrkrGuid;
	   }
	   public int getBCID() {
		return BCID;
	   }
	   public void setBCID(int bCID) {
		BCID = bCID;
	   }
	   public int getUseGlobalRate() {
		return UseGlobalRate;
	   }
	   public void setUseGlobalRate(int useGlobalRate) {
		UseGlobalRate = useGlobalRate;
	   }
	   public String getSurname() {
		return Surname;
	   }
	   public void setSurname(String surname) {
		Surname = surname;
	   }
	   public String getForenames() {
		return Forenames;
	   }
	   public void setForenames(String forenames) {
		Forenames = forenames;
	   }
	   public double getHrvstRate() {
		return HrvstRate;
	   }
	   public void setHrvstRate(double hrvstRate) {
		HrvstRate = hrvstRate;
	   }
	   public double getStnrdRate() {
		return StnrdRate;
	   }
	   public void setStnrdRate(double stnrdRate) 
	   {
		StnrdRate = stnrdRate;
	   }
	   public int getWorkgang()
	   {
		  return Workgang;
	   }
	   public void setWorkgang(int workgang) {
		Workgang = workgang;
	  }
	  public int getRateAge() {
		return RateAge;
	  }
	  public void setRateAge(int rateAge) {
		RateAge = rateAge;
	  }
	  public String getRatePlusDate() {
		return RatePlusDate;
	  }
	  public void setRatePlusDate(String ratePlusDate) {
		RatePlusDate = ratePlusDate;
	  }
	  public String getDOB() 
	  {
		return DOB;
	  }
	  public void setDOB(String dOB) 
	  {
		DOB = dOB;
	  }
	  public int getHiRate() {
		return HiRate;
	  }
	  public void setHiRate(int hiRate) {
		HiRate = hiRate;
	  }
	  public int getGroupID() {
		return GroupID;
	  }
	  public void setGroupID(int groupID) {
		GroupID = groupID;
	  }
	  public int getJobID() {
		return JobID;
	  }
	  public void setJobID(int jobID) {
		JobID = jobID;
	  }
	  public int getWorked() {
		return Worked;
	  }
	  public void setWorked(int worked) {
		Worked = worked;
	   }
	  public int getPayBand() {
		return PayBand;
	  }
	  public void setPayBand(int payBand) {
		PayBand = payBand;
	   }
	  /**
	   * Returns the stored int as is; no boolean meaning is applied in this class.
	   */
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

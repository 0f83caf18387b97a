/*
 * Holds one task row as a plain value object. The cursor constructor copies twenty columns of the
 * row under the cursor into fields through the setters, and the getters hand them back unchanged.
 * No value is checked or derived here. The no-argument constructor leaves every number at zero and
 * both strings null, for code that fills the object through setters instead.
 */
package elmeto.co.uk.croppicker.viewmodels;

import android.database.Cursor;

import elmeto.co.uk.croppicker.util.CursorUtil;

public class TaskDetails 
{
	/**
	 * Fields have package access, so other classes in this package can read or write them without
	 * going through the setters. The zero initialisers only restate Java's defaults.
	 */
	int ID = 0;
	String TskGuid;
	int Site = 0;
	String Description;
	int BCID = 0;
	int PayType = 0;
	/**
	 * Rate, Weight and InitialPrice are doubles read with getDouble so fractional values survive;
	 * every other numeric column is read with getInt.
	 */
	double Rate = 0;
	int IsHarvest = 0;
	int Operation =0;
	int MaxQty =0;
	double Weight =0;
	double InitialPrice =0;
	int CntItemsUnit=0;
	int TaskPiecesAsWeight=0;
	int ClassofProd=0;
	int Destination=0;
	int SubOperation=0;
	int HHCMode=0;
	int TaskUnit=0;
	int TaskItems=0;
	
	public TaskDetails (){}
	
	/**
	 * Reads the row the cursor currently points at. Nothing here calls a move method, so the
	 * caller must position the cursor first, for example with moveToFirst. Column names must match
	 * the schema exactly as written, including the lower-case "id".
	 */
	public TaskDetails(Cursor cursor){
		this.setID(CursorUtil.getInt(cursor, "id"));
		this.setTskGuid(CursorUtil.getString(cursor,"TskGuid"));
		this.setSite(CursorUtil.getInt(cursor,"Site"));
		this.setDescription(CursorUtil.getString(cursor,"Description"));
		this.setBCID(CursorUtil.getInt(cursor,"BCID"));
		this.setPayType(CursorUtil.getInt(cursor,"PayType"));
		this.setRate(CursorUtil.getDouble(cursor,"Rate"));
		this.setIsHarvest(CursorUtil.getInt(cursor,"IsHarvest"));
		this.setOperation(CursorUtil.getInt(cursor,"Operation"));
		this.setMaxQty(CursorUtil.getInt(cursor,"MaxQty"));
		this.setWeight(CursorUtil.getDouble(cursor,"Weight"));
		this.setInitialPrice(CursorUtil.getDouble(cursor,"InitialPrice"));
		this.setCntItemsUnit(CursorUtil.getInt(cursor,"CntItemsUnit"));
		this.setTaskPiecesAsWeight(CursorUtil.getInt(cursor,"TaskPiecesAsWeight"));
		// Each setter assigns only its own field, so the order of these calls has no effect on the
		// result.
		this.setSubOperation(CursorUtil.getInt(cursor, "SubOperation"));
		this.setHHCMode(CursorUtil.getInt(cursor,"HHCMode"));
		// The product class comes from a column named "Class", not "ClassofProd". If the schema
		// renames that column, this string must change; the setter stays the same.
		this.setClassofProd(CursorUtil.getInt(cursor,"Class"));
		this.setDestination(CursorUtil.getInt(cursor,"Destination"));
		this.setTaskUnit(CursorUtil.getInt(cursor, "TaskUnit"));
		this.setTaskItems(CursorUtil.getInt(cursor, "TaskItems"));
		
	}
	
	public int getID() 
	{
		return ID;
	}
	public void setID(int iD) 
	{
		ID = iD;
	}
	public String getTskGuid() 
	{
		return TskGuid;
	}
	public void setTskGuid(String tskGuid) 
	{
		TskGuid = tskGuid;
	}
	public int getSite() 
	{
		return Site;
	}
	public void setSite(int site) 
	{
		Site = site;
	}
	public String getDescription() 
	{
		return Description;
	}
	public void setDescription(String description) 
	{
		Description = description;
	}
	public int getBCID() 
	{
		return BCID;
	}
	public void setBCID(int bCID) 
	{
		BCID = bCID;
	}
	public int getPayType()
	{
		return PayType;
	}
	public void setPayType(int payType) 
	{
		PayType = payType;
	}
	public double getRate() 
	{
		return Rate;
	}
	public void setRate(double rate) 
	{
		Rate = rate;
	}
	public int getIsHarvest() 
	{
		return IsHarvest;
	}
	public void setIsHarvest(int isHarvest) 
	{
		IsHarvest = isHarvest;
	}
	public int getOperation() {
		return Operation;
	}
	public void setOperation(int operation) {
		Operation = operation;
	}
	public int getMaxQty() {
		return MaxQty;
	}
	public void setMaxQty(int maxQty) {
		MaxQty = maxQty;
	}
	public double getWeight() {
		return Weight;
	}
	public void setWeight(double weight) {
		Weight = weight;
	}

	public double getInitialPrice() {
		return InitialPrice;
	}

	/**
	 * The parameter is spelled differently from the field, but the assignment still stores into
	 * InitialPrice.
	 */
	public void setInitialPrice(double initalPrice) {
		InitialPrice = initalPrice;
	}

	public int getCntItemsUnit() {
		return CntItemsUnit;
	}

	public void setCntItemsUnit(int cntItemsUnit) {
		CntItemsUnit = cntItemsUnit;
	}

	public int getTaskPiecesAsWeight() {
		return TaskPiecesAsWeight;
	}

	public void setTaskPiecesAsWeight(int taskPiecesAsWeight) {
		TaskPiecesAsWeight = taskPiecesAsWeight;
	}

	public int getClassofProd() {
		return ClassofProd;
	}

	public void setClassofProd(int classofProd) {
		ClassofProd = classofProd;
	}

	public int getDestination() {
		return Destination;
	}

	public void setDestination(int destination) {
		Destination = destination;
	}

	public int getSubOperation() {
		return SubOperation;
	}

	public void setSubOperation(int subOperation) {
		SubOperation = subOperation;
	}
	
	public int getHHCMode() {
		return HHCMode;
	}

	public void setHHCMode(int hHCMode) {
		HHCMode = hHCMode;
	}

	public int getTaskUnit() {
		return TaskUnit;
	}

	public void setTaskUnit(int taskUnit) {
		TaskUnit = taskUnit;
	}

	public int getTaskItems() {
		return TaskItems;
	}

	public void setTaskItems(int taskItems) {
		TaskItems = taskItems;
	}
}

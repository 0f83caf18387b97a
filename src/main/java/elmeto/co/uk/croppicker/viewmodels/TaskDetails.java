package elmeto.co.uk.croppicker.viewmodels;

import android.database.Cursor;

import elmeto.co.uk.croppicker.util.CursorUtil;

public class TaskDetails 
{
	int ID = 0;
	String TskGuid;
	int Site = 0;
	String Description;
	int BCID = 0;
	int PayType = 0;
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
	
	public TaskDetails(Cursor workerCursor){
		this.setID(CursorUtil.getInt(workerCursor, "id"));
		this.setTskGuid(CursorUtil.getString(workerCursor,"TskGuid"));
		this.setSite(CursorUtil.getInt(workerCursor,"Site"));
		this.setDescription(CursorUtil.getString(workerCursor,"Description"));
		this.setBCID(CursorUtil.getInt(workerCursor,"BCID"));
		this.setPayType(CursorUtil.getInt(workerCursor,"PayType"));
		this.setRate(CursorUtil.getDouble(workerCursor,"Rate"));
		this.setIsHarvest(CursorUtil.getInt(workerCursor,"IsHarvest"));
		this.setOperation(CursorUtil.getInt(workerCursor,"Operation"));
		this.setMaxQty(CursorUtil.getInt(workerCursor,"MaxQty"));
		this.setWeight(CursorUtil.getDouble(workerCursor,"Weight"));
		this.setInitialPrice(CursorUtil.getDouble(workerCursor,"InitialPrice"));
		this.setCntItemsUnit(CursorUtil.getInt(workerCursor,"CntItemsUnit"));
		this.setTaskPiecesAsWeight(CursorUtil.getInt(workerCursor,"TaskPiecesAsWeight"));
		this.setSubOperation(CursorUtil.getInt(workerCursor, "SubOperation"));
		this.setHHCMode(CursorUtil.getInt(workerCursor,"HHCMode"));
		this.setClassofProd(CursorUtil.getInt(workerCursor,"Class"));
		this.setDestination(CursorUtil.getInt(workerCursor,"Destination"));
		this.setTaskUnit(CursorUtil.getInt(workerCursor, "TaskUnit"));
		this.setTaskItems(CursorUtil.getInt(workerCursor, "TaskItems"));
		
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

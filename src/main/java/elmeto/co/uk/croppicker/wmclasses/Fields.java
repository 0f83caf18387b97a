/*
 * Collects the field names the app uses as string constants, which as interface fields are
 * implicitly public, static and final. Code refers to a field through its CFIELD_ constant, so
 * each name is spelled in one place. Most values repeat the constant's suffix exactly, case
 * included.
 */
package elmeto.co.uk.croppicker.wmclasses;

public interface Fields {

    /**
     * The four Guid keys share one naming pattern, with a short prefix before Guid.
     */
    String CFIELD_JobGuid = "JobGuid";
    String CFIELD_LocGuid = "LocGuid";
    String CFIELD_WrkrGuid = "WrkrGuid";
    String CFIELD_TskGuid = "TskGuid";

    String CFIELD_GroupID = "GroupID";


    String CFIELD_id = "id";
    String CFIELD_UserID = "UserID";

    /**
     * These four values are all lower case, unlike most keys here, so any key written out by hand
     * must match that case.
     */
    String CFIELD_created= "created";
    String CFIELD_senttocloud= "senttocloud";
    String CFIELD_logicaldelete= "logicaldelete";
    String CFIELD_lastupdated= "lastupdated";

    String CFIELD_DeviceID= "DeviceID";

    String CFIELD_MaxQty= "MaxQty";
    String CFIELD_DefQty= "DefQty";

    /**
     * Time and count keys grouped together; Qty is a separate key from MaxQty and DefQty above.
     */
    String CFIELD_TransTime = "TransTime";
    String CFIELD_Stopped= "Stopped";
    String CFIELD_Worked= "Worked";
    String CFIELD_Started = "Started";
    String CFIELD_Reject= "Reject";
    String CFIELD_Qty= "Qty";

    String CFIELD_LocDesc= "LocDesc";
    String CFIELD_JobID= "JobID";
    String CFIELD_IsHarvest= "IsHarvest";
    String CFIELD_UseGlobalRate= "UseGlobalRate";
    String CFIELD_Rate= "Rate";
    String CFIELD_NewRate= "NewRate";
    String CFIELD_RateAge= "RateAge";
    String CFIELD_RatePlusDate= "RatePlusDate";
    /**
     * The stored value is "StnrdRate", which differs from the constant's suffix, so lookups must
     * go through this constant.
     */
    String CFIELD_StndrdRate= "StnrdRate";
    String CFIELD_HrvstRate= "HrvstRate";
    String CFIELD_TskPercent = "TskPercent";
    /**
     * Each BCID key pairs a prefix with BCID; the bare BCID key appears further down.
     */
    String CFIELD_TskBCID= "TskBCID";
    String CFIELD_LabelBCID= "LabelBCID";
    String CFIELD_LocBCID= "LocBCID";
    String CFIELD_WrkBCID= "WrkBCID";
    String CFIELD_IsRunning= "IsRunning";
    String CFIELD_HiRate= "HiRate";
    String CFIELD_NewThrRate= "NewThrRate";
    String CFIELD_Surname= "Surname";
    String CFIELD_Forenames= "Forenames";
    String CFIELD_DOB= "DOB";
    String CFIELD_WorkerAge= "WorkerAge";
    String CFIELD_Class= "Class";
    String CFIELD_PayType= "PayType";
    String CFIELD_PayBand= "PayBand";
    String CFIELD_Workgang= "Workgang";
    String CFIELD_Site= "Site";
    String CFIELD_Colour= "Colour";
    String CFIELD_ThrType= "ThrType";
    String CFIELD_NewTskPercent= "NewTskPercent";
    String CFIELD_ThrAmount= "ThrAmount";
    String CFIELD_CntItemsUnit= "CntItemsUnit";
    String CFIELD_TaskUnit= "TaskUnit";
    String CFIELD_ProdType= "ProdType";
    String CFIELD_HHCMode= "HHCMode";
    String CFIELD_ProdWeight= "ProdWeight";
    String CFIELD_TaskPiecesAsWeight= "TaskPiecesAsWeight";
    String CFIELD_ThrRate= "ThrRate";
    String CFIELD_TaskItems= "TaskItems";
    String CFIELD_QtyReq= "QtyReq";
    String CFIELD_Description= "Description";
    String CFIELD_TeamBCID= "TeamBCID";
    String CFIELD_BCID= "BCID";
    String CFIELD_Weight= "Weight";
    /**
     * The Total keys each follow the name of a field listed earlier.
     */
    String CFIELD_TotalWeight= "TotalWeight";
    String CFIELD_TotalQty= "TotalQty";
    String CFIELD_TotalHours= "TotalHours";
    String CFIELD_TotalCost= "TotalCost";

}

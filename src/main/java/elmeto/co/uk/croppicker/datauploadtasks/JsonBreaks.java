/*
 * Turns the rows of the Send2CloudBreaks query into one JSON payload: a root object with device
 * details and the first row's DeviceID and UserID, a Jobs array with one object per run of rows
 * sharing a JobGuid, and inside each job an Information array with one object per row. Execute,
 * buildJobs and buildInfo share one cursor, each advancing it and stopping where UserID or JobGuid
 * changes, so the rows of a group must be adjacent. With no rows nothing is built and null is
 * returned.
 */
package elmeto.co.uk.croppicker.datauploadtasks;

import android.content.Context;
import android.database.Cursor;

import elmeto.co.uk.croppicker.R;
import elmeto.co.uk.croppicker.util.CursorUtil;

public class JsonBreaks extends CreateJson {

	public JsonBreaks(Context Context) {
		super(Context);
	}

	@Override
	public String Execute(String strFarmId, String strSerial, String strBatteryLevel) {
		String dbname = this.mContext.getResources().getString(R.string.dbname);
		String strQuery = this.mContext.getResources().getString(R.string.SQL_SLCT_Send2CloudBreaks);
		Cursor c = dbHelper.dbGetCursor(strQuery);
		try {
			if (c.moveToFirst()) {

				//Begin Root
				try {
					
					Begin();
					Add(R.string.key_Format,this.mContext.getResources().getString(R.string.SQL_TBLS_Breaks));	
					Add(R.string.key_FarmID,strFarmId);
					Add(R.string.key_SerialNo,strSerial);
					// A non-numeric battery level throws NumberFormatException; the finally blocks
					// still close the root object and the cursor before it propagates.
					Add(R.string.key_Battery,Integer.parseInt(strBatteryLevel));
					Add(R.string.key_EofDGuid,myApp.strPreferenceNameValuePair(R.string.key_EofDGuid));		//Get the Guid from the Shared Preferences
					Add(R.string.key_AppVersion,myApp.myAppVersion);		//App Version
					Add(R.string.key_dbName,dbname);		//Database Name
					Add(R.string.SQL_FLDS_DeviceID,CursorUtil.getInt(c, this.mContext, R.string.SQL_FLDS_DeviceID));
					Add(R.string.SQL_FLDS_UserID,CursorUtil.getInt(c, this.mContext, R.string.SQL_FLDS_UserID));

					//Begin Jobs Array
					int thisUserID = CursorUtil.getInt(c, this.mContext, R.string.SQL_FLDS_UserID);				
					// buildJobs returns with the cursor past the end or on a row of another user,
					// so this condition fails and the body runs once; rows of later users are not
					// written.
					do {
						buildJobs(c,thisUserID);
					} while (c.isAfterLast() == false && thisUserID == CursorUtil.getInt(c, this.mContext, R.string.SQL_FLDS_UserID) && c.moveToNext());

				} finally {
					//End Root
					End();
				}
			}
		} finally {
			if (c != null && ! c.isClosed()) {
				c.close();
			}
		}
		return this.mJson;
	}

	/**
	 * Each job object takes JobID and JobGuid from its group's first row, then buildInfo consumes
	 * the group; e.g. rows (U1,J1),(U1,J1),(U1,J2) give two job objects, the first with two
	 * Information entries and the second with one.
	 */
	private void buildJobs(Cursor c, int UserID) {
		try {
			BeginArray(R.string.key_Jobs);

			//Begin Job  
			while (c.isAfterLast() == false) {
				try {
					Begin();
					Add(R.string.SQL_FLDS_JobID,CursorUtil.getInt(c, this.mContext, R.string.SQL_FLDS_JobID));		//Get ID Value
					Add(R.string.SQL_FLDS_JobGuid,CursorUtil.getString(c, this.mContext, R.string.SQL_FLDS_JobGuid));						
					String sThisJobGuid = CursorUtil.getString(c, this.mContext, R.string.SQL_FLDS_JobGuid);

					buildInfo(c, UserID, sThisJobGuid);
				} finally {
					//End Build Info Array
					End();
				}
				//if next Record is a new User, then end current jobs array
				if (c.isAfterLast() == true || UserID != CursorUtil.getInt(c, this.mContext, R.string.SQL_FLDS_UserID)) break;
			} //end while
		} finally {
			//End Get Jobs Array
			EndArray();
		}
	}

	private void buildInfo(Cursor c, int UserID, String sThisJobGuid) {
		//Begin Info Array
		try {
			BeginArray(R.string.key_Information);
			// JobGuid is compared ignoring case; the loop ends on the first row of another user or
			// job and leaves the cursor there for buildJobs.
			while (c.isAfterLast() == false && c.isAfterLast() == false && UserID == CursorUtil.getInt(c, this.mContext, R.string.SQL_FLDS_UserID)  && sThisJobGuid.equalsIgnoreCase(CursorUtil.getString(c, this.mContext, R.string.SQL_FLDS_JobGuid))) {
				//Begin Info 
				try {
					Begin();
					// Action comes first when present; for a CloudAction outside 0, 2 and 3 the
					// object starts with ATID.
					AddAction(c);
					Add(R.string.key_ATID,CursorUtil.getInt(c, this.mContext, R.string.SQL_FLDS_Id));		//Get ID Value
					Add(R.string.SQL_FLDS_WrkBCID,CursorUtil.getInt(c, this.mContext, R.string.SQL_FLDS_WrkBCID));

					Add(R.string.SQL_FLDS_WrkrGuid,CursorUtil.getString(c, this.mContext, R.string.SQL_FLDS_WrkrGuid));
					Add(R.string.SQL_FLDS_Started,CursorUtil.getString(c, this.mContext, R.string.SQL_FLDS_Started));		//Get String Value for Started Date	
					Add(R.string.SQL_FLDS_Duration,CursorUtil.getInt(c, this.mContext, R.string.SQL_FLDS_Duration));
					Add(R.string.SQL_FLDS_LastUpdated,CursorUtil.getString(c, this.mContext, R.string.SQL_FLDS_LastUpdated));

				} finally {
					End();
				}
				c.moveToNext();
			}
		} finally {
			//End Info Array
			EndArray();
		}
	}
}

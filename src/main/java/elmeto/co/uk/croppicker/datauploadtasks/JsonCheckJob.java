package elmeto.co.uk.croppicker.datauploadtasks;

import android.content.Context;

import elmeto.co.uk.croppicker.R;

/**
 * Header-only message with no cursor; Format is the FinishedForDay table name and DeviceID comes
 * from the shared preference, not a row.
 */
public class JsonCheckJob extends CreateJson {

	public JsonCheckJob(Context Context) {
		super(Context);
	}
	
	@Override
	public String Execute(String strFarmId, String strSerial, String strBatteryLevel) {
		String dbname = this.mContext.getResources().getString(R.string.dbname);
		
		//Begin Root
		try {
			Begin();
			Add(R.string.key_Format,this.mContext.getResources().getString(R.string.SQL_TBLS_FinishedForDay));
			Add(R.string.key_FarmID,strFarmId);
			Add(R.string.key_SerialNo,strSerial);
			// Battery level must parse as an int or this throws.
			Add(R.string.key_Battery,Integer.parseInt(strBatteryLevel));
			Add(R.string.key_EofDGuid,myApp.strPreferenceNameValuePair(R.string.key_EofDGuid)); //Get the Guid from the Shared Preferences
			Add(R.string.key_AppVersion,myApp.myAppVersion);
			Add(R.string.key_dbName,dbname);
			Add(R.string.SQL_FLDS_DeviceID,myApp.strPreferenceNameValuePair("DeviceID")); //Get the Device ID from the Shared Preferences
		} finally {
			//End Root
			End();
		}

		return this.mJson; //Return the Json Object
	}

}

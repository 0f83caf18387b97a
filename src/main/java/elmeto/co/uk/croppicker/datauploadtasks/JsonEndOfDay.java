/*
 * Builds the end-of-day JSON message from the arguments and stored values alone, with no database
 * query. It opens one object, adds the format tag, farm, serial number, battery, end-of-day guid,
 * app version, database name and device ID, then closes the object and returns mJson.
 */
package elmeto.co.uk.croppicker.datauploadtasks;

import android.content.Context;

import elmeto.co.uk.croppicker.R;

public class JsonEndOfDay extends CreateJson {

  // Constructor
  public JsonEndOfDay(Context context) {
    super(context);
  }

  @Override
  public String Execute(String FarmID,
                        String SerialNo,
                        String Battery) {

    // Database name
    String dbName = mContext.getResources().getString(R.string.dbname);

    try {

      // Begin
      Begin();

      // Add Format
      Add(R.string.key_Format, mContext.getResources().getString(R.string.SQL_TBLS_FinishedForDay));  // String

      // Add the data to the JSON
      Add(R.string.key_FarmID, FarmID);
      Add(R.string.key_SerialNo, SerialNo);
      // Integer.parseInt throws NumberFormatException for a null or non-numeric Battery; the
      // finally block still calls End() before that exception propagates.
      Add(R.string.key_Battery, Integer.parseInt(Battery));
      Add(R.string.key_EofDGuid, myApp.strPreferenceNameValuePair(R.string.key_EofDGuid));
      Add(R.string.key_AppVersion, myApp.myAppVersion);
      Add(R.string.key_dbName, dbName);
      Add(R.string.SQL_FLDS_DeviceID, myApp.strPreferenceNameValuePair("DeviceID"));
    } finally {
      End();
    }

    return mJson;
  }
}

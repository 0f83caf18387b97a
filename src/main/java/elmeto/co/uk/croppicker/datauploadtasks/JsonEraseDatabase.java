package elmeto.co.uk.croppicker.datauploadtasks;

import android.content.Context;
import android.database.Cursor;

import elmeto.co.uk.croppicker.R;
import elmeto.co.uk.croppicker.util.CursorUtil;

/**
 * Builds a header-only payload from the first row of the erase query; any further rows are
 * ignored.
 */
public class JsonEraseDatabase extends CreateJson {

    // Constructor
    public JsonEraseDatabase(Context context) {
        super(context);
    }

    /**
     * With no rows nothing is written, and mJson is returned as CreateJson left it. A non-numeric
     * Battery makes Integer.parseInt throw, but End and the cursor close still run.
     */
    @Override
    public String Execute(String FarmID,
                          String SerialNo,
                          String Battery) {

        // Database variable
        Cursor cursor = null;

        // Database name
        String dbName = mContext.getResources().getString(R.string.dbname);

        try {

            // Build the Query for creating the JSON data
            String sql = mContext.getResources().getString(R.string.SQL_SLCT_Send2CloudEraseDB);

            // Populate the cursor with the Data to encode
            cursor = dbHelper.dbGetCursor(sql);

            // check if the database has data to send
            if (cursor.moveToFirst()) {
                try {
                    // Begin
                    Begin();

                    // Add Format
                    Add(R.string.key_Format, mContext.getResources().getString(R.string.SQL_TBLS_EraseDatabase));  // String

                    // Add the data to the JSON
                    Add(R.string.key_FarmID, FarmID);
                    Add(R.string.key_SerialNo, SerialNo);
                    Add(R.string.key_Battery, Integer.parseInt(Battery));
                    // Unlike the other payloads, EofDGuid here comes from the row rather than from
                    // preferences.
                    Add(R.string.key_EofDGuid, CursorUtil.getString(cursor, mContext, R.string.SQL_FLDS_EofDGuid));
                    Add(R.string.key_AppVersion, myApp.myAppVersion);
                    Add(R.string.key_dbName, dbName);
                    Add(R.string.SQL_FLDS_DeviceID, CursorUtil.getInt(cursor, mContext, R.string.SQL_FLDS_DeviceID));
                    Add(R.string.SQL_FLDS_UserID, CursorUtil.getInt(cursor, mContext, R.string.SQL_FLDS_UserID));

                } finally {
                    End();
                }
            }
        } finally {
            // Close the cursor
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return mJson;
    }
}

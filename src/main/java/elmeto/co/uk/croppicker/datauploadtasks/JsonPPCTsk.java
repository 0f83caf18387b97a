/*
 * Builds the JSON upload for task rows: a root object with the header fields and the first row's
 * device and user ids, then an Information array with one object per task row. buildInfo reads and
 * advances the cursor owned by Execute, so rows must come grouped by user id, and only the first
 * user's rows are written per call. The cursor is closed in every case, and the text accumulated
 * in the inherited mJson is returned.
 */
package elmeto.co.uk.croppicker.datauploadtasks;

import android.content.Context;
import android.database.Cursor;

import elmeto.co.uk.croppicker.R;
import elmeto.co.uk.croppicker.util.CursorUtil;

public class JsonPPCTsk extends CreateJson
{
    public JsonPPCTsk(Context context) {
        super(context);
    }

    @Override
    public String Execute(String farmID, String serialNo, String battery)
    {
        Cursor cursor = null;
        String dbName = mContext.getResources().getString(R.string.dbname);

        try {
            String strSql = mContext.getResources().getString(R.string.SQL_SLCT_Send2CloudPpcTsk);
            cursor = dbHelper.dbGetCursor(strSql);
            // With no rows nothing is begun, and mJson is returned as the base class holds it.
            if (cursor.moveToFirst())
            {
                try {
                    Begin();
                    Add(R.string.key_Format, mContext.getResources().getString(R.string.SQL_TBLS_PPCTsk));
                    Add(R.string.key_FarmID, farmID);
                    Add(R.string.key_SerialNo, serialNo);
                    // A battery string that is not a whole number makes Integer.parseInt throw
                    // NumberFormatException; End and close still run from the finally blocks.
                    Add(R.string.key_Battery, Integer.parseInt(battery));
                    Add(R.string.key_EofDGuid, myApp.strPreferenceNameValuePair(R.string.key_EofDGuid));
                    Add(R.string.key_AppVersion, myApp.myAppVersion);
                    Add(R.string.key_dbName, dbName);

                    Add(R.string.SQL_FLDS_DeviceID, CursorUtil.getInt(cursor, mContext, R.string.SQL_FLDS_DeviceID));
                    Add(R.string.SQL_FLDS_UserID, CursorUtil.getInt(cursor, mContext, R.string.SQL_FLDS_UserID));

                    // Kept so buildInfo can stop at the first row of a different user.
                    int userID = CursorUtil.getInt(cursor, mContext, R.string.SQL_FLDS_UserID);
                    // buildInfo only returns past the end or on another user's row, so the loop
                    // condition then fails and the body runs once; isAfterLast comes first so no
                    // column is read past the end.
                    do {
                        buildInfo(cursor, userID);     // Task Info
                    } while (!(cursor.isAfterLast()) && (userID == CursorUtil.getInt(cursor, mContext, R.string.SQL_FLDS_UserID)) && cursor.moveToNext());

                } finally {
                    End();
                }
            }
        }
        finally {
            if (cursor != null) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return mJson;
    }

    /**
     * Writes one object per consecutive row of userID under Information and leaves the cursor on
     * the next user's first row or past the end; rows of users 3,3,3,8 give three objects and stop
     * on the fourth row.
     */
    private void buildInfo(Cursor cursor, int userID)
    {
        try {
            BeginArray(R.string.key_Information);
            while (!cursor.isAfterLast()) {
                if (cursor.isAfterLast() || (userID != CursorUtil.getInt(cursor, mContext, R.string.SQL_FLDS_UserID)))
                    break;
                try {
                    Begin();
                    // AddAction is called before the row's own fields, so whatever it writes comes
                    // first in each object.
                    AddAction(cursor);
                    Add(R.string.key_ATID, CursorUtil.getInt(cursor, mContext, R.string.SQL_FLDS_Id));

                    Add(R.string.SQL_FLDS_JobID, CursorUtil.getInt(cursor, mContext, R.string.SQL_FLDS_JobID));
                    Add(R.string.SQL_FLDS_JobGuid, CursorUtil.getString(cursor, mContext, R.string.SQL_FLDS_JobGuid));
                    Add(R.string.SQL_FLDS_BCID, CursorUtil.getInt(cursor, mContext, R.string.SQL_FLDS_BCID));

                    Add(R.string.SQL_FLDS_TskGuid, CursorUtil.getString(cursor, mContext, R.string.SQL_FLDS_TskGuid));
                    Add(R.string.SQL_FLDS_Description, CursorUtil.getString(cursor, mContext, R.string.SQL_FLDS_Description));
                    Add(R.string.SQL_FLDS_PayType, CursorUtil.getInt(cursor, mContext, R.string.SQL_FLDS_PayType));

                    Add(R.string.SQL_FLDS_DefQty, CursorUtil.getDouble(cursor, mContext, R.string.SQL_FLDS_DefQty));
                    Add(R.string.SQL_FLDS_MaxQty, CursorUtil.getDouble(cursor, mContext, R.string.SQL_FLDS_MaxQty));
                    Add(R.string.SQL_FLDS_TskPercent, CursorUtil.getDouble(cursor, mContext, R.string.SQL_FLDS_TskPercent));
                    Add(R.string.SQL_FLDS_Rate, CursorUtil.getDouble(cursor, mContext, R.string.SQL_FLDS_Rate));
                    Add(R.string.SQL_FLDS_IsHarvest, CursorUtil.getBoolean(cursor, mContext, R.string.SQL_FLDS_IsHarvest));
                    Add(R.string.SQL_FLDS_Weight, CursorUtil.getDouble(cursor, mContext, R.string.SQL_FLDS_Weight));

                    Add(R.string.SQL_FLDS_TotalHours, CursorUtil.getDouble(cursor, mContext, R.string.SQL_FLDS_TotalHours));
                    Add(R.string.SQL_FLDS_TotalCost, CursorUtil.getDouble(cursor, mContext, R.string.SQL_FLDS_TotalCost));
                    Add(R.string.SQL_FLDS_TotalQty, CursorUtil.getDouble(cursor, mContext, R.string.SQL_FLDS_TotalQty));
                    Add(R.string.SQL_FLDS_TotalWeight, CursorUtil.getDouble(cursor, mContext, R.string.SQL_FLDS_TotalWeight));

                    // The Thr values, ThrType included, are read and sent as doubles.
                    Add(R.string.SQL_FLDS_ThrType, CursorUtil.getDouble(cursor, mContext, R.string.SQL_FLDS_ThrType));
                    Add(R.string.SQL_FLDS_ThrAmount, CursorUtil.getDouble(cursor, mContext, R.string.SQL_FLDS_ThrAmount));
                    Add(R.string.SQL_FLDS_ThrRate, CursorUtil.getDouble(cursor, mContext, R.string.SQL_FLDS_ThrRate));
                    Add(R.string.SQL_FLDS_QtyReq, CursorUtil.getDouble(cursor, mContext, R.string.SQL_FLDS_QtyReq));
                    // The key sent is ClassofProd, but its value comes from the Class column.
                    Add(R.string.SQL_FLDS_ClassofProd, CursorUtil.getInt(cursor, mContext, R.string.SQL_FLDS_Class));

                    Add(R.string.SQL_FLDS_LastUpdated, CursorUtil.getString(cursor, mContext, R.string.SQL_FLDS_LastUpdated));

                } finally {
                    // End runs in finally so each element is closed even when reading a column
                    // throws; EndArray closes the array the same way.
                    End();
                }

                cursor.moveToNext();
            }
        } finally {
            EndArray();
        }
    }
}

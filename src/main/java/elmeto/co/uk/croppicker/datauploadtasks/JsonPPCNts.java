/*
 * Builds the JSON upload for note rows, nested by job: header fields and the first row's device
 * and user ids, then a Jobs array whose elements each hold a job id, a GUID and an Information
 * array of that job's rows. Execute, buildJobs and buildInfo share one cursor, and only buildInfo
 * moves it, so the query must return rows grouped by user and then by job GUID. Only the first
 * user's rows are written; the cursor is closed before mJson is returned.
 */
package elmeto.co.uk.croppicker.datauploadtasks;

import android.content.Context;
import android.database.Cursor;

import elmeto.co.uk.croppicker.R;
import elmeto.co.uk.croppicker.util.CursorUtil;

public class JsonPPCNts extends CreateJson
{
    public JsonPPCNts(Context context) {
        super(context);
    }

    @Override
    public String Execute(String farmID, String serialNo, String battery)
    {
        Cursor cursor = null;
        String dbName = mContext.getResources().getString(R.string.dbname);
        try {
            String strSql = mContext.getResources().getString(R.string.SQL_SLCT_Send2CloudPpcNts);
            cursor = dbHelper.dbGetCursor(strSql);
            if (cursor.moveToFirst())
            {
                try {
                    Begin();
                    Add(R.string.key_Format, mContext.getResources().getString(R.string.SQL_TBLS_PPCNts));
                    Add(R.string.key_FarmID, farmID);
                    Add(R.string.key_SerialNo, serialNo);
                    // Integer.parseInt throws NumberFormatException on a non-numeric battery
                    // string; End and cursor.close still run from the finally blocks.
                    Add(R.string.key_Battery, Integer.parseInt(battery));
                    Add(R.string.key_EofDGuid, myApp.strPreferenceNameValuePair(R.string.key_EofDGuid));
                    Add(R.string.key_AppVersion, myApp.myAppVersion);

                    Add(R.string.key_dbName, dbName);
                    Add(R.string.SQL_FLDS_DeviceID, CursorUtil.getInt(cursor, mContext, R.string.SQL_FLDS_DeviceID));
                    Add(R.string.SQL_FLDS_UserID, CursorUtil.getInt(cursor, mContext, R.string.SQL_FLDS_UserID));
                    int userID = CursorUtil.getInt(cursor, mContext, R.string.SQL_FLDS_UserID);

                    // buildJobs returns only past the end or on another user's row, so this
                    // condition is then false and the body runs once.
                    do{
                        buildJobs(cursor, userID);
                    }while (!(cursor.isAfterLast()) && (userID == CursorUtil.getInt(cursor, mContext, R.string.SQL_FLDS_UserID)) && cursor.moveToNext());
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
     * Groups consecutive rows of userID into job objects, each keyed by the GUID on the row where
     * it starts. Rows (u1,A),(u1,A),(u1,B),(u2,C) give job A with two entries and job B with one,
     * then stop on the u2 row; a GUID that reappears after another GUID starts a second job
     * object.
     */
    private void buildJobs(Cursor cursor, int userID)
    {
        try {
            BeginArray(R.string.key_Jobs);
            while (!cursor.isAfterLast())
            {
                try {
                    Begin();
                    Add(R.string.SQL_FLDS_JobID, CursorUtil.getInt(cursor, mContext, R.string.SQL_FLDS_JobID));
                    Add(R.string.SQL_FLDS_JobGuid, CursorUtil.getString(cursor, mContext, R.string.SQL_FLDS_JobGuid));
                    // buildInfo consumes this job's rows, so when it returns the cursor is on the
                    // next job's first row or past the end.
                    buildInfo(cursor, userID, CursorUtil.getString(cursor, mContext, R.string.SQL_FLDS_JobGuid));     // Job Info
                } finally {
                    End();
                }
                // Checked after buildInfo, because only then has the cursor reached the next
                // group.
                if (cursor.isAfterLast() || (userID != CursorUtil.getInt(cursor, mContext, R.string.SQL_FLDS_UserID)))
                    break;
            }

        } finally {
            EndArray();
        }
    }

    private void buildInfo(Cursor cursor, int userID, String jobGuid)
    {
        try {
            BeginArray(R.string.key_Information);
            while (!cursor.isAfterLast()) {
                // GUIDs are compared ignoring case, so two differing only in letter case count as
                // the same job.
                if (cursor.isAfterLast() || userID != CursorUtil.getInt(cursor, mContext, R.string.SQL_FLDS_UserID) || !jobGuid.equalsIgnoreCase(CursorUtil.getString(cursor, mContext, R.string.SQL_FLDS_JobGuid)))
                    break;
                try {
                    Begin();
                    AddAction(cursor);
                    Add(R.string.key_ATID, CursorUtil.getInt(cursor, mContext, R.string.SQL_FLDS_Id));
                    Add(R.string.SQL_FLDS_WrkBCID, CursorUtil.getInt(cursor, mContext, R.string.SQL_FLDS_WrkBCID));
                    Add(R.string.SQL_FLDS_WrkrGuid, CursorUtil.getString(cursor, mContext, R.string.SQL_FLDS_WrkrGuid));
                    Add(R.string.SQL_FLDS_Notes, CursorUtil.getString(cursor, mContext, R.string.SQL_FLDS_Notes));
                    Add(R.string.SQL_FLDS_TransTime, CursorUtil.getString(cursor, mContext, R.string.SQL_FLDS_TransTime));
                    Add(R.string.SQL_FLDS_NTime, CursorUtil.getString(cursor, mContext, R.string.SQL_FLDS_NTime));
                    Add(R.string.SQL_FLDS_OTime, CursorUtil.getString(cursor, mContext, R.string.SQL_FLDS_OTime));
                    Add(R.string.SQL_FLDS_ActionType, CursorUtil.getInt(cursor, mContext, R.string.SQL_FLDS_ActionType));
                    Add(R.string.SQL_FLDS_LastUpdated, CursorUtil.getString(cursor, mContext, R.string.SQL_FLDS_LastUpdated));
                } finally {
                    End();
                }
                // Each row is advanced exactly once, here, which is how buildJobs finds where the
                // job ended.
                cursor.moveToNext();
            }
        } finally
        {
            EndArray();
        }
    }
}

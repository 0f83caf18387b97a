/*
 * Turns the rows of the Send2CloudProduction query into one JSON document for upload. Execute
 * writes a header from its arguments, app settings and the first row, then nested arrays of jobs,
 * tasks, workers and information entries. All levels share one cursor that only buildInfo
 * advances, and each level loops while the current row keeps its parent keys. The query must
 * therefore return rows grouped by UserID, JobGuid, TskBCID and WrkBCID. Every Begin and
 * BeginArray is paired with End or EndArray in a finally block.
 */
package elmeto.co.uk.croppicker.datauploadtasks;

import android.content.Context;
import android.database.Cursor;

import elmeto.co.uk.croppicker.R;
import elmeto.co.uk.croppicker.util.CursorUtil;

// Builds the JSON for the production records waiting to be sent to the cloud
public class JsonProduction extends CreateJson {

    public JsonProduction(Context context) {
        super(context);
    }

    /**
     * With no rows nothing is opened, and mJson is returned as the base class left it.
     */
    @Override
    public String Execute(String strFarmID, String strSerialNo, String strBattery) {

        String strDbName = mContext.getResources().getString(R.string.dbname);
        Cursor c = null;
        try {
            String mSQL = mContext.getResources().getString(R.string.SQL_SLCT_Send2CloudProduction);
            c = dbHelper.dbGetCursor(mSQL);

            if (c.moveToFirst()) {
                try {
                    // open the object
                    Begin();

                    Add(R.string.key_Format, mContext.getResources().getString(R.string.SQL_TBLS_Production)) ;
                    Add(R.string.key_FarmID, strFarmID) ;
                    Add(R.string.key_SerialNo, strSerialNo) ;
                    // Integer.parseInt throws NumberFormatException on a null or non-numeric
                    // battery string; the finally blocks still close the object and the cursor.
                    Add(R.string.key_Battery, Integer.parseInt(strBattery)) ;
                    Add(R.string.key_EofDGuid, myApp.strPreferenceNameValuePair(R.string.key_EofDGuid)) ;
                    Add(R.string.key_AppVersion, myApp.myAppVersion) ;
                    Add(R.string.key_dbName, strDbName) ;
                    Add(R.string.SQL_FLDS_DeviceID, CursorUtil.getInt(c, mContext, R.string.SQL_FLDS_DeviceID)) ;

                    Add(R.string.SQL_FLDS_UserID, CursorUtil.getInt(c, mContext, R.string.SQL_FLDS_UserID)) ;

                    // The first row's user bounds every nested level, so grouping stops at the
                    // first row of another user.
                    int intUserID = CursorUtil.getInt(c, mContext, R.string.SQL_FLDS_UserID) ;

                    // buildJobs returns only at the end of the cursor or at another user's row, so
                    // this loop ends after one pass and the JSON carries the first user's rows
                    // only.
                    do {
                        buildJobs(c, intUserID);
                    } while (!c.isAfterLast() && intUserID == CursorUtil.getInt(c, mContext, R.string.SQL_FLDS_UserID) && c.moveToNext());
                } finally {
                    // close the object
                    End();
                }
            }
        } finally {
            if (c != null && !c.isClosed())
                c.close();
        }

        // return the new json
        return this.mJson;
    }

    /**
     * Writes the Jobs array for one user, one object per job, each filled by buildTasks, which
     * consumes that job's rows before control returns here.
     */
    private void buildJobs(Cursor c, int intUserID) {

        try {
            // open the array
            BeginArray(R.string.key_Jobs);

            while (!c.isAfterLast()) {
                try {
                    // open the object
                    Begin();

                    Add(R.string.SQL_FLDS_JobID, CursorUtil.getInt(c, mContext, R.string.SQL_FLDS_JobID)) ;

                    Add(R.string.SQL_FLDS_JobGuid, CursorUtil.getString(c, mContext, R.string.SQL_FLDS_JobGuid)) ;

                    buildTasks(c, intUserID, CursorUtil.getString(c, mContext, R.string.SQL_FLDS_JobGuid));
                } finally {
                    // close the object
                    End();
                }

                // The cursor already sits past the job just written; the end or a new user closes
                // the array, while a new JobGuid of the same user opens another job.
                if (c.isAfterLast() || intUserID != CursorUtil.getInt(c, mContext, R.string.SQL_FLDS_UserID)) {
                    break;
                }
            }

        } finally {
            // close the array
            EndArray();
        }
    }

    /**
     * JobGuid is compared ignoring case, so GUIDs that differ only in letter case form one job.
     */
    private void buildTasks(Cursor c, int intUserID, String strJobGuid) {

        try {
            // open the array
            BeginArray(R.string.key_Tasks);

            while (!c.isAfterLast()) {
                try {
                    // open the object
                    Begin();

                    Add(R.string.SQL_FLDS_TskBCID, CursorUtil.getInt(c, mContext, R.string.SQL_FLDS_TskBCID)) ;

                    Add(R.string.SQL_FLDS_TskGuid, CursorUtil.getString(c, mContext, R.string.SQL_FLDS_TskGuid)) ;

                    buildWorkers(c, intUserID, strJobGuid, CursorUtil.getInt(c, mContext, R.string.SQL_FLDS_TskBCID));
                } finally {
                    // close the object
                    End();
                }

                // A new TskBCID within the same user and job opens another task; any other change
                // ends the array.
                if (c.isAfterLast() || intUserID != CursorUtil.getInt(c, mContext, R.string.SQL_FLDS_UserID) || !strJobGuid.equalsIgnoreCase(CursorUtil.getString(c, mContext, R.string.SQL_FLDS_JobGuid))) {
                    break;
                }
            }

        } finally {
            // close the array
            EndArray();
        }
    }

    private void buildWorkers(Cursor c, int intUserID, String strJobGuid, int intTaskID) {

        try {
            // open the array
            BeginArray(R.string.key_Workers);

            while (!c.isAfterLast()) {
                try {
                    // open the object
                    Begin();

                    Add(R.string.SQL_FLDS_WrkBCID, CursorUtil.getInt(c, mContext, R.string.SQL_FLDS_WrkBCID)) ;

                    Add(R.string.SQL_FLDS_WrkrGuid, CursorUtil.getString(c, mContext, R.string.SQL_FLDS_WrkrGuid)) ;

                    buildInfo(c, intUserID, strJobGuid, intTaskID, CursorUtil.getInt(c, mContext, R.string.SQL_FLDS_WrkBCID));
                } finally {
                    // close the object
                    End();
                }

                // Only a new WrkBCID under the same user, job and task loops again.
                if (c.isAfterLast() || intUserID != CursorUtil.getInt(c, mContext, R.string.SQL_FLDS_UserID) || !strJobGuid.equalsIgnoreCase(CursorUtil.getString(c, mContext, R.string.SQL_FLDS_JobGuid)) || intTaskID != CursorUtil.getInt(c, mContext, R.string.SQL_FLDS_TskBCID)) {
                    break;
                }
            }

        } finally {
            // close the array
            EndArray();
        }
    }

    /**
     * Writes one information object per row of a single worker.
     */
    private void buildInfo(Cursor c, int intUserID, String strJobGuid, int intTaskID, int intWorkerID) {

        try {
            // open the array
            BeginArray(R.string.key_Information);

            // The worker's keys were read from this same row, so the first test passes and at
            // least one row is consumed per worker, which keeps every outer loop moving. Example:
            // rows (user 5, job A, task 10, worker 7), (5, A, 10, 7), (5, A, 10, 8) give one job,
            // one task, worker 7 with two entries and worker 8 with one.
            while (!c.isAfterLast() && !c.isAfterLast() && intUserID == CursorUtil.getInt(c, mContext, R.string.SQL_FLDS_UserID) && strJobGuid.equalsIgnoreCase(CursorUtil.getString(c, mContext, R.string.SQL_FLDS_JobGuid)) && intTaskID == CursorUtil.getInt(c, mContext, R.string.SQL_FLDS_TskBCID) && intWorkerID == CursorUtil.getInt(c, mContext, R.string.SQL_FLDS_WrkBCID)) {
                try {

                    // open the object
                    Begin();

                    // Add the Action
                    AddAction(c);

                    // The row's Id is sent under the ATID key, not under its own field name.
                    Add(R.string.key_ATID, CursorUtil.getInt(c, mContext, R.string.SQL_FLDS_Id)) ;

                    Add(R.string.SQL_FLDS_TransTime, CursorUtil.getString(c, mContext, R.string.SQL_FLDS_TransTime)) ;

                    Add(R.string.SQL_FLDS_Qty, CursorUtil.getDouble(c, mContext, R.string.SQL_FLDS_Qty)) ;

                    Add(R.string.SQL_FLDS_Rate, CursorUtil.getDouble(c, mContext, R.string.SQL_FLDS_Rate)) ;

                    Add(R.string.SQL_FLDS_TotalCost, CursorUtil.getDouble(c, mContext, R.string.SQL_FLDS_TotalCost)) ;

                    Add(R.string.SQL_FLDS_LabelBCID, CursorUtil.getInt(c, mContext, R.string.SQL_FLDS_LabelBCID)) ;

                    Add(R.string.SQL_FLDS_ProdType, CursorUtil.getInt(c, mContext, R.string.SQL_FLDS_ProdType)) ;

                    Add(R.string.SQL_FLDS_ProdWeight, CursorUtil.getDouble(c, mContext, R.string.SQL_FLDS_ProdWeight)) ;

                    Add(R.string.SQL_FLDS_TeamBCID, CursorUtil.getInt(c, mContext, R.string.SQL_FLDS_TeamBCID)) ;

                    Add(R.string.SQL_FLDS_Reject, CursorUtil.getBoolean(c, mContext, R.string.SQL_FLDS_Reject)) ;

                    Add(R.string.SQL_FLDS_LastUpdated, CursorUtil.getString(c, mContext, R.string.SQL_FLDS_LastUpdated)) ;

                } finally {
                    // close the object
                    End();
                }

                // Moving the shared cursor here is what advances every outer loop; once past the
                // last row, all of them stop.
                c.moveToNext();
            }

        } finally {
            // close the array
            EndArray();
        }
    }
}

package elmeto.co.uk.croppicker.datauploadtasks;

import android.content.Context;
import android.database.Cursor;

import elmeto.co.uk.croppicker.R;
import elmeto.co.uk.croppicker.util.CursorUtil;

/**
 * Encodes unsent clocking rows as one JSON object: header fields, then Jobs, each holding an
 * Information array of rows. Grouping relies on the query ordering rows by UserID and then
 * JobGuid, because a group ends at the first row whose key differs. A job split across two runs
 * would appear twice.
 */
public class JsonClocking extends CreateJson {

  // Constructor
  public JsonClocking(Context context) {
    super(context);
  }

  /**
   * With no rows nothing is written, and mJson is returned as CreateJson left it. A null or
   * non-numeric Battery makes Integer.parseInt throw, but the finally blocks still close the
   * cursor.
   */
  @Override
  public String Execute(String FarmID, String SerialNo, String Battery) {

    // Database variable
    Cursor cursor = null;

    // Database name
    String dbName = mContext.getResources().getString(R.string.dbname);

    try {

      // Build the Query for creating the JSON data
      String sql = mContext.getResources().getString(R.string.SQL_SLCT_Send2CloudClocking);

      // Populate the cursor with the Data to encode
      cursor = dbHelper.dbGetCursor(sql);

      // check if the database has data to send
      if (cursor.moveToFirst()) {
        try {
          // Begin
          Begin();

          // Add Format
          Add(R.string.key_Format, mContext.getResources().getString(R.string.SQL_TBLS_Clocking));  // String

          // Add the data to the JSON
          Add(R.string.key_FarmID, FarmID);
          Add(R.string.key_SerialNo, SerialNo);
          Add(R.string.key_Battery, Integer.parseInt(Battery));
          Add(R.string.key_EofDGuid, myApp.strPreferenceNameValuePair(R.string.key_EofDGuid));
          Add(R.string.key_AppVersion, myApp.myAppVersion);
          Add(R.string.key_dbName, dbName);
          // DeviceID and UserID in the header come from the first row only.
          Add(R.string.SQL_FLDS_DeviceID, CursorUtil.getInt(cursor, mContext, R.string.SQL_FLDS_DeviceID));
          Add(R.string.SQL_FLDS_UserID, CursorUtil.getInt(cursor, mContext, R.string.SQL_FLDS_UserID));

          // store ID for comparison
          int id = CursorUtil.getInt(cursor, mContext, R.string.SQL_FLDS_UserID);

          // buildJobs only returns past the last row or on a row with another UserID, so this loop
          // makes a single pass. The payload holds only the first UserID's rows.
          do {
            buildJobs(cursor, id);
          } while (!(cursor.isAfterLast()) && (id == CursorUtil.getInt(cursor, mContext, R.string.SQL_FLDS_UserID)) && (cursor.moveToNext()));

        } finally {
          // End runs even when a read throws, so each Begin stays paired.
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

  /**
   * Writes one Jobs entry per run of rows sharing a JobGuid within the current UserID. It is
   * entered with the cursor on a row and returns with it past the last row or on the first row of
   * another UserID.
   */
  private void buildJobs(Cursor cursor, int id) {

    try {
      // Add parent JSONArray
      BeginArray(R.string.key_Jobs);

      // Cycle round the jobs while records remain for the same UserID
      while (!cursor.isAfterLast()) {
        try {
          // Write the job data
          Begin();

          // Add the data to the JSON
          Add(R.string.SQL_FLDS_JobID, CursorUtil.getInt(cursor, mContext, R.string.SQL_FLDS_JobID));
          // JobID and JobGuid come from the job's first row. buildInfo then moves the cursor past
          // all of that job's rows.
          Add(R.string.SQL_FLDS_JobGuid, CursorUtil.getString(cursor, mContext, R.string.SQL_FLDS_JobGuid));

          // The current row always matches its own JobGuid, so buildInfo consumes at least one row
          // and this loop always advances.
          buildInfo(cursor, id, CursorUtil.getString(cursor, mContext, R.string.SQL_FLDS_JobGuid));

        } finally {
          End();
        }

        // Stop when there are no more records or the UserID has changed
        if ((cursor.isAfterLast()) || !(id == CursorUtil.getInt(cursor, mContext, R.string.SQL_FLDS_UserID))) break;
      }

    } finally {
      EndArray();
    }
  }

  /**
   * Writes one Information entry per row and advances the cursor. It stops at the end, at another
   * UserID, or at a JobGuid that differs when compared ignoring case.
   */
  private void buildInfo(Cursor cursor, int id, String JobGuid) {

    try {
      // Write the information array
      BeginArray(R.string.key_Information);

      // Cycle round the information details while records remain for the same UserID
      while (!(cursor.isAfterLast()) && !(cursor.isAfterLast()) && (id == CursorUtil.getInt(cursor, mContext, R.string.SQL_FLDS_UserID))) {
        // check if the JobGuid has changed
        if (!JobGuid.equalsIgnoreCase(CursorUtil.getString(cursor, mContext, R.string.SQL_FLDS_JobGuid))) break;

        try {
          // Write the record data
          Begin();

          // Add the data to the JSON
          AddAction(cursor);
          // ATID carries the row's Id column.
          Add(R.string.key_ATID, CursorUtil.getInt(cursor, mContext, R.string.SQL_FLDS_Id));

          Add(R.string.SQL_FLDS_WrkBCID, CursorUtil.getInt(cursor, mContext, R.string.SQL_FLDS_WrkBCID));
          Add(R.string.SQL_FLDS_WrkrGuid, CursorUtil.getString(cursor, mContext, R.string.SQL_FLDS_WrkrGuid));
          Add(R.string.SQL_FLDS_TskBCID, CursorUtil.getInt(cursor, mContext, R.string.SQL_FLDS_TskBCID));


          Add(R.string.SQL_FLDS_Started, CursorUtil.getString(cursor, mContext, R.string.SQL_FLDS_Started));
          Add(R.string.SQL_FLDS_Stopped, CursorUtil.getString(cursor, mContext, R.string.SQL_FLDS_Stopped));
          Add(R.string.SQL_FLDS_TskPercent, CursorUtil.getDouble(cursor, mContext, R.string.SQL_FLDS_TskPercent));
          Add(R.string.SQL_FLDS_HRate, CursorUtil.getDouble(cursor, mContext, R.string.SQL_FLDS_HRate));
          Add(R.string.SQL_FLDS_SRate, CursorUtil.getDouble(cursor, mContext, R.string.SQL_FLDS_SRate));
          Add(R.string.SQL_FLDS_HrsWorked, CursorUtil.getDouble(cursor, mContext, R.string.SQL_FLDS_HrsWorked));
          Add(R.string.SQL_FLDS_HrsBreaks, CursorUtil.getDouble(cursor, mContext, R.string.SQL_FLDS_HrsBreaks));
          Add(R.string.SQL_FLDS_TotalCost, CursorUtil.getDouble(cursor, mContext, R.string.SQL_FLDS_TotalCost));
          Add(R.string.SQL_FLDS_HHrs, CursorUtil.getDouble(cursor, mContext, R.string.SQL_FLDS_HHrs));
          Add(R.string.SQL_FLDS_SHrs, CursorUtil.getDouble(cursor, mContext, R.string.SQL_FLDS_SHrs));

          Add(R.string.SQL_FLDS_TeamBCID, CursorUtil.getInt(cursor, mContext, R.string.SQL_FLDS_TeamBCID));
          Add(R.string.SQL_FLDS_GroupID, CursorUtil.getInt(cursor, mContext, R.string.SQL_FLDS_GroupID));
          Add(R.string.SQL_FLDS_LastUpdated, CursorUtil.getString(cursor, mContext, R.string.SQL_FLDS_LastUpdated));

        } finally {
          End();
        }

        // Move to the next record if one exists
        cursor.moveToNext();
      } // End add Information array

    } finally {
      EndArray();
    }
  }

}

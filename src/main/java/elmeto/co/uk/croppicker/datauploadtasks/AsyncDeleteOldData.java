/*
 * Clears local data on a worker thread with no connectivity check: each SQL_TBLS table resource is
 * passed to dbDelete on the shared DatabaseHelper, the team and worker reset updates run, five
 * tables are deleted through TempDatabaseHelper, and the two resets run again.
 */
package elmeto.co.uk.croppicker.datauploadtasks;

import android.os.AsyncTask;

import elmeto.co.uk.croppicker.DatabaseHelper;
import elmeto.co.uk.croppicker.MyApplication;
import elmeto.co.uk.croppicker.R;
import elmeto.co.uk.croppicker.databases.TempDatabaseHelper;

public class AsyncDeleteOldData extends AsyncTask<String, Void, String> {

	@Override
	protected String doInBackground(String... params) {
		DatabaseHelper dbHelper = DatabaseHelper.getInstance(MyApplication.getAppContext());
		// The temp helper is constructed fresh on each run, while the main helper comes from
		// getInstance.
		TempDatabaseHelper tempDbHelper = new TempDatabaseHelper(MyApplication.getAppContext());
		dbHelper.dbDelete(R.string.SQL_TBLS_Breaks);
		dbHelper.dbDelete(R.string.SQL_TBLS_Clocking);
		dbHelper.dbDelete(R.string.SQL_TBLS_DailyCost);
		dbHelper.dbDelete(R.string.SQL_TBLS_Deductions);
		dbHelper.dbDelete(R.string.SQL_TBLS_PPCJob);
		dbHelper.dbDelete(R.string.SQL_TBLS_PPCNts);
		dbHelper.dbDelete(R.string.SQL_TBLS_PPCTsk);
		dbHelper.dbDelete(R.string.SQL_TBLS_Production);
		dbHelper.dbDelete(R.string.SQL_TBLS_TeamWorker);
		dbHelper.dbUpdate(R.string.SQL_UPDT_ResetTeams);
		dbHelper.dbUpdate(R.string.SQL_UPDT_ResetWorkers);
		
		tempDbHelper.subDeleteTable("tbl_PayReport");
		tempDbHelper.subDeleteTable("tbl_PickingRateReport");
		tempDbHelper.subDeleteTable("tbl_FinishedForDay");
		tempDbHelper.subDeleteTable("tbl_ScanCounter");
		tempDbHelper.subDeleteTable("tbl_TransferClockOff");
		
		// Repeating the resets after the temp-table deletes makes these two updates the last
		// statements of the run.
		dbHelper.dbUpdate(R.string.SQL_UPDT_ResetTeams);
		dbHelper.dbUpdate(R.string.SQL_UPDT_ResetWorkers);
		return "";
	}
	
	protected void onProgressUpdate(Integer... values) {
	}

	protected void onPostExecute(Long result) {
	}

}

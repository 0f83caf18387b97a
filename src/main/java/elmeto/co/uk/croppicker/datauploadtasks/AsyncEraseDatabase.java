/*
 * Runs MyApplication's subDataUpload_EraseDatabaseV2 on an AsyncTask worker thread, and does
 * nothing while isInternetAvailable reports no connection; the result is always an empty string.
 */
package elmeto.co.uk.croppicker.datauploadtasks;

import android.os.AsyncTask;

import elmeto.co.uk.croppicker.MyApplication;

public class AsyncEraseDatabase extends AsyncTask<String, Void, String> {

	@Override
	protected String doInBackground(String... params) {
		MyApplication myApp = MyApplication.getNMAConfig();
		if (myApp.isInternetAvailable()) {
			myApp.subDataUpload_EraseDatabaseV2();
		}
		return "";
	}
	
	protected void onProgressUpdate(Integer... values) {
	}

	protected void onPostExecute(Long result) {
	}

}

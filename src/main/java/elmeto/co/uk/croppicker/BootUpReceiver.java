/*
 * Restarts the data upload heartbeat service when no instance of it exists. It then blanks the
 * saved sync status and opens the login activity.
 */
package elmeto.co.uk.croppicker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import elmeto.co.uk.croppicker.datauploadtasks.DataUploadHeartBeat;

public class BootUpReceiver extends BroadcastReceiver
{

    private static MyApplication myApp = MyApplication.getNMAConfig();

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (!DataUploadHeartBeat.isInstanceCreated())
        {
            Intent service = new Intent(context, DataUploadHeartBeat.class);
            //Stop any present service and start a new one.
            context.stopService(service);
            // From API level 26, a service started from the background must be started with
            // startForegroundService.
            if (Build.VERSION.SDK_INT >= 26)
            {
                context.startForegroundService(service);
            } else
            {
                context.startService(service);
            }
        }

        // Blank the Sync Status regardless
        myApp.subSavePreferenceNameValuePair("SyncStaus", "");
        // Launch the Activity

        Intent launchActivityIntent = new Intent(context, CheckLogin.class);
        // A receiver has no activity task, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        launchActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(launchActivityIntent);
    }
}

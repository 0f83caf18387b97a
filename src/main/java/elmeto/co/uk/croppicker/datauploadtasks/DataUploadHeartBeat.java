/*
 * A service that, each time it is started, runs one upload beat at once and schedules further
 * beats every five minutes on a Handler. A beat queues the eight upload AsyncTasks and then
 * AsyncEraseDatabase, each of which checks connectivity itself. A static reference to the live
 * instance backs isInstanceCreated, and on API 26+ onCreate registers the notification channel
 * that onStartCommand's foreground notification uses.
 */
package elmeto.co.uk.croppicker.datauploadtasks;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.StrictMode;
import android.support.v4.app.NotificationCompat;

import elmeto.co.uk.croppicker.MyApplication;
import elmeto.co.uk.croppicker.R;

public class DataUploadHeartBeat extends Service {
	/**
	 * Set in onCreate, onStartCommand and every beat; cleared in onDestroy.
	 */
	private static DataUploadHeartBeat myDataUploadHeartBeatInstance;
	public static boolean isInstanceCreated() {
		return myDataUploadHeartBeatInstance != null;
	}

	private static MyApplication myApp = MyApplication.getNMAConfig();
	private static final String TAG = "croppicker";
	/**
	 * Created while the service is constructed on the main thread, so it is bound to the main
	 * looper and each re-posted beat runs there.
	 */
	private Handler handler = new Handler();

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onDestroy() {		
		super.onDestroy();
		myDataUploadHeartBeatInstance = null;
		System.gc();

	}

	@Override
	public void onCreate() {
		super.onCreate();
		myDataUploadHeartBeatInstance = this;
		createNotificationChannel();

	}

	private void createNotificationChannel() {
		// Create the NotificationChannel, but only on API 26+ because
		// the NotificationChannel class is new and not in the support library
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			CharSequence name = getString(R.string.channel_name);
			String description = getString(R.string.channel_description);
			int importance = NotificationManager.IMPORTANCE_DEFAULT;
			NotificationChannel channel = new NotificationChannel(getString(R.string.channel_ID), name, importance);
			channel.setDescription(description);
			// Register the channel with the system; you can't change the importance
			// or other notification behaviors after this
			NotificationManager notificationManager = getSystemService(NotificationManager.class);
			notificationManager.createNotificationChannel(channel);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, getString(R.string.channel_ID)).setSmallIcon(android.R.drawable.stat_sys_upload);
			Notification notification = notificationBuilder.build();
			// The start id is reused as the notification id, for a notification that carries only
			// the upload icon.
			super.startForeground(startId , notification);
		}

		myDataUploadHeartBeatInstance = this;
		// Lifts every StrictMode check for the calling thread, which here is the main thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		// One beat runs immediately; the runnable then re-posts itself through handler every
		// intFreq milliseconds.
		beat.run();
		// stopping the service.
		stopSelf();

		return START_REDELIVER_INTENT;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// Intentionally does nothing; super.onStart is not called.
	}

	/**
	 * 300000 ms = 5 × 60 × 1000, the delay between beats.
	 */
	private static int intFreq = 300000; //5 Minutes
	private Context c = MyApplication.getAppContext();
	private int intDUH = 0;
	private Runnable beat = new Runnable() {
		@Override
		public void run() {
			AsyncBreaks ab = new AsyncBreaks();
			ab.execute("");
			AsyncClocking ac = new AsyncClocking();
			ac.execute("");
			AsyncProduction ap = new AsyncProduction();
			ap.execute("");
			AsyncDailyCost adc = new AsyncDailyCost();
			adc.execute("");
			AsyncPPCJob apj = new AsyncPPCJob();
			apj.execute("");
			AsyncPPCTsk apt = new AsyncPPCTsk();
			apt.execute("");
			AsyncDeductions ade = new AsyncDeductions();
			ade.execute("");
			AsyncPPCNts apn = new AsyncPPCNts();
			apn.execute("");
			
			// AsyncTask's default executor is serial, so these nine tasks run one after another in
			// queue order, and the erase task starts only after the eight upload tasks end.
			AsyncEraseDatabase aed = new AsyncEraseDatabase();
			aed.execute("");

			intDUH = intDUH + 1;
			myDataUploadHeartBeatInstance = DataUploadHeartBeat.this;
			handler.postDelayed(this, intFreq);
		}

	};

}

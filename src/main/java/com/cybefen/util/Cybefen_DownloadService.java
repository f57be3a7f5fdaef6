/*
 * Runs downloads of app packages and tracks each one in a status-bar notification. startDownload
 * is reached through onStartCommand with a serialized Product_Entity. It reports the download on a
 * background thread, starts one Cybefen_DownloadThread, gives it a notification ID and shows an
 * indeterminate progress notification. Each thread posts Bundles to downloadHandler, which runs on
 * the main thread; updateNotification then redraws progress or, on completion, cancellation or
 * failure, clears that package's entries, broadcasts the outcome and may stop the service. The
 * static maps are all keyed by package name, hold the shared state and are reachable from other
 * classes.
 */
package com.cybefen.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.cybefen.android.apps.R;
import com.cybefen.android.apps.CybeFen;
import com.cybefen.comm.CybeFenCommon;
import com.cybefen.comm.CybeFen_UserInfo;
import com.cybefen.comm.SystemSoftwareInfo;
import com.cybefen.detailview.CybeFen_DetailPage;
import com.cybefen.web.Cybefen_DownloadThread;
import com.cybefen.web.GetDataBySoap;
import com.cybefen.xml.entity.Product_Entity;

import java.util.HashMap;
import java.util.Map;

/**
 * Used to provide download service. Starts one download thread per package
 * and shows a notification with the download progress.
 * 
 */
public class Cybefen_DownloadService extends Service {

	private static final String TAG = "Cybefen_DownloadService";

	/**
	 * Set in onCreate and cleared in onDestroy, so it is non-null only while the system holds a
	 * live instance of this service.
	 */
	private static Cybefen_DownloadService instance = null;

	/**
	 * Inform download process to create this download service.
	 * 
	 * @param context
	 *            {@link Context} which wants to use download service
	 * @return Unique service instance.
	 */
	public static Cybefen_DownloadService getInstance(Context context) {
		// startService is asynchronous, so when no instance exists yet this call still returns
		// null; the instance appears only after onCreate runs.
		if (instance == null) {
			Intent service = new Intent(context,
					Cybefen_DownloadService.class);
			context.startService(service);
		}
		return instance;
	}

	/**
	 * Static counter behind getNotificationID; it is never reset, so IDs keep growing across
	 * service restarts within the same process.
	 */
	private static int download_count = 0;
	private NotificationManager mNotificationManager;

	/**
	 * Store the downloading apk information. Key is the package name of the
	 * application. Value is the notification ID of the download.
	 */
	public static Map<String, Integer> downloadingApkMap = new HashMap<String, Integer>();

	/**
	 * Store the downloading thread. Key is the package name of the
	 * application.Value is Cybefen_DownloadThread which is used to download
	 * the application.
	 */
	public static HashMap<String, Cybefen_DownloadThread> downloadingThreadMap = new HashMap<String, Cybefen_DownloadThread>();

	/**
	 * Store the notifications information. Key is the package name of the
	 * application and value is the notification.
	 */
	private static HashMap<String, Notification> downloadingNotificationMap = new HashMap<String, Notification>();

	/**
	 * Store the download successfully apk's path. The key is the package name
	 * of the application.
	 */
	public static HashMap<String, String> downloadCompleteMap = new HashMap<String, String>();

	@Override
	public void onCreate() {
		super.onCreate();
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		instance = this;
	}

	/**
	 * Starts the download that the intent carries ("product_entity"), once the service exists.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The default result of super.onStartCommand lets the system restart the service after it
		// is killed, and such a restart delivers a null intent; this check ignores that case and
		// intents that carry no product.
		if (intent != null && intent.hasExtra("product_entity")) {
			startDownload(intent.getExtras());
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Implement the interface of Service.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * If all of the download threads have completed their tasks, it clears the
	 * download information and finishes itself.
	 */
	@Override
	public void onDestroy() {
		Log.d("Cybefen_DownloadService", "-----------------------------onDestroy");
		// Cleared before the check, so getInstance starts a fresh service even while downloads are
		// still tracked.
		instance = null;
		// Only clean up when no download thread is left.
		if (downloadingThreadMap.size() == 0) {
			// Runs only when no download thread is tracked, resetting the shared static state,
			// including recorded completed paths, for the next run.
			SystemSoftwareInfo.clear();
			downloadingApkMap.clear();
			downloadingThreadMap.clear();
			downloadCompleteMap.clear();
			super.onDestroy();
		}
	}

	/**
	 * Get download ID. The ID increases 1 constantly.
	 * 
	 * @return ID
	 */
	private int getNotificationID() {
		// Increments a counter that starts at 0, so the first download gets ID 1, the second 2,
		// and so on; no ID is reused within the process.
		download_count++;
		return download_count;
	}

	/**
	 * Inform download service to download application. Generate unique
	 * notification for the download process.
	 * 
	 * @param bundle
	 */
	public void startDownload(final Bundle bundle) {
		Product_Entity entity = (Product_Entity) bundle
				.getSerializable("product_entity");
		String productName = entity.getmProductName();
		String pkgName = entity.getmPackageName();
		String downloadurl = entity.getmFilePath();

		// A package already in downloadingApkMap is not downloaded twice; the user only sees the
		// already_download toast.
		if (!downloadingApkMap.containsKey(pkgName)) {
			String userName = CybeFen_UserInfo.getUserName(this);
			// An empty user name is replaced by CybeFenCommon.DEFAULT_USER before the download is
			// reported.
			if (userName != null && userName.equals("")) {
				userName = CybeFenCommon.DEFAULT_USER;
			}
			String deviceIMEI = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
					.getDeviceId();
			// A device that reports no ID is still recorded, using a fixed fallback string.
			if (deviceIMEI == null) {
				deviceIMEI = "000000000000000";
			}
			// Reports the download, off the UI thread.
			final String user = userName;
			final String deviceId = deviceIMEI;
			final String productId = entity.getmProductID();
			// The report runs on its own thread so the network call never blocks the main thread;
			// its result is not awaited and does not affect the download.
			new Thread(new Runnable() {

				@Override
				public void run() {
					GetDataBySoap.recordDownloadInfo(user, deviceId, productId);
				}
			}).start();
			// downloadHandler belongs to the main thread, so when this method runs from
			// onStartCommand the thread's messages are handled only after it returns; that is why
			// the maps can be filled after start() without the first update finding them empty.
			Cybefen_DownloadThread downloadThread = new Cybefen_DownloadThread(
					downloadHandler, getApplicationContext(), productName,
					pkgName, downloadurl);
			downloadThread.start();
			// Must precede showNotification, which reads this ID for notify and as the
			// PendingIntent request code; a missing entry would fail when unboxed.
			downloadingApkMap.put(pkgName, getNotificationID());
			downloadingThreadMap.put(pkgName, downloadThread);
			// Create the notification.
			showNotification(bundle);
			Toast.makeText(this, R.string.download_start, Toast.LENGTH_SHORT)
					.show();
		} else {
			Toast.makeText(this, R.string.already_download, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Show the notification.
	 * 
	 * @param bundle
	 */
	private void showNotification(Bundle bundle) {
		Product_Entity entity = (Product_Entity) bundle
				.getSerializable("product_entity");
		String application_Name = entity.getmProductName();
		String packageName = entity.getmPackageName();
		Notification notification = new Notification(
				android.R.drawable.stat_sys_download, application_Name, System
						.currentTimeMillis());

		// Stored so updateNotification can reuse this Notification object and swap only its
		// contentView on each progress message.
		downloadingNotificationMap.put(packageName, notification);

		// Replace the RemoteViews of notification.
		RemoteViews mContentView = new RemoteViews(getPackageName(),
				R.layout.download_notification);
		// The bar starts indeterminate with a maximum of 100 until the first progress message
		// supplies a real percentage.
		notification.contentView = mContentView;

		// Configure the notification's component
		// Set the app's name.
		mContentView.setTextViewText(R.id.download_notification_applictionname,
				application_Name);
		// Set the progress bar
		mContentView.setProgressBar(R.id.download_notification_ProgressBar, 100,
				0, true);

		Intent detailPage = new Intent(getApplicationContext(),
				CybeFen_DetailPage.class);
		// The whole bundle, Product_Entity included, goes to the detail page; using the
		// notification ID as request code keeps one PendingIntent per download, since
		// FLAG_UPDATE_CURRENT would otherwise overwrite an earlier download's extras.
		detailPage.putExtras(bundle);
		// Open the detail page when the notification is clicked.
		notification.contentIntent = PendingIntent.getActivity(this,
				downloadingApkMap.get(packageName), detailPage,
				PendingIntent.FLAG_UPDATE_CURRENT);

		mNotificationManager.notify(downloadingApkMap.get(packageName),
				notification);
	}

	/**
	 * Update sub notification.
	 * 
	 * @param result
	 */
	private void updateNotification(Bundle result) {
		// Reads the fields the download thread puts in its Bundle; the file extension comes from
		// the key ".apk" and is appended to the stored path.
		String apkSize = result.getString("package_size");
		int complete_percent = result.getInt("completed_percent");
		int state = result.getInt("download_state");
		String application_Name = result.getString("product_name");
		String pkgName = result.getString("pkg");
		String fileType = result.getString(".apk");

		// The package must still be tracked here; a fresh RemoteViews is built on every message
		// because the percentage and text change each time.
		Notification notification = downloadingNotificationMap.get(pkgName);
		Intent myintent;
		RemoteViews mContentView = new RemoteViews(getPackageName(),
				R.layout.download_notification);
		mContentView.setTextViewText(R.id.download_notification_applictionname,
				application_Name);
		switch (state) {
		// For example, completed_percent 42 with package_size "3.2MB" puts the bar at 42 of 100
		// and the text "42%  (3.2MB)".
		case Cybefen_DownloadThread.DOWNLOADE_PROGRESSING:
			// Progress update
			mContentView.setProgressBar(R.id.download_notification_ProgressBar,
					100, complete_percent, false);
			mContentView.setTextViewText(R.id.download_notification_size,
					complete_percent + "%" + "  (" + apkSize + ")");
			notification.contentView = mContentView;
			mNotificationManager.notify(downloadingApkMap.get(pkgName),
					notification);
			// Returns early, so the stop check below never runs while a download is still
			// progressing.
			return;
		case Cybefen_DownloadThread.DOWNLOADE_COMPLETE:
			// Download succeeded
			mContentView.setProgressBar(R.id.download_notification_ProgressBar,
					100, complete_percent, false);
			mContentView.setTextViewText(R.id.download_notification_size,
					getApplicationContext().getText(R.string.install));
			Toast
					.makeText(Cybefen_DownloadService.this,
							R.string.download_complete, 1000).show();

			// Receivers of this action learn which package finished; the recorded path is the
			// download folder path, then the package name, then fileType.
			myintent = new Intent("com.cybefen.download.complete");
			myintent.putExtra("pkg", pkgName);
			sendBroadcast(myintent);
			downloadCompleteMap.put(pkgName,
					Cybefen_DownloadThread.DOWNLOAD_FOLDER_PATH
							+ pkgName
							+ fileType);

			// Clears the tracking entries and cancels the notification before installing, so the
			// finished package no longer counts as downloading.
			removeDownloadingInfo(pkgName);

			AppsOperation.installAPK(getApplicationContext(),
					Cybefen_DownloadThread.DOWNLOAD_FOLDER_PATH
							+ pkgName
							+ fileType);
			break;
		// Cancellation and failure both drop the package's entries so it can be downloaded again;
		// only failure sends a broadcast, under its own action.
		case Cybefen_DownloadThread.DOWNLOADE_CANCELED:
			// Download cancelled
			removeDownloadingInfo(pkgName);
			Toast.makeText(Cybefen_DownloadService.this,
					R.string.download_cancel, Toast.LENGTH_LONG).show();
			break;
		case Cybefen_DownloadThread.DOWNLOADE_EXCEPTION:
			// Download failed
			removeDownloadingInfo(pkgName);
			Toast.makeText(Cybefen_DownloadService.this,
					R.string.network_connect_timeout, Toast.LENGTH_LONG).show();
			myintent = new Intent("com.cybefen.download.exception");
			myintent.putExtra("pkg", pkgName);
			sendBroadcast(myintent);
			break;
		}
		// Also reached for states no case handles; the service stops only when CybeFen.isRunning
		// is false and no download thread remains.
		if (!CybeFen.isRunning && downloadingThreadMap.size() == 0) {
			stopSelf();
		}
	}

	/**
	 * Remove download information.
	 * 
	 * @param pkgName
	 *            package name
	 */
	private void removeDownloadingInfo(String pkgName) {
		// The ID must be read before the entry is removed, and pkgName has to be present, since a
		// missing key cannot be unboxed.
		mNotificationManager.cancel(downloadingApkMap.get(pkgName));
		downloadingApkMap.remove(pkgName);
		downloadingNotificationMap.remove(pkgName);
		downloadingThreadMap.remove(pkgName);
	}

	/**
	 * Handle message sent by downloading threads.
	 */
	private Handler downloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message from a download thread must carry a Bundle in obj; the what field is
			// not read.
			Bundle result = (Bundle) msg.obj;
			updateNotification(result);
		}
	};
}

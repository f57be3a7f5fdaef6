/*
 * Registers itself on the application context for seven app-wide actions (download start, cancel,
 * complete and exception, package added and removed, and application exit) and forwards each to a
 * single listener together with the "pkg" extra. Because registration happens in the constructor,
 * the receiver is live once built. Delivery goes on until it is unregistered from the application
 * context. Broadcasts that arrive before a listener is set are dropped.
 */
package com.cybefen.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class ManagerDownload_BroadcastReceiver extends BroadcastReceiver {
	private OnAppStateChangedListener mAppStateChangedListener;
	private static final String TAG = "ManagerDownload_BroadcastReceiver";
	/**
	 * One callback per action, plus onReceiveBroadcast, which every broadcast passes through
	 * first.
	 */
	public interface OnAppStateChangedListener {
		public void onApplicationExit();
		public void onPackageAdded(String pkgName);
		public void onPackageRemoved(String pkgName);
		public void onDownloadStart(String pkgName);
		public void onDownloadCancel(String pkgName);
		public void onDownloadCompletet(String pkgName);
		public void onDownloadException(String pkgName);
		public boolean onReceiveBroadcast(String pkgName);
	}
	
	/**
	 * The context argument is replaced by its application context, so the seven registrations are
	 * tied to the application rather than to the caller's own context.
	 */
	public ManagerDownload_BroadcastReceiver(Context context) {
	    context = context.getApplicationContext();
	    IntentFilter download_start_Filter = new IntentFilter("com.cybefen.download.start");
	    IntentFilter download_cancel_Filter = new IntentFilter("com.cybefen.download.cancel");
	    IntentFilter download_complete_Filter = new IntentFilter("com.cybefen.download.complete");
	    IntentFilter download_exception_Filter = new IntentFilter("com.cybefen.download.exception");
	    IntentFilter application_exit_Filter = new IntentFilter("com.cybefen.application.exit");
	    IntentFilter package_added_Filter = new IntentFilter("com.cybefen.package.added");
	    IntentFilter package_removed_Filter = new IntentFilter("com.cybefen.package.removed");
	    context.registerReceiver(this, package_added_Filter);
	    context.registerReceiver(this, package_removed_Filter);
	    context.registerReceiver(this, download_start_Filter);
	    context.registerReceiver(this, download_cancel_Filter);
	    context.registerReceiver(this, download_complete_Filter);
	    context.registerReceiver(this, download_exception_Filter);
	    context.registerReceiver(this, application_exit_Filter);
    }
	public void setOnAppStateChangedListener(OnAppStateChangedListener mAppStateChangedListener) {
		this.mAppStateChangedListener = mAppStateChangedListener;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		String packageName = intent.getStringExtra("pkg");
		// A broadcast is handled only when a listener is set, the action is non-null and
		// onReceiveBroadcast returns true for the package. packageName is null when the intent has
		// no "pkg" extra, and it is passed on unchanged.
		if (mAppStateChangedListener != null && action != null && mAppStateChangedListener.onReceiveBroadcast(packageName)) {
			System.out.println("-------------after handle");
			if (action.equals("com.cybefen.application.exit")) {
				mAppStateChangedListener.onApplicationExit();
			} else if (action.equals("com.cybefen.package.added")) {
				mAppStateChangedListener.onPackageAdded(packageName);
			} else if (action.equals("com.cybefen.package.removed")) {
				mAppStateChangedListener.onPackageRemoved(packageName);
			} else if (action.equals("com.cybefen.download.start")) {
				mAppStateChangedListener.onDownloadStart(packageName);
			} else if (action.equals("com.cybefen.download.cancel")) {
				mAppStateChangedListener.onDownloadCancel(packageName);
			} else if (action.equals("com.cybefen.download.complete")) {
				mAppStateChangedListener.onDownloadCompletet(packageName);
			} else if (action.equals("com.cybefen.download.exception")) {
				mAppStateChangedListener.onDownloadException(packageName);
			}
		}
	}
}

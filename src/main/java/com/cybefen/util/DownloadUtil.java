/*
 * Works out a product's download-button state from shared static maps, and carries out the
 * matching action when the button is clicked. The state is found by checking, in this order, the
 * service's in-progress downloads, the installed packages and the completed downloads, all keyed
 * by package name. The click handler calls the state method again, so the action always follows
 * the current maps.
 */
package com.cybefen.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import com.cybefen.android.apps.R;
import com.cybefen.comm.CybeFenCommon;
import com.cybefen.comm.SystemSoftwareInfo;
import com.cybefen.xml.entity.Product_Entity;

public class DownloadUtil {

	/**
	 * 下载按钮状态：1未下载；2下载中；3已下载未安装；4已安装旧版本；5已安装
	 */
	public static int getDownloadButton_Performance(Product_Entity entity) {

		String pacakgeName = entity.getmPackageName();
		int productVersionCode = entity.getmVersionCode();
		int mState = 0;
		// An active download wins over every other state, even when an older version is already
		// installed.
		if (Cybefen_DownloadService.downloadingApkMap
				.containsKey(pacakgeName)) {
			mState = CybeFenCommon.STATUS_DOWNLOADING;
		} else {
			if (SystemSoftwareInfo.installedPackageList
					.containsKey(pacakgeName)) {
				int localVersionCode = SystemSoftwareInfo.installedPackageList
						.get(pacakgeName);
				// Example: product versionCode 5 against installed 3 gives STATUS_UPDATE; equal or
				// lower gives STATUS_UNINSTALL.
				if (productVersionCode > localVersionCode) {
					mState = CybeFenCommon.STATUS_UPDATE;
				} else {
					mState = CybeFenCommon.STATUS_UNINSTALL;
				}
			} else {
				// Reached only for packages that are not installed; a finished download that is
				// not yet installed offers install.
				if (Cybefen_DownloadService.downloadCompleteMap
						.containsKey(pacakgeName)) {
					mState = CybeFenCommon.STATUS_DOWNLOAD_COMPLETE;
				} else {
					mState = CybeFenCommon.STATUS_PREPARE_DOWNLOAD;
				}
			}
		}
		return mState;
	}

	public static void setDownloadButton_ClickListener(Context context,
			Product_Entity entity) {
		int downloadButtonPerformance = getDownloadButton_Performance(entity);
		String pkg = entity.getmPackageName();
		Intent intent = null;
		Bundle bundle = null;
		switch (downloadButtonPerformance) {
		case CybeFenCommon.STATUS_DOWNLOAD_COMPLETE:
			String filepath = Cybefen_DownloadService.downloadCompleteMap
					.get(pkg);
			// Installs from the file path recorded for this package when its download finished.
			AppsOperation.installAPK(context, filepath);
			break;
		case CybeFenCommon.STATUS_PREPARE_DOWNLOAD:
		// An update takes the same download path as a first download.
		case CybeFenCommon.STATUS_UPDATE:
			String mStatus = Environment.getExternalStorageState();
			// Downloads need mounted external storage; otherwise the user sees a toast and nothing
			// is sent.
			if (!Environment.MEDIA_MOUNTED.equals(mStatus)) {
				Toast.makeText(context, R.string.request_insert_sdcard, Toast.LENGTH_SHORT)
						.show();
			} else {
				// The download start broadcast carries the package name and the serialized entity
				// under the keys "pkg" and "product_entity".
				intent = new Intent("com.cybefen.download.start");
				bundle = new Bundle();
				bundle.putString("pkg", pkg);
				bundle.putSerializable("product_entity", entity);
				intent.putExtras(bundle);
				context.sendBroadcast(intent);
			}
			break;
		case CybeFenCommon.STATUS_DOWNLOADING:
			// Cancel needs only the package name.
			intent = new Intent("com.cybefen.download.cancel");
			intent.putExtra("pkg", pkg);
			context.sendBroadcast(intent);
			break;
		case CybeFenCommon.STATUS_UNINSTALL:
			// An installed, up-to-date app gets the remove action.
			AppsOperation.removeApps(context, pkg);
			break;
		default:
			break;
		}
	}
}

/*
 * Turns the system package-added and package-removed broadcasts into the app's own
 * "com.cybefen.package.added" and "com.cybefen.package.removed" broadcasts, with the package name
 * as "pkg". Before rebroadcasting, it updates static state shared with SystemSoftwareInfo. An
 * install of a package still in downloadCompleteMap records its version code in
 * installedPackageList. A removal drops the package from that list. Both set
 * CybeFen_AddSharing.isAddSharing_to_unsharing and call invalidLocalAPkList.
 */
package com.cybefen.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.cybefen.comm.SystemSoftwareInfo;
import com.cybefen.detailview.CybeFen_AddSharing;
import com.cybefen.util.Cybefen_DownloadService;

public class PakageChangeBroadcastReceiver extends BroadcastReceiver {
	private static final String TAG = "PakageChangeBroadcastReceiver";
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if (action.equals("android.intent.action.PACKAGE_ADDED")) {
			// strip the "package:" prefix of the data URI
			String packageName = intent.getData().toString().substring(8);
			// Only packages found in downloadCompleteMap are recorded, and other installs are just
			// rebroadcast. The entry is removed first, so a second add broadcast for the same
			// package skips this block.
			if (Cybefen_DownloadService.downloadCompleteMap.containsKey(packageName)) {
				Cybefen_DownloadService.downloadCompleteMap.remove(packageName);
				try {
					PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
					int versioncode = packageInfo.versionCode;
					SystemSoftwareInfo.installedPackageList.put(packageName, versioncode);
					CybeFen_AddSharing.isAddSharing_to_unsharing = true;
					SystemSoftwareInfo.getInstance(context).invalidLocalAPkList();
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
			Intent pacageAdded = new Intent("com.cybefen.package.added");
			pacageAdded.putExtra("pkg", packageName);
			context.sendBroadcast(pacageAdded);
		} else if (action.equals("android.intent.action.PACKAGE_REMOVED")) {
			String packageName = intent.getData().toString().substring(8);
			Intent pacageRemoved = new Intent("com.cybefen.package.removed");
			// The list is updated only for packages it already holds, but the removal is
			// rebroadcast either way.
			if (SystemSoftwareInfo.installedPackageList.containsKey(packageName)) {
				SystemSoftwareInfo.installedPackageList.remove(packageName);
				CybeFen_AddSharing.isAddSharing_to_unsharing = true;
				SystemSoftwareInfo.getInstance(context).invalidLocalAPkList();
			}
			pacageRemoved.putExtra("pkg", packageName);
			context.sendBroadcast(pacageRemoved);
		}
	}

}

/*
 * Static helpers that each build one system Intent and start it from the given context. None of
 * them waits for a result or reports one. Package names are passed as "package:" URIs.
 */
package com.cybefen.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import java.io.File;

/**
 * Installs, removes, launches and shows applications, each by handing an Intent to the system.
 */
public class AppsOperation {

	/**
	 * Installs a downloaded apk. Also called with the service's context, hence FLAG_ACTIVITY_NEW_TASK.
	 */
	public static void installAPK(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The apk MIME type makes the system's package installer handle the file.
		intent.setDataAndType(Uri.fromFile(new File(path)),
				"application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void removeApps(Context context, String packageName) {
		// Asks the system to uninstall the package; the user confirms on the system's screen.
		Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:"
				+ packageName));
		context.startActivity(intent);
	}

	public static void launchApps(Context context, String packageName,
			String activityClassName) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// Names the exact activity, so a wrong class name makes startActivity throw rather than
		// open another activity.
		intent.setClassName(packageName, activityClassName);
		context.startActivity(intent);
	}

	public static void showInstalledAppDetails(Context context,
			String packageName) {
		Intent intent = new Intent(
				Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:"
						+ packageName));
		context.startActivity(intent);
	}
}

/*
 * Builds the product scenarios the tests share on top of HostHarness. install registers a package
 * with the Robolectric package manager, and packageBroadcast then tells the app's manifest
 * receivers that the package was added or removed. latestList finds the latest list inside the
 * running CybeFen host, starting the host when no controller exists yet, and waits until the list
 * has rows. openDetail scans those rows for a product name, clicks that row and opens the detail
 * page the click started. The two static helpers work on the shared Robolectric application, so
 * they can run before or after the app starts.
 */
package com.cybefen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.ListView;

import com.cybefen.android.apps.CybeFen;
import com.cybefen.android.apps.R;
import com.cybefen.detailview.CybeFen_DetailPage;
import com.cybefen.xml.entity.Product_Entity;

import org.robolectric.RuntimeEnvironment;

/**
 * The ways into the products the tests share: an installed package, the system's broadcasts about
 * it, and a product's detail page opened from the latest list.
 */
public abstract class ProductHarness extends HostHarness {

	/** Installs a package as the system does: its apk's path, the system's default app icon. */
	protected static PackageInfo install(String pkg, int versionCode) {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionCode = versionCode;
		// versionName is v followed by the code, so install(pkg, 31) yields v31.
		info.versionName = "v" + versionCode;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.sourceDir = "/data/app/" + pkg + "/base.apk";
		// publicSourceDir repeats sourceDir, so code reading either field finds the same apk path,
		// e.g. /data/app/com.example.a/base.apk.
		info.applicationInfo.publicSourceDir = info.applicationInfo.sourceDir;
		shadowOf(app.getPackageManager()).installPackage(info);
		shadowOf(app.getPackageManager()).setApplicationIcon(pkg,
				app.getDrawable(android.R.drawable.sym_def_app_icon));
		return info;
	}

	/**
	 * Hands the system's broadcast for a package (data package:<name>) to the receivers the manifest
	 * declares for it, as the system does: Robolectric registers them without their data scheme.
	 */
	protected static void packageBroadcast(String action, String pkg) {
		Application app = RuntimeEnvironment.getApplication();
		for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(new Intent(action))) {
			// Each receiver gets its own intent carrying package:<pkg>, so getData() gives it the
			// package. onReceive is called directly on the calling thread, so every receiver has
			// run before this method returns.
			receiver.onReceive(app, new Intent(action, Uri.parse("package:" + pkg)));
		}
	}

	/** The latest list of the running app (started here if not yet), loaded. */
	protected ListView latestList() {
		// Reuses the activity of an existing controller, so repeated calls within one test act on
		// the same running host.
		CybeFen app = controller != null ? controller.get() : startApp();
		Activity main = app.getLocalActivityManager().getActivity("latestView");
		main.findViewById(R.id.main_latest).performClick();
		ListView list = (ListView) main.findViewById(R.id.latest_list);
		// Both checks are needed: an adapter alone may still be empty, and a list with no rows
		// keeps the wait going.
		waitFor("the latest list", () -> list.getAdapter() != null && list.getCount() > 0);
		return list;
	}

	/** Taps the product's row of the latest list and opens the detail page it asks for. */
	protected CybeFen_DetailPage openDetail(String name) {
		ListView list = latestList();
		int i = 0;
		// Compares product names starting at row 0, so when names repeat the first matching row
		// wins.
		while (!((Product_Entity) list.getItemAtPosition(i)).getmProductName().equals(name)) {
			i++;
		}
		// No row view is passed; the position and the id are both i.
		list.performItemClick(null, i, i);
		return openStarted(CybeFen_DetailPage.class);
	}
}

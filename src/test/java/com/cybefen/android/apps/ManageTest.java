/*
 * Follows an installed package through the local apps screen of the update tab. The test installs
 * the package with a launcher activity, opens the local list, and checks the row's name and
 * version. It then picks each of the three choices the row's dialog offers and reads the activity
 * each one starts: uninstall, launch and the system's app details. A removal broadcast must
 * finally drop the row.
 */
package com.cybefen.android.apps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cybefen.ProductHarness;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class ManageTest extends ProductHarness {

	/**
	 * Scans the list's PackageInfo items and returns -1 when the package is absent, which the
	 * final wait relies on.
	 */
	private static int position(ListView list, String pkg) {
		for (int i = 0; i < list.getCount(); i++) {
			if (((PackageInfo) list.getItemAtPosition(i)).packageName.equals(pkg)) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void uninstallsStartsAndShowsAnInstalledAppAndDropsItOnceRemoved() {
		String pkg = "com.example.bustimer";
		Application context = RuntimeEnvironment.getApplication();
		// A MAIN/LAUNCHER entry naming pkg.Main gives the launch choice a component to resolve.
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.name = pkg + ".Main";
		launcher.activityInfo.applicationInfo = install(pkg, 1).applicationInfo;
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);

		CybeFen app = startApp();
		app.findViewById(R.id.btn_update).performClick();
		Activity manage = app.getLocalActivityManager().getActivity("updateView");
		manage.findViewById(R.id.manage_local).performClick();
		ListView local = (ListView) manage.findViewById(R.id.local_list);
		int i = position(local, pkg);
		// getView with no recycled view builds the row directly, without laying out the list.
		View row = local.getAdapter().getView(i, null, local);
		assertEquals(pkg, ((TextView) row.findViewById(R.id.application_name)).getText().toString());
		// install(pkg, 1) set versionName to v1, so the row reads the application_version text
		// followed by v1.
		assertEquals(context.getString(R.string.application_version) + "v1",
				((TextView) row.findViewById(R.id.application_version)).getText().toString());

		Intent[] asked = new Intent[3];
		// Each pass clicks the row again and picks choice 0, 1 and then 2 from the newest dialog.
		// Each choice queues one started activity, and they are read back in the same order.
		for (int which = 0; which < 3; which++) {
			local.performItemClick(null, i, i);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
			asked[which] = shadowOf(context).getNextStartedActivity();
		}
		assertEquals(Intent.ACTION_DELETE, asked[0].getAction());
		assertEquals("package:" + pkg, asked[0].getDataString());
		// Launch targets pkg.Main, the activity registered above.
		assertEquals(new ComponentName(pkg, pkg + ".Main"), asked[1].getComponent());
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, asked[2].getAction());
		assertEquals("package:" + pkg, asked[2].getDataString());

		packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, pkg);
		waitFor("the removal", () -> position(local, pkg) < 0);
	}
}

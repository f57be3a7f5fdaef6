/*
 * Checks DownloadUtil's button-state rules and its refusal to start a download without external
 * storage, using plain Robolectric with no harness. The tests write one package into the static
 * maps of Cybefen_DownloadService and SystemSoftwareInfo, which every test shares, so forget
 * removes it from each map after every test.
 */
package com.cybefen.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import com.cybefen.android.apps.R;
import com.cybefen.comm.CybeFenCommon;
import com.cybefen.comm.SystemSoftwareInfo;
import com.cybefen.xml.entity.Product_Entity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadUtilTest {

	private static final String PKG = "com.example.rules";

	@After
	public void forget() {
		SystemSoftwareInfo.installedPackageList.remove(PKG);
		Cybefen_DownloadService.downloadingApkMap.remove(PKG);
		Cybefen_DownloadService.downloadCompleteMap.remove(PKG);
	}

	@Test
	public void buttonStateFollowsTheDownloadThenTheInstalledVersionThenTheFile() {
		Product_Entity entity = new Product_Entity();
		entity.setmPackageName(PKG);
		entity.setmVersionCode(5);

		// Each step adds a fact that outranks the previous one. A finished file alone gives
		// DOWNLOAD_COMPLETE. An installed version 4 below the offered 5 gives UPDATE, and an equal
		// version 5 gives UNINSTALL. A running download gives DOWNLOADING whatever else holds.
		Cybefen_DownloadService.downloadCompleteMap.put(PKG, "/sdcard/rules.apk");
		assertEquals(CybeFenCommon.STATUS_DOWNLOAD_COMPLETE, DownloadUtil.getDownloadButton_Performance(entity));
		SystemSoftwareInfo.installedPackageList.put(PKG, 4);
		assertEquals(CybeFenCommon.STATUS_UPDATE, DownloadUtil.getDownloadButton_Performance(entity));
		SystemSoftwareInfo.installedPackageList.put(PKG, 5);
		assertEquals(CybeFenCommon.STATUS_UNINSTALL, DownloadUtil.getDownloadButton_Performance(entity));
		Cybefen_DownloadService.downloadingApkMap.put(PKG, 1);
		assertEquals(CybeFenCommon.STATUS_DOWNLOADING, DownloadUtil.getDownloadButton_Performance(entity));
	}

	@Test
	public void noDownloadStartsWithoutACard() {
		Application app = RuntimeEnvironment.getApplication();
		Product_Entity entity = new Product_Entity();
		entity.setmPackageName(PKG);
		// With the card removed, the click handler must only show request_insert_sdcard and send
		// no broadcast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);

		DownloadUtil.setDownloadButton_ClickListener(app, entity);

		assertEquals(app.getString(R.string.request_insert_sdcard), ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
	}
}

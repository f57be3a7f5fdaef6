/*
 * Exercises downloads end to end against the web-service stub. The helpers read the stub's lists
 * through GetDataBySoap and ProductList_Parser to find a product by name or its weekly download
 * count. One test starts downloads outside any screen and checks that the download service starts
 * for each download and stops after it. The other clicks a latest-list row and holds the server's
 * lock to observe the downloading state. It then follows the file, the install intent, the
 * reported count, and the package's install and removal through the button state DownloadUtil
 * reports.
 */
package com.cybefen.android.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.cybefen.ProductHarness;
import com.cybefen.comm.CybeFenCommon;
import com.cybefen.util.Cybefen_DownloadService;
import com.cybefen.util.DownloadUtil;
import com.cybefen.web.Cybefen_DownloadThread;
import com.cybefen.web.GetDataBySoap;
import com.cybefen.xml.entity.Product_Entity;
import com.cybefen.xml.parser.ProductList_Parser;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class DownloadTest extends ProductHarness {

	/** The products of the web service's list of that type (first 50). */
	@SuppressWarnings("unchecked")
	private static List<Product_Entity> products(String type, String value) {
		// The call returns a map whose Result entry holds the XML text; the parser returns another
		// map whose Result entry is the product list.
		String result = GetDataBySoap.getProductEntityList(type, value, 50, 1).get("Result");
		return (List<Product_Entity>) new ProductList_Parser().parse(result).get("Result");
	}

	/** The downloads of the week the stand-in counts for the product. */
	private static int weeklyDownloads(String productId) {
		// A product missing from the week's list counts as 0 downloads.
		return products("DownloadCount", "7").stream().filter(e -> e.getmProductID().equals(productId))
				.mapToInt(Product_Entity::getmDownloadCount).findFirst().orElse(0);
	}

	/** The product of the latest list with that name, as the web service gives it. */
	private static Product_Entity latest(String name) {
		// get() throws NoSuchElementException when no product has that name, which fails the test
		// at once.
		return products("Latest", "0").stream().filter(e -> e.getmProductName().equals(name))
				.findFirst().get();
	}

	@Test
	public void aDownloadStartsTheServiceWhenItIsNotRunningAgainAfterItStopped() {
		Application app = RuntimeEnvironment.getApplication();
		String[] names = { "Sudoku Zen", "Calorie Log" };
		// These are the expected apk sizes by index: 102400 bytes is 100 KiB and 112640 bytes is
		// 110 KiB.
		int[] sizes = { 102400, 112640 };
		for (int i = 0; i < names.length; i++) {
			String name = names[i];
			Product_Entity entity = latest(name);
			File apk = new File(Cybefen_DownloadThread.DOWNLOAD_FOLDER_PATH + entity.getmPackageName() + ".apk");
			DownloadUtil.setDownloadButton_ClickListener(app, entity);
			// Waiting for service to appear and then to clear covers one start and one stop per
			// product, so the second pass needs a fresh start of the service.
			waitFor("the service", () -> service != null);
			// with the app closed, the service stops itself after its last download
			waitFor(name + "'s download", () -> service == null);
			assertEquals(sizes[i], apk.length());
		}
	}

	@Test
	public void downloadsFromAListRowThenOffersInstallAndFollowsThePackage() {
		Application app = RuntimeEnvironment.getApplication();
		ListView list = latestList();
		Product_Entity entity = (Product_Entity) list.getItemAtPosition(0);
		String pkg = entity.getmPackageName();
		assertEquals("Sky Racer", entity.getmProductName());
		// The count for product id 2004 is read before the click, so the report can later be
		// checked as exactly one more.
		int reported = weeklyDownloads("2004");
		assertEquals(CybeFenCommon.STATUS_PREPARE_DOWNLOAD, DownloadUtil.getDownloadButton_Performance(entity));

		// The stand-in answers under its own lock: while it is held here the download cannot end.
		synchronized (server) {
			// populateItems lays out the rows, so getChildAt(0) returns the first row's view.
			shadowOf(list).populateItems();
			list.getChildAt(0).findViewById(R.id.application_download).performClick();
			// Idling runs the work the click posted before startServices is called, and the held
			// lock keeps the download from finishing meanwhile.
			shadowOf(Looper.getMainLooper()).idle();
			startServices();
			assertEquals(CybeFenCommon.STATUS_DOWNLOADING, DownloadUtil.getDownloadButton_Performance(entity));
			// The tracker's log must hold the event for LatestView, Download, the product name and
			// 1.
			assertTrue(ShadowLog.getLogsForTag("GoogleAnalyticsTracker").stream()
					.anyMatch(log -> log.msg.equals("event LatestView / Download / Sky Racer / 1")));
		}
		waitFor("the download", () -> DownloadUtil.getDownloadButton_Performance(entity) == CybeFenCommon.STATUS_DOWNLOAD_COMPLETE);
		// downloadCompleteMap maps the package name to the finished file's path.
		File apk = new File(Cybefen_DownloadService.downloadCompleteMap.get(pkg));
		// 358400 bytes is 350 KiB.
		assertEquals(358400, apk.length());
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent points at the same file the map names, with the apk MIME type.
		assertEquals(apk.getPath(), install.getData().getPath());
		waitFor("the download report", () -> weeklyDownloads("2004") == reported + 1);

		// Installing version 31 and announcing it must turn the button state to STATUS_UNINSTALL;
		// the removal broadcast must bring it back to STATUS_PREPARE_DOWNLOAD.
		install(pkg, 31);
		packageBroadcast(Intent.ACTION_PACKAGE_ADDED, pkg);
		waitFor("the installed state", () -> DownloadUtil.getDownloadButton_Performance(entity) == CybeFenCommon.STATUS_UNINSTALL);
		packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, pkg);
		waitFor("the removed state", () -> DownloadUtil.getDownloadButton_Performance(entity) == CybeFenCommon.STATUS_PREPARE_DOWNLOAD);
	}
}

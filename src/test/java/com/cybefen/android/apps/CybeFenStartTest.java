/*
 * Checks the host's start: all five tab buttons are visible, the flipper shows its first child
 * with the public sharing list, and that list loads rows. A second test stops the web-service stub
 * before starting the app and waits for the network error in the list's empty view. It then starts
 * a new stub and shows that the list loads once its button is pressed again.
 */
package com.cybefen.android.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.cybefen.HostHarness;
import com.cybefen.stub.WebServiceStub;

import org.junit.Test;

public class CybeFenStartTest extends HostHarness {

	@Test
	public void startsWithFiveTabsAndTheFirstTabsScreenInTheFlipper() {
		CybeFen app = startApp();

		for (int id : new int[] { R.id.btn_latest, R.id.btn_category, R.id.btn_rating,
				R.id.btn_search, R.id.btn_update }) {
			// isShown requires the button and every one of its parents to be visible.
			assertTrue(app.findViewById(id).isShown());
		}
		ViewFlipper flipper = (ViewFlipper) app.findViewById(R.id.flipper);
		assertEquals(0, flipper.getDisplayedChild());
		View first = flipper.getChildAt(0);
		assertNotNull(first.findViewById(R.id.public_sharing_list));
		// The static btn_current of CybeFen_Main must already be set by the time the start
		// returns.
		assertNotNull(CybeFen_Main.btn_current);
		assertNotNull(service);

		ListView list = (ListView) first.findViewById(R.id.public_sharing_list);
		waitFor("the public sharing list", () -> list.getAdapter() != null && list.getCount() > 0);
	}

	@Test
	public void aListShowsTheNetworkErrorAndLoadsWhenAskedAgain() throws Exception {
		// With the server down before start, the first load fails.
		server.stop();
		CybeFen app = startApp();
		View main = ((ViewFlipper) app.findViewById(R.id.flipper)).getChildAt(0);
		ListView list = (ListView) main.findViewById(R.id.public_sharing_list);
		String error = app.getString(R.string.network_not_good_enough);
		// The error is read from the list's empty view, and it only counts when that view is a
		// TextView holding exactly the network_not_good_enough text.
		waitFor("the network error", () -> list.getEmptyView() instanceof TextView
				&& ((TextView) list.getEmptyView()).getText().toString().equals(error));

		// Port 0 lets the system choose a free port, which need not match the old one, so
		// http.proxyPort is set again to the new port.
		server = WebServiceStub.start(0);
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		// The public sharing button asks for the list again, and a row arriving proves the reload.
		main.findViewById(R.id.btn_public_sharing).performClick();
		waitFor("the public sharing list", () -> list.getCount() > 0);
	}
}

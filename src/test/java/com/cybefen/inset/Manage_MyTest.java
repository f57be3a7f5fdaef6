/*
 * Covers the "my" screen under the manage tab: the basic page's counts and signature editing,
 * removing a followed user from the focus page, and the user's sharing list. It also covers
 * opening the signature editor before any info has arrived. Pages are reached through
 * Manage_My.instance by the tags "basic", "focus" and "sharing", and each answer is polled for
 * with waitFor. Holding the server's lock keeps answers back, so what the screen shows in between
 * can be asserted.
 */
package com.cybefen.inset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cybefen.HostHarness;
import com.cybefen.android.apps.CybeFen;
import com.cybefen.android.apps.R;
import com.cybefen.comm.CybeFen_UserInfo;
import com.cybefen.xml.entity.Sharing_Entity;
import com.cybefen.xml.entity.UserInfoEntity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

public class Manage_MyTest extends HostHarness {

	@Test
	public void showsTheUsersInfoEditsTheSignatureRemovesAFocusAndListsTheSharings() {
		// A new process starts without the signed-in user's focus list.
		ReflectionHelpers.setStaticField(CybeFen_UserInfo.class, "userFocusList", null);
		CybeFen_UserInfo.saveLoginState(RuntimeEnvironment.getApplication(), "alice", "alice123");
		CybeFen app = startApp();
		app.findViewById(R.id.btn_update).performClick();
		app.getLocalActivityManager().getActivity("updateView").findViewById(R.id.manage_my).performClick();
		Manage_My my = Manage_My.instance;

		Activity basic = my.getLocalActivityManager().getActivity("basic");
		waitFor("alice's info", () -> text(basic, R.id.username).equals("alice"));
		assertEquals("Trying every new app first.", text(basic, R.id.user_signature));
		assertEquals("2", text(basic, R.id.user_focus));
		assertEquals("2", text(basic, R.id.user_follow));
		assertEquals("2", text(basic, R.id.user_sharing));

		// Tapping the signature display opens the editor prefilled with the current signature;
		// confirming sends the new text, and the display updates once it is saved.
		basic.findViewById(R.id.ll_signature_display).performClick();
		EditText signature = (EditText) basic.findViewById(R.id.edt_signature);
		assertEquals("Trying every new app first.", signature.getText().toString());
		signature.setText("Only quiet apps now.");
		basic.findViewById(R.id.ll_confirm).performClick();
		waitFor("the new signature", () -> text(basic, R.id.user_signature).equals("Only quiet apps now."));

		my.findViewById(R.id.btn_focus).performClick();
		ListView focus = (ListView) my.getLocalActivityManager().getActivity("focus")
				.findViewById(R.id.lv_user_focus);
		// The wait also covers CybeFen_UserInfo's shared focus list, which the removal later
		// updates.
		waitFor("the focus list", () -> focus.getCount() == 2 && CybeFen_UserInfo.isFocusListExist());
		// as before this screen's own name list has loaded
		ReflectionHelpers.setField(my.getLocalActivityManager().getActivity("focus"), "userFocusList", null);
		// a row's view as the list makes it, reused for the next row before the answer comes
		View bob = focus.getAdapter().getView(0, null, focus);
		assertEquals("bob", ((TextView) bob.findViewById(R.id.username)).getText().toString());
		bob.findViewById(R.id.username).performClick();
		// With the lock held, the row view is rebound to carol before the removal answer arrives.
		// The checks below show that bob, the clicked row, was removed and carol was kept.
		synchronized (server) {
			bob.findViewById(R.id.btn_remove_focus).performClick();
			focus.getAdapter().getView(1, bob, focus);
		}
		waitFor("bob removed", () -> focus.getCount() == 1);
		assertEquals("carol", ((UserInfoEntity) focus.getItemAtPosition(0)).getmUserName());
		// The removal also drops bob from the static focus list in CybeFen_UserInfo.
		assertFalse(CybeFen_UserInfo.getUserFocusList().contains("bob"));

		// Back on the basic page the info is loaded again from the web service.
		my.findViewById(R.id.btn_basic).performClick();
		// The focus count falls from 2 to 1, and the edited signature survives the reload.
		waitFor("the new focus count", () -> text(basic, R.id.user_focus).equals("1"));
		assertEquals("Only quiet apps now.", text(basic, R.id.user_signature));

		my.findViewById(R.id.btn_sharing).performClick();
		ListView sharing = (ListView) my.getLocalActivityManager().getActivity("sharing")
				.findViewById(R.id.sharing_list);
		// alice has two sharings, listed as Quick Notes then Ninja Run.
		waitFor("alice's sharings", () -> sharing.getCount() == 2);
		assertEquals("Quick Notes", ((Sharing_Entity) sharing.getItemAtPosition(0)).getmProductName());
		assertEquals("Ninja Run", ((Sharing_Entity) sharing.getItemAtPosition(1)).getmProductName());
	}

	@Test
	public void theSignatureEditorOpensBeforeTheInfoHasLoaded() {
		CybeFen_UserInfo.saveLoginState(RuntimeEnvironment.getApplication(), "alice", "alice123");
		CybeFen app = startApp();
		// Everything runs under the server lock, so no user info can have arrived when the editor
		// opens; the editor must then show an empty signature.
		synchronized (server) {
			app.findViewById(R.id.btn_update).performClick();
			app.getLocalActivityManager().getActivity("updateView").findViewById(R.id.manage_my).performClick();
			Activity basic = Manage_My.instance.getLocalActivityManager().getActivity("basic");
			basic.findViewById(R.id.ll_signature_display).performClick();
			assertEquals("", ((EditText) basic.findViewById(R.id.edt_signature)).getText().toString());
		}
	}
}

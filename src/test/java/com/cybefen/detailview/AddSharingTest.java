/*
 * Takes a guest from the update tab's sharing list, through a Weibo sign-in, to sharing an
 * installed app. The first sharing click opens sign-in, and the Weibo callback is handed in
 * through onNewIntent. A second click lists the one unshared installed app, whose share button
 * opens CybeFen_AddSharing. There the post also goes to Weibo, and reopening the sharing list then
 * shows the empty-list text.
 */
package com.cybefen.detailview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cybefen.ProductHarness;
import com.cybefen.android.apps.CybeFen;
import com.cybefen.android.apps.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AddSharingTest extends ProductHarness {

	@Test
	public void sharesAnUnsharedInstalledAppAndPostsItToWeibo() {
		// This installed package is the one row the unshared list later shows.
		install("com.example.torchlight", 3);
		CybeFen app = startApp();
		app.findViewById(R.id.btn_update).performClick();
		Activity manage = app.getLocalActivityManager().getActivity("updateView");
		manage.findViewById(R.id.manage_sharing).performClick();

		// A guest signs in with a Weibo account; Weibo sends him back with the account he allowed.
		CybeFen_Sign_In signIn = openStarted(CybeFen_Sign_In.class);
		signIn.findViewById(R.id.btn_weibo).performClick();
		signIn.findViewById(R.id.to_weibo1).performClick();
		// The callback URI carries oauth_verifier and is delivered the way the browser's redirect
		// would arrive.
		signIn.onNewIntent(new Intent(Intent.ACTION_VIEW,
				Uri.parse("cybefen://CybeFen_Sign_In?oauth_verifier=lightfan")));
		waitFor("the Weibo sign-in", () -> signIn.isFinishing());

		// Clicking again after sign-in shows the unshared list instead of asking to sign in.
		manage.findViewById(R.id.manage_sharing).performClick();
		ListView unshared = (ListView) manage.findViewById(R.id.unsharinged_list);
		waitFor("the unshared list", () -> unshared.getCount() > 0);
		assertEquals(1, unshared.getCount());
		// populateItems lays out the rows, so the first row's share button can be clicked.
		shadowOf(unshared).populateItems();
		unshared.getChildAt(0).findViewById(R.id.share).performClick();

		CybeFen_AddSharing sharing = openStarted(CybeFen_AddSharing.class);
		CheckBox toWeibo = (CheckBox) sharing.findViewById(R.id.chx_send_to_weibo);
		assertTrue(toWeibo.isShown());
		toWeibo.setChecked(true);
		EditText box = (EditText) sharing.findViewById(R.id.sharing_content);
		// Focus is moved to the content box before its text is set.
		shadowOf(sharing).setCurrentFocus(box);
		box.setText("Bright enough for camping.");
		sharing.findViewById(R.id.sharing).performClick();
		waitFor("the sharing", () -> sharing.isFinishing());
		// The toast must match this exact text.
		assertTrue(ShadowToast.showedToast("微博发送成功"));

		manage.findViewById(R.id.manage_sharing).performClick();
		// Success shows as the empty view holding unsharing_list_empty once the list reloads.
		waitFor("the emptied unshared list", () -> unshared.getEmptyView() instanceof TextView
				&& ((TextView) unshared.getEmptyView()).getText().toString()
						.equals(sharing.getString(R.string.unsharing_list_empty)));
	}
}

/*
 * Follows and then unfollows a sharing's author and checks that the follower count, the focus
 * sharing list and the manage tab's focus list all change with it. dave signs in and opens carol's
 * page from the avatar on row 1 of the public sharing list. Following her raises her follower
 * count from 2 to 3 and fills the focus sharing list with bob's and carol's entries. Unfollowing
 * brings the count back and the focus page down to one user. Every step polls with waitFor because
 * each answer comes back later.
 */
package com.cybefen.detailview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cybefen.HostHarness;
import com.cybefen.android.apps.CybeFen;
import com.cybefen.android.apps.R;
import com.cybefen.comm.CybeFen_UserInfo;
import com.cybefen.inset.Manage_My;
import com.cybefen.xml.entity.Sharing_Entity;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

public class User_InfoTest extends HostHarness {

	@Test
	public void followsAndUnfollowsTheAuthorOfAPublicSharing() {
		// A new process starts without the signed-in user's focus list.
		ReflectionHelpers.setStaticField(CybeFen_UserInfo.class, "userFocusList", null);
		CybeFen_UserInfo.saveLoginState(RuntimeEnvironment.getApplication(), "dave", "dave123");
		CybeFen app = startApp();
		Activity main = app.getLocalActivityManager().getActivity("latestView");
		ListView sharings = (ListView) main.findViewById(R.id.public_sharing_list);
		waitFor("the public sharing list", () -> sharings.getCount() > 0);
		shadowOf(sharings).populateItems();
		View row = sharings.getChildAt(1);
		assertEquals("carol", ((TextView) row.findViewById(R.id.username)).getText().toString());
		row.findViewById(R.id.user_avatar).performClick();

		User_Info carol = openStarted(User_Info.class);
		// Waits for the follower count and also for CybeFen_UserInfo's focus list, so the button
		// label read next reflects whether dave follows carol.
		waitFor("carol's page", () -> text(carol, R.id.user_follow).equals("2")
				&& CybeFen_UserInfo.isFocusListExist());
		assertEquals(app.getString(R.string.focus), text(carol, R.id.btn_add_focus));
		carol.findViewById(R.id.btn_add_focus).performClick();
		// Following flips the label to remove_focus and raises the count from 2 to 3.
		waitFor("following carol", () -> text(carol, R.id.btn_add_focus).equals(app.getString(R.string.remove_focus)));
		assertEquals("3", text(carol, R.id.user_follow));

		main.findViewById(R.id.btn_focus_sharing).performClick();
		ListView focusSharings = (ListView) main.findViewById(R.id.focus_sharing_list);
		waitFor("the focus sharing list", () -> focusSharings.getCount() > 0);
		// A TreeSet keeps the distinct author names sorted, so the string comparison holds
		// whatever order the rows come in.
		Set<String> authors = new TreeSet<String>();
		for (int i = 0; i < focusSharings.getCount(); i++) {
			authors.add(((Sharing_Entity) focusSharings.getItemAtPosition(i)).getmUserName());
		}
		assertEquals("[bob, carol]", authors.toString());
		assertEquals(6, focusSharings.getCount());

		app.findViewById(R.id.btn_update).performClick();
		app.getLocalActivityManager().getActivity("updateView").findViewById(R.id.manage_my).performClick();
		Manage_My.instance.findViewById(R.id.btn_focus).performClick();
		Activity focusPage = Manage_My.instance.getLocalActivityManager().getActivity("focus");
		ListView focus = (ListView) focusPage.findViewById(R.id.lv_user_focus);
		// The page also loads the names it compares with on its next showing.
		waitFor("the focus list with carol", () -> focus.getCount() == 2
				&& ReflectionHelpers.getField(focusPage, "userFocusList") != null);

		// The same button now unfollows, and the count goes back to 2.
		carol.findViewById(R.id.btn_add_focus).performClick();
		waitFor("unfollowing carol", () -> text(carol, R.id.btn_add_focus).equals(app.getString(R.string.focus)));
		assertEquals("2", text(carol, R.id.user_follow));
		// Coming back to the manage tab shows the focus page again, which notices the change.
		app.findViewById(R.id.btn_latest).performClick();
		app.findViewById(R.id.btn_update).performClick();
		// This passes only if the page compares the names it loaded during the earlier wait with
		// the new list.
		waitFor("the focus list without carol", () -> focus.getCount() == 1);
	}
}

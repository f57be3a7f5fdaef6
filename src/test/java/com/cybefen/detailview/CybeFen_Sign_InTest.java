/*
 * Covers signing in, out and up. selectSignInItem builds the host's options menu through the panel
 * calls the system uses and selects its first item, whose title switches between sign in and sign
 * out. waitForToast waits for a given text to be the latest toast. The tests check password
 * sign-in with its errors and the remembered user, that followed sharings and favourites follow
 * each user who signs in, that registration refuses a taken name, and Weibo sign-in with its local
 * account list. The Weibo test keeps its screen in weiboScreen so closeWeiboScreen can destroy it
 * afterwards.
 */
package com.cybefen.detailview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cybefen.HostHarness;
import com.cybefen.android.apps.CybeFen;
import com.cybefen.android.apps.R;
import com.cybefen.comm.CybeFen_UserInfo;
import com.cybefen.xml.entity.Sharing_Entity;

import java.util.stream.IntStream;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

public class CybeFen_Sign_InTest extends HostHarness {

	private final Application context = RuntimeEnvironment.getApplication();
	/**
	 * Only the Weibo test sets this field; it needs the controller to deliver a new intent through
	 * the activity's lifecycle.
	 */
	private ActivityController<CybeFen_Sign_In> weiboScreen;

	@After
	public void closeWeiboScreen() {
		// Skips tests that never built the screen, and a screen already destroyed.
		if (weiboScreen != null && !weiboScreen.get().isDestroyed()) {
			weiboScreen.pause().stop().destroy();
		}
	}

	/** Shows CybeFen's options menu as the system does and selects its sign-in item. */
	private void selectSignInItem(CybeFen app, int expectedTitle) {
		Menu menu = new RoboMenu(app);
		// Uses the panel calls with FEATURE_OPTIONS_PANEL in the order create, prepare, select, so
		// the activity sees the menu as it would on a device.
		app.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		app.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		MenuItem item = menu.getItem(0);
		// Item 0's title shows the current state: menu_sign_in when signed out and menu_sign_out
		// when signed in.
		assertEquals(app.getString(expectedTitle), item.getTitle().toString());
		app.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
	}

	private void waitForToast(String text) {
		// Only the latest toast is compared, so an earlier toast with the same text does not
		// count.
		waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void signsInAndOutThroughTheMenuAndOffersTheRememberedUser() {
		CybeFen app = startApp();
		selectSignInItem(app, R.string.menu_sign_in);
		CybeFen_Sign_In signIn = openStarted(CybeFen_Sign_In.class);
		EditText name = (EditText) signIn.findViewById(R.id.singin_username);
		EditText password = (EditText) signIn.findViewById(R.id.singin_password);
		View signInButton = signIn.findViewById(R.id.btn_signin);

		name.setText("alice");
		signInButton.performClick();
		// A name without a password is refused right away with username_password_toast, with no
		// wait needed.
		assertEquals(app.getString(R.string.username_password_toast), ShadowToast.getTextOfLatestToast());

		password.setText("bob123");
		signInButton.performClick();
		// The wrong-password answer arrives asynchronously, so its toast is awaited, and the user
		// stays signed out.
		waitForToast(app.getString(R.string.username_password_error));
		assertFalse(CybeFen_UserInfo.isLogin(app));

		((CheckBox) signIn.findViewById(R.id.chx_remember_password)).setChecked(true);
		password.setText("alice123");
		signInButton.performClick();
		waitFor("the sign-in", signIn::isFinishing);
		assertEquals("alice", CybeFen_UserInfo.getUserName(app));
		assertEquals(app.getString(R.string.sign_in_success), ShadowToast.getTextOfLatestToast());
		// Sign-in broadcasts com.cybefen.user.signin, the same action the second test sends
		// itself.
		assertTrue(shadowOf(context).getBroadcastIntents().stream()
				.anyMatch(i -> "com.cybefen.user.signin".equals(i.getAction())));

		selectSignInItem(app, R.string.menu_sign_out);
		assertFalse(CybeFen_UserInfo.isLogin(app));
		assertEquals(app.getString(R.string.sign_out_success), ShadowToast.getTextOfLatestToast());

		selectSignInItem(app, R.string.menu_sign_in);
		CybeFen_Sign_In again = openStarted(CybeFen_Sign_In.class);
		((EditText) again.findViewById(R.id.singin_username)).setText("");
		((EditText) again.findViewById(R.id.singin_password)).setText("");
		again.findViewById(R.id.dropdown).performClick();
		ListView users = (ListView) again.findViewById(R.id.list);
		shadowOf(users).populateItems();
		// Exactly one remembered user is listed.
		assertEquals(1, users.getChildCount());
		users.performItemClick(users.getChildAt(0), 0, 0);
		assertEquals("alice", text(again, R.id.singin_username));
		assertEquals("alice123", text(again, R.id.singin_password));
	}

	@Test
	public void theFollowedSharingsAndFavouritesFollowEachUserWhoSignsIn() {
		CybeFen app = startApp();
		ListView focus = (ListView) app.getLocalActivityManager().getActivity("latestView")
				.findViewById(R.id.focus_sharing_list);
		// The update tab is opened once, so its favourites list exists before the loop.
		app.findViewById(R.id.btn_update).performClick();
		Activity manage = app.getLocalActivityManager().getActivity("updateView");
		ListView favs = (ListView) manage.findViewById(R.id.fav_list);
		String[] users = { "alice", "dave" };
		// Holds the followed user names for each user, separated by spaces. Each row's user name
		// must occur in the string, so a name present in both strings passes for both users.
		String[] followed = { "bob carol", "bob" };
		int[] favourites = { 2, 1 };
		for (int i = 0; i < users.length; i++) {
			String expected = followed[i];
			int count = favourites[i];
			if (i > 0) {
				// The second user first signs the previous one out through the menu.
				selectSignInItem(app, R.string.menu_sign_out);
			}
			// as the sign-in screen does
			CybeFen_UserInfo.saveLoginState(context, users[i], users[i] + "123");
			// This is the same broadcast the sign-in screen sends after saving the login state.
			context.sendBroadcast(new Intent("com.cybefen.user.signin"));
			// Pressing the focus-sharing and favourites buttons makes both lists show the
			// signed-in user's data.
			app.getLocalActivityManager().getActivity("latestView").findViewById(R.id.btn_focus_sharing)
					.performClick();
			manage.findViewById(R.id.manage_fav).performClick();
			// All three conditions must hold together: rows in the followed list, the user's
			// favourites count, and every row written by a followed user.
			waitFor(users[i] + "'s lists", () -> focus.getCount() > 0 && favs.getCount() == count
					&& IntStream.range(0, focus.getCount()).allMatch(p -> expected.contains(
							((Sharing_Entity) focus.getItemAtPosition(p)).getmUserName())));
		}
	}

	@Test
	public void registersFromTheSignInScreenRefusingATakenName() {
		CybeFen app = startApp();
		selectSignInItem(app, R.string.menu_sign_in);
		openStarted(CybeFen_Sign_In.class).findViewById(R.id.register).performClick();
		CybeFen_Sign_Up signUp = openStarted(CybeFen_Sign_Up.class);
		EditText name = (EditText) signUp.findViewById(R.id.register_username);
		name.setText("bob");
		((EditText) signUp.findViewById(R.id.register_password)).setText("erin123");
		((EditText) signUp.findViewById(R.id.register_confirm_password)).setText("erin123");
		((EditText) signUp.findViewById(R.id.register_email_address)).setText("erin@example.com");
		((CheckBox) signUp.findViewById(R.id.register_accept_term)).setChecked(true);

		signUp.findViewById(R.id.register).performClick();
		// The web service refuses a taken name with this toast, and nobody is signed in.
		waitForToast("The user name is already taken");
		assertFalse(CybeFen_UserInfo.isLogin(app));

		name.setText("erin");
		signUp.findViewById(R.id.register).performClick();
		waitFor("the registration", signUp::isFinishing);
		assertEquals(app.getString(R.string.success), ShadowToast.getTextOfLatestToast());
		assertEquals("erin", CybeFen_UserInfo.getUserName(app));
		// The sign-up screen finishes with RESULT_OK and the new user signed in.
		assertEquals(Activity.RESULT_OK, shadowOf(signUp).getResultCode());
	}

	@Test
	public void signsInThroughWeiboAndKeepsTheAccountInTheLocalList() {
		CybeFen app = startApp();
		selectSignInItem(app, R.string.menu_sign_in);
		// The screen is built from the intent the menu started, so it runs under a controller this
		// test owns.
		weiboScreen = Robolectric.buildActivity(CybeFen_Sign_In.class,
				shadowOf(context).getNextStartedActivity()).setup();
		CybeFen_Sign_In signIn = weiboScreen.get();
		signIn.findViewById(R.id.btn_weibo).performClick();
		signIn.findViewById(R.id.to_weibo1).performClick();

		Intent browse = shadowOf(context).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		// The browser is sent to Weibo with this app's callback and from=xweibo as query
		// parameters.
		assertEquals("cybefen://CybeFen_Sign_In", browse.getData().getQueryParameter("oauth_callback"));
		assertEquals("xweibo", browse.getData().getQueryParameter("from"));

		// The account "bob" is taken on the web service, which registers this one under another name.
		weiboScreen.newIntent(new Intent(Intent.ACTION_VIEW,
				Uri.parse("cybefen://CybeFen_Sign_In?oauth_verifier=bob")));
		// The sign-in finishes once the verifier has been handled and the account stored.
		waitFor("the Weibo sign-in", signIn::isFinishing);
		String account = CybeFen_UserInfo.getUserName(app);
		// The stored account starts with the taken name and an underscore; the account name itself
		// is the assertion's failure message.
		assertTrue(account, account.startsWith("bob_"));
		assertEquals(app.getString(R.string.sign_in_success), ShadowToast.getTextOfLatestToast());

		selectSignInItem(app, R.string.menu_sign_out);
		selectSignInItem(app, R.string.menu_sign_in);
		CybeFen_Sign_In again = openStarted(CybeFen_Sign_In.class);
		again.findViewById(R.id.btn_weibo).performClick();
		// Choosing Weibo on a fresh sign-in screen reveals the list of local Weibo accounts.
		View accounts = again.findViewById(R.id.ll_weibo_acount);
		assertEquals(View.VISIBLE, accounts.getVisibility());
		ListView list = (ListView) accounts.findViewById(R.id.list);
		shadowOf(list).populateItems();
		assertEquals(1, list.getChildCount());
		assertEquals(account, ((TextView) list.getChildAt(0).findViewById(R.id.username)).getText().toString());
		// Choosing the listed account signs in as that account again.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(account, CybeFen_UserInfo.getUserName(app));
	}
}

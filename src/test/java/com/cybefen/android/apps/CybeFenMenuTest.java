/*
 * Drives the CybeFen host's own dialogs and menu. upgradeDialog waits for the upgrade offer shown
 * at start and checks its title. menu builds the options menu through the same create-then-prepare
 * calls the system makes. The tests check the offer's release notes, the three menu items and what
 * sign-in and about open, and that back asks for confirmation before finishing. Started activities
 * are taken off Robolectric's queue one at a time, so the order of the checks follows the order of
 * the clicks.
 */
package com.cybefen.android.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.Menu;
import android.widget.TextView;

import com.cybefen.HostHarness;
import com.cybefen.detailview.CybeFen_About;
import com.cybefen.detailview.CybeFen_Sign_In;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

/** The host's own jobs: the upgrade check, the options menu with the about screen, and exit. */
public class CybeFenMenuTest extends HostHarness {

	private AlertDialog upgradeDialog(CybeFen app) {
		// The dialog shows up asynchronously after start, so the test waits before reading it.
		waitFor("the upgrade dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(app.getString(R.string.update_avaliable), shadowOf(dialog).getTitle().toString());
		return dialog;
	}

	private Menu menu(CybeFen app) {
		Menu menu = new RoboMenu(app);
		app.onCreateOptionsMenu(menu);
		// Prepare runs after create, in the order the system uses, so any state-dependent change
		// to the items is in place before they are read.
		app.onPrepareOptionsMenu(menu);
		return menu;
	}

	@Test
	public void offersTheNewerReleaseAtStart() {
		AlertDialog dialog = upgradeDialog(startApp());

		// Only the end of the message is checked: the release notes follow a newline after
		// whatever text precedes them.
		assertTrue(shadowOf(dialog).getMessage().toString()
				.endsWith("\nFaster lists, resumable downloads and several fixes."));
	}

	@Test
	public void optionsMenuOpensSignInAndAbout() {
		CybeFen app = startApp();
		Menu menu = menu(app);
		assertEquals(3, menu.size());
		assertEquals(app.getString(R.string.menu_sign_in), menu.getItem(0).getTitle().toString());
		assertEquals(app.getString(R.string.menu_about), menu.getItem(1).getTitle().toString());
		assertEquals(app.getString(R.string.menu_feedback), menu.getItem(2).getTitle().toString());

		app.onOptionsItemSelected(menu.getItem(0));
		// getNextStartedActivity takes the sign-in intent off the queue, so openStarted next finds
		// the about screen.
		assertEquals(CybeFen_Sign_In.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivity().getComponent().getClassName());
		app.onOptionsItemSelected(menu.getItem(1));
		CybeFen_About about = openStarted(CybeFen_About.class);
		// The about screen shows version 1.0 in cybefen_version.
		assertEquals("1.0", ((TextView) about.findViewById(R.id.cybefen_version)).getText().toString());
	}

	@Test
	public void backAsksBeforeExiting() {
		CybeFen app = startApp();
		// Waiting for the upgrade dialog first means the latest dialog read after back is the exit
		// prompt, not an upgrade dialog that arrived late.
		upgradeDialog(app);

		app.onBackPressed();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.exit_confirmation), shadowOf(exit).getMessage().toString());
		// Declining and idling the looper leaves the activity running.
		exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(app.isFinishing());

		app.onBackPressed();
		// Pressing back again raises a fresh prompt, and accepting it makes the app finish.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(app.isFinishing());
	}
}

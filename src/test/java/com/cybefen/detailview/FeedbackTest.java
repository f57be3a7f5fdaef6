/*
 * Opens the feedback screen from the main activity's options menu (item index 2) and checks its
 * send rules in order. Empty content gives feedback_content_empty, an address that fails the mail
 * pattern gives mail_pattern_wrong, and a valid pair finishes the screen with a success toast. The
 * sent feedback is then read back by reflection from the server's private feedbacks list: exactly
 * one entry holding the content, the address and the value "robolectric".
 */
package com.cybefen.detailview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.cybefen.HostHarness;
import com.cybefen.android.apps.CybeFen;
import com.cybefen.android.apps.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class FeedbackTest extends HostHarness {

	@Test
	public void refusesEmptyContentAndABadAddressThenSends() {
		CybeFen app = startApp();
		RoboMenu menu = new RoboMenu(app);
		app.onCreateOptionsMenu(menu);
		app.onOptionsItemSelected(menu.getItem(2));
		CybeFen_Feedback feedback = openStarted(CybeFen_Feedback.class);
		EditText content = (EditText) feedback.findViewById(R.id.content);
		EditText email = (EditText) feedback.findViewById(R.id.email);

		feedback.findViewById(R.id.send).performClick();
		assertEquals(feedback.getString(R.string.feedback_content_empty),
				ShadowToast.getTextOfLatestToast());

		content.setText("Please add folders.");
		email.setText("me@localhost");
		feedback.findViewById(R.id.send).performClick();
		assertEquals(feedback.getString(R.string.mail_pattern_wrong), ShadowToast.getTextOfLatestToast());

		email.setText("me@example.com");
		feedback.findViewById(R.id.send).performClick();
		waitFor("the feedback sent", () -> feedback.isFinishing());
		assertEquals(feedback.getString(R.string.success), ShadowToast.getTextOfLatestToast());
		List<String[]> recorded = ReflectionHelpers.getField(server, "feedbacks");
		assertEquals(1, recorded.size());
		assertArrayEquals(new String[] { "Please add folders.", "me@example.com", "robolectric" },
				recorded.get(0));
	}
}

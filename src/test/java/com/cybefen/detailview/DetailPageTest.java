/*
 * Drives the product detail screen and checks its description and screenshots tab, its comment tab
 * with posting and the one-review rule, favourites, sharing an installed app, its receiver
 * registration and cancelling a download. Each test opens a page with openDetail and reaches a
 * tab's child activity by its tag ("desp", "comment") through the page's LocalActivityManager.
 * Answers come back later, so every check first polls with waitFor. Some tests click while holding
 * the server's lock, so the state before an answer arrives can be asserted.
 */
package com.cybefen.detailview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.cybefen.ProductHarness;
import com.cybefen.android.apps.CybeFen;
import com.cybefen.android.apps.R;
import com.cybefen.broadcastreceiver.ManagerDownload_BroadcastReceiver;
import com.cybefen.comm.CybeFenCommon;
import com.cybefen.comm.CybeFen_UserInfo;
import com.cybefen.comm.SystemSoftwareInfo;
import com.cybefen.inset.DetailPage_Content;
import com.cybefen.inset.Manage_My;
import com.cybefen.util.DownloadUtil;
import com.cybefen.web.GetDataBySoap;
import com.cybefen.xml.entity.Product_Entity;
import com.cybefen.xml.entity.Product_Entity_Detail;
import com.cybefen.xml.entity.Sharing_Entity;
import com.cybefen.xml.parser.ApplicationDetail_Parser;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class DetailPageTest extends ProductHarness {

	/**
	 * Application context shared by every test, used to save the login state and to resolve the
	 * expected toast strings.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * The cast throws ClassCastException if the id names a view that is not a TextView, and a
	 * missing id gives a NullPointerException.
	 */
	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String row(ListView list, int position, int id) {
		// populateItems makes the list create its child views from the adapter, without which
		// getChildAt would return null. Child positions match adapter positions only while the
		// list is scrolled to the top.
		shadowOf(list).populateItems();
		return text(list.getChildAt(position), id);
	}

	/** The comment tab of the product's page, its list loaded. */
	private Activity openComments(String name) {
		CybeFen_DetailPage page = openDetail(name);
		// Clicking the comment button switches the page to its "comment" activity, which
		// getActivity then finds by tag.
		page.findViewById(R.id.btn_detail_comment).performClick();
		Activity comments = page.getLocalActivityManager().getActivity("comment");
		ListView list = (ListView) comments.findViewById(R.id.list);
		// The wait covers both the rows and the good-review count, since either can still be empty
		// when the other is ready.
		waitFor("the comments", () -> list.getCount() > 0
				&& !text(comments.getWindow().getDecorView(), R.id.reputecount).isEmpty());
		return comments;
	}

	@Test
	public void showsTheProductsDetailsAndScreenshots() {
		CybeFen_DetailPage page = openDetail("Quick Notes");
		Activity content = page.getLocalActivityManager().getActivity("desp");
		View view = content.getWindow().getDecorView();
		// The content view is only shown once the detail has loaded, so the fields below are read
		// after that.
		waitFor("the detail", () -> content.findViewById(R.id.detailpage_content).isShown());

		assertEquals("Quick Notes", text(view, R.id.application_name));
		assertTrue(text(view, R.id.application_version).endsWith("2.1.0"));
		assertTrue(text(view, R.id.application_developer).endsWith("Bluefield Labs"));
		// Fetches and parses the detail for product id "1001" directly, so the provider list is
		// checked on the parsed entity rather than on the screen.
		Product_Entity_Detail detail = (Product_Entity_Detail) new ApplicationDetail_Parser()
				.parse(GetDataBySoap.getDetailPage("1001").get("Result")).get("Result");
		assertEquals(List.of("Bluefield Labs"), detail.getmProviders());
		ViewGroup shots = (ViewGroup) content.findViewById(R.id.screen_shorts);
		assertEquals(3, shots.getChildCount());
		// The screenshot images arrive after the three views exist; the wait is on the third entry
		// of the static drawables list so the click below sees all of them.
		waitFor("the screenshots", () -> DetailPage_Content.drawables.get(2).getIntrinsicWidth() == 160);

		// Clicking the first screenshot starts Screen_Shots, whose gallery must hold all three
		// images.
		shots.getChildAt(0).performClick();
		Screen_Shots screens = openStarted(Screen_Shots.class);
		assertEquals(3, ((Gallery) screens.findViewById(R.id.gallery)).getAdapter().getCount());
	}

	@Test
	public void listsTheProductsCommentsNewestFirstWithItsReviewCounts() {
		Activity comments = openComments("Quick Notes");
		View view = comments.getWindow().getDecorView();

		ListView list = (ListView) comments.findViewById(R.id.list);
		assertEquals(3, list.getCount());
		// Row 0 holding the newest text and row 2 holding bob checks the newest-first order; 2 and
		// 1 are the good and bad reviews the product starts with.
		assertEquals("My favourite note taker.", row(list, 0, R.id.comment_content));
		assertEquals("bob", row(list, 2, R.id.comment_person_name));
		assertEquals("2", text(view, R.id.reputecount));
		assertEquals("1", text(view, R.id.disreputecount));
	}

	@Test
	public void takesACommentOnlyFromASignedInUserAndWithText() {
		Activity comments = openComments("Quick Notes");
		ListView list = (ListView) comments.findViewById(R.id.list);
		View send = comments.findViewById(R.id.comment_send);

		// With no one signed in, the send button starts the sign-in activity instead of posting.
		send.performClick();
		assertEquals(CybeFen_Sign_In.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivity().getComponent().getClassName());

		// dave is now signed in, but the text box is still empty, so the click only shows the
		// empty-content toast.
		CybeFen_UserInfo.saveLoginState(context, "dave", "dave123");
		send.performClick();
		assertEquals(context.getString(R.string.comment_content_empty), ShadowToast.getTextOfLatestToast());

		((EditText) comments.findViewById(R.id.comment_area)).setText("Works offline too.");
		// A real post makes the list reload: the count goes from 3 to 4 and the new comment is row
		// 0 under dave's name.
		send.performClick();
		waitFor("the reloaded comments", () -> list.getCount() == 4);
		assertEquals("Works offline too.", row(list, 0, R.id.comment_content));
		assertEquals("dave", row(list, 0, R.id.comment_person_name));
	}

	@Test
	public void takesOneReviewAUser() {
		// The login is saved before the page opens, so the review is sent as alice.
		CybeFen_UserInfo.saveLoginState(context, "alice", "alice123");
		Activity comments = openComments("Quick Notes");
		View view = comments.getWindow().getDecorView();
		View repute = comments.findViewById(R.id.repute);

		repute.performClick();
		// The button is disabled while the review is on its way, so waiting until it is enabled
		// again waits for the answer.
		waitFor("the review", () -> repute.isEnabled());
		assertEquals(context.getString(R.string.review_success), ShadowToast.getTextOfLatestToast());
		// The good-review count rises from 2 to 3.
		assertEquals("3", text(view, R.id.reputecount));

		// A second review by the same user is refused with already_reviewed and leaves the count
		// at 3.
		repute.performClick();
		waitFor("the second review", () -> repute.isEnabled());
		assertEquals(context.getString(R.string.already_reviewed), ShadowToast.getTextOfLatestToast());
		assertEquals("3", text(view, R.id.reputecount));
	}

	@Test
	public void addsAFavouriteOnceThatTheFavouritesListShowsAndRemoves() {
		CybeFen_UserInfo.saveLoginState(context, "alice", "alice123");
		CybeFen_DetailPage page = openDetail("Quick Notes");
		View fav = page.findViewById(R.id.detailpage_fav);

		// The first click adds the favourite with a success toast; the second gives the product
		// name followed by already_add_to_fav.
		fav.performClick();
		waitFor("the favourite", () -> fav.isEnabled());
		assertEquals(context.getString(R.string.success), ShadowToast.getTextOfLatestToast());
		fav.performClick();
		waitFor("the second favourite", () -> fav.isEnabled());
		assertEquals("Quick Notes" + context.getString(R.string.already_add_to_fav),
				ShadowToast.getTextOfLatestToast());

		// Opens the favourites list on the main activity's manage tab; it holds Quick Notes plus
		// two other products.
		CybeFen.instance.findViewById(R.id.btn_update).performClick();
		Activity manage = CybeFen.instance.getLocalActivityManager().getActivity("updateView");
		manage.findViewById(R.id.manage_fav).performClick();
		ListView favs = (ListView) manage.findViewById(R.id.fav_list);
		waitFor("the favourites", () -> favs.getCount() > 0);
		assertEquals(3, favs.getCount());
		assertEquals("Quick Notes", row(favs, 0, R.id.application_name));

		// a row's view as the list makes it, reused for the next row before the answer comes
		View first = favs.getAdapter().getView(0, null, favs);
		// With the lock held, the removal answer cannot arrive before getView rebinds the same row
		// view to position 1. The result must show that the clicked product, Quick Notes, was
		// removed and not the product the view now shows.
		synchronized (server) {
			first.findViewById(R.id.remove_fav).performClick();
			favs.getAdapter().getView(1, first, favs);
		}
		// After the answer, the list reloads to the two remaining products in the order checked
		// below.
		waitFor("the removal", () -> favs.getCount() == 2);
		assertEquals("Block Drop", ((Product_Entity) favs.getItemAtPosition(0)).getmProductName());
		assertEquals("Chat Bridge", ((Product_Entity) favs.getItemAtPosition(1)).getmProductName());
	}

	@Test
	public void sharesAnInstalledAppSeenInThePublicAndTheUsersSharingLists() {
		// install makes the package count as installed at version 301, and the detail page then
		// shows the share button.
		install("com.example.chatbridge", 301);
		CybeFen_UserInfo.saveLoginState(context, "alice", "alice123");
		startApp();
		// The installed package list fills after startApp returns, so the detail page is opened
		// only once it holds the package.
		waitFor("the installed apps", () -> SystemSoftwareInfo.installedPackageList.containsKey(
				"com.example.chatbridge"));
		CybeFen_DetailPage page = openDetail("Chat Bridge");

		View share = page.findViewById(R.id.detailpage_sharing);
		assertTrue(share.isShown());
		share.performClick();
		CybeFen_AddSharing sharing = openStarted(CybeFen_AddSharing.class);
		EditText box = (EditText) sharing.findViewById(R.id.sharing_content);
		shadowOf(sharing).setCurrentFocus(box);
		box.setText("Best for group chats.");
		sharing.findViewById(R.id.sharing).performClick();
		waitFor("the sharing", () -> sharing.isFinishing());
		// Robolectric does not pass a finished activity's result back on its own, so the sharing's
		// result code is handed to the detail page here.
		shadowOf(page).receiveResult(sharing.getIntent(), shadowOf(sharing).getResultCode(), null);

		ListView pub = (ListView) CybeFen.instance.getLocalActivityManager().getActivity("latestView")
				.findViewById(R.id.public_sharing_list);
		// The public list on the "latestView" tab refreshes; the wait holds until its first entry
		// is the new text.
		waitFor("the public sharing list", () -> pub.getCount() > 0
				&& "Best for group chats.".equals(((Sharing_Entity) pub.getItemAtPosition(0)).getmContent()));

		CybeFen.instance.findViewById(R.id.btn_update).performClick();
		CybeFen.instance.getLocalActivityManager().getActivity("updateView").findViewById(R.id.manage_my)
				.performClick();
		Manage_My.instance.findViewById(R.id.btn_sharing).performClick();
		ListView mine = (ListView) Manage_My.instance.getLocalActivityManager().getActivity("sharing")
				.findViewById(R.id.sharing_list);
		// The user's own sharings number three, with Chat Bridge on top.
		waitFor("the user's sharing list", () -> mine.getCount() == 3);
		assertEquals("Chat Bridge", row(mine, 0, R.id.application_name));
	}

	@Test
	public void letsItsReceiverGoOnceClosed() {
		ListView list = latestList();
		// Counting ManagerDownload_BroadcastReceiver registrations shows that opening the page
		// adds exactly one and closing it takes that one away.
		long lists = registered(ManagerDownload_BroadcastReceiver.class);
		// Clicking the first row of the latest list starts the detail page; buildActivity runs
		// that started intent through create, start and resume with setup().
		list.performItemClick(null, 0, 0);
		ActivityController<CybeFen_DetailPage> page = Robolectric.buildActivity(CybeFen_DetailPage.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		assertEquals(lists + 1, registered(ManagerDownload_BroadcastReceiver.class));

		// A back press followed by pause, stop and destroy is what a user leaving the page causes;
		// the count must return to its earlier value.
		page.get().onBackPressed();
		page.pause().stop().destroy();
		assertEquals(lists, registered(ManagerDownload_BroadcastReceiver.class));
	}

	@Test
	public void cancelsADownloadFromTheDetailPage() {
		CybeFen_DetailPage page = openDetail("Page Turner");
		// The page receives its product as the serializable extra "product_entity"; the entity
		// read back from it is what DownloadUtil is asked about.
		Product_Entity entity = (Product_Entity) page.getIntent().getSerializableExtra("product_entity");
		View download = page.findViewById(R.id.detailpage_download);
		TextView label = (TextView) page.findViewById(R.id.txt_download);

		// The stand-in answers under its own lock: while it is held here the download cannot end.
		synchronized (server) {
			// The click and the looper idle start the download, which stays in STATUS_DOWNLOADING
			// while the lock is held, with the label offering cancel.
			download.performClick();
			shadowOf(Looper.getMainLooper()).idle();
			startServices();
			assertEquals(CybeFenCommon.STATUS_DOWNLOADING, DownloadUtil.getDownloadButton_Performance(entity));
			assertEquals(context.getString(R.string.download_cancel), label.getText().toString());

			// A second click on the same button cancels, and the state falls back to
			// STATUS_PREPARE_DOWNLOAD; after the lock is released, the label reads download again.
			download.performClick();
			waitFor("the cancel", () -> DownloadUtil.getDownloadButton_Performance(entity) == CybeFenCommon.STATUS_PREPARE_DOWNLOAD);
		}
		assertEquals(context.getString(R.string.download), label.getText().toString());
	}
}

/*
 * Opens each tab of the host and checks the lists it loads against the stub's counts and first
 * names. tab clicks a tab button and returns the screen LocalActivityManager holds under its id.
 * filled waits for a list's adapter to have rows and then checks their exact number. name reads a
 * row's product name. Further checks cover the category detail a row opens, the search screen's
 * hot words, empty-key toast and history, and the update tab's count for an older installed
 * package.
 */
package com.cybefen.android.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cybefen.HostHarness;
import com.cybefen.comm.SystemSoftwareInfo;
import com.cybefen.xml.entity.Product_Entity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The lists the tabs load from the web service, each through its own screen. */
public class TabListsTest extends HostHarness {

	private Activity tab(CybeFen app, int button, String id) {
		app.findViewById(button).performClick();
		return app.getLocalActivityManager().getActivity(id);
	}

	private ListView filled(Activity screen, int id, int count) {
		ListView list = (ListView) screen.findViewById(id);
		// The resource entry name of the id labels the wait, so the wait's description names the
		// list.
		waitFor("list " + screen.getResources().getResourceEntryName(id),
				() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		// The exact count is checked as soon as any rows exist, so a list filled in several steps
		// would fail here rather than wait.
		assertEquals(count, list.getAdapter().getCount());
		return list;
	}

	private String name(ListView list, int position) {
		return ((Product_Entity) list.getItemAtPosition(position)).getmProductName();
	}

	@Test
	public void recommendAndLatestTabsListTheirProducts() {
		Activity main = tab(startApp(), R.id.btn_latest, "latestView");

		// The latest screen holds both the recommend and latest lists, and each button shows one
		// of them before it is read.
		main.findViewById(R.id.main_recommend).performClick();
		filled(main, R.id.recommend_list, 10);
		main.findViewById(R.id.main_latest).performClick();
		assertEquals("Sky Racer", name(filled(main, R.id.latest_list, 10), 0));
	}

	@Test
	public void categoryListsAndACategorysProducts() {
		Activity category = tab(startApp(), R.id.btn_category, "categoryView");

		// The apps list needs no click, because it is the category screen's first list.
		ListView apps = filled(category, R.id.app_list, 5);
		category.findViewById(R.id.category_games).performClick();
		filled(category, R.id.game_list, 3);
		category.findViewById(R.id.category_essentials).performClick();
		filled(category, R.id.essential_list, 3);
		category.findViewById(R.id.category_theme).performClick();
		filled(category, R.id.theme_list, 3);

		// Apps is selected again before its row is clicked, since the games, essentials and theme
		// buttons switched away from it.
		category.findViewById(R.id.category_apps).performClick();
		apps.performItemClick(null, 0, 0);
		// peek leaves the intent queued, so openStarted can still open it.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		assertEquals("CategoryView_Apps", started.getStringExtra("from"));
		CybeFen_CategoryDetail detail = openStarted(CybeFen_CategoryDetail.class);
		// The detail screen is titled Tools and lists three products, with Quick Notes first.
		assertEquals("Tools", ((TextView) detail.findViewById(R.id.title)).getText().toString());
		ListView products = filled(detail, R.id.list, 3);
		assertEquals("Quick Notes", name(products, 0));
	}

	@Test
	public void rankingsByDownloadsAndSharings() {
		Activity rating = tab(startApp(), R.id.btn_rating, "ratingView");

		// The weekly downloads list has 9 rows, while the other rankings have 10 or 5.
		assertEquals("Sky Racer", name(filled(rating, R.id.download_weekly_list, 9), 0));
		rating.findViewById(R.id.rating_download_annually).performClick();
		assertEquals("Chat Bridge", name(filled(rating, R.id.download_annually_list, 10), 0));
		rating.findViewById(R.id.rating_sharing).performClick();
		filled(rating, R.id.sharing_weekly_list, 5);
		rating.findViewById(R.id.rating_sharing_annually).performClick();
		filled(rating, R.id.sharing_annually_list, 10);
	}

	@Test
	public void searchShowsHotWordsRefusesAnEmptyKeyAndKeepsAHistory() {
		Activity search = tab(startApp(), R.id.btn_search, "searchView");
		AbsoluteLayout hotWords = (AbsoluteLayout) search.findViewById(R.id.abs_layout);
		waitFor("hot words", () -> hotWords.getChildCount() > 0);
		// Ten hot words are laid out, and the first reads chat.
		assertEquals(10, hotWords.getChildCount());
		assertEquals("chat", ((TextView) hotWords.getChildAt(0)).getText().toString());

		View button = search.findViewById(R.id.searchbutton);
		button.performClick();
		// An empty key is refused with the search_key_empty toast.
		assertEquals(search.getString(R.string.search_key_empty), ShadowToast.getTextOfLatestToast());

		EditText key = (EditText) search.findViewById(R.id.searchkey);
		// The key has spaces around it, yet the results match er and the history entry is er, so
		// the key is trimmed before searching and saving.
		key.setText(" er ");
		button.performClick();
		ListView results = filled(search, R.id.list, 4);
		for (int i = 0; i < 4; i++) {
			assertTrue(name(results, i).toLowerCase().contains("er"));
		}

		// Clicking the key field shows the history list, with the saved key at position 0.
		key.performClick();
		ListView history = (ListView) search.findViewById(R.id.list_searched_words);
		assertTrue(history.isShown());
		assertEquals("er", history.getItemAtPosition(0));
	}

	@Test
	public void updateListShowsAnInstalledPackageOlderThanTheCatalogue() {
		// Installed straight through the shadow rather than the harness's install, so no source
		// dir or icon is set. versionCode 20 is what must be older than the catalogue's version.
		PackageInfo old = new PackageInfo();
		old.packageName = "com.example.quicknotes";
		old.versionName = "2.0";
		old.versionCode = 20;
		old.applicationInfo = new ApplicationInfo();
		old.applicationInfo.packageName = old.packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(old);
		CybeFen app = startApp();
		// The tab is opened once the start has read the installed packages, as a user would.
		waitFor("the installed software list",
				() -> SystemSoftwareInfo.installedPackageList.containsKey(old.packageName));

		Activity manage = tab(app, R.id.btn_update, "updateView");
		// Only this package needs updating, so the list holds one row, Quick Notes.
		assertEquals("Quick Notes", name(filled(manage, R.id.update_list, 1), 0));
		Button count = (Button) manage.findViewById(R.id.update_num);
		// The count button becomes visible once updates are counted, and then reads 1.
		waitFor("the update count", () -> count.isShown());
		assertEquals("1", count.getText().toString());
	}
}

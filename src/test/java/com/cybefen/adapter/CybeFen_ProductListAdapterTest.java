/*
 * Checks two behaviours of the product list adapters without starting the host. First,
 * CybeFen_ProductListAdapter drops a removed package from whatever list it currently holds.
 * Second, the adapters' broadcast receivers live exactly as long as their activity. Removal is
 * driven by the app's own com.cybefen.package.removed broadcast followed by a main-looper idle,
 * and registrations are counted through the harness's registered helper.
 */
package com.cybefen.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.cybefen.HostHarness;
import com.cybefen.broadcastreceiver.ManagerDownload_BroadcastReceiver;
import com.cybefen.xml.entity.Product_Entity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class CybeFen_ProductListAdapterTest extends HostHarness {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Only the package name is set, because the removal broadcast names products by package.
	 */
	private static Product_Entity product(String pkg) {
		Product_Entity entity = new Product_Entity();
		entity.setmPackageName(pkg);
		return entity;
	}

	private void removed(String pkg) {
		// Idling the main looper delivers the broadcast to the registered receivers before the
		// caller asserts.
		app.sendBroadcast(new Intent("com.cybefen.package.removed").putExtra("pkg", pkg));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void dropsTheRemovedPackagesOfTheListItWasGivenAndOfItsNewContents() {
		Activity screen = Robolectric.setupActivity(Activity.class);
		List<Product_Entity> entities = new ArrayList<Product_Entity>();
		entities.add(product("com.example.a"));
		entities.add(product("com.example.b"));
		CybeFen_ProductListAdapter adapter = new CybeFen_ProductListAdapter("Update", screen, entities,
				new ListView(screen));
		List<Integer> sizes = new ArrayList<Integer>();
		// Records the size of the list handed to the listener at each change, so the test sees how
		// many callbacks ran and how many items remained.
		adapter.setPackageChangedListener(list -> sizes.add(list.size()));

		removed("com.example.b");
		// There was one callback with one item left, and the caller's own list shrank: the adapter
		// edits the very list it was given.
		assertEquals(List.of(1), sizes);
		assertEquals("com.example.a", entities.get(0).getmPackageName());

		// other contents, same size
		entities.set(0, product("com.example.c"));
		// Notifying the adapter lets it see com.example.c. The removal below then empties the
		// list, which shows that matching uses the list's current contents rather than the
		// contents at construction.
		adapter.notifyDataSetChanged();
		removed("com.example.c");
		assertTrue(entities.isEmpty());
	}

	@Test
	public void theListsLetTheirReceiversGoWithTheirScreen() {
		ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
		new CybeFen_ProductListAdapter("LatestView", screen.get(), new ArrayList<Product_Entity>(),
				new ListView(screen.get()));
		new LocalAppsManage_ListAdapter(screen.get(), app.getPackageManager(), List.of());
		// Creating each adapter registered one receiver against the screen.
		assertEquals(1, registered(ManagerDownload_BroadcastReceiver.class));
		assertEquals(1, registered(LocalAppsManage_ListAdapter.PackageRemoveBroadcastReceiver.class));

		// Destroying the activity unregisters both receivers, so neither outlives its screen.
		screen.pause().stop().destroy();
		assertEquals(0, registered(ManagerDownload_BroadcastReceiver.class));
		assertEquals(0, registered(LocalAppsManage_ListAdapter.PackageRemoveBroadcastReceiver.class));
	}
}

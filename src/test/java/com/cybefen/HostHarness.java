/*
 * Base for app tests under Robolectric. Before each test it turns the sandbox flags off, mounts
 * external storage with free space and gives the app's package an icon. It also starts a
 * WebServiceStub and points the JVM's HTTP proxy at it. Tests start the app, open screens it asked
 * for and call waitFor to run the main looper; every pass also hands pending service starts to the
 * download service. Teardown destroys opened screens in reverse order, then the main activity and
 * the service, and stops the server last.
 */
package com.cybefen;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.cybefen.android.apps.CybeFen;
import com.cybefen.android.apps.R;
import com.cybefen.stub.WebServiceStub;
import com.cybefen.util.Cybefen_DownloadService;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part for the app under Robolectric: the SDK 35 set-up that ActivityGroup needs, the
 * web-service stand-in reached through the JVM's proxy settings, mounted storage, the download
 * service run when the app starts it, and the main looper run while background work ends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowXml.class)
public abstract class HostHarness {

	protected WebServiceStub server;
	protected ActivityController<CybeFen> controller;
	protected ServiceController<Cybefen_DownloadService> service;
	/**
	 * Screens returned by openStarted, kept so that teardown can destroy them.
	 */
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	@Before
	public void setUpHost() throws Exception {
		// LocalActivityManager.startActivity fails at SDK 35 while this sandbox flag is on.
		Class<?> featureFlags = Class.forName("com.android.sdksandbox.flags.FeatureFlags");
		// The proxy answers false to every boolean method and null to anything else, so every flag
		// reads as off.
		Object allOff = Proxy.newProxyInstance(featureFlags.getClassLoader(),
				new Class<?>[] { featureFlags },
				(proxy, method, args) -> method.getReturnType() == boolean.class ? false : null);
		ReflectionHelpers.setStaticField(Class.forName("com.android.sdksandbox.flags.Flags"),
				"FEATURE_FLAGS", allOff);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// with room on it: Robolectric reports no free blocks unless told
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		// A device gives each installed package an icon; Robolectric only those it is told of.
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(),
				app.getDrawable(R.drawable.icon));
		// The port it listens on is read back through port() for the proxy setting.
		server = WebServiceStub.start(0);
		// HTTP connections that honour the JVM proxy properties go to localhost, so the app's web
		// service requests reach this server without any change to their URLs.
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	@After
	public void tearDownHost() {
		// Destroyed in reverse order of opening, skipping any that the test already destroyed.
		for (int i = opened.size() - 1; i >= 0; i--) {
			if (!opened.get(i).get().isDestroyed()) {
				opened.get(i).pause().stop().destroy();
			}
		}
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		if (service != null) {
			service.destroy();
		}
		// Stopped last, after the activities and the service that could still be calling it.
		server.stop();
	}

	/** Launches CybeFen as the launcher does and creates the service it starts. */
	protected CybeFen startApp() {
		controller = Robolectric.buildActivity(CybeFen.class).setup();
		startServices();
		return controller.get();
	}

	/** Opens the screen of that class that the app last asked for, as the system would. */
	protected <T extends Activity> T openStarted(Class<T> type) {
		Intent intent;
		do {
			// Started intents are taken off the queue in order. Those for other classes are
			// dropped, so a later call will not see them, and the assert fails once the queue runs
			// out without a match.
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertNotNull("no " + type.getSimpleName() + " was started", intent);
		} while (intent.getComponent() == null
				|| !intent.getComponent().getClassName().equals(type.getName()));
		// setup() drives the screen through create, start and resume with the started intent, as
		// the system would.
		ActivityController<T> opening = Robolectric.buildActivity(type, intent).setup();
		opened.add(opening);
		return opening.get();
	}

	/**
	 * Hands each start the app asked for to the download service, creating it when it is not
	 * running, and destroys it once it has stopped itself, as the system does.
	 */
	protected void startServices() {
		Application app = RuntimeEnvironment.getApplication();
		// A service that stopped itself is destroyed and forgotten, so the next start creates a
		// new instance.
		if (service != null && shadowOf(service.get()).isStoppedBySelf()) {
			service.destroy();
			service = null;
		}
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (intent.getComponent() != null && intent.getComponent()
					.getClassName().equals(Cybefen_DownloadService.class.getName())) {
				if (service == null) {
					service = Robolectric.buildService(Cybefen_DownloadService.class, intent).create();
				}
				// Every start is delivered with flags 0 and start id 1.
				service.withIntent(intent).startCommand(0, 1);
			}
		}
	}

	/** How many receivers of that type are registered now. */
	protected static long registered(Class<?> type) {
		return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.map(w -> w.broadcastReceiver).filter(type::isInstance).distinct().count();
	}

	/** The text of the screen's TextView with that id. */
	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Runs the main looper until the condition holds, as the device would while threads work. */
	protected void waitFor(String what, BooleanSupplier condition) {
		// Gives up after 20 seconds of wall-clock time.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			// Runs main-thread work posted so far, such as handler messages sent from background
			// threads, before the check.
			shadowOf(Looper.getMainLooper()).idle();
			// Also delivers any service starts the app made in the meantime.
			startServices();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				// A short sleep lets background threads progress between passes.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				break;
			}
		}
		fail("timed out waiting for " + what);
	}
}

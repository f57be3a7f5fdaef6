/*
 * Ties one receiver's lifetime to one screen. register builds the callback object and hooks it
 * onto the application. When that exact screen is destroyed, the callback removes itself and then
 * the receiver; lifecycle events of other activities are ignored.
 */
package com.cybefen.adapter;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Bundle;

/**
 * Unregisters a list's receiver, registered on the application context, when the screen that
 * shows the list is destroyed.
 */
class UnregisterOnDestroy implements Application.ActivityLifecycleCallbacks {
	private final Application application;
	private final Context screen;
	private final BroadcastReceiver receiver;

	private UnregisterOnDestroy(Context screen, BroadcastReceiver receiver) {
		// The cast needs the screen's application context to be the Application object, since
		// lifecycle callbacks can only be registered there.
		this.application = (Application) screen.getApplicationContext();
		this.screen = screen;
		this.receiver = receiver;
	}

	static void register(Context screen, BroadcastReceiver receiver) {
		UnregisterOnDestroy callbacks = new UnregisterOnDestroy(screen, receiver);
		callbacks.application.registerActivityLifecycleCallbacks(callbacks);
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		// An identity check, so destroying another activity, even one of the same class, leaves
		// the receiver in place.
		if (activity == screen) {
			// Removed first so the application no longer holds this callback and its screen
			// reference.
			application.unregisterActivityLifecycleCallbacks(this);
			try {
				// not registered any more if the exit broadcast came first
				application.unregisterReceiver(receiver);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}
}

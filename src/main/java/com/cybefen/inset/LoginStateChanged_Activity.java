/*
 * Gives each subclass a receiver, created in onCreate, that turns both sign-in and sign-out
 * broadcasts into one onSignInStateChanged call. onDestroy unregisters the receiver before the
 * activity is torn down.
 */
package com.cybefen.inset;

import android.app.Activity;
import android.os.Bundle;

import com.cybefen.broadcastreceiver.SignIn_SignOut_BroadcastReceiver;

/**
 * Base of the "My" panel's pages: onSignInStateChanged is called whenever a user signs in or out.
 */
public abstract class LoginStateChanged_Activity extends Activity {

	private SignIn_SignOut_BroadcastReceiver broadcastReceiver;

	/**
	 * Reloads the page for the user now signed in.
	 */
	public abstract void onSignInStateChanged();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The receiver registers itself with the application context.
		broadcastReceiver = new SignIn_SignOut_BroadcastReceiver(this) {

			@Override
			public void onSignIn() {
				onSignInStateChanged();
			}

			@Override
			public void onSignOut() {
				onSignInStateChanged();
			}
		};
	}

	@Override
	protected void onDestroy() {
		// Unregistered from the application context, the same place where the receiver registered
		// itself.
		getApplicationContext().unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}
}

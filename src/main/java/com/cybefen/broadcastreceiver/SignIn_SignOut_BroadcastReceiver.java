/*
 * Abstract receiver that registers itself on the application context for the sign-in and sign-out
 * actions as soon as it is constructed. Each of those broadcasts becomes a call to onSignIn or
 * onSignOut, which subclasses implement. Any other action is ignored.
 */
package com.cybefen.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public abstract class SignIn_SignOut_BroadcastReceiver extends BroadcastReceiver {
	public abstract void onSignIn();
	public abstract void onSignOut();
	public SignIn_SignOut_BroadcastReceiver(Context context) {
	    context = context.getApplicationContext();
	    IntentFilter sign_in_Filter = new IntentFilter("com.cybefen.user.signin");
	    IntentFilter sign_out_Filter = new IntentFilter("com.cybefen.user.signout");
	    
	    context.registerReceiver(this, sign_in_Filter);
	    context.registerReceiver(this, sign_out_Filter);
    }
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals("com.cybefen.user.signin")) {
			onSignIn();
		} else if (action.equals("com.cybefen.user.signout")) {
			onSignOut();
		} 
	}
}

/*
 * Stand-in for com.facebook.FacebookSdk (Facebook Android SDK 4.x, a sign-in service this app cannot reach here).
 * Only the members this app calls. Nothing needs setting up; sdkInitialize keeps the application context.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

	private static Context applicationContext;

	public static synchronized void sdkInitialize(Context context) {
		applicationContext = context.getApplicationContext();
	}
}

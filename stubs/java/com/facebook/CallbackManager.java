/*
 * Stand-in for com.facebook.CallbackManager (Facebook Android SDK 4.x, a sign-in service this app cannot reach here).
 * Only the members this app calls. No login result comes back through onActivityResult here (login.LoginManager
 * delivers it to the callback registered with it).
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

	/** Returns whether the result was a login result; none is, in this stand-in. */
	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	class Factory {
		public static CallbackManager create() {
			return new CallbackManager() {
				@Override
				public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
					// The SDK returns true for a request code its login registered, but nothing
					// registers one here.
					return false;
				}
			};
		}
	}
}

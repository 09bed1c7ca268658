/*
 * Stand-in for com.facebook.CallbackManager (Facebook Android SDK 4.x, a sign-in service this app cannot reach here).
 * Only the members this app calls. It holds the login callback registered with it (login.LoginManager delivers to it); no login result comes back through onActivityResult here.
 */
package com.facebook;

import android.content.Intent;

import com.facebook.login.LoginResult;

public interface CallbackManager {

	/** Returns whether the result was a login result; none is, in this stand-in. */
	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	class Factory {
		public static CallbackManager create() {
			return new Impl();
		}
	}

	/** Stand-in detail: the login callback registered through LoginManager or LoginButton. */
	class Impl implements CallbackManager {
		private FacebookCallback<LoginResult> loginCallback;

		@Override
		public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
			return false;
		}

		public FacebookCallback<LoginResult> getLoginCallback() {
			return loginCallback;
		}

		public void setLoginCallback(FacebookCallback<LoginResult> callback) {
			loginCallback = callback;
		}
	}
}

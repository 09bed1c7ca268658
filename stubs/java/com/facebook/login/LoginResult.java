/*
 * Stand-in for com.facebook.login.LoginResult (Facebook Android SDK 4.x, a sign-in service this app cannot reach here).
 * Only the members this app calls. A result is made only by a test (for LoginManager.setNextResult).
 */
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {

	private final AccessToken accessToken;

	/** Stand-in constructor, for tests. */
	public LoginResult(AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	public AccessToken getAccessToken() {
		return accessToken;
	}
}

/*
 * Stand-in for com.facebook.AccessToken (Facebook Android SDK 4.x, a sign-in service this app cannot reach here).
 * Only the members this app calls. A token is made only by a test (for LoginManager.setNextResult).
 */
package com.facebook;

public final class AccessToken {

	private final String token;
	private final String userId;

	/** Stand-in constructor, for tests. */
	public AccessToken(String token, String userId) {
		this.token = token;
		this.userId = userId;
	}

	public String getToken() {
		return token;
	}

	public String getUserId() {
		return userId;
	}
}

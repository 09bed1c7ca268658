/*
 * Stand-in for com.facebook.AccessTokenTracker (Facebook Android SDK 4.x, a sign-in service this app cannot reach here).
 * Only the members this app calls. No session is kept here, so it is never told of a change.
 */
package com.facebook;

public abstract class AccessTokenTracker {

	protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

	/**
	 * Empty here, whereas the SDK's tracker also starts itself in its constructor.
	 */
	public void startTracking() {
	}

	public void stopTracking() {
	}
}

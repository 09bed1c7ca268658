/*
 * Stand-in for com.facebook.ProfileTracker (Facebook Android SDK 4.x, a sign-in service this app cannot reach here).
 * Only the members this app calls. No profile is ever fetched, so it is never told of a change.
 */
package com.facebook;

public abstract class ProfileTracker {

	protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

	/**
	 * Empty here, whereas the SDK's tracker also starts in its constructor.
	 */
	public void startTracking() {
	}

	public void stopTracking() {
	}
}

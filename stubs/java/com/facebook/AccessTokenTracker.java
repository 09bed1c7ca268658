/*
 * Stand-in for com.facebook.AccessTokenTracker (Facebook Android SDK 4.x, a sign-in service this app cannot reach here).
 * Only the members this app calls. While tracking, it is told when a login or logout changes the current token.
 */
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class AccessTokenTracker {

	private static final List<AccessTokenTracker> TRACKING = new ArrayList<>();

	protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

	public void startTracking() {
		synchronized (TRACKING) {
			if (!TRACKING.contains(this)) {
				TRACKING.add(this);
			}
		}
	}

	public void stopTracking() {
		synchronized (TRACKING) {
			TRACKING.remove(this);
		}
	}

	static void notifyChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
		List<AccessTokenTracker> trackers;
		synchronized (TRACKING) {
			trackers = new ArrayList<>(TRACKING);
		}
		for (AccessTokenTracker tracker : trackers) {
			tracker.onCurrentAccessTokenChanged(oldAccessToken, currentAccessToken);
		}
	}
}

/*
 * Stand-in for com.facebook.Profile (Facebook Android SDK 4.x, a sign-in service this app cannot reach here).
 * Only the members this app calls. No profile is ever fetched, so there is no current profile.
 */
package com.facebook;

public final class Profile {

	private Profile() {
	}

	public static Profile getCurrentProfile() {
		return null;
	}
}

/*
 * Stand-in for com.google.android.gms.analytics.Tracker (Google Analytics in Play services, a host
 * program this machine lacks). Only the members this app calls; nothing is kept or sent anywhere.
 */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

	Tracker() {
	}

	public void set(String key, String value) {
	}

	public void send(Map<String, String> hit) {
	}
}

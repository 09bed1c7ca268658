/*
 * Stand-in for com.google.android.gms.analytics.Tracker (Google Analytics in Play services, a host
 * program this machine lacks). Only the members this app calls. Nothing is sent anywhere: the
 * tracker keeps in memory the values set on it and every hit it is given.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

	private final Map<String, String> params = new HashMap<>();
	private final List<Map<String, String>> sentHits = new ArrayList<>();

	Tracker(String trackingId) {
		params.put("&tid", trackingId);
	}

	/** The value is sent with every later hit. */
	public synchronized void set(String key, String value) {
		params.put(key, value);
	}

	public synchronized void send(Map<String, String> hit) {
		Map<String, String> sent = new HashMap<>(params);
		sent.putAll(hit);
		sentHits.add(sent);
	}
}

/*
 * Stand-in for com.google.android.gms.analytics.GoogleAnalytics (Google Analytics in Play services,
 * a host program this machine lacks). Only the members this app calls. Its trackers send nothing
 * (see Tracker); activity starts and stops are reported to no one.
 */
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

public class GoogleAnalytics {

	private static GoogleAnalytics instance;

	private final Logger logger = new Logger() {
		@Override
		public void setLogLevel(int level) {
		}
	};

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	/**
	 * The tracking id is dropped here, whereas the library's tracker sends its hits to that
	 * property.
	 */
	public Tracker newTracker(String trackingId) {
		return new Tracker();
	}

	public void reportActivityStart(Activity activity) {
	}

	public void reportActivityStop(Activity activity) {
	}

	public Logger getLogger() {
		return logger;
	}
}

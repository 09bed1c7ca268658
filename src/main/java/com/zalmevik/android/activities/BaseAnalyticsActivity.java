/*
 * Builds a tracker from the ga_trackingId string in onCreate and gives subclasses one helper that
 * sends an event hit through it, so sendEventAction must run only after super.onCreate.
 */
package com.zalmevik.android.activities;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zalmevik.android.R;

/**
 * Base of the screens outside the side-menu ones: a Google Analytics tracker and event sending.
 */
public class BaseAnalyticsActivity extends Activity {

	/**
	 * Set in onCreate; events can be sent only after that.
	 */
	protected Tracker gaTracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gaTracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_trackingId));
	}

	/**
	 * A null value is sent as 0.
	 */
	public void sendEventAction(String category, String action, String label, Long value) {
		if (value == null) {
			value = 0L;
		}
		// One hit per call, built and sent at once through the shared tracker; category, action
		// and label go through as given.
		gaTracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action)
				.setLabel(label).setValue(value).build());
	}
}

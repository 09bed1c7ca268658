/*
 * Stand-in for com.google.android.gms.analytics.HitBuilders (Google Analytics in Play services, a
 * host program this machine lacks). Only the members this app calls; as its Tracker sends nothing,
 * an event keeps nothing either.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

	public static class EventBuilder {

		public EventBuilder setCategory(String category) {
			return this;
		}

		public EventBuilder setAction(String action) {
			return this;
		}

		public EventBuilder setLabel(String label) {
			return this;
		}

		public EventBuilder setValue(long value) {
			return this;
		}

		public Map<String, String> build() {
			// Always empty here, whereas the library's map holds the category, action, label and
			// value set above.
			return new HashMap<>();
		}
	}
}

/*
 * Stand-in for com.google.android.gms.analytics.Logger (Google Analytics in Play services, a host
 * program this machine lacks). Only the members this app calls.
 */
package com.google.android.gms.analytics;

public interface Logger {

	void setLogLevel(int level);

	class LogLevel {
		public static final int ERROR = 3;
	}
}

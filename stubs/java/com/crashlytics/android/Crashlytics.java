/*
 * Stand-in for com.crashlytics.android.Crashlytics (Fabric Crashlytics, a crash-report service that
 * is shut down and not served). Only the member this app calls: logException writes the exception
 * to the Android log instead of sending a report.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

	private static final String TAG = "Crashlytics";

	public static void logException(Throwable throwable) {
		Log.e(TAG, "logException", throwable);
	}
}

/*
 * On a worker thread, asks Instance ID for a token for the app's sender id and stores it through
 * DataAccessManager. It then records success or failure as a boolean in the default shared
 * preferences, and only then broadcasts that registration is done.
 */
package com.zalmevik.android.notification;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.zalmevik.android.R;
import com.zalmevik.android.activities.LandingActivity;
import com.zalmevik.android.communicationhandler.DataAccessManager;

/**
 * Gets this device's push token and keeps it for the SendToken call, then tells LandingActivity
 * through SENT_TOKEN_TO_SERVER and a local REGISTRATION_COMPLETE broadcast.
 */
public class RegistrationIntentService extends IntentService {

	private static final String TAG = "RegIntentService";

	public RegistrationIntentService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		try {
			InstanceID instanceID = InstanceID.getInstance(this);
			// getToken blocks on the network. That is allowed here because IntentService runs
			// onHandleIntent off the main thread. The null argument means no extra options.
			String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
					GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
			Log.i(TAG, "GCM Registration Token: " + token);
			DataAccessManager.saveDeviceToken(this, token);
			// Set only after saveDeviceToken returns, so a failure while saving also ends in the
			// catch and records false.
			sharedPreferences.edit().putBoolean(LandingActivity.SENT_TOKEN_TO_SERVER, true).apply();
		} catch (Exception e) {
			Log.d(TAG, "Failed to complete token refresh", e);
			// LandingActivity's receiver shows "Error" for false.
			sharedPreferences.edit().putBoolean(LandingActivity.SENT_TOKEN_TO_SERVER, false).apply();
		}
		// Sent after either branch, so the receiver always hears back; it reads the preference to
		// learn the result.
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(LandingActivity.REGISTRATION_COMPLETE));
	}
}

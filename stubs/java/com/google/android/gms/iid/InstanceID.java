/*
 * Stand-in for com.google.android.gms.iid.InstanceID (Google Play services instance ID, a host
 * program this machine lacks). Only the members this app calls: the push token is a random value
 * made once per install and kept in the app's SharedPreferences.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.security.SecureRandom;

public class InstanceID {

	private static final String PREFS = "com.google.android.gms.iid.InstanceID";
	private static final String KEY_TOKEN = "token";

	private final Context context;

	private InstanceID(Context context) {
		this.context = context;
	}

	public static InstanceID getInstance(Context context) {
		return new InstanceID(context.getApplicationContext());
	}

	public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
		synchronized (InstanceID.class) {
			// Sender and scope are ignored here, so every call gives one token, whereas the
			// library fetches a token from its server for each sender and scope.
			SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
			String token = prefs.getString(KEY_TOKEN, null);
			if (token == null) {
				byte[] bytes = new byte[32];
				new SecureRandom().nextBytes(bytes);
				StringBuilder hex = new StringBuilder();
				for (byte b : bytes) {
					hex.append(String.format("%02x", b));
				}
				token = hex.toString();
				if (!prefs.edit().putString(KEY_TOKEN, token).commit()) {
					throw new IOException("Can't store the token");
				}
			}
			return token;
		}
	}
}

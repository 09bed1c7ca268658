/*
 * Stand-in for com.google.android.gms.common.ConnectionResult (Google Play services, a host program
 * this machine lacks). Only the constant this app uses.
 */
package com.google.android.gms.common;

public class ConnectionResult {

	public static final int SUCCESS = 0;
}

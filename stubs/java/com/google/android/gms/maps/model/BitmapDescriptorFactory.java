/*
 * Stand-in for com.google.android.gms.maps.model.BitmapDescriptorFactory (Google Maps in Play
 * services, a host program this machine lacks). Only the member this app calls.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

	private static final BitmapDescriptor DEFAULT_MARKER = new BitmapDescriptor();

	public static BitmapDescriptor defaultMarker() {
		return DEFAULT_MARKER;
	}
}

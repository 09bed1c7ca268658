/*
 * Stand-in for com.google.android.gms.maps.model.LatLng (Google Maps in Play services, a host
 * program this machine lacks). Only the members this app uses: it keeps the latitude and longitude
 * as given, and shows them in toString.
 */
package com.google.android.gms.maps.model;

public final class LatLng {

	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		// Both values are kept as given here, whereas the library clamps latitude to ±90 and wraps
		// longitude.
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public String toString() {
		return "lat/lng: (" + latitude + "," + longitude + ")";
	}
}

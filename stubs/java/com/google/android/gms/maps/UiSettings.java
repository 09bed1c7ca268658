/*
 * Stand-in for com.google.android.gms.maps.UiSettings (Google Maps in Play services, a host program
 * this machine lacks). Only the members this app calls; it keeps the settings, which draw nothing.
 */
package com.google.android.gms.maps;

public final class UiSettings {

	private boolean compassEnabled = true;
	private boolean myLocationButtonEnabled = true;
	private boolean zoomControlsEnabled = true;

	UiSettings() {
	}

	public void setCompassEnabled(boolean enabled) {
		compassEnabled = enabled;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}
}

/*
 * Stand-in for com.google.android.gms.maps.UiSettings (Google Maps in Play services, a host program
 * this machine lacks). Only the members this app calls; no map controls are drawn, so the settings
 * change nothing.
 */
package com.google.android.gms.maps;

public final class UiSettings {

	UiSettings() {
	}

	public void setCompassEnabled(boolean enabled) {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
	}

	public void setZoomControlsEnabled(boolean enabled) {
	}
}

/*
 * Stand-in for com.google.android.gms.maps.model.CameraPosition (Google Maps in Play services, a
 * host program this machine lacks). Only the members this app uses, and the target it was given.
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {

	public final LatLng target;
	public final float zoom;

	public CameraPosition(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}

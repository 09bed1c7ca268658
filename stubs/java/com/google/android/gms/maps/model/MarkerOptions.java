/*
 * Stand-in for com.google.android.gms.maps.model.MarkerOptions (Google Maps in Play services, a host
 * program this machine lacks). Only the members this app calls; it keeps the position and title.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

	LatLng position;
	String title;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	/** Markers are never drawn here, so the icon is not kept. */
	public MarkerOptions icon(BitmapDescriptor icon) {
		return this;
	}

	/**
	 * The flag is dropped in this stub, unlike the Maps API, where a draggable marker can be moved
	 * with a long press and drag.
	 */
	public MarkerOptions draggable(boolean draggable) {
		return this;
	}
}

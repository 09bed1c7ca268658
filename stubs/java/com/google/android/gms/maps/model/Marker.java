/*
 * Stand-in for com.google.android.gms.maps.model.Marker (Google Maps in Play services, a host
 * program this machine lacks). Only getId is called by the app; the position and title are there
 * for tests to read what the map keeps.
 */
package com.google.android.gms.maps.model;

public final class Marker {

	private final String id;
	private final LatLng position;
	private final String title;

	/** Made by GoogleMap.addMarker. */
	public Marker(String id, MarkerOptions options) {
		this.id = id;
		this.position = options.position;
		this.title = options.title;
	}

	public String getId() {
		return id;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}
}

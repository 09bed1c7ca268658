/*
 * Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (Google Maps in Play services, a
 * host program this machine lacks): a marker icon, which this stand-in never draws.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	BitmapDescriptor() {
	}
}

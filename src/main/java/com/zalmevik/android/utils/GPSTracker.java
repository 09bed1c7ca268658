/*
 * Reads a position once, in the constructor, and keeps it. The getters only read that stored
 * Location, so a fresh position needs a new GPSTracker.
 */
package com.zalmevik.android.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's last known position when the tracker is made, from GPS or else the network
 * provider. Latitude and longitude are 0 when there is no fix or no location permission.
 */
public class GPSTracker {

	private Location location;

	public GPSTracker(Context context) {
		location = getLocation(context);
	}

	/**
	 * GPS is preferred, and the network provider is asked only when GPS is off or has no last fix.
	 * A disabled provider is never queried, and the network answer may itself be null.
	 */
	private static Location getLocation(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			Location gpsLocation = null;
			if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
			if (gpsLocation != null) {
				return gpsLocation;
			}
			if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				return locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		} catch (SecurityException e) {
			// No location permission (or only the coarse one); no position then.
		}
		return null;
	}

	public double getLatitude() {
		// A missing fix reads as 0, the same value as a real position on the equator or the prime
		// meridian.
		return location != null ? location.getLatitude() : 0;
	}

	public double getLongitude() {
		return location != null ? location.getLongitude() : 0;
	}
}

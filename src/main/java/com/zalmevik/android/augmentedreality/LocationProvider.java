/*
 * Registers the listener with both the GPS and network providers on onResume and removes it from
 * all of them on onPause, so updates from both sources arrive interleaved through one listener.
 * Each enabled provider's last known fix is delivered first, so the listener may get a stale
 * position before a fresh one.
 */
package com.zalmevik.android.augmentedreality;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

/**
 * Passes the platform's GPS and network location updates to a listener while resumed. Without
 * location permission or providers it delivers nothing.
 */
public class LocationProvider implements ILocationProvider {

	/**
	 * At most one update a second per provider and no minimum movement, so a still device keeps
	 * receiving updates.
	 */
	private static final long MIN_TIME_MS = 1000;
	private static final float MIN_DISTANCE_M = 0;

	private final LocationManager locationManager;
	private final LocationListener locationListener;

	public LocationProvider(Context context, LocationListener locationListener) {
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		this.locationListener = locationListener;
	}

	@Override
	public void onResume() {
		String[] providers = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
		for (String provider : providers) {
			try {
				if (locationManager.isProviderEnabled(provider)) {
					Location lastKnown = locationManager.getLastKnownLocation(provider);
					if (lastKnown != null) {
						locationListener.onLocationChanged(lastKnown);
					}
					locationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, locationListener);
				}
			} catch (SecurityException e) {
				// No permission for this provider.
			}
		}
	}

	@Override
	public void onPause() {
		locationManager.removeUpdates(locationListener);
	}
}

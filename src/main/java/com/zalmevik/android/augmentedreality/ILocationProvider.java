package com.zalmevik.android.augmentedreality;

/**
 * Delivers location updates while the AR screen is in front.
 */
public interface ILocationProvider {

	/**
	 * Starts the updates.
	 */
	void onResume();

	/**
	 * Stops the updates.
	 */
	void onPause();
}

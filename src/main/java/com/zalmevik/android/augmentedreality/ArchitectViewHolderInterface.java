/*
 * Implemented by InfoArchitectCamFragment, which returns its layout, view id, world path and
 * licence key, and a LocationProvider built around the listener it is given.
 */
package com.zalmevik.android.augmentedreality;

import android.location.LocationListener;

import com.evvivo.architect.ArchitectView;

/**
 * What a screen hosting an ArchitectView supplies: its layout, the view's id, the world to load,
 * the licence key, the location provider and the listeners.
 */
public interface ArchitectViewHolderInterface {

	/**
	 * Maximum distance in meters at which geo-content is rendered.
	 */
	float getInitialCullingDistanceMeters();

	/**
	 * Path of the world's index.html, relative to assets or a URL.
	 */
	String getARchitectWorldPath();

	/**
	 * Id of the ArchitectView inside the layout returned by getContentViewId.
	 */
	int getArchitectViewId();

	int getContentViewId();

	/**
	 * The returned provider passes updates to the given listener; LocationProvider does so between
	 * its onResume and onPause.
	 */
	ILocationProvider getLocationProvider(LocationListener locationListener);

	/**
	 * May return null when sensor accuracy is of no interest.
	 */
	ArchitectView.SensorAccuracyChangeListener getSensorAccuracyListener();

	/**
	 * May return null when the world invokes no URLs.
	 */
	ArchitectView.ArchitectUrlListener getUrlListener();

	String getEvvivoSDKLicenseKey();
}

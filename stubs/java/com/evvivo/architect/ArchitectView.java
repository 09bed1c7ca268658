/*
 * Stand-in for com.evvivo.architect.ArchitectView (the AR SDK's camera and renderer view, which this
 * machine lacks). Only the members this app calls. A plain FrameLayout that shows no camera and
 * renders nothing: it records the configuration, the world it is asked to load, the locations it
 * is given and its lifecycle calls, so that tests can read them; listeners are never called. The licence key is
 * only kept, and grants nothing; the device supports no AR feature.
 */
package com.evvivo.architect;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ArchitectView extends FrameLayout {

	/** Told when the compass accuracy changes; never, as there is no sensor here. */
	public interface SensorAccuracyChangeListener {
		void onCompassAccuracyChanged(int accuracy);
	}

	/** Told of the architectsdk:// URLs a world invokes; never, as no world runs here. */
	public interface ArchitectUrlListener {
		boolean urlWasInvoked(String uri);
	}

	private StartupConfiguration configuration;
	private String worldPath;
	private double[] location;
	private final List<String> lifecycleCalls = new ArrayList<>();

	public ArchitectView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** No camera or renderer: no feature is supported. */
	public static int getSupportedFeaturesForDevice(Context context) {
		return 0;
	}

	public void onCreate(StartupConfiguration configuration) {
		this.configuration = configuration;
		lifecycleCalls.add("onCreate");
	}

	public void onPostCreate() {
		lifecycleCalls.add("onPostCreate");
	}

	public void onResume() {
		lifecycleCalls.add("onResume");
	}

	public void onPause() {
		lifecycleCalls.add("onPause");
	}

	public void onDestroy() {
		lifecycleCalls.add("onDestroy");
	}

	public void onLowMemory() {
		lifecycleCalls.add("onLowMemory");
	}

	public void load(String worldPath) throws IOException {
		this.worldPath = worldPath;
	}

	public void setCullingDistance(float cullingDistance) {
	}

	public void setLocation(double latitude, double longitude, double altitude, float accuracy) {
		location = new double[] {latitude, longitude, altitude, accuracy};
	}

	public void setLocation(double latitude, double longitude, float accuracy) {
		location = new double[] {latitude, longitude, accuracy};
	}

	public void registerUrlListener(ArchitectUrlListener listener) {
	}

	public void registerSensorAccuracyChangeListener(SensorAccuracyChangeListener listener) {
	}

	public void unregisterSensorAccuracyChangeListener(SensorAccuracyChangeListener listener) {
	}

	/** Stand-in only, for tests: the configuration given to onCreate. */
	public StartupConfiguration getConfiguration() {
		return configuration;
	}

	/** Stand-in only, for tests: the world last asked to load. */
	public String getLoadedWorld() {
		return worldPath;
	}

	/**
	 * Stand-in only, for tests: the last location given, as {latitude, longitude, altitude,
	 * accuracy} or {latitude, longitude, accuracy}; null when none was.
	 */
	public double[] getLastLocation() {
		return location;
	}

	/** Stand-in only, for tests: the lifecycle calls in order, e.g. "onCreate", "onResume". */
	public List<String> getLifecycleCalls() {
		return Collections.unmodifiableList(new ArrayList<>(lifecycleCalls));
	}
}

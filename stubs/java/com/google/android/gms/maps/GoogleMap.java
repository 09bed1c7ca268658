/*
 * Stand-in for com.google.android.gms.maps.GoogleMap (Google Maps in Play services, a host program
 * this machine lacks). Only the members this app calls. It draws nothing: it keeps the markers and
 * the camera position it is given. Camera moves are immediate, so an animation finishes at once
 * and the camera-change listener is told right away. Zoom is kept within 2 to 21, the usual
 * bounds of the library's map.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {

	private static final float MIN_ZOOM = 2.0f;
	private static final float MAX_ZOOM = 21.0f;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<>();
	private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
	private OnCameraChangeListener onCameraChangeListener;

	GoogleMap() {
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public float getMaxZoomLevel() {
		// Fixed here, whereas the library's maximum depends on the map type and the area in view.
		return MAX_ZOOM;
	}

	public float getMinZoomLevel() {
		return MIN_ZOOM;
	}

	/** No location layer is drawn. */
	public void setMyLocationEnabled(boolean enabled) {
	}

	/** Nothing taps a marker here, so the listener is never told. */
	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		onCameraChangeListener = listener;
	}

	/** Marker ids are "m0", "m1", ... in the order added, as in the library. */
	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker("m" + markers.size(), options);
		markers.add(marker);
		return marker;
	}

	public void moveCamera(CameraUpdate update) {
		apply(update);
	}

	public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
		// durationMs is ignored here, and onFinish runs before this returns, whereas the library
		// calls it on the main thread once the animation ends.
		apply(update);
		if (callback != null) {
			callback.onFinish();
		}
	}

	private void apply(CameraUpdate update) {
		LatLng target = update.target != null ? update.target : cameraPosition.target;
		float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, update.zoom));
		cameraPosition = new CameraPosition(target, zoom);
		if (onCameraChangeListener != null) {
			onCameraChangeListener.onCameraChange(cameraPosition);
		}
	}

	/** Read by tests: where the camera is now. */
	public CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	/** Stand-in only, for tests: the markers added, in order. */
	public List<Marker> getMarkers() {
		return Collections.unmodifiableList(new ArrayList<>(markers));
	}
}

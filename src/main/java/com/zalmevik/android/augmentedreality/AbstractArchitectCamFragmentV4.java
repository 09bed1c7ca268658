/*
 * Hosts an augmented-reality ArchitectView inside a support-library fragment and drives it from
 * the fragment's lifecycle. onCreateView inflates the subclass layout. onActivityCreated then
 * finds the view, creates it with a startup configuration and loads the world. It also builds a
 * location listener and caches the listener and provider objects supplied by the abstract subclass
 * hooks. onResume and onPause forward to both the view and the location provider, and register or
 * unregister the sensor accuracy listener, while onDestroy and onLowMemory forward only to the
 * view. The architectView field stays null if creation throws, and each later use checks it first,
 * so a failed start leaves the fragment running without the AR view.
 */
package com.zalmevik.android.augmentedreality;

import android.annotation.SuppressLint;
import android.content.pm.ApplicationInfo;
import android.location.Location;
import android.location.LocationListener;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.evvivo.architect.ArchitectView;
import com.evvivo.architect.StartupConfiguration;

import java.io.IOException;

/**
 * 
 * Fragment hosting an ARchitect view.
 * 
 * The ArchitectView lifecycle is forwarded from the fragment's lifecycle callbacks.
 * 
 */
public abstract class AbstractArchitectCamFragmentV4 extends Fragment implements ArchitectViewHolderInterface {

	/**
	 * reflects the current active architect view, may be NULL if not initialized
	 */
	private ArchitectView architectView;

	/**
	 * location listener receiving location updates and passing them to the ArchitectView
	 */
	protected LocationListener locationListener;

	/**
	 * listener notified about sensor accuracy changes of the ArchitectView
	 */
	protected ArchitectView.SensorAccuracyChangeListener sensorAccuracyListener;

	/**
	 * listener passed to the ArchitectView to retrieve POIs of interested clicked by the user
	 */
	protected ArchitectView.ArchitectUrlListener urlListener;

	/**
	 * location provider delivering location updates to the location listener
	 */
	protected ILocationProvider locationProvider;

	/**
	 * last known location of the user
	 */
	protected Location lastKnownLocaton;


	/**
	 * Reads the extension string of the current OpenGL ES context and reports whether external EGL
	 * image textures are listed; a null extension string gives false.
	 */
	public static final boolean isVideoDrawablesSupported() {
		final String extensions = GLES20.glGetString( GLES20.GL_EXTENSIONS );
		return extensions != null && extensions.contains( "GL_OES_EGL_image_external" );
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(getContentViewId(), container, false);	

	}

	@SuppressLint("NewApi")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// getView() is non-null here only because onCreateView returned the inflated layout; if
		// the id is absent, findViewById yields null and the NullPointerException from onCreate is
		// caught below, leaving the field null.
		this.architectView = (ArchitectView)getView().findViewById( getArchitectViewId() );
		final StartupConfiguration config = new StartupConfiguration( this.getEvvivoSDKLicenseKey(),	ArchitectView.getSupportedFeaturesForDevice( getActivity() ) );

		// onCreate must run before onPostCreate; a RuntimeException from either resets the field
		// to null, so the world load and all later lifecycle forwarding skip the view.
		try {
			this.architectView.onCreate( config );	
			this.architectView.onPostCreate();
		} catch (RuntimeException rex) {
			this.architectView = null;
			Toast.makeText(getActivity().getApplicationContext(), "can't create Architect View", Toast.LENGTH_SHORT).show();
			Log.e( this.getClass().getName(), "Exception in ArchitectView.onCreate()", rex );
		}
		// Remote WebView debugging is switched on only for debuggable builds on API 19 or later,
		// where setWebContentsDebuggingEnabled exists; the NewApi suppression covers this guarded
		// call.
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && ( 0 != ( getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE ) ) ) {
			WebView.setWebContentsDebuggingEnabled( true );
		}

		// load the ARchitect world into the architectView
		if ( this.architectView != null ) {
			try {
				this.architectView.load( this.getARchitectWorldPath() );
				// The culling distance is set only when a subclass hook returns something other
				// than the 50000 m default, e.g. 2000 m.
				if ( this.getInitialCullingDistanceMeters() != 50000.0F ) {
					// set the culling distance - meaning: the maximum distance to render geo-content
					this.architectView.setCullingDistance( this.getInitialCullingDistanceMeters() );
				}
			}
			catch ( IOException e ) {
				// A failed world load is only reported to Crashlytics; the view stays non-null and
				// lifecycle forwarding continues.
				Crashlytics.logException(e);
			}
		}

		// The listener is built even when the view failed to start, so lastKnownLocaton keeps
		// tracking fixes either way.
		this.locationListener = new LocationListener() {

			@Override
			public void onStatusChanged(final String provider, final int status, final Bundle extras) {
				// nop
			}

			@Override
			public void onProviderEnabled(final String provider) {
				// nop
			}

			@Override
			public void onProviderDisabled(final String provider) {
				// nop
			}

			@Override
			public void onLocationChanged(final Location location) {
				if ( location != null ) {
					AbstractArchitectCamFragmentV4.this.lastKnownLocaton = location;
					if ( AbstractArchitectCamFragmentV4.this.architectView != null ) {
						// Altitude is passed only with an accuracy under 7 m. A fix with altitude
						// and accuracy 5 sends latitude, longitude, altitude and 5, while accuracy
						// 12 or a missing altitude sends latitude, longitude and 12. With no
						// accuracy at all, 1000 is used.
						if ( location.hasAltitude() && location.hasAccuracy() && location.getAccuracy()<7) {
							AbstractArchitectCamFragmentV4.this.architectView.setLocation( location.getLatitude(), location.getLongitude(), location.getAltitude(), location.getAccuracy() );
						} else {
							AbstractArchitectCamFragmentV4.this.architectView.setLocation( location.getLatitude(), location.getLongitude(), location.hasAccuracy() ? location.getAccuracy() : 1000 );
						}
					}
				}
			}
		};

		// Subclass hooks are called once here and cached; the sensor listener is registered later
		// in onResume, and the URL listener is registered right away if both it and the view
		// exist.
		this.sensorAccuracyListener = this.getSensorAccuracyListener();
		this.urlListener = this.getUrlListener();
		if  (null != this.urlListener && this.architectView != null) {
			// register valid urlListener in architectView
			this.architectView.registerUrlListener( this.getUrlListener() );
		}

		// The provider receives the listener built above; onResume and onPause forward to it, and
		// a null provider is skipped.
		this.locationProvider = this.getLocationProvider( this.locationListener );

	}

	@Override
	public void onResume() {
		super.onResume();

		// Registration here is paired with unregistration in onPause, so each resumed period
		// registers the sensor listener once.
		if ( this.architectView != null ) {
			this.architectView.onResume();
			// register accuracy listener in architectView, if set
			if ( this.sensorAccuracyListener != null ) {
				this.architectView.registerSensorAccuracyChangeListener( this.sensorAccuracyListener );
			}
		}

		if ( this.locationProvider != null ) {
			this.locationProvider.onResume();
		}
	}


	@Override
	public void onPause() {
		super.onPause();

		if ( this.architectView != null ) {
			this.architectView.onPause();
			// unregister accuracy listener in architectView, if set
			if ( this.sensorAccuracyListener != null ) {
				this.architectView.unregisterSensorAccuracyChangeListener( this.sensorAccuracyListener );
			}
		}

		if ( this.locationProvider != null ) {
			this.locationProvider.onPause();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// onDestroy is forwarded only when creation succeeded.
		if (null != this.architectView) {
			this.architectView.onDestroy();
		}
	}


	@Override
	public void onLowMemory() {
		super.onLowMemory();

		if ( this.architectView != null ) {
			this.architectView.onLowMemory();
		}
	}


	/**
	 * Default hook value; onActivityCreated treats exactly 50000 as leaving the view's culling
	 * distance unchanged.
	 */
	@Override
	public float getInitialCullingDistanceMeters() {
		// maximum distance in meters (50km) to render geo-content
		return 50000.0F;
	}

	@Override
	public abstract String getARchitectWorldPath();

	@Override
	public abstract int getArchitectViewId();

	@Override
	public abstract int getContentViewId();

	@Override
	public abstract ILocationProvider getLocationProvider(LocationListener locationListener);

	@Override
	public abstract ArchitectView.SensorAccuracyChangeListener getSensorAccuracyListener();

	@Override
	public abstract ArchitectView.ArchitectUrlListener getUrlListener();

	@Override
	public abstract String getEvvivoSDKLicenseKey();

}

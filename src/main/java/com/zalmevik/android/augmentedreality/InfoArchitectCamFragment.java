/*
 * Supplies the fixed settings of the Info AR screen: the world path from Constants, its layout and
 * view id, the licence key from EvvivoSDKConstants and a platform LocationProvider, with no sensor
 * or URL listener.
 */
package com.zalmevik.android.augmentedreality;

import android.location.LocationListener;

import com.evvivo.architect.ArchitectView;
import com.zalmevik.android.R;

/**
 * The AR camera on the Info world, fed by the platform's location updates.
 */
public class InfoArchitectCamFragment extends AbstractArchitectCamFragmentV4 {

	@Override
	public String getARchitectWorldPath() {
		return Constants.ARchitectWorldPathInfo;
	}

	@Override
	public int getArchitectViewId() {
		return R.id.architectView;
	}

	@Override
	public int getContentViewId() {
		return R.layout.fragment_architect_cam;
	}

	@Override
	public ILocationProvider getLocationProvider(LocationListener locationListener) {
		// A new provider on each call, bound to the hosting activity, which must be attached when
		// this runs since getActivity is used.
		return new LocationProvider(getActivity(), locationListener);
	}

	/**
	 * The Info world needs no sensor accuracy notices.
	 */
	@Override
	public ArchitectView.SensorAccuracyChangeListener getSensorAccuracyListener() {
		return null;
	}

	/**
	 * The Info world invokes no URLs.
	 */
	@Override
	public ArchitectView.ArchitectUrlListener getUrlListener() {
		return null;
	}

	@Override
	public String getEvvivoSDKLicenseKey() {
		return EvvivoSDKConstants.EVVIVO_SDK_KEY;
	}
}

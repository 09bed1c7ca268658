package com.zalmevik.android.augmentedreality;

/**
 * Evvivo SDK license key.
 */

public class EvvivoSDKConstants {

	/**
	 * Protected, so readable only within this package and subclasses.
	 */
	protected static final String EVVIVO_SDK_KEY = "YOUR_EVVIVO_SDK_KEY";

}

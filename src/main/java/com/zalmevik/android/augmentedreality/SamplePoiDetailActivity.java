package com.zalmevik.android.augmentedreality;

import android.app.Activity;
import android.os.Bundle;

/**
 * 
 * Activity for a POI detail screen.
 * 
 */

public class SamplePoiDetailActivity extends Activity {

	/* extras identifiers to fulfill the poi detail intent*/
	public static final String EXTRAS_KEY_POI_ID = "id";
	/**
	 * Intent extra keys. onCreate sets no layout and reads none of them.
	 */
	public static final String EXTRAS_KEY_POI_TITILE = "title";
	public static final String EXTRAS_KEY_POI_DESCR = "description";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}

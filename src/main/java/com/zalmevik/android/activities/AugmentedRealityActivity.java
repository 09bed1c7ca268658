/*
 * Hosts InfoArchitectCamFragment full-screen by adding it to the activity's content view on first
 * creation; the fragment supplies the world, location provider and licence key.
 */
package com.zalmevik.android.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.zalmevik.android.augmentedreality.InfoArchitectCamFragment;

/**
 * Side-menu screen showing the AR camera on the Info world. Back returns to the screen below.
 */
public class AugmentedRealityActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After a restart the fragment manager restores the fragment itself.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new InfoArchitectCamFragment())
					.commit();
		}
	}
}

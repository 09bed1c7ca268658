/*
 * Starts LandingActivity and finishes at once, so back from the landing screen does not return
 * here.
 */
package com.zalmevik.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Launcher: hands over to LandingActivity, which shows the splash and the sign-in choices.
 */
public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, LandingActivity.class));
		finish();
	}
}

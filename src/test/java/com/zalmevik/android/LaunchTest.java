/*
 * Launching the app first shows SplashActivity and then reaches LandingActivity, where both the
 * sign-in and register buttons must be visible.
 */
package com.zalmevik.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zalmevik.android.activities.LandingActivity;
import com.zalmevik.android.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void launcherLeadsToLandingWithSignInChoices() {
		AppDriver driver = new AppDriver();
		// launch returns the first screen, so the splash class is checked before waiting for
		// whatever follows it.
		Activity splash = driver.launch();
		assertEquals(SplashActivity.class, splash.getClass());
		LandingActivity landing = driver.waitFor(LandingActivity.class, 2000);
		assertNotNull(landing);
		assertTrue(landing.findViewById(R.id.activity_landing_btn_signin).isShown());
		assertTrue(landing.findViewById(R.id.activity_landing_btn_register).isShown());
	}
}

/*
 * Drives the augmented-reality flow under Robolectric, from the gallery's side-menu row into
 * AugmentedRealityActivity, and checks the world its ArchitectView loads, the view's lifecycle
 * calls and the locations handed to it. The test grants fine location first, builds the started
 * activity from the recorded intent, then feeds three GPS readings through send and reads back
 * what the view last received. Back finishes the activity without starting another screen and
 * leaves the gallery open. A POI detail screen is then started directly with an id.
 */
package com.zalmevik.android.ar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.evvivo.architect.ArchitectView;
import com.zalmevik.android.AppDriver;
import com.zalmevik.android.R;
import com.zalmevik.android.activities.AugmentedRealityActivity;
import com.zalmevik.android.activities.MyGalleryActivity;
import com.zalmevik.android.augmentedreality.SamplePoiDetailActivity;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class AugmentedRealityTest {

	@Test
	public void sideMenuOpensTheInfoWorldAndBackReturns() throws Exception {
		AppDriver driver = new AppDriver();
		// Granted before any screen of the flow is created, so the permission is already held when
		// the AR activity sets itself up.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		MyGalleryActivity gallery = driver.openGallery();
		driver.menuRow(gallery, R.string.drawer_menu_augmented).findViewById(R.id.llMainMenu).performClick();

		Intent started = shadowOf(gallery).getNextStartedActivity();
		assertEquals(AugmentedRealityActivity.class.getName(), started.getComponent().getClassName());
		// Robolectric only records the start, so the recorded intent is replayed into a new
		// controller; setup runs it through create and resume.
		ActivityController<AugmentedRealityActivity> ar = Robolectric.buildActivity(AugmentedRealityActivity.class, started).setup();
		driver.idle();
		ArchitectView view = ar.get().findViewById(R.id.architectView);
		assertEquals("YOUR_EVVIVO_SDK_KEY", view.getConfiguration().getLicenseKey());
		assertEquals("Info/index.html", view.getLoadedWorld());
		// Opening the world's path from the app's assets fails the test if the file is absent; the
		// stream is closed at once.
		ar.get().getAssets().open(view.getLoadedWorld()).close();
		assertEquals(Arrays.asList("onCreate", "onPostCreate", "onResume"), view.getLifecycleCalls());

		// The provider's fixes reach the view: with altitude only when accurate under 7 m, else 2D.
		ShadowLocationManager locations = shadowOf((LocationManager) ar.get().getSystemService(Context.LOCATION_SERVICE));
		// An accuracy of 20 m is not under 7, so the view gets three values: latitude, longitude
		// and the accuracy 20, with no altitude.
		send(locations, 20f);
		assertArrayEquals(new double[] {25.2, 55.27, 20}, view.getLastLocation(), 1e-6);
		// At 5 m the altitude 12 set in send is passed as well, and the accuracy 5 follows it.
		send(locations, 5f);
		assertArrayEquals(new double[] {25.2, 55.27, 12, 5}, view.getLastLocation(), 1e-6);
		// With no accuracy set, the view receives 1000 in the accuracy slot.
		send(locations, null);
		assertArrayEquals(new double[] {25.2, 55.27, 1000}, view.getLastLocation(), 1e-6);

		ar.get().onBackPressed();
		assertTrue(ar.get().isFinishing());
		// Finishing does not move the controller through the lifecycle, so pause, stop and destroy
		// are run by hand; the view records onPause and onDestroy but no stop.
		ar.pause().stop().destroy();
		assertEquals(Arrays.asList("onCreate", "onPostCreate", "onResume", "onPause", "onDestroy"), view.getLifecycleCalls());
		// Null means back started no other screen.
		assertNull(shadowOf(ar.get()).getNextStartedActivity());
		assertFalse(gallery.isFinishing());

		assertFalse(driver.start(SamplePoiDetailActivity.class, new Intent().putExtra(SamplePoiDetailActivity.EXTRAS_KEY_POI_ID, "1")).isFinishing());
	}

	/** Sends a GPS fix at 12 m altitude, a few seconds after the last, with the given accuracy or none. */
	private static void send(ShadowLocationManager locations, Float accuracy) {
		// Advancing the main looper by five seconds moves the clocks read below, so each reading
		// is stamped later than the one before.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(25.2);
		here.setLongitude(55.27);
		here.setAltitude(12);
		here.setTime(System.currentTimeMillis());
		here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		if (accuracy != null) {
			here.setAccuracy(accuracy);
		}
		locations.simulateLocation(here);
		// Runs the queued main-looper work so the listener has handed the location to the view
		// before the caller reads it.
		shadowOf(Looper.getMainLooper()).idle();
	}
}

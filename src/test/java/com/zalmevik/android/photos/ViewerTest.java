/*
 * Tests for the photo pager screen. Swiping changes the time label; tapping the image opens the
 * full-screen viewer on the same page, and closing it comes back to the same page. A video page
 * plays through the local proxy, and a screen rebuilt from saved state can still start the player.
 * page() is shared with SaveShareTest.
 */
package com.zalmevik.android.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalmevik.android.AppDriver;
import com.zalmevik.android.R;
import com.zalmevik.android.activities.FullScreenImageActivity;
import com.zalmevik.android.activities.PhotoOptionsActivity;
import com.zalmevik.android.communicationhandler.Const;
import com.zalmevik.android.exoplayer.PlayerActivity;
import com.zalmevik.android.slider.VSViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewerTest {

	private final AppDriver driver = new AppDriver();

	/** The shown page of the pager (pages are tagged with their index). */
	static ViewGroup page(VSViewPager pager) {
		// findViewWithTag matches by equals, so the boxed current index finds the page tagged with
		// it; the result is null if that page is not attached.
		return pager.findViewWithTag(pager.getCurrentItem());
	}

	@Test
	public void photoPagerSwipesAndFullScreenReturns() {
		PhotoOptionsActivity options = driver.openPhoto(1);
		VSViewPager pager = options.findViewById(R.id.vSViewPager1);
		TextView time = options.findViewById(R.id.activiti_photo_options_tv_time);
		// openPhoto(1) opens the pager on index 1.
		assertEquals(1, pager.getCurrentItem());
		assertTrue(AppDriver.visibleTexts(options).contains("Beach Day"));
		String second = time.getText().toString();
		pager.setCurrentItem(2);
		// Lets the page change take effect before the time label is read again.
		driver.settle(100);
		assertNotEquals(second, time.getText().toString());

		// Child 0 of a photo page is the image.
		page(pager).getChildAt(0).performClick();
		FullScreenImageActivity full = driver.waitFor(FullScreenImageActivity.class, 5000);
		// The pager screen finishes when the full-screen viewer opens, so closing the viewer
		// starts a new PhotoOptionsActivity rather than returning to this one.
		assertTrue(options.isFinishing());
		assertEquals(2, ((VSViewPager) full.findViewById(R.id.fullscreen_viewpager)).getCurrentItem());
		full.findViewById(R.id.fullscreen_btn_close).performClick();
		PhotoOptionsActivity back = driver.waitFor(PhotoOptionsActivity.class, 5000);
		driver.settle(100);
		// The new screen reopens on the page that was shown full-screen.
		assertEquals(2, ((VSViewPager) back.findViewById(R.id.vSViewPager1)).getCurrentItem());
	}

	@Test
	public void videoPagePlaysThroughProxy() {
		PhotoOptionsActivity options = driver.openPhoto(3);
		page(options.findViewById(R.id.vSViewPager1)).getChildAt(1).performClick();
		PlayerActivity player = driver.waitFor(PlayerActivity.class, 5000);
		// no saved file yet: the proxy hands out the stream's address while it caches
		assertEquals("http://localhost:" + Const.SERVER_PORT + "/media/albums/beach_clip.mp4", player.getIntent().getData().toString());
	}

	@Test
	public void videoPageIsRebuiltAfterProcessDeath() {
		PhotoOptionsActivity options = driver.openPhoto(3);
		Bundle saved = new Bundle();
		// Captures the state the system would keep when the process dies.
		new Instrumentation().callActivityOnSaveInstanceState(options, saved);
		// the system starts the screen again from its saved state
		PhotoOptionsActivity again = Robolectric.buildActivity(PhotoOptionsActivity.class, options.getIntent()).setup(saved).get();
		page(again.findViewById(R.id.vSViewPager1)).getChildAt(1).performClick();
		assertEquals(PlayerActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}
}

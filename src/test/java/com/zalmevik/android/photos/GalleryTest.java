/*
 * Opens the Beach Day album from the gallery and checks its sectioned grid: the title, the expiry
 * text 14 days ahead, and four cells where only the last one, a video, shows its play icon. A
 * second test repeats pause and resume while the album loads and checks that no dialog is left
 * showing.
 */
package com.zalmevik.android.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.Instrumentation;
import android.view.View;
import android.view.ViewGroup;

import com.zalmevik.android.AppDriver;
import com.zalmevik.android.R;
import com.zalmevik.android.activities.MyPhotosActivity;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

	@Test
	public void albumOpensSectionedGridByExpiry() {
		AppDriver driver = new AppDriver();
		MyPhotosActivity photos = driver.openAlbum(driver.openGallery(), "Beach Day");
		// The expected date is now plus 14 days in milliseconds, formatted dd-MMM-yyyy in English,
		// for example 05-Mar-2024.
		String expiry = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).format(System.currentTimeMillis() + 14L * 24 * 3600 * 1000);
		List<String> texts = AppDriver.visibleTexts(photos);
		assertTrue(texts.contains("Beach Day"));
		assertTrue(texts.contains("Expires on " + expiry));
		List<View> cells = AppDriver.gridCells(photos.findViewById(R.id.listview));
		assertEquals(4, cells.size());
		// three photos, then the video with its play icon
		for (int i = 0; i < 4; i++) {
			// Child 1 of each cell is the play icon: GONE for indices 0 to 2, VISIBLE for index 3.
			assertEquals(i == 3 ? View.VISIBLE : View.GONE, ((ViewGroup) cells.get(i)).getChildAt(1).getVisibility());
		}
	}

	@Test
	public void leavingAndComingBackWhileLoadingLeavesNoSpinner() {
		AppDriver driver = new AppDriver();
		MyPhotosActivity photos = driver.openAlbum(driver.openGallery(), "Beach Day");
		// A bare Instrumentation calls onPause and onResume directly, with no stop in between.
		Instrumentation host = new Instrumentation();
		// the second return comes before the first one's load has shown the album
		for (int i = 0; i < 2; i++) {
			host.callActivityOnPause(photos);
			host.callActivityOnResume(photos);
		}
		// Every dialog shown along the way, not only the latest one, must be closed, and the grid
		// still ends with its four cells.
		assertTrue(driver.waitUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing), 5000));
		assertEquals(4, AppDriver.gridCells(photos.findViewById(R.id.listview)).size());
	}
}

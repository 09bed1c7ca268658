/*
 * Tests the geotagging map from two entry points. From a Beach Day photo, the map marks the
 * album's photos that carry GPS positions and centres on the current one, and its gallery link
 * returns to the album grid and finishes the map. From a saved collage, which belongs to no album,
 * the map's thumbnail view must get no picture.
 */
package com.zalmevik.android.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.zalmevik.android.AppDriver;
import com.zalmevik.android.R;
import com.zalmevik.android.activities.CollagesListActivity;
import com.zalmevik.android.activities.GeoTaggingActivity;
import com.zalmevik.android.activities.MyGalleryActivity;
import com.zalmevik.android.activities.MyPhotosActivity;
import com.zalmevik.android.activities.PhotoOptionsActivity;
import com.zalmevik.android.communicationhandler.DataAccessManager;
import com.zalmevik.android.utils.VSCacheImageView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GeoTest {

	@Test
	public void mapMarksPhotosAndCentresOnCurrentOne() {
		AppDriver driver = new AppDriver();
		// the second photo of Beach Day is the current one; its tag button waits for the photo
		PhotoOptionsActivity options = driver.openPhoto(1);
		// arrDownloadingStatus is a static collection shared by every VSCacheImageView; empty
		// means no download is in progress anywhere.
		assertTrue(driver.waitUntil(VSCacheImageView.arrDownloadingStatus::isEmpty, 10000));
		options.findViewById(R.id.activiti_photo_options_ib_tag).performClick();
		GeoTaggingActivity geo = driver.waitFor(GeoTaggingActivity.class, 5000);
		GoogleMap map = ((SupportMapFragment) geo.getSupportFragmentManager().findFragmentById(R.id.activity_geotagging_mf_map)).getMap();
		// The map comes back at once, but its markers may still be missing, hence the wait for at
		// least two.
		assertTrue(driver.waitUntil(() -> map.getMarkers().size() >= 2, 5000));
		List<String> beach = new ArrayList<>();
		// Only markers titled Beach Day are kept, in the order the map returns them.
		for (Marker marker : map.getMarkers()) {
			if ("Beach Day".equals(marker.getTitle())) {
				beach.add(marker.getPosition().toString());
			}
		}
		// the stock shot has no GPS data and the video is not a photo
		assertEquals(List.of(new LatLng(25.1972, 55.2744).toString(), new LatLng(25.2048, 55.2708).toString()), beach);
		// The camera target equals the second Beach Day marker, the position of photo index 1
		// opened above.
		assertEquals(beach.get(1), map.getCameraPosition().target.toString());
		assertTrue(AppDriver.visibleTexts(geo).contains("Beach Day"));

		geo.findViewById(R.id.activity_geotagging_lin_gal).performClick();
		MyPhotosActivity photos = driver.waitFor(MyPhotosActivity.class, 5000);
		// Going to the gallery both opens the album and finishes the map.
		assertTrue(geo.isFinishing());
		assertTrue(driver.waitUntil(() -> AppDriver.gridCells(photos.findViewById(R.id.listview)).size() == 4, 5000));
		assertTrue(AppDriver.visibleTexts(photos).contains("Beach Day"));
	}

	@Test
	public void collageMapShowsNoAlbumThumbnail() throws Exception {
		AppDriver driver = new AppDriver();
		MyGalleryActivity gallery = driver.openGallery();
		// a saved collage of the first photo
		File collage = new File(gallery.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "1.jpeg");
		Files.copy(new File("stubs/server/data/media/albums/beach_1.jpg").toPath(), collage.toPath());
		// Both stored paths point at the same file, and the list below must then hold exactly one
		// row.
		DataAccessManager.insertCollageImage(1, collage.getAbsolutePath(), collage.getAbsolutePath(), "1.jpeg");
		gallery.findViewById(R.id.collage_button).performClick();
		ListView rows = driver.waitFor(CollagesListActivity.class, 5000).findViewById(R.id.activity_story_flip_colage_gv_photos);
		assertTrue(driver.waitUntil(() -> rows.getChildCount() == 1, 5000));
		// The only row opens the photo options for the collage, and its tag button leads to the
		// map.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		driver.waitFor(PhotoOptionsActivity.class, 5000).findViewById(R.id.activiti_photo_options_ib_tag).performClick();
		GeoTaggingActivity geo = driver.waitFor(GeoTaggingActivity.class, 5000);
		// the collage belongs to no album, so no album's thumbnail stands for it
		ImageView thumb = geo.findViewById(R.id.listphotoadapter_iv_photo);
		// assertFalse on the wait means that for the whole 3000 limit the thumbnail never gets a
		// drawable with positive width. An empty drawable still passes.
		assertFalse(driver.waitUntil(() -> thumb.getDrawable() != null && thumb.getDrawable().getIntrinsicWidth() > 0, 3000));
	}
}

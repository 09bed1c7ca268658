package com.zalmevik.android.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.zalmevik.android.AppDriver;
import com.zalmevik.android.R;
import com.zalmevik.android.activities.GeoTaggingActivity;
import com.zalmevik.android.activities.MyPhotosActivity;
import com.zalmevik.android.activities.PhotoOptionsActivity;
import com.zalmevik.android.utils.VSCacheImageView;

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
		assertTrue(driver.waitUntil(VSCacheImageView.arrDownloadingStatus::isEmpty, 10000));
		options.findViewById(R.id.activiti_photo_options_ib_tag).performClick();
		GeoTaggingActivity geo = driver.waitFor(GeoTaggingActivity.class, 5000);
		GoogleMap map = ((SupportMapFragment) geo.getSupportFragmentManager().findFragmentById(R.id.activity_geotagging_mf_map)).getMap();
		assertTrue(driver.waitUntil(() -> map.getMarkers().size() >= 2, 5000));
		List<String> beach = new ArrayList<>();
		for (Marker marker : map.getMarkers()) {
			if ("Beach Day".equals(marker.getTitle())) {
				beach.add(marker.getPosition().toString());
			}
		}
		// the stock shot has no GPS data and the video is not a photo
		assertEquals(List.of(new LatLng(25.1972, 55.2744).toString(), new LatLng(25.2048, 55.2708).toString()), beach);
		assertEquals(beach.get(1), map.getCameraPosition().target.toString());
		assertTrue(AppDriver.visibleTexts(geo).contains("Beach Day"));

		geo.findViewById(R.id.activity_geotagging_lin_gal).performClick();
		MyPhotosActivity photos = driver.waitFor(MyPhotosActivity.class, 5000);
		assertTrue(geo.isFinishing());
		assertTrue(driver.waitUntil(() -> AppDriver.gridCells(photos.findViewById(R.id.listview)).size() == 4, 5000));
		assertTrue(AppDriver.visibleTexts(photos).contains("Beach Day"));
	}
}

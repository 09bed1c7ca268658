package com.zalmevik.android.photos;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmevik.android.AppDriver;
import com.zalmevik.android.R;
import com.zalmevik.android.activities.MyGalleryActivity;
import com.zalmevik.android.activities.MyPhotosActivity;
import com.zalmevik.android.sectiongridmaster.SectionedGridViewAdapter.ButtonViewHolder;

import java.util.ArrayList;
import java.util.List;

/** Steps shared by the photo tests: the way a signed-in person reaches an album. */
final class Albums {

	static MyGalleryActivity openGallery(AppDriver driver) {
		driver.signIn().findViewById(R.id.activity_claim_photos_btn_go_to_gallery).performClick();
		return driver.waitFor(MyGalleryActivity.class, 5000);
	}

	/** Taps the gallery row showing the album's name and waits for its grid. */
	static MyPhotosActivity openAlbum(AppDriver driver, MyGalleryActivity gallery, String name) {
		ListView list = gallery.findViewById(R.id.activity_my_gallery_lv_photos);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (name.contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.listphotoadapter_tv_place_name)).getText())) {
				list.performItemClick(list.getChildAt(i), i, i);
			}
		}
		MyPhotosActivity photos = driver.waitFor(MyPhotosActivity.class, 5000);
		driver.waitUntil(() -> !cells(photos).isEmpty(), 10000);
		return photos;
	}

	/** The grid's shown cells in order. */
	static List<View> cells(MyPhotosActivity photos) {
		List<View> cells = new ArrayList<>();
		ListView grid = photos.findViewById(R.id.listview);
		for (int i = 0; i < grid.getChildCount(); i++) {
			View row = grid.getChildAt(i);
			for (int j = 0; row instanceof ViewGroup && j < ((ViewGroup) row).getChildCount(); j++) {
				View cell = ((ViewGroup) row).getChildAt(j);
				if (cell.getVisibility() == View.VISIBLE && cell.getTag() instanceof ButtonViewHolder) {
					cells.add(cell);
				}
			}
		}
		return cells;
	}
}

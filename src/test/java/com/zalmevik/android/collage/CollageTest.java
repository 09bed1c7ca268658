/*
 * Exercises the collage features through their real screens: building a collage from a template
 * with claimed photos, managing the saved collages list, and CollageCombineActivity's five-photo
 * layout. The helpers chain the navigation: openCollages reaches the list from the gallery,
 * template opens the editor for one template, pick makes a round trip to the image picker and
 * hands its result back to the editor, and downloadPhotos waits until the claimed photos are on
 * disk. Results from the picker are delivered by hand with receiveResult. What a test saves lives
 * in DataAccessManager and in files, which later assertions read back.
 */
package com.zalmevik.android.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.zalmevik.android.AppDriver;
import com.zalmevik.android.R;
import com.zalmevik.android.activities.CollageCombineActivity;
import com.zalmevik.android.activities.CollageImagePickerActivity;
import com.zalmevik.android.activities.CollageTemplateSelectionActivity;
import com.zalmevik.android.activities.CollagesListActivity;
import com.zalmevik.android.activities.MyGalleryActivity;
import com.zalmevik.android.activities.PhotoOptionsActivity;
import com.zalmevik.android.activities.StoryColagFlipActivity;
import com.zalmevik.android.bean.ImageDeatilBean;
import com.zalmevik.android.collagemaker.ActivityColageTemplate;
import com.zalmevik.android.collagemaker.ScaleImageView;
import com.zalmevik.android.communicationhandler.Const;
import com.zalmevik.android.communicationhandler.DataAccessManager;
import com.zalmevik.android.utils.PhotoSelection;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CollageTest {

	/**
	 * JUnit makes a new instance for each test, so each test gets its own driver.
	 */
	private final AppDriver driver = new AppDriver();

	/** Signed in with the seed account (album "Beach Day"), from the gallery's collage button. */
	private CollagesListActivity openCollages() {
		driver.openGallery().findViewById(R.id.collage_button).performClick();
		return driver.waitFor(CollagesListActivity.class, 5000);
	}

	/** From the list's create button through the template screen to the editor of template index. */
	private ActivityColageTemplate template(CollagesListActivity list, int index) {
		list.findViewById(R.id.create_collage_activity).performClick();
		GridView grid = driver.waitFor(CollageTemplateSelectionActivity.class, 5000).findViewById(R.id.activity_collage_temp_selection_gv_photos);
		// The template screen offers twelve templates; index 1 gives the two-cell editor used by
		// createCollageFromTemplate and index 0 the one-cell editor used by createOne.
		assertEquals(12, grid.getAdapter().getCount());
		// Clicks the item with no view, using the index as both position and id.
		grid.performItemClick(null, index, index);
		return driver.waitFor(ActivityColageTemplate.class, 5000);
	}

	/** Taps the cell; in the picker taps the photo at index, or goes back; the result returns to the editor. */
	private void pick(ActivityColageTemplate editor, ScaleImageView cell, int index, boolean choose) {
		cell.performClick();
		CollageImagePickerActivity picker = driver.waitFor(CollageImagePickerActivity.class, 5000);
		GridView grid = picker.findViewById(R.id.activity_manage_photos_gv_photos);
		// Thumbnails fill in after the picker opens, so the grid must have a child at index before
		// it can be tapped.
		assertTrue(driver.waitUntil(() -> grid.getChildCount() > index, 5000));
		if (choose) {
			grid.getChildAt(index).findViewById(R.id.gridphotoadpter_iv_photo).performClick();
		} else {
			picker.onBackPressed();
		}
		// Either path must finish the picker; only then are its result code and data final.
		assertTrue(picker.isFinishing());
		// The picker's launch intent names the request, and its result code and data go to the
		// editor's onActivityResult, which is not delivered on its own between these activities.
		shadowOf(editor).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		driver.idle();
	}

	/** The picker's thumbnails download the claimed photos; the first visit waits for them. */
	private void downloadPhotos(ActivityColageTemplate editor, ScaleImageView cell) {
		pick(editor, cell, 0, false);
		// Waits up to 15000 until every claimed photo has a local path whose file exists; a null
		// path counts as not yet downloaded, and an empty claim list passes at once.
		assertTrue(driver.waitUntil(() -> {
			for (PhotoSelection p : DataAccessManager.getClaimImageDetail()) {
				if (p.LocalPath == null || !new File(p.LocalPath).exists()) return false;
			}
			return true;
		}, 15000));
	}

	@Test
	public void createCollageFromTemplate() throws Exception {
		ActivityColageTemplate editor = template(openCollages(), 1);
		// The editor's ScaleImageView cells under R.id.test, in layout order.
		List<ScaleImageView> cells = AppDriver.views(editor.findViewById(R.id.test), ScaleImageView.class);
		assertEquals(2, cells.size());

		// Next with an empty cell is refused with the code's alert.
		editor.findViewById(R.id.activity_collage_template_next).performClick();
		assertEquals(editor.getString(R.string.string_please_tap_on_add_image_to_select_images),
				driver.answer(DialogInterface.BUTTON_POSITIVE));
		// Null means no screen was started after the refusal.
		assertNull(driver.next());

		// Back from the picker leaves the cell empty; a picked photo fills it.
		downloadPhotos(editor, cells.get(0));
		// An empty cell keeps the add-button drawable id as its tag, and a picked photo sets the
		// tag to 0, whichever grid index was tapped.
		assertEquals(Integer.valueOf(R.drawable.collage_add_btn), cells.get(0).getImageTag());
		pick(editor, cells.get(0), 0, true);
		assertEquals(Integer.valueOf(0), cells.get(0).getImageTag());
		pick(editor, cells.get(1), 1, true);
		assertEquals(Integer.valueOf(0), cells.get(1).getImageTag());

		// A file where the collage folder goes: the save stops without a crash, and Next works again.
		File blocked = new File(editor.getExternalFilesDir(Environment.DIRECTORY_PICTURES), editor.getString(R.string.app_name) + "/" + Const.DIR_MY_Collage);
		blocked.getParentFile().mkdirs();
		assertTrue(blocked.createNewFile());
		Throwable[] crash = new Throwable[1];
		// The default handler is swapped to catch an uncaught exception on any thread, and put
		// back right after the wait so other tests keep the original.
		Thread.UncaughtExceptionHandler host = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
		editor.findViewById(R.id.activity_collage_template_next).performClick();
		// False after 3000 means no uncaught exception reached the handler during the save.
		boolean crashed = driver.waitUntil(() -> crash[0] != null, 3000);
		Thread.setDefaultUncaughtExceptionHandler(host);
		assertFalse(crashed);
		// The progress dialog of the failed save has been dismissed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(driver.next());
		// Removing the file lets the next Next create the folder and save.
		assertTrue(blocked.delete());

		editor.findViewById(R.id.activity_collage_template_next).performClick();
		PhotoOptionsActivity viewer = driver.waitFor(PhotoOptionsActivity.class, 10000);
		assertTrue(AppDriver.visibleTexts(viewer).contains(viewer.getString(R.string.activity_collage_open_text_title)));
		List<ImageDeatilBean> saved = DataAccessManager.getCollageImages();
		assertEquals(1, saved.size());
		assertNotNull(BitmapFactory.decodeFile(saved.get(0).getLocalPath()));
		// The stored image url points into an Original folder and holds a decodable image, a
		// second copy kept apart from the saved collage at the local path.
		assertTrue(saved.get(0).getImageUrl().contains("/Original/"));
		assertNotNull(BitmapFactory.decodeFile(saved.get(0).getImageUrl()));
	}

	/** From the list: a one-cell collage of the photo at index, saved; back from the viewer to the list. */
	private CollagesListActivity createOne(CollagesListActivity list, int index) {
		// Template 0 gives a single cell.
		ActivityColageTemplate editor = template(list, 0);
		ScaleImageView cell = AppDriver.views(editor.findViewById(R.id.test), ScaleImageView.class).get(0);
		// Only the first collage waits for the downloads; later ones find the photos already on
		// disk.
		if (index == 0) {
			downloadPhotos(editor, cell);
		}
		pick(editor, cell, index, true);
		editor.findViewById(R.id.activity_collage_template_next).performClick();
		driver.waitFor(PhotoOptionsActivity.class, 10000).onBackPressed();
		return driver.waitFor(CollagesListActivity.class, 5000);
	}

	/**
	 * Counts rows whose check mark is visible, among the rows currently laid out.
	 */
	private static int checked(ListView rows) {
		int n = 0;
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (rows.getChildAt(i).findViewById(R.id.listphotoadpter_iv_check_img).getVisibility() == View.VISIBLE) n++;
		}
		return n;
	}

	@Test
	public void listOpensSharesDeletesAndSelectsAll() {
		CollagesListActivity list = openCollages();
		for (int i = 0; i < 3; i++) {
			// Each createOne returns the list screen it comes back to, which replaces the one
			// before; index i picks a different photo for each collage.
			list = createOne(list, i);
		}
		ListView rows = list.findViewById(R.id.activity_story_flip_colage_gv_photos);
		assertTrue(driver.waitUntil(() -> rows.getChildCount() == 3, 5000));
		// Titles are numbered from 1 in the order the collages were made.
		assertTrue(AppDriver.visibleTexts(list).containsAll(Arrays.asList("Collage 1", "Collage 2", "Collage 3")));
		// Taken before the delete, so each collage's file can be checked by its old position.
		List<ImageDeatilBean> saved = DataAccessManager.getCollageImages();

		// A tap opens that collage in the viewer.
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		PhotoOptionsActivity viewer = driver.waitFor(PhotoOptionsActivity.class, 5000);
		// The viewer opens at the tapped row's position.
		assertEquals(1, ((ViewPager) viewer.findViewById(R.id.vSViewPager1)).getCurrentItem());
		viewer.onBackPressed();

		// Select mode: a second tap unselects and hides the options; the second collage is shared.
		View delete = list.findViewById(R.id.activity_story_flip_colage_btn_delete);
		list.findViewById(R.id.activity_story_flip_colage_btn_options).performClick();
		// Two taps on the same row select and then unselect it; with no row selected the delete
		// option hides.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		assertFalse(delete.isShown());
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		assertEquals(1, checked(rows));
		list.findViewById(R.id.activity_story_flip_colage_btn_share).performClick();
		Intent share = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
		// The share carries exactly the one selected collage, as a file Uri.
		assertEquals(Collections.singletonList(Uri.fromFile(new File(saved.get(1).getLocalPath()))),
				share.getParcelableArrayListExtra(Intent.EXTRA_STREAM));

		// Deleted: its file and row only.
		delete.performClick();
		driver.answer(DialogInterface.BUTTON_POSITIVE);
		// Only the second collage's file is removed; the other two stay.
		assertFalse(new File(saved.get(1).getLocalPath()).exists());
		assertTrue(new File(saved.get(0).getLocalPath()).exists());
		assertTrue(new File(saved.get(2).getLocalPath()).exists());
		assertEquals(2, DataAccessManager.getCollageImages().size());
		assertEquals(2, rows.getChildCount());
		// Select mode ended with the delete: a tap opens the remaining collage.
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		viewer = driver.waitFor(PhotoOptionsActivity.class, 5000);
		assertEquals(1, ((ViewPager) viewer.findViewById(R.id.vSViewPager1)).getCurrentItem());
		viewer.onBackPressed();
		// A new selection counts from none: unselecting its one row hides the options again.
		assertTrue(driver.waitUntil(() -> rows.getChildCount() == 2, 5000));
		list.findViewById(R.id.activity_story_flip_colage_btn_options).performClick();
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		assertFalse(delete.isShown());

		// Again from the gallery: select all, then clear.
		list.onBackPressed();
		driver.waitFor(MyGalleryActivity.class, 5000).findViewById(R.id.collage_button).performClick();
		list = driver.waitFor(CollagesListActivity.class, 5000);
		ListView again = list.findViewById(R.id.activity_story_flip_colage_gv_photos);
		assertTrue(driver.waitUntil(() -> again.getChildCount() == 2, 5000));
		list.findViewById(R.id.activity_story_flip_colage_ib_select_all).performClick();
		// Lets the list redraw before the check marks are counted.
		driver.idle();
		assertEquals(2, checked(again));
		assertTrue(list.findViewById(R.id.activity_story_flip_colage_btn_delete).isShown());
		list.findViewById(R.id.activity_story_flip_colage_ib_clear).performClick();
		driver.idle();
		assertEquals(0, checked(again));
		assertFalse(list.findViewById(R.id.activity_story_flip_colage_btn_delete).isShown());
	}

	/**
	 * Builds the bundle CollageCombineActivity reads: photo ids numbered from 1, the same urls as
	 * full and thumbnail images, and type as the layout.
	 */
	private CollageCombineActivity combine(int type, String... urls) {
		ArrayList<String> ids = new ArrayList<>();
		for (int i = 0; i < urls.length; i++) {
			ids.add("" + (i + 1));
		}
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		bundle.putStringArrayList("photo_ids", ids);
		bundle.putStringArrayList("img_full", new ArrayList<>(Arrays.asList(urls)));
		bundle.putStringArrayList("img_thumb", new ArrayList<>(Arrays.asList(urls)));
		return driver.start(CollageCombineActivity.class, new Intent().putExtra("bundle", bundle));
	}

	@Test
	public void combinePutsFivePhotosInALayoutAndSaves() {
		String[] urls = new String[5];
		int[] imageIds = {1, 2, 3, 5, 6};
		for (int i = 0; i < 5; i++) {
			// Each url is the test server's address for one of the image ids above.
			urls[i] = AppDriver.server().getImageUrl(imageIds[i]);
		}
		// The public pictures folder, under the app's name and Collage, where a combined collage
		// is saved.
		File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				RuntimeEnvironment.getApplication().getString(R.string.app_name) + "/Collage");

		// One photo that can't be had: nothing is saved and no screen follows.
		String missing = urls[4];
		// The fifth url is changed so it names an image the server does not have.
		urls[4] = urls[4].replace("park_2", "none");
		combine(2, urls);
		driver.settle(3000);
		// A wait of 1 after settling checks only that the flip screen was never started.
		assertNull(driver.waitFor(StoryColagFlipActivity.class, 1));
		// A failed download leaves no folder behind, let alone a file.
		assertFalse(folder.exists());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		urls[4] = missing;
		// The same five photos in layout 3, with every url valid this time.
		CollageCombineActivity combine = combine(3, urls);
		assertNotNull(driver.waitFor(StoryColagFlipActivity.class, 10000));
		// The first combined collage is saved as 1.jpeg, the only file in the folder.
		assertEquals(Collections.singletonList("1.jpeg"), Arrays.asList(folder.list()));
		assertNotNull(BitmapFactory.decodeFile(new File(folder, "1.jpeg").getPath()));
		// Each of the five layout cells shows a drawable once the save is done.
		for (int id : new int[] {R.id.colagecombine1, R.id.colagecombine2, R.id.colagecombine3, R.id.colagecombine4, R.id.colagecombine5}) {
			assertNotNull(((ImageView) combine.findViewById(id)).getDrawable());
		}
	}
}

/*
 * Tests the photo editor BorderAndFontActivity as reached from a photo's options screen: the
 * server's borders and stickers, text overlays with font, size, colour and opacity, the adjustment
 * tools, rotation and filters, restore, save with upload, the back prompt and offline behaviour.
 * Each test opens the editor through openOnClaimedPhoto or openOnCollage, both ending in openFrom,
 * which stores the screen in the editor field that every helper then reads. Input goes through the
 * real touch path: pick swipes and taps the HorizontalListView strip, slide drags a SeekBar, and
 * d.touch taps the colour picker. AppDriver answers dialogs and returns their message for
 * asserting.
 */
package com.zalmevik.android.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.zalmevik.android.AppDriver;
import com.zalmevik.android.R;
import com.zalmevik.android.activities.BorderAndFontActivity;
import com.zalmevik.android.activities.CollageImagePickerActivity;
import com.zalmevik.android.activities.MyPhotosActivity;
import com.zalmevik.android.activities.PhotoOptionsActivity;
import com.zalmevik.android.bean.ImageBeanContainer;
import com.zalmevik.android.bean.ImageDeatilBean;
import com.zalmevik.android.collagemaker.ActivityColageTemplate;
import com.zalmevik.android.collagemaker.ScaleImageView;
import com.zalmevik.android.communicationhandler.Const;
import com.zalmevik.android.communicationhandler.DataAccessManager;
import com.zalmevik.android.textrotation.SingleFingerView;
import com.zalmevik.android.textrotation.StickerView;
import com.zalmevik.android.utils.ColorPicker;
import com.zalmevik.android.utils.HorizontalListView;
import com.zalmevik.android.utils.VSCacheImageView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlatformBitmapShadow.class)
public class EditorTest {

	/**
	 * The toast text expected while AppDriver.offline() is in effect.
	 */
	private static final String OFFLINE = "The Internet connection appears to be offline.";
	private final AppDriver d = new AppDriver();
	/**
	 * Set by openFrom; null until an editor has been opened.
	 */
	private BorderAndFontActivity editor;
	/**
	 * Set by openOnClaimedPhoto; openFromGrid needs it, so it can only follow that helper in the
	 * same test.
	 */
	private MyPhotosActivity photos;

	@Test
	public void frameTabListsTheServersBordersAndDrawsTheChosenOne() throws Exception {
		openOnClaimedPhoto();
		// Photo 1 is taken at location 11, which both seeded borders suit.
		assertEquals(2, list().getAdapter().getCount());
		// Item 1 is frame_gold; its bitmap arrives after the tap, hence the wait on the
		// background.
		pick(1);
		View border = editor.findViewById(R.id.lin_back);
		assertTrue(d.waitUntil(() -> border.getBackground() instanceof BitmapDrawable, 5000));
		Bitmap frame = ((BitmapDrawable) border.getBackground()).getBitmap();
		// The drawn bitmap keeps the seed file's width, while the border view is sized to match
		// the photo view.
		assertEquals(seed("media/borders/frame_gold.png").getWidth(), frame.getWidth());
		View photo = editor.findViewById(R.id.ivMainTest);
		assertEquals(photo.getWidth(), border.getWidth());
		assertEquals(photo.getHeight(), border.getHeight());
	}

	@Test
	public void textOverlayTakesFontSizeColourAndOpacityAndIsDeleted() {
		openOnClaimedPhoto();
		// The font button puts a SingleFingerView overlay into the image container and shows the
		// text tools in the strip.
		click(R.id.activity_border_and_font_ib_font);
		ViewGroup container = editor.findViewById(R.id.activity_border_and_font_lin_img_cont);
		SingleFingerView overlay = find(container, SingleFingerView.class);
		EditText text = overlay.getTextView();
		text.setText("Hello");

		// Item 0 opens a dialog listing fonts; entry 6 of it sets the serif face.
		pick(0);
		ListView fonts = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
		// The row view is built from the adapter with no view to reuse, only to pass as the
		// clicked view.
		fonts.performItemClick(fonts.getAdapter().getView(6, null, fonts), 6, 6);
		assertEquals(Typeface.SERIF, text.getTypeface());

		pick(1);
		SeekBar size = editor.findViewById(R.id.activity_edit_photos_filters_sb_britness);
		// The text size slider shares its id with the brightness slider; the text size equals the
		// slider's progress.
		slide(size, 80);
		assertEquals(size.getProgress(), text.getTextSize(), 0.01f);
		// Over 70 shows the drag really moved the thumb toward 80.
		assertTrue(size.getProgress() > 70);

		click(R.id.activity_border_and_font_ib_font);
		pick(2);
		ColorPicker picker = editor.findViewById(R.id.activity_color_picker_cp_colorpcker);
		// Touches a point a third across and a quarter down; the test only needs that colour to
		// have more green than blue.
		d.touch(picker, picker.getWidth() / 3f, picker.getHeight() / 4f);
		click(R.id.activity_color_picker_ib_ok);
		// Only RGB is compared, since opacity is set on its own below.
		assertEquals(picker.getColor() & 0xFFFFFF, text.getCurrentTextColor() & 0xFFFFFF);
		assertTrue(Color.green(text.getCurrentTextColor()) > Color.blue(text.getCurrentTextColor()));

		pick(3);
		slide(editor.findViewById(R.id.lin_color_opa_sb_op), 50);
		click(R.id.lin_color_opa_ok);
		// Half the slider is half of 255, about 128, allowed to miss by 3.
		assertEquals(128, Color.alpha(text.getCurrentTextColor()), 3);

		overlay.getDeleteButton().performClick();
		// answer presses the button and returns the dialog's message.
		assertEquals("Delete this text?", d.answer(DialogInterface.BUTTON_POSITIVE));
		assertNull(find(container, SingleFingerView.class));
	}

	@Test
	public void stickerTabAddsTheServersStickerWhichCanBeDeleted() throws Exception {
		openOnClaimedPhoto();
		click(R.id.activity_edit_photos_filters_ib_britness);
		// Only the sun suits location 11; its picture gives the strip's item its width.
		assertEquals(1, list().getAdapter().getCount());
		assertTrue(d.waitUntil(() -> list().getChildAt(0).findViewById(R.id.frame_adapter_iv_image).getWidth() > 0, 5000));
		pick(0);
		ViewGroup container = editor.findViewById(R.id.activity_border_and_font_lin_img_cont);
		StickerView sticker = find(container, StickerView.class);
		assertTrue(d.waitUntil(() -> sticker.getImageView().getDrawable() instanceof BitmapDrawable, 5000));
		// The shown sticker keeps the seed picture's width.
		assertEquals(seed("media/stickers/sun.png").getWidth(),
				((BitmapDrawable) sticker.getImageView().getDrawable()).getBitmap().getWidth());

		sticker.getDeleteButton().performClick();
		assertEquals("Delete this sticker?", d.answer(DialogInterface.BUTTON_POSITIVE));
		assertNull(find(container, StickerView.class));
	}

	@Test
	public void toolsKeepTheirValuesRotateTurnsAndFiltersRender() throws Exception {
		openOnClaimedPhoto();
		ImageView photo = editor.findViewById(R.id.ivMainTest);
		SeekBar slider = editor.findViewById(R.id.activity_edit_photos_filters_sb_britness);

		click(R.id.activity_edit_photos_filters_ib_setting);
		pick(1); // Brightness
		// Each tool starts at 50 and keeps its own value: after contrast is set to 20, brightness
		// still reads 100.
		assertEquals(50, slider.getProgress());
		slide(slider, 100);
		assertTrue(installedFilter() instanceof GPUImageBrightnessFilter);
		click(R.id.activity_edit_photos_filters_ib_setting);
		pick(2); // Contrast
		assertEquals(50, slider.getProgress());
		slide(slider, 20);
		click(R.id.activity_edit_photos_filters_ib_setting);
		pick(1);
		assertEquals(100, slider.getProgress());

		click(R.id.activity_edit_photos_filters_ib_setting);
		// Rotate is the strip's last item, so pick may first have to swipe the strip along.
		pick(list().getAdapter().getCount() - 1); // Rotate
		assertEquals(90f, photo.getRotation(), 0f);
		View container = editor.findViewById(R.id.activity_border_and_font_lin_img_cont);
		// One turn of 90 degrees sets the container's width to the photo's height, swapping the
		// sides.
		assertEquals(photo.getHeight(), container.getLayoutParams().width);

		click(R.id.activity_edit_photos_filters_ib_effects);
		pick(1); // Storm
		assertTrue(installedFilter() instanceof GPUImageGrayscaleFilter);
	}

	/** The filter the editor hands to GPUImage, whose stand-in renders nothing. */
	private GPUImageFilter installedFilter() throws ReflectiveOperationException {
		// Reads the private mFilter field by reflection; if the field is renamed, getDeclaredField
		// throws and the test errors.
		java.lang.reflect.Field field = BorderAndFontActivity.class.getDeclaredField("mFilter");
		field.setAccessible(true);
		return (GPUImageFilter) field.get(editor);
	}

	@Test
	public void restoreBringsBackTheOriginalThatTheServerNames() throws Exception {
		openOnClaimedPhoto();
		// A border is drawn first so the restore below must also clear it.
		pick(0);
		View border = editor.findViewById(R.id.lin_back);
		d.waitUntil(() -> border.getBackground() != null, 5000);
		click(R.id.activity_edit_photos_filters_ib_effects);
		pick(1);
		// Kept to tell by identity that restore put a new bitmap in place.
		Bitmap filtered = shown();

		click(R.id.activity_edit_photos_filters_ib_restore);
		assertEquals("Are you sure you want to restore this image?", d.answer(DialogInterface.BUTTON_POSITIVE));
		// Restore is done when a different bitmap is shown whose pixel at 10,10 matches the
		// server's beach_1 seed image.
		assertTrue(d.waitUntil(() -> shown() != filtered
				&& shown().getPixel(10, 10) == seed("media/albums/beach_1.jpg").getPixel(10, 10), 5000));
		assertNull(border.getBackground());
	}

	@Test
	public void collageSaveStaysOnTheDeviceAndRestoreUsesTheKeptOriginal() throws Exception {
		openOnCollage();
		ImageDeatilBean collage = bean();
		// Width of the collage as made, read from the file at its image url.
		int originalWidth = BitmapFactory.decodeFile(collage.getImageUrl()).getWidth();
		click(R.id.activity_edit_photos_filters_ib_setting);
		// Rotates once before saving, so the saved file is turned by 90 degrees.
		pick(list().getAdapter().getCount() - 1);
		click(R.id.activity_border_and_font_iv_border_button);
		assertEquals("The image has been saved successfully.", d.answer(DialogInterface.BUTTON_POSITIVE));
		assertTrue(editor.isFinishing());
		Bitmap saved = BitmapFactory.decodeFile(collage.getLocalPath());
		// After the turn the saved width equals the photo view's height.
		assertEquals(editor.findViewById(R.id.ivMainTest).getHeight(), saved.getWidth());

		// Opened again from the stored rows, restore still finds the collage as it was made.
		ImageBeanContainer.getImageBeanContainer().clearImageBena();
		PhotoOptionsActivity options = d.start(PhotoOptionsActivity.class, new Intent().putExtra("place_name", Const.DIR_MY_Collage)
				.putExtra("position", Const.POSITION).putExtra("fromCollage", true));
		openFrom(options);
		click(R.id.activity_edit_photos_filters_ib_restore);
		assertEquals("Are you sure you want to restore this image?", d.answer(DialogInterface.BUTTON_POSITIVE));
		assertEquals(originalWidth, shown().getWidth());
		assertEquals(0f, editor.findViewById(R.id.ivMainTest).getRotation(), 0f);
	}

	@Test
	public void saveWritesTheFlattenedPhotoOverTheLocalFileAndUploadsIt() throws Exception {
		openOnClaimedPhoto(2); // the other tests keep photo 1 as the server first had it
		pick(0);
		click(R.id.activity_border_and_font_ib_font);
		find(editor.findViewById(R.id.activity_border_and_font_lin_img_cont), SingleFingerView.class).getTextView().setText("Beach");
		View container = editor.findViewById(R.id.activity_border_and_font_lin_img_cont);
		// Read before saving, since the editor finishes on save.
		String local = bean().getLocalPath();

		click(R.id.activity_border_and_font_iv_border_button);
		assertEquals("The image has been saved successfully.", d.answer(DialogInterface.BUTTON_POSITIVE));
		assertTrue(editor.isFinishing());
		Bitmap saved = BitmapFactory.decodeFile(local);
		// The saved file has the container's size: the photo flattened with its border and text.
		assertEquals(container.getWidth(), saved.getWidth());
		assertEquals(container.getHeight(), saved.getHeight());
		// The stored row of image 2 points at the same local file.
		assertEquals(local, DataAccessManager.getImageLocalPath(2));
		// The thumbnail sits beside the photo with a t_ prefix and has the width
		// getScalledThumbnailBitmap gives for the saved file.
		File thumb = new File(new File(local).getParent(), "t_" + new File(local).getName());
		assertEquals(VSCacheImageView.getScalledThumbnailBitmap(new File(local)).getWidth(), BitmapFactory.decodeFile(thumb.getPath()).getWidth());

		String uploaded = AppDriver.server().getImageUrl(2);
		// The server now names an uploaded copy for image 2, and that copy decodes to the saved
		// width.
		assertTrue(uploaded, uploaded.contains("/uploads/"));
		try (InputStream in = new URL(uploaded).openStream()) {
			Bitmap kept = BitmapFactory.decodeStream(in);
			assertEquals(saved.getWidth(), kept.getWidth());
		}
	}

	@Test
	public void saveThatCannotWriteThePhotoPostsNothing() {
		openOnClaimedPhoto();
		// A folder with a file in it stands where the photo's file is written.
		File local = new File(bean().getLocalPath());
		// Swaps the photo file for a non-empty folder, so writing the photo there fails.
		assertTrue(local.delete() && new File(local, "kept").mkdirs());
		// Cleared so a null below means the save showed no toast.
		ShadowToast.reset();
		click(R.id.activity_border_and_font_iv_border_button);
		// Gives the save time to fail before the checks.
		d.settle(3000);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(ShadowToast.getTextOfLatestToast());
		assertFalse(editor.isFinishing());
	}

	@Test
	public void backWithoutSavingAsksFirst() {
		openOnClaimedPhoto();
		editor.onBackPressed();
		// The negative button keeps the editor open; the positive one finishes it.
		assertEquals("Leave without saving the changes?", d.answer(DialogInterface.BUTTON_NEGATIVE));
		assertFalse(editor.isFinishing());
		editor.onBackPressed();
		assertEquals("Leave without saving the changes?", d.answer(DialogInterface.BUTTON_POSITIVE));
		assertTrue(editor.isFinishing());
	}

	@Test
	public void bordersAndStickersSuitThePhotosLocationOrItsStockVenue() {
		openOnClaimedPhoto(2); // location 12: the red frame; the sun and the square
		// With the frame strip showing it holds one border; the sticker button then shows two
		// stickers.
		assertEquals(1, list().getAdapter().getCount());
		click(R.id.activity_edit_photos_filters_ib_britness);
		assertEquals(2, list().getAdapter().getCount());
		// Finishing the editor leaves the album grid in photos for the next open.
		editor.finish();
		openFromGrid(3); // stock shot of venue 1, now from the stored lists
		assertEquals(1, list().getAdapter().getCount());
		click(R.id.activity_edit_photos_filters_ib_britness);
		assertEquals(1, list().getAdapter().getCount());
	}

	@Test
	public void offlineOnlySavedBordersAreDrawnAndRestoreIsRefused() {
		openOnClaimedPhoto();
		View border = editor.findViewById(R.id.lin_back);
		pick(0);
		assertTrue(d.waitUntil(() -> border.getBackground() != null, 5000));
		// Kept to compare the drawable as it is after going offline.
		Object red = border.getBackground();
		AppDriver.offline();

		// The second border was never loaded, so offline it brings only the toast and the first
		// border stays drawn.
		pick(1);
		assertEquals(OFFLINE, ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(red, border.getBackground());
		// The first border, loaded before going offline, is drawn again as a new drawable.
		pick(0);
		assertTrue(border.getBackground() != red && border.getBackground() instanceof BitmapDrawable);

		ShadowToast.reset();
		// Restore is refused offline with the toast and the border is left in place.
		click(R.id.activity_edit_photos_filters_ib_restore);
		assertEquals("Are you sure you want to restore this image?", d.answer(DialogInterface.BUTTON_POSITIVE));
		assertEquals(OFFLINE, ShadowToast.getTextOfLatestToast());
		assertTrue(border.getBackground() instanceof BitmapDrawable);
	}

	@Test
	public void emptyTextIsTypedIntoFirstAndDroppedOnLeavingWhileWrittenTextStays() {
		openOnClaimedPhoto();
		ViewGroup container = editor.findViewById(R.id.activity_border_and_font_lin_img_cont);
		click(R.id.activity_border_and_font_ib_font);
		pick(0);
		// Choosing a font with empty text shows no alert; the empty text field gets the focus
		// instead.
		assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		assertTrue(find(container, SingleFingerView.class).getTextView().hasFocus());
		// Changing to the frame tab removes the overlay that has no text.
		click(R.id.activity_border_and_font_ib_frame);
		assertNull(find(container, SingleFingerView.class));

		click(R.id.activity_border_and_font_ib_font);
		SingleFingerView overlay = find(container, SingleFingerView.class);
		overlay.getTextView().setText("Sunset");
		click(R.id.activity_border_and_font_ib_frame);
		// Written text stays on the photo but is locked: delete hidden and the field disabled,
		// until the font tab opens again.
		assertTrue(overlay.isShown());
		assertFalse(overlay.getDeleteButton().isShown() || overlay.getTextView().isEnabled());
		click(R.id.activity_border_and_font_ib_font);
		assertTrue(overlay.getDeleteButton().isShown() && overlay.getTextView().isEnabled());
	}

	// ------------------------------------------------------------ the way there and the hands

	/** Signs in, opens the seeded album and its photo, and taps the frame button. */
	private void openOnClaimedPhoto(int imageId) {
		photos = d.openAlbum(d.openGallery(), "Beach Day");
		openFromGrid(imageId);
	}

	/** Taps the album grid's cell of the photo (the cells follow the image ids). */
	private void openFromGrid(int imageId) {
		// Cells follow image ids from 1, so id 3 is cell 2.
		AppDriver.gridCells(photos.findViewById(R.id.listview)).get(imageId - 1).performClick();
		openFrom(d.waitFor(PhotoOptionsActivity.class, 5000));
	}

	private void openOnClaimedPhoto() {
		openOnClaimedPhoto(1);
	}

	/** Makes a two-photo collage through the template screen, which opens it in the viewer. */
	private void openOnCollage() throws Exception {
		d.signIn();
		ActivityColageTemplate template = d.start(ActivityColageTemplate.class, new Intent().putExtra("CollageType", 0));
		// A seed photo copied into the app's files to act as the chosen photo.
		File photo = new File(template.getFilesDir(), "park_1.jpg");
		Files.copy(new File("stubs/server/data/media/albums/park_1.jpg").toPath(), photo.toPath());
		for (ScaleImageView cell : AppDriver.views(template.findViewById(R.id.test), ScaleImageView.class)) {
			cell.performClick();
			// Each cell gets the result the picker would send, with the extras the editor reads:
			// id, isFileExist and imagePath.
			shadowOf(template).receiveResult(new Intent(template, CollageImagePickerActivity.class), Activity.RESULT_OK,
					new Intent().putExtra("id", "3").putExtra("isFileExist", true).putExtra("imagePath", photo.getPath()));
			d.idle();
		}
		template.findViewById(R.id.activity_collage_template_next).performClick();
		openFrom(d.waitFor(PhotoOptionsActivity.class, 10000));
	}

	private void openFrom(PhotoOptionsActivity options) {
		// The result of this wait is not checked, so a timeout goes straight on to the click.
		d.waitUntil(() -> bean().getLocalPath() != null && new File(bean().getLocalPath()).exists(), 10000);
		options.findViewById(R.id.activiti_photo_options_ib_frame).performClick();
		editor = d.waitFor(BorderAndFontActivity.class, 5000);
		assertNotNull(editor);
		// The strip fills once the borders have come, and the stickers are asked for next.
		d.waitUntil(() -> list().getChildCount() > 0 && !ShadowDialog.getLatestDialog().isShowing(), 5000);
	}

	private ImageDeatilBean bean() {
		// Const.ISCOLLAGE and Const.POSITION are static state: the bean comes from the collage
		// folder or place 1001, at the current position.
		String place = Const.ISCOLLAGE ? Const.DIR_MY_Collage : "1001";
		return ImageBeanContainer.getImageBeanContainer().getImageDetailBean(place).get(Const.POSITION);
	}

	private HorizontalListView list() {
		return editor.findViewById(R.id.activity_border_and_font_hlv_frame_and_font_list);
	}

	private Bitmap shown() {
		return ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.ivMainTest)).getDrawable()).getBitmap();
	}

	private static Bitmap seed(String path) {
		return BitmapFactory.decodeFile(new File("stubs/server/data", path).getPath());
	}

	private void click(int id) {
		editor.findViewById(id).performClick();
		d.idle();
	}

	/** Taps an item of the editor's strip with the finger, swiping it along first when it is out of sight. */
	private void pick(int position) {
		HorizontalListView list = list();
		assertTrue(d.waitUntil(() -> list.isShown() && list.getChildCount() > 0, 3000));
		int index = position;
		// Only items not laid out need scrolling: four right-to-left swipes carry the strip toward
		// its end.
		if (position >= list.getChildCount()) {
			for (int i = 0; i < 4; i++) {
				long t = SystemClock.uptimeMillis();
				float y = list.getHeight() / 2f;
				list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, list.getWidth() - 5, y, 0));
				list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, list.getWidth() / 2f, y, 0));
				list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, 5, y, 0));
				list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 5, y, 0));
				d.settle(50);
			}
			// Counts back from the last laid-out child, assuming the end was reached: with 6 items
			// and 4 children, position 5 gives 4 - 6 + 5 = 3, the last child.
			index = list.getChildCount() - list.getAdapter().getCount() + position;
		}
		View child = list.getChildAt(index);
		d.touch(list, child.getLeft() + child.getWidth() / 2f, child.getTop() + child.getHeight() / 2f);
		// Waiting past the double-tap timeout lets the tap count as a single tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 50));
		d.idle();
	}

	/** Drags the slider's thumb to the given progress with the finger. */
	private void slide(SeekBar bar, int progress) {
		assertTrue(d.waitUntil(() -> bar.isShown() && bar.getWidth() > 0, 3000));
		float width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
		// Maps progress onto the track inside the padding: width 200, left padding 10, max 100 and
		// progress 80 give x = 10 + 160 = 170.
		float x = bar.getPaddingLeft() + width * progress / bar.getMax();
		// The drag starts at the far end from the target, so the thumb always moves and a change
		// is reported.
		float start = progress > 50 ? bar.getPaddingLeft() : bar.getWidth() - bar.getPaddingRight();
		long t = SystemClock.uptimeMillis();
		float y = bar.getHeight() / 2f;
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, start, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0));
		d.idle();
	}

	/** The first view of the type under view, or null. */
	private static <T extends View> T find(View view, Class<T> type) {
		List<T> found = AppDriver.views(view, type);
		// Null when no view of the type is found, so tests can assert that an overlay was removed.
		return found.isEmpty() ? null : found.get(0);
	}
}

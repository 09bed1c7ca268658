/*
 * Tests the server-defined feedback form that opens from the gallery's side menu. open follows the
 * menu click to the FindPhotoFeedbackActivity intent and builds the activity under a controller,
 * so tests can later pause, stop, restart and resume it like a trip to another app. The controls
 * are children of one LinearLayout, found by their Integer tag or by a check box's label, and
 * spinner items are FeedBackMasterData objects matched by text. Tests check the toasts, the JSON
 * saved on the stub server, and that draft values come back after the activity is stopped and
 * restarted.
 */
package com.zalmevik.android.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.zalmevik.android.AppDriver;
import com.zalmevik.android.ImagePickerUtility;
import com.zalmevik.android.R;
import com.zalmevik.android.activities.FindPhotoFeedbackActivity;
import com.zalmevik.android.activities.MyGalleryActivity;
import com.zalmevik.android.bean.FeedBackMasterData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The "find my photo" form of the side menu's Feedback row, against stubs/server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FindPhotoFeedbackTest {

	private final AppDriver driver = new AppDriver();
	/**
	 * Kept so tests can drive this same activity through later lifecycle steps.
	 */
	private ActivityController<FindPhotoFeedbackActivity> controller;
	private FindPhotoFeedbackActivity form;

	/** Signed in, from the gallery's side menu to the form the server defines. */
	private void open() {
		MyGalleryActivity gallery = driver.openGallery();
		driver.menuRow(gallery, R.string.drawer_menu_feedback).findViewById(R.id.llMainMenu).performClick();
		Intent intent;
		// The menu click may start other activities first, so started intents are taken until the
		// feedback form's one. If none matches, getNextStartedActivity returns null and the loop
		// fails with a NullPointerException.
		do {
			intent = shadowOf(gallery).getNextStartedActivity();
		} while (!intent.getComponent().getClassName().equals(FindPhotoFeedbackActivity.class.getName()));
		// setup runs create, start, post-create, resume and visible. The fields arrive only later
		// with the form definition, which is why the next line waits for children.
		controller = Robolectric.buildActivity(FindPhotoFeedbackActivity.class, intent).setup();
		form = controller.get();
		assertTrue(driver.waitUntil(() -> main().getChildCount() > 0, 5000));
	}

	private LinearLayout main() {
		return form.findViewById(R.id.feedback_main);
	}

	/** The control of a form field: the views carry the field's TicketFormFieldID as their tag. */
	@SuppressWarnings("unchecked")
	private <T extends View> T field(int id, Class<T> type) {
		// Nothing is cached: the fields can be replaced by new views
		// (draftSurvivesTripToPicturePicker shows this), so every lookup walks the current
		// children.
		for (int i = 0; i < main().getChildCount(); i++) {
			View v = main().getChildAt(i);
			// The tag must equal a boxed Integer; a String or Long tag with the same number would
			// not match. The first child of the right type wins.
			if (type.isInstance(v) && Integer.valueOf(id).equals(v.getTag())) return (T) v;
		}
		// Throwing AssertionError, rather than returning null, makes a missing field fail at the
		// lookup itself.
		throw new AssertionError("no field " + id);
	}

	private CheckBox box(String text) {
		for (int i = 0; i < main().getChildCount(); i++) {
			View v = main().getChildAt(i);
			// Matched by exact label text; the first box with that label wins.
			if (v instanceof CheckBox && ((CheckBox) v).getText().toString().equals(text)) return (CheckBox) v;
		}
		throw new AssertionError("no box " + text);
	}

	private void choose(int id, String text) {
		Spinner spinner = field(id, Spinner.class);
		for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
			// Every item with that text is selected in turn, so the last match wins. With no
			// match, the selection stays as it was.
			if (((FeedBackMasterData) spinner.getAdapter().getItem(i)).getText().equals(text)) spinner.setSelection(i);
		}
		driver.idle();
	}

	private String chosen(int id) {
		// A null selection, or an item that is not a FeedBackMasterData, would throw here.
		return ((FeedBackMasterData) field(id, Spinner.class).getSelectedItem()).getText();
	}

	private void pickDate(int year, int month, int day) {
		field(1, Button.class).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months are zero-based, so pickDate(2024, 2, 5) is 5 March, shown by the form as
		// 5/3/2024.
		dialog.updateDate(year, month, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		driver.idle();
	}

	/** Choose Image: the form goes to the background while ImagePickerUtility gets a gallery picture. */
	private void pickPicture() {
		// Field 9 is the picture chooser; it starts ImagePickerUtility for a result, not the
		// gallery directly.
		field(9, Button.class).performClick();
		IntentForResult toPicker = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(ImagePickerUtility.class.getName(), toPicker.intent.getComponent().getClassName());
		// The form is paused and stopped while the picker runs, and is only restarted after the
		// picker's result has been handed over.
		controller.pause().stop();
		// The picker is built from the form's own intent, and it in turn asks the gallery for a
		// result. The test answers that request with a red 40 by 30 PNG.
		ImagePickerUtility picker = Robolectric.buildActivity(ImagePickerUtility.class, toPicker.intent).setup().get();
		IntentForResult gallery = shadowOf(picker).getNextStartedActivityForResult();
		Uri uri = Uri.parse("content://media/external/images/media/" + System.nanoTime());
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		shadowOf(form.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
		shadowOf(picker).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(uri));
		// After the gallery result the picker must finish. Its result code and intent are then
		// passed to the form here, before the restart and resume bring the form back.
		assertTrue(picker.isFinishing());
		shadowOf(form).receiveResult(toPicker.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		controller.restart().resume();
		driver.idle();
	}

	/** The picture preview, in its box under the chooser. */
	private ImageView preview() {
		// The preview is the first child of the view group placed just after the chooser button in
		// the main layout. If that layout order changes, this index or cast breaks.
		return (ImageView) ((ViewGroup) main().getChildAt(main().indexOfChild(field(9, Button.class)) + 1)).getChildAt(0);
	}

	/**
	 * Fills everything except the ticket number (field 6) and the picture. The location is chosen
	 * after the venue because the venue decides which locations the list offers.
	 */
	private void fillAllButTicket() {
		pickDate(2024, 2, 5);
		choose(2, "Seaside Resort");
		choose(3, "Pier");
		choose(4, "Afternoon (12-4)");
		box("Digital photo").setChecked(true);
	}

	private String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void drawerFeedbackBuildsFormWithLocationsDateAndPicture() {
		open();
		assertTrue(AppDriver.visibleTexts(form).containsAll(java.util.Arrays.asList("Date of your visit",
				"Where was the photo taken?", "Time of day", "Ticket number", "Digital photo", "Choose Image", "Submit")));
		// Before a venue is chosen, the location list holds one item. Choosing City Park brings
		// that count to two, with Fountain at index 1.
		assertEquals(1, field(3, Spinner.class).getAdapter().getCount());
		choose(2, "City Park");
		Spinner locations = field(3, Spinner.class);
		assertEquals(2, locations.getAdapter().getCount());
		assertEquals("Fountain", ((FeedBackMasterData) locations.getAdapter().getItem(1)).getText());

		pickDate(2024, 2, 5);
		assertEquals("5/3/2024", field(1, Button.class).getText().toString());

		// The preview stays hidden until a picture is chosen; after that it has a drawable and the
		// chooser reads Change Image.
		assertFalse(preview().isShown());
		pickPicture();
		assertTrue(preview().isShown());
		assertNotNull(preview().getDrawable());
		assertEquals("Change Image", field(9, Button.class).getText().toString());
	}

	@Test
	public void saveNeedsRequiredFieldThenServerKeepsForm() throws Exception {
		open();
		// Counting stored submissions first lets a refused save show up as an unchanged count.
		int before = AppDriver.server().getFeedbackSubmissions().length();
		fillAllButTicket();
		field(7, EditText.class).setText("Red hat, two kids");
		pickPicture();
		// Clearing the ticket after the picture trip leaves it as the one empty required field.
		field(6, EditText.class).setText("");
		form.findViewById(R.id.feedback_btn_save).performClick();
		assertEquals("Please enter Ticket number", toast());
		// Gives any request the refused save might have started time to reach the server before
		// the count is compared.
		driver.settle(300);
		assertEquals(before, AppDriver.server().getFeedbackSubmissions().length());

		// nanoTime makes the ticket unique, so the expected string can only match this submission.
		String ticket = "T-" + System.nanoTime();
		field(6, EditText.class).setText(ticket);
		form.findViewById(R.id.feedback_btn_save).performClick();
		assertTrue(driver.waitUntil(form::isFinishing, 5000));
		assertEquals("Your feedback has been successfully submitted.", toast());
		JSONArray all = AppDriver.server().getFeedbackSubmissions();
		// The newest submission is the last entry in the server's array.
		JSONObject saved = all.getJSONObject(all.length() - 1);
		JSONArray values = saved.getJSONArray("TicketFormFieldValues");
		StringBuilder got = new StringBuilder();
		// Each value is joined as id=value; so the whole saved form can be compared in one
		// contains check. The expected string shows the lists saved as numbers rather than their
		// texts, field 5 empty, and the picture as sample.png.
		for (int i = 0; i < values.length(); i++) {
			got.append(values.getJSONObject(i).getInt("TicketFormFieldID")).append('=')
					.append(values.getJSONObject(i).getString("TicketFormFieldValueDtl")).append(';');
		}
		assertTrue(got.toString(), got.toString().contains("1=5/3/2024;2=1;3=12;4=2;5=;6=" + ticket + ";7=Red hat, two kids;9=sample.png;8=2;"));
		// The picture is uploaded as well: the saved entry carries a PictureUrl key.
		assertTrue(saved.has("PictureUrl"));
	}

	@Test
	public void resetClearsForm() {
		open();
		fillAllButTicket();
		field(6, EditText.class).setText("T-1");
		pickPicture();
		form.findViewById(R.id.feedback_btn_reset).performClick();
		// Idle so any work the reset posted has run before the fields are read.
		driver.idle();
		assertEquals("", field(1, Button.class).getText().toString());
		assertEquals("", field(6, EditText.class).getText().toString());
		assertEquals("Select", chosen(2));
		assertEquals(1, field(3, Spinner.class).getAdapter().getCount());
		assertEquals("Select", chosen(4));
		assertFalse(box("Digital photo").isChecked());
		assertFalse(preview().isShown());
		assertEquals("Choose Image", field(9, Button.class).getText().toString());
	}

	@Test
	public void draftSurvivesTripToPicturePicker() {
		open();
		fillAllButTicket();
		field(6, EditText.class).setText("T-42");
		EditText before = field(6, EditText.class);
		pickPicture();
		// The picker trip rebuilds the form's views, so the EditText is a new object, and the
		// draft must be restored into the new views.
		assertNotSame(before, field(6, EditText.class));
		assertEquals("5/3/2024", field(1, Button.class).getText().toString());
		assertEquals("Seaside Resort", chosen(2));
		assertEquals("Pier", chosen(3));
		assertEquals("Afternoon (12-4)", chosen(4));
		assertEquals("T-42", field(6, EditText.class).getText().toString());
		assertTrue(box("Digital photo").isChecked());
		assertFalse(box("Printed souvenir").isChecked());
		assertTrue(preview().isShown());

		// Another venue starts its locations at "Select"; then away to another app and back.
		choose(2, "City Park");
		// Changing the venue reloads the locations, and their selection falls back to Select.
		assertEquals("Select", chosen(3));
		field(6, EditText.class).setText("T-43");
		box("Printed souvenir").setChecked(true);
		// A plain stop and restart, with no activity result, must also keep the edits made after
		// the first trip.
		controller.pause().stop();
		controller.restart().resume();
		driver.idle();
		assertEquals("T-43", field(6, EditText.class).getText().toString());
		assertTrue(box("Printed souvenir").isChecked());
		assertEquals("City Park", chosen(2));
	}

	@Test
	public void saveRefusesEmptyRequiredDateListOrBoxes() throws Exception {
		open();
		int before = AppDriver.server().getFeedbackSubmissions().length();
		View save = form.findViewById(R.id.feedback_btn_save);
		save.performClick();
		// With nothing filled, the form shows one generic message instead of naming each field the
		// way FeedbackActivity does.
		assertEquals("All fields are mandatory.", toast());
		pickDate(2024, 2, 5);
		choose(2, "City Park");
		// The text repeats, so without a reset a click that shows no toast would still read as
		// refused.
		ShadowToast.reset();
		save.performClick();
		assertEquals("All fields are mandatory.", toast());
		choose(3, "Fountain");
		choose(4, "Morning (9-12)");
		field(6, EditText.class).setText("T-7");
		ShadowToast.reset();
		save.performClick();
		// Date, venue, location, time of day and ticket are filled, but no check box is ticked,
		// and the save is still refused.
		assertEquals("All fields are mandatory.", toast());
		driver.settle(300);
		// A refused save leaves the server count unchanged, even after the settle.
		assertEquals(before, AppDriver.server().getFeedbackSubmissions().length());
		assertFalse(form.isFinishing());
	}
}

/*
 * Drives FeedbackActivity through an AppDriver session. Each test signs in, starts the form with
 * an empty Intent, fills its views directly, and then reads the toasts or view state that result.
 * Helpers cover the form's inputs: typing into EditTexts, selecting Spinner positions, and the
 * date and gallery pickers, whose results are fed back through Robolectric shadows.
 */
package com.zalmevik.android.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.zalmevik.android.AppDriver;
import com.zalmevik.android.FeedbackActivity;
import com.zalmevik.android.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The older feedback form, started with no extras: checks on the device, date and picture pickers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedbackActivityTest {

	/**
	 * JUnit creates a new test instance for each test method, so each test gets its own driver and
	 * its own session.
	 */
	private final AppDriver driver = new AppDriver();
	private FeedbackActivity form;

	@Before
	public void open() {
		// signIn must return non-null before the form starts, so a failed sign-in stops the test
		// here rather than at a later view lookup.
		assertNotNull(driver.signIn());
		form = driver.start(FeedbackActivity.class, new Intent());
	}

	private void type(int id, String text) {
		((EditText) form.findViewById(id)).setText(text);
	}

	private void choose(int id, int position) {
		((Spinner) form.findViewById(id)).setSelection(position);
		// Idling after the selection lets any work it posted to the main looper run before the
		// next step reads the form.
		driver.idle();
	}

	private String submit() {
		// Reset before the click; otherwise a click that shows no toast would return the previous
		// click's text.
		ShadowToast.reset();
		form.findViewById(R.id.activiti_feedback_btn_submit).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	private void pickDate() {
		form.findViewById(R.id.activiti_feedback_btn_capture_date).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// updateDate takes a zero-based month, so 11 is December, which the form later shows as
		// 24/12/2023.
		dialog.updateDate(2023, 11, 24);
		// Clicking the positive button is what hands the date to the form's listener; updateDate
		// alone only changes the dialog.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		driver.idle();
	}

	/** Upload: the gallery returns a content URI whose bytes are given. */
	private void pickPicture(byte[] bytes) {
		form.findViewById(R.id.activiti_feedback_btn_upolad).performClick();
		// The upload click must have started an activity for result, and the test answers that
		// request itself.
		IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());
		// nanoTime makes each URI distinct, so a supplier registered by an earlier pick is never
		// reused.
		Uri uri = Uri.parse("content://media/external/images/media/" + System.nanoTime());
		// The content resolver serves exactly the given bytes for this URI, so the form decodes
		// whatever the test supplies, whether valid PNG or not.
		shadowOf(form.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(bytes));
		// Delivers RESULT_OK with the URI as data to the form's result handling, the way a gallery
		// reply arrives.
		shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
	}

	@Test
	public void submitChecksFieldsInOrderThenConfirms() {
		// Messages come in field order: each step fills one more field and the next empty one is
		// reported. A name made only of spaces still counts as empty.
		assertEquals("Please enter name", submit());
		type(R.id.activiti_feedback_et_name, "   ");
		assertEquals("Please enter name", submit());
		type(R.id.activiti_feedback_et_name, "Ann Lee");
		assertEquals("Please enter email address", submit());
		type(R.id.activiti_feedback_et_email, "ann.example.com");
		assertEquals("Please enter valid email address", submit());
		type(R.id.activiti_feedback_et_email, "ann@example.com");
		assertEquals("Please enter Type of Problem", submit());
		// These spinner positions are indices; the default position was refused above, and this
		// one satisfies the check.
		choose(R.id.activiti_feedback_sp_problem, 2);
		assertEquals("Please enter PhotoID", submit());
		type(R.id.activiti_feedback_et_photoid, "PARK1002");
		assertEquals("Please enter Venue", submit());
		choose(R.id.activiti_feedback_sp_venue, 3);
		assertEquals("Please enter capture date", submit());
		pickDate();
		assertEquals("Please enter capture time", submit());
		choose(R.id.activiti_feedback_sp_capture_time, 1);
		assertEquals("Please enter capture location", submit());
		choose(R.id.activiti_feedback_sp_capture_loation, 3);
		assertEquals("Please enter # of people", submit());
		choose(R.id.activiti_feedback_sp_people, 4);
		// Only the final, complete submit finishes the activity; every refused submit above leaves
		// it open.
		assertFalse(form.isFinishing());
		assertEquals("Your feedback has been successfully submitted", submit());
		assertTrue(form.isFinishing());
	}

	@Test
	public void dateAndPicturePickersFillForm() {
		pickDate();
		// The form shows day/month/year with the month one-based again: 11 + 1 = 12.
		assertEquals("24/12/2023", ((Button) form.findViewById(R.id.activiti_feedback_btn_capture_date)).getText().toString());

		// A blank 30 by 20 ARGB bitmap compressed to PNG gives bytes the form can decode.
		Bitmap bitmap = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		pickPicture(png.toByteArray());
		ImageView photo = form.findViewById(R.id.activiti_feedback_iv_image);
		// The picture appears later, so the test waits for a drawable instead of checking at once.
		assertTrue(driver.waitUntil(() -> photo.getDrawable() != null, 5000));
		assertFalse(form.isFinishing());
	}

	@Test
	public void unreadablePictureClosesForm() {
		// These bytes are not an image, so decoding fails; the form then finishes with a toast and
		// never sets a picture.
		pickPicture("not a picture".getBytes());
		assertTrue(driver.waitUntil(form::isFinishing, 5000));
		assertEquals("Image Not Found", ShadowToast.getTextOfLatestToast());
		assertNull(((ImageView) form.findViewById(R.id.activiti_feedback_iv_image)).getDrawable());
	}
}

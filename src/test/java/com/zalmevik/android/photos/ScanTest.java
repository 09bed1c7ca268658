/*
 * Tests for scanning a claim code from the claim screen. The claim screen opens the scan screen,
 * whose Continue button starts a ZXing SCAN intent; the test then feeds back the scanner app's
 * result itself. A plain code is stored in ClaimPhotosActivity.ScanResult and shows up in the
 * claim field when the claim screen resumes, while a URL in a QR code opens the web view.
 * Robolectric does not move the covered claim screen through its lifecycle, so the test pauses,
 * stops and later restarts it by hand.
 */
package com.zalmevik.android.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import com.zalmevik.android.AppDriver;
import com.zalmevik.android.R;
import com.zalmevik.android.activities.ClaimPhotosActivity;
import com.zalmevik.android.activities.ScanOptionActivity;
import com.zalmevik.android.activities.WebviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

	private final AppDriver driver = new AppDriver();
	private final Instrumentation host = InstrumentationRegistry.getInstrumentation();

	private static void camera() {
		// Declares a camera on the device; without it Continue only shows the camera_unavailable
		// toast and starts no scanner.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature("android.hardware.camera", true);
	}

	/** Opens the scan screen, which covers the claim screen. */
	private ScanOptionActivity openScan(ClaimPhotosActivity claim) {
		claim.findViewById(R.id.activity_claim_photos__scan_code).performClick();
		// driver.next returns the activity that the click started.
		ScanOptionActivity scan = (ScanOptionActivity) driver.next();
		// Paused and stopped as the system would when the scan screen covers it, so that the later
		// restart and resume run the claim screen's normal return path.
		host.callActivityOnPause(claim);
		host.callActivityOnStop(claim);
		return scan;
	}

	/** Continue starts the scanner; the host's scanner app answers. */
	private void scan(ScanOptionActivity scan, int result, String contents, String format) {
		scan.findViewById(R.id.activity_scan_option_btn_continue).performClick();
		Intent request = shadowOf(scan).getNextStartedActivityForResult().intent;
		assertEquals("com.google.zxing.client.android.SCAN", request.getAction());
		// The reply uses the scanner's SCAN_RESULT and SCAN_RESULT_FORMAT extras; for a cancel
		// both are null.
		shadowOf(scan).receiveResult(request, result, new Intent().putExtra("SCAN_RESULT", contents).putExtra("SCAN_RESULT_FORMAT", format));
	}

	@Test
	public void scannedCodeGoesIntoClaimFieldAndUrlOpensWebview() {
		camera();
		ClaimPhotosActivity claim = driver.signIn();
		ScanOptionActivity scan = openScan(claim);
		scan(scan, Activity.RESULT_OK, "PARK1002", "QR_CODE");
		assertTrue(scan.isFinishing());
		// The claim field is filled only once the claim screen comes back to the front, so it is
		// restarted, started and resumed in that order before the field is read.
		host.callActivityOnRestart(claim);
		host.callActivityOnStart(claim);
		host.callActivityOnResume(claim);
		assertEquals("PARK1002", ((EditText) claim.findViewById(R.id.activity_claim_photos_et_enter_code)).getText().toString());

		scan = openScan(claim);
		scan(scan, Activity.RESULT_OK, "http://localhost/info", "QR_CODE");
		assertTrue(scan.isFinishing());
		// A QR code holding a URL opens WebviewActivity with that address in its "Url" extra.
		WebviewActivity web = (WebviewActivity) driver.next();
		assertEquals("http://localhost/info", web.getIntent().getStringExtra("Url"));
	}

	@Test
	public void missingCameraCancelAndOtherFormats() {
		ScanOptionActivity scan = openScan(driver.signIn());
		scan.findViewById(R.id.activity_scan_option_btn_continue).performClick();
		// No camera feature has been set yet in this test, so Continue refuses with a toast.
		assertEquals(scan.getString(R.string.string_camera_unavailable), ShadowToast.getTextOfLatestToast());
		camera();
		scan(scan, Activity.RESULT_CANCELED, null, null);
		// A cancelled scan keeps the scan screen open, so the user can try again.
		assertFalse(scan.isFinishing());
		// a URL in a bar code is a claim code, not a page
		scan(scan, Activity.RESULT_OK, "http://localhost/x", "CODE_128");
		assertTrue(scan.isFinishing());
		// The code goes into the static field that the claim screen reads when it resumes.
		assertEquals("http://localhost/x", ClaimPhotosActivity.ScanResult);
	}
}

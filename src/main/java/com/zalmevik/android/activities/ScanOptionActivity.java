/*
 * Shows scan instructions and, when Continue is pressed and the device has a camera, launches a
 * barcode scan through IntentIntegrator. The result comes back in onActivityResult. A QR code that
 * holds a valid URL opens WebviewActivity, and any other content is stored in the static
 * ClaimPhotosActivity.ScanResult for that screen to read. This activity then closes.
 */
package com.zalmevik.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.Toast;

import com.zalmevik.android.R;
import com.zalmevik.android.utils.CustomeTextView;
import com.google.zxing.integration.android.IntentIntegrator;

public class ScanOptionActivity extends Activity {

	private CustomeTextView scanOptionsTextView;
	private String scanInstructionsString;
	Button btnContinue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_option);

		initComponents();
		prepareViews();
		setActionListeners();
	}

	private void initComponents() {
		btnContinue = (Button) findViewById(R.id.activity_scan_option_btn_continue);
		scanOptionsTextView = (CustomeTextView) findViewById(R.id.scan_options_tv);
	}

	private void prepareViews() {
		// The app name is substituted into the format placeholder of the instruction text, which
		// is also reused as the scanner prompt.
		scanInstructionsString = String.format(
				getResources().getString(R.string.activity_scan_option_tv_top),
				getResources().getString(R.string.app_name));
		scanOptionsTextView.setText(scanInstructionsString);
	}

	private void setActionListeners() {
		btnContinue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isCameraAvailable()) {
					IntentIntegrator integrator = new IntentIntegrator(
							ScanOptionActivity.this);
					integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
					integrator.setPrompt(scanInstructionsString);
					// Camera 0 is the device's first camera.
					integrator.setCameraId(0);
					integrator.setBeepEnabled(true);
					integrator.initiateScan();
				} else {
					Toast.makeText(ScanOptionActivity.this, getResources().getString(R.string.string_camera_unavailable), Toast.LENGTH_SHORT).show();
				}

			}
		});
	}

	public boolean isCameraAvailable() {
		return getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results from the scanner's own request code are handled here.
		if (requestCode == IntentIntegrator.REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {

				String contents = data.getStringExtra("SCAN_RESULT");
				String format = data.getStringExtra("SCAN_RESULT_FORMAT");

				if (format.equalsIgnoreCase("QR_CODE")) {
					// Cleared first, so a scan that opens a URL leaves no old value behind.
					ClaimPhotosActivity.ScanResult = "";
					if (URLUtil.isValidUrl(contents)) {
						startActivity(new Intent(this, WebviewActivity.class)
								.putExtra("Url", contents));
						finish();
					} else {
						ClaimPhotosActivity.ScanResult = contents;
						finish();
					}
				} else {
					// Non-QR formats are stored as scanned, with no URL check.
					ClaimPhotosActivity.ScanResult = contents;
					finish();
				}

			} else if (resultCode == Activity.RESULT_CANCELED) {

				// A cancelled scan clears the value only when a result intent came back; otherwise
				// the previous value stays.
				if (data != null) {
					ClaimPhotosActivity.ScanResult = "";
				}
			}
		}
	}

}

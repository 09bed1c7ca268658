/*
 * A caller starts this activity for a result, and onCreate opens a chooser with gallery sources
 * plus the camera when some app can capture. onActivityResult hands the picker's result code and
 * intent back unchanged and finishes. The caller then passes that same result code and intent to
 * the static getImageFromResult. That method decodes a content URI through decodeUri, or falls
 * back to the camera's thumbnail extra. The two halves share nothing but the intent, so the static
 * methods need no instance of this screen.
 */
package com.zalmevik.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import com.zalmevik.android.activities.SmartSuperActivity;

import java.io.IOException;
import java.io.InputStream;

/**
 * Started for a result, it lets the user pick a picture from the gallery or take one with the
 * camera, and returns the picker's result as its own. getImageFromResult turns that result into
 * a bitmap.
 */
public class ImagePickerUtility extends Activity {

	/**
	 * Request code of the chooser; a result with any other code goes only to super and leaves this
	 * screen open.
	 */
	private static final int REQUEST_PICK_IMAGE = 1;
	/**
	 * Size a gallery picture is decoded down to, as SmartSuperActivity.calculateInSampleSize
	 * reckons it.
	 */
	private static final int MAX_SIZE = 1024;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A recreated screen is already waiting for the picker's result.
		if (savedInstanceState == null) {
			Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
			galleryIntent.setType("image/*");
			galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
			// Without EXTRA_OUTPUT the camera returns a small bitmap in the "data" extra.
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			Intent chooser = Intent.createChooser(galleryIntent, getString(R.string.core_pick_image_title));
			// The camera is added only when some app handles the capture intent; otherwise the
			// chooser lists gallery sources alone.
			if (cameraIntent.resolveActivity(getPackageManager()) != null) {
				chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { cameraIntent });
			}
			startActivityForResult(chooser, REQUEST_PICK_IMAGE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_PICK_IMAGE) {
			if (data != null && data.getData() != null) {
				// Passes the read grant on to the screen that started this one.
				data.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}
			// Cancelled results are passed on too, so the caller sees RESULT_CANCELED and
			// getImageFromResult returns null for it.
			setResult(resultCode, data);
			finish();
		}
	}

	/**
	 * The picture of a result returned by this screen, or null when nothing was picked or it
	 * cannot be read. Gallery pictures are scaled down to about MAX_SIZE.
	 */
	public static ProcessedBitmap getImageFromResult(Context context, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK || data == null) {
			return null;
		}
		// A URI takes precedence over the extras: gallery picks carry one, while the camera, given
		// no EXTRA_OUTPUT, returns only the thumbnail extra.
		Uri uri = data.getData();
		if (uri != null) {
			Bitmap bitmap = decodeUri(context, uri);
			return bitmap != null ? new ProcessedBitmap(bitmap) : null;
		}
		Bundle extras = data.getExtras();
		if (extras != null && extras.get("data") instanceof Bitmap) {
			return new ProcessedBitmap((Bitmap) extras.get("data"));
		}
		return null;
	}

	/**
	 * Decodes in two passes: the first, with inJustDecodeBounds, only fills the bounds' outWidth
	 * and outHeight; the second decodes pixels with the inSampleSize computed from them. The
	 * stream is opened twice because the first decode consumes it. Read and permission failures
	 * are logged and give null.
	 */
	private static Bitmap decodeUri(Context context, Uri uri) {
		try {
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			InputStream in = context.getContentResolver().openInputStream(uri);
			try {
				BitmapFactory.decodeStream(in, null, bounds);
			} finally {
				in.close();
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = SmartSuperActivity.calculateInSampleSize(bounds, MAX_SIZE, MAX_SIZE);
			in = context.getContentResolver().openInputStream(uri);
			try {
				return BitmapFactory.decodeStream(in, null, options);
			} finally {
				in.close();
			}
		} catch (IOException | SecurityException e) {
			Log.e("ImagePickerUtility", "Cannot read " + uri, e);
			return null;
		}
	}

	/**
	 * A picked picture.
	 */
	public static class ProcessedBitmap {

		private final Bitmap bitmap;

		public ProcessedBitmap(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		public Bitmap getBitmap() {
			return bitmap;
		}
	}
}

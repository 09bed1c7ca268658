/*
 * Shows a product image with the user's photo placed on it at a given size and position.
 * prepareViews reads placement percentages and an image id from the intent, looks up the photo's
 * local path and starts GetBitmap. GetBitmap opens a horizontal progress dialog when it is built.
 * In the background it loads the photo from file or the server, downloads the product image and
 * draws the scaled photo onto a copy of it; onPostExecute then shows the result. The close button
 * finishes the screen.
 */
package com.zalmevik.android.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.zalmevik.android.R;
import com.zalmevik.android.communicationhandler.DataAccessManager;
import com.zalmevik.android.editutils.AspectRatioImageView;
import com.zalmevik.android.utils.ConvertToMutable;
import com.zalmevik.android.utils.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class ProductPreviewActivity extends Activity implements
		View.OnClickListener {
	Bitmap bitPhoto = null, bitProduct = null;
	private Button btnClose;
	private AspectRatioImageView ivProductImage;
	/**
	 * Percentages of the product image's size; missing extras default to width 10, height 10, left
	 * 0, top 0.
	 */
	double width, height, left, top;
	String imageFilePath, productPath;
	int imgId;
	/**
	 * Kept so onDestroy can reach the task's dialog.
	 */
	private GetBitmap getBitmap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_preview);
		initComponents();
		prepareViews();
		setActionListeners();
	}

	/**
	 * @Purpose: This method used to initialize components 
	 */
	private void initComponents() {
		ivProductImage = (AspectRatioImageView) findViewById(R.id.ivproductfullimage);
		btnClose = (Button) findViewById(R.id.fullscreen_btn_close);
	}

	/**
	 * @Purpose: This method used to prepare views 
	 */
	private void prepareViews() {
		Intent intent = getIntent();
		width = intent.getDoubleExtra("width", 10);
		height = intent.getDoubleExtra("height", 10);
		left = intent.getDoubleExtra("left", 0);
		top = intent.getDoubleExtra("top", 0);
		imgId = intent.getIntExtra("imgId", 0);
		System.out.println("left " + left + " top " + top + " width " + width
				+ " height " + height);
		imageFilePath = DataAccessManager.getImageLocalPath(imgId);
		productPath = getIntent().getStringExtra("iconPath");
		(getBitmap = new GetBitmap()).execute();
	}

	/**
	 * @Purpose: Closes the loading dialog with the screen, so a turn while loading leaks no window
	 */
	@Override
	protected void onDestroy() {
		getBitmap.progressDialog.dismiss();
		super.onDestroy();
	}

	/**
	 * @Purpose: This method used to add listener to views 
	 */
	private void setActionListeners() {
		btnClose.setOnClickListener(this);
	}

	/**
	 * @Purpose: Handles clicks on the views 
	 */
	@Override
	public void onClick(View view) {
		if (btnClose == view) {
			finish();
		}

	}

	/**
	 * @Purpose: This class used to get bitmap from local and server
	 */
	private class GetBitmap extends AsyncTask<Void, Integer, Bitmap> {
		/**
		 * Built and shown in the constructor on the UI thread, so the dialog appears before
		 * execute starts the background work.
		 */
		private ProgressDialog progressDialog = new ProgressDialog(
				ProductPreviewActivity.this);

		public GetBitmap() {
				progressDialog.setTitle("In progress...");
				progressDialog.setMessage(getResources().getString(R.string.string_loading));
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setIndeterminate(false);
			progressDialog.setMax(100);
            progressDialog.setIcon(R.mipmap.ic_launcher);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			// An empty, null, or literal null path, or a file that no longer exists, falls back to
			// downloading from getImageUrl; an exception while reading the local file is swallowed
			// and leaves bitPhoto null.
			if (imageFilePath == null || imageFilePath.equals("")
					|| imageFilePath.equals("null")) {
				imageFilePath = DataAccessManager.getImageUrl(imgId);
				bitPhoto = downloadImage(imageFilePath);
			} else {
				try {
					File f = new File(imageFilePath);
					if (f.exists()) {

						bitPhoto = BitmapFactory.decodeFile(imageFilePath);
					} else {
						imageFilePath = DataAccessManager.getImageUrl(imgId);
						bitPhoto = downloadImage(imageFilePath);
					}
				} catch (Exception e) {
				}
			}
			Bitmap target = null;
			bitProduct = downloadImage(productPath);
			if (bitPhoto != null && bitProduct != null) {
				bitPhoto = ConvertToMutable.convertToMutable(bitPhoto);
				// Example: an 800x600 product with width 25 and height 50 scales the photo to
				// 200x300, and left 10 and top 20 draw it at 80,120.
				bitPhoto = Bitmap.createScaledBitmap(bitPhoto,
						(int) ((float) bitProduct.getWidth() * (float) width / 100),
						(int) ((float) bitProduct.getHeight() * (float) height / 100), false);
				// Blank canvas the size of the product; the product is drawn first so the photo
				// lands on top.
				target = Bitmap.createBitmap(bitProduct.getWidth(),
						bitProduct.getHeight(), Bitmap.Config.ARGB_8888);

				Canvas canvas = new Canvas(
						target);
				canvas.drawBitmap(bitProduct, 0, 0, null);
				canvas.drawBitmap(bitPhoto,(int) ((float) bitProduct.getWidth() * (float) left / 100), (int) ((float) bitProduct.getHeight() * (float) top / 100), null);
				// Both sources are recycled once drawn; only target is kept.
				bitPhoto.recycle();
				bitProduct.recycle();
			}else {
				// doInBackground runs off the main thread, so the toast goes through
				// runOnUiThread; target stays null and no image is set.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(
								getApplicationContext(),
								getResources()
										.getString(
												R.string.string_internet_connection_appears_to_be_online),
								Toast.LENGTH_SHORT).show();
					}
				});
			}
			return target;
		}

		/**
		 * Updates the progress dialog with the download progress.
		 */
		protected void onProgressUpdate(Integer... values) {
			// values[0] is the percent published by downloadImage.
			progressDialog.setProgress(values[0]);
			progressDialog.setMessage(getResources().getString(
					R.string.string_loading));
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			progressDialog.dismiss();
			if (result != null)
				ivProductImage.setImageBitmap(result);
		}

		/**
		 * Reads the response in 512-byte chunks into memory, publishing percent done against the
		 * reported length, then decodes the bytes. For a 2048-byte image the first chunk publishes
		 * 512*100/2048 = 25.
		 */
		private Bitmap downloadImage(String path) {
			Bitmap bitmap = null;
			InputStream in = null;
			BufferedOutputStream out = null;
			try {
				URL url = new URL(path);
				// This connection is used only for the content length; the bytes themselves come
				// from url.openStream().
				URLConnection conn = url.openConnection();
				int lengthOfFile = conn.getContentLength();
				in = new BufferedInputStream(url.openStream());
				final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
				out = new BufferedOutputStream(dataStream);
				byte[] data = new byte[512];
				int count;
				long total = 0;
				while ((count = in.read(data)) != -1) {
					total += count;
					int publishTotal = (int) ((total * 100) / lengthOfFile);
					publishProgress(publishTotal);
					out.write(data, 0, count);
				}
				out.flush();
				BitmapFactory.Options bmOptions;
				bmOptions = new BitmapFactory.Options();
				// A sample size of 1 decodes at full resolution.
				bmOptions.inSampleSize = 1;
				byte[] bytes = dataStream.toByteArray();
				bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length,
						bmOptions);
			} catch (MalformedURLException e) {
				Log.e("Exception", e.getLocalizedMessage());
			} catch (IOException e) {
				Log.e("Exception", e.getLocalizedMessage());
			} finally {
				// Both streams are closed on success and on failure.
				FileUtils.close(in);
				FileUtils.close(out);
			}
			return bitmap;
		}

	}
}

/*
 * Builds a five-photo collage and saves it as an image. The "type" value in the intent bundle
 * chooses one of three layouts. A background task downloads each full-size image at reduced size,
 * and onPostExecute places five of them in the image views. It then snapshots the container layout
 * into a bitmap, writes it as a JPEG under the public Pictures folder, and opens
 * StoryColagFlipActivity. File names come from a collage counter that is stored through
 * DataAccessManager and incremented on each save.
 */
package com.zalmevik.android.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalmevik.android.R;
import com.zalmevik.android.communicationhandler.DataAccessManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class CollageCombineActivity extends Activity
{

	ImageView iv1;
	ImageView iv2;
	ImageView iv3;
	ImageView iv4;
	ImageView iv5;
	RelativeLayout linMain;
	Bundle bundle;
	int type;
	private ArrayList<String> Ids;
	int min;
	int div = 2;
	ArrayList<String> ImgthumPath = new ArrayList<String>();
	ArrayList<String> ImgfullPath = new ArrayList<String>();
	ArrayList<Bitmap> mpages = new ArrayList<Bitmap>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		bundle = getIntent().getBundleExtra("bundle");
		// When the bundle has no type, it defaults to 1; only 1, 2 and 3 choose a layout.
		type = bundle.getInt("type", 1);
		// Ids sets how many downloads run, and ImgfullPath is read with the same index, so it must
		// be at least as long as Ids.
		Ids = bundle.getStringArrayList("photo_ids");
		ImgfullPath = bundle.getStringArrayList("img_full");
		ImgthumPath = bundle.getStringArrayList("img_thumb");
		if (type == 1)
		{
			setContentView(R.layout.colage_combine);
		}
		else if (type == 2)
		{
			setContentView(R.layout.colage_combine2);
		}
		else if (type == 3)
		{
			setContentView(R.layout.colage_combine3);
		}

		initComponents();
		prepareViews();
		setActionListeners();
	}

	private void initComponents()
	{
		linMain = (RelativeLayout) findViewById(R.id.comb_lin_main);
		iv1 = (ImageView) findViewById(R.id.colagecombine1);
		iv2 = (ImageView) findViewById(R.id.colagecombine2);
		iv3 = (ImageView) findViewById(R.id.colagecombine3);
		iv4 = (ImageView) findViewById(R.id.colagecombine4);
		iv5 = (ImageView) findViewById(R.id.colagecombine5);
	}

	private void prepareViews()
	{
		DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
		final int w = metrics.widthPixels;
		final int h = metrics.heightPixels;
		// min takes the shorter screen side; for example, 1080x1920 gives 1080.
		if (w > h)
		{
			min = h;
		}
		else
		{
			min = w;
		}
		// The download starts as soon as the views are found, and the progress dialog blocks input
		// until it ends.
		new Backwork().execute();
	}

	private void setActionListeners()
	{

	}

	class Backwork extends AsyncTask<Void, Void, Void>
	{
		private Dialog dialog;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			dialog = ProgressDialog.show(CollageCombineActivity.this, getResources().getString(R.string.text_please_wait),
					getResources().getString(R.string.string_loading));
			// The dialog cannot be cancelled, so the user waits until onPostExecute dismisses it.
			dialog.setCancelable(false);
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			// doInBackground runs off the UI thread, so the dialog is changed through
			// runOnUiThread.
			runOnUiThread(new Runnable()
			{

				@Override
				public void run()
				{
					dialog.setTitle(getResources().getString(R.string.string_loading));
				}
			});

			// Each id gets one download attempt; a bad URL or read error is logged and skipped, so
			// mpages can end up shorter than Ids.
			for (int i = 0; i < Ids.size(); i++)
			{
				try
				{

					BitmapFactory.Options bmOptions = new BitmapFactory.Options();
					// A sample size of 8 decodes at one eighth of the width and height; for
					// example, 4000x3000 becomes 500x375, which is one sixty-fourth of the pixels.
					bmOptions.inSampleSize = 8;
					URL url = new URL(ImgfullPath.get(i));

					InputStream in = url.openConnection().getInputStream();
					// decodeStream returns null for data it cannot decode, and that null is still
					// added and counts toward the five pages.
					mpages.add(BitmapFactory.decodeStream(in, null, bmOptions));
					in.close();
				}
				catch (MalformedURLException e)
				{
					Log.e("Exception", e.getLocalizedMessage());
				}
				catch (IOException e)
				{
					Log.e("Exception", e.getLocalizedMessage());
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			// Nothing is placed or saved unless the dialog shown in onPreExecute is still showing.
			if (dialog != null && dialog.isShowing())
			{
				// The collage is filled and saved only when exactly five pages were decoded;
				// otherwise the dialog closes and the screen stays.
				if (mpages.size() == 5)
				{

					// onPostExecute already runs on the UI thread, so this Runnable runs straight
					// away.
					runOnUiThread(new Runnable()
					{

						@Override
						public void run()
						{
							dialog.setTitle("Saving Images..");
						}
					});
					// The first five bitmaps go into the five views in order; the layout picked in
					// onCreate must contain all five ids and comb_lin_main.
					iv1.setImageBitmap(mpages.get(0));
					iv2.setImageBitmap(mpages.get(1));
					iv3.setImageBitmap(mpages.get(2));
					iv4.setImageBitmap(mpages.get(3));
					iv5.setImageBitmap(mpages.get(4));
					linMain.setDrawingCacheEnabled(true);
					linMain.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
					// The drawing cache of the container is copied into a new bitmap, which
					// becomes the saved collage.
					Bitmap bit = Bitmap.createBitmap(linMain.getDrawingCache());
					File file;
					try
					{
						// The counter is incremented and stored before the file is written, so a
						// failed write still uses up that number.
						int CollageID = DataAccessManager.getSPCollageId(getApplicationContext());
						CollageID++;
						DataAccessManager.setSPCollageId(getApplicationContext(), CollageID);

						File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
						// For example, counter 7 gives Pictures/<app name>/Collage/7.jpeg.
						file = new File(path, getString(R.string.app_name) + "/Collage/" + CollageID + ".jpeg");

						// mkdirs creates the app and Collage folders if they are missing.
						file.getParentFile().mkdirs();
						FileOutputStream out = new FileOutputStream(file);
						// JPEG at quality 100, the highest quality setting.
						bit.compress(Bitmap.CompressFormat.JPEG, 100, out);
						out.flush();
						out.close();
						Bundle bundle = new Bundle();
						// isNew is false when the flip screen opens after a save.
						bundle.putBoolean("isNew", false);
						startActivity(new Intent(CollageCombineActivity.this, StoryColagFlipActivity.class).putExtra("bundle", bundle));
						dialog.dismiss();
						finish();
					}
					catch (Exception e)
					{
						Log.e("Exception", e.getLocalizedMessage());
						dialog.dismiss();
					}

				}
				else
				{
					dialog.dismiss();
				}
			}
		}
	}

}

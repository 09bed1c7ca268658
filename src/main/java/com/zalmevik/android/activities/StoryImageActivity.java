/*
 * Shows a story's photos in a horizontal thumbnail strip, loads the selected photo full size from
 * a cached file or by downloading it, and lets the user attach a caption with its own color and
 * font to each photo. Caption text, color and font index are kept in three maps keyed by list
 * position; they are seeded from the incoming bundle and handed on in the bundle sent to
 * StoryStockImageActivity. Caption editing goes through StoryEditTextActivity's static fields: the
 * caption click writes them, onResume reads them back under the current position, and every exit
 * path resets them so a stale caption is not picked up later. prePosition marks the photo on
 * screen and changes only after a load succeeds.
 */
package com.zalmevik.android.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalmevik.android.R;
import com.zalmevik.android.communicationhandler.Const;
import com.zalmevik.android.communicationhandler.DataAccessManager;
import com.zalmevik.android.utils.CustomeTextView;
import com.zalmevik.android.utils.FileUtils;
import com.zalmevik.android.utils.HorizontalListView;
import com.zalmevik.android.utils.NetworkReachability;
import com.zalmevik.android.utils.PhotoSelection;
import com.zalmevik.android.utils.VSCacheImageView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;

public class StoryImageActivity extends SmartSuperActivity implements View.OnClickListener {
	private CustomeTextView	tvAddText;
	private CustomeTextView	tvNext;
	private CustomeTextView	tvPrevious;
	private CustomeTextView	etImageTitle;
	private HorizontalListView	horizontalListView;
	/**
	 * Photos received in the bundle; a position here is the key used by the adapter, the load task
	 * and all three caption maps.
	 */
	ArrayList<PhotoSelection> list;
	private ImageView	ivMain;
	/**
	 * Order matters: font indices stored in ImageTitleFont and
	 * StoryEditTextActivity.IMAGE_TYPEFACE_POSITION point into this list, which prepareViews fills
	 * with 13 entries (0 to 12), index 0 being the default face.
	 */
	public ArrayList<Typeface> fontStyle = new ArrayList<Typeface>();
	/**
	 * Caption text per photo position; only non-blank text is stored.
	 */
	HashMap<Integer, String> ImageTitle = new HashMap<Integer, String>();
	HashMap<Integer, Integer> ImageTitleColor = new HashMap<Integer, Integer>();
	HashMap<Integer, Integer> ImageTitleFont = new HashMap<Integer, Integer>();
	/**
	 * Position of the photo currently shown; starts at the first photo and is updated in
	 * onPostExecute only after its bitmap arrives.
	 */
	int prePosition = 0;
	boolean isFromText;
	private String StoryTitle = "";

	@Override
	public void onCreate(Bundle b) {
		// Views must be looked up before prepareViews and setActionListeners use them.
		super.onCreate(b);
		setContentView(R.layout.activity_story_image);
		initComponents();
		initTopViewBar();
		prepareViews();
		setActionListeners();
	}

	private void initComponents() {
		tvAddText = (CustomeTextView) findViewById(R.id.storytitle_tv_addtitle);
		tvNext = (CustomeTextView) findViewById(R.id.storyimage_tv_next);
		tvPrevious = (CustomeTextView) findViewById(R.id.storyimage_tv_previous);
		etImageTitle = (CustomeTextView) findViewById(R.id.storyimage_et_imagetitle);
		ivMain = (ImageView) findViewById(R.id.storyimage_iv_MainTest);
		horizontalListView = (HorizontalListView) findViewById(R.id.storyimage_horizontal_listview);
	}

	private void prepareViews() {
		ImagesAdapter adapter = new ImagesAdapter();
		// The intent must carry a "bundle" extra holding "list"; the caption maps are optional.
		Bundle b = getIntent().getBundleExtra("bundle");
		list = b.getParcelableArrayList("list");
		// Absent keys keep the empty maps created at declaration, so later lookups just miss.
		if (b.containsKey("ImageTitle")) {
			ImageTitle = (HashMap<Integer, String>) b.getSerializable("ImageTitle");
		}
		if (b.containsKey("imagetextxcolor")) {
			ImageTitleColor = (HashMap<Integer, Integer>) b.getSerializable("imagetextxcolor");
		}
		if (b.containsKey("imagetextxfont")) {
			ImageTitleFont = (HashMap<Integer, Integer>) b.getSerializable("imagetextxfont");
		}
		StoryTitle = b.getString("title");
		horizontalListView.setAdapter(adapter);
		// The first photo is fetched only while a network is reported, even when a cached file
		// would serve it.
		if(NetworkReachability.isNetworkAvailable(getApplicationContext())){
			new GetStoryBitmapTask(prePosition).execute();
		}	else{
			Toast.makeText(StoryImageActivity.this,getResources().getString(R.string.string_internet_connection_appears_to_be_online), Toast.LENGTH_SHORT).show();
		}

		if (ImageTitle.containsKey(prePosition)) {
			etImageTitle.setText(ImageTitle.get(prePosition));
		}
		// Indices 0 to 7 are built-in faces; the asset fonts below take indices 8 to 12.
		fontStyle.add(Typeface.DEFAULT);
		fontStyle.add(Typeface.create(Typeface.DEFAULT, Typeface.ITALIC));
		fontStyle.add(Typeface.DEFAULT_BOLD);
		fontStyle.add(Typeface.MONOSPACE);
		fontStyle.add(Typeface.SANS_SERIF);
		fontStyle.add(Typeface.create(Typeface.SANS_SERIF, Typeface.ITALIC));
		fontStyle.add(Typeface.SERIF);
		fontStyle.add(Typeface.create(Typeface.SERIF, Typeface.ITALIC));

		fontStyle.add(Typeface.createFromAsset(getAssets(), "Baskerville.ttc"));
		fontStyle.add(Typeface.createFromAsset(getAssets(), "breamcatcher.ttf"));
		fontStyle.add(Typeface.createFromAsset(getAssets(), "LexiaDaMa.otf"));
		fontStyle.add(Typeface.createFromAsset(getAssets(), "Tahoma.ttf"));
		fontStyle.add(Typeface.createFromAsset(getAssets(), "TFArrow-Light.otf"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate and on each return from StoryEditTextActivity, applying whatever its
		// static fields hold; IMAGE_TYPEFACE_POSITION must stay within 0 to 12 or get throws.
		etImageTitle.setText(StoryEditTextActivity.IMAGE_TEXT);
		etImageTitle.setTypeface(fontStyle.get(StoryEditTextActivity.IMAGE_TYPEFACE_POSITION));
		etImageTitle.setTextColor(StoryEditTextActivity.IMAGE_COLOR);
		// Blank text leaves earlier entries for this position untouched. Example: returning with
		// "Hello", red and font 3 while photo 2 is shown stores all three under key 2.
		if (!StoryEditTextActivity.IMAGE_TEXT.trim().equals("")) {
			ImageTitle.put(prePosition, StoryEditTextActivity.IMAGE_TEXT);
			ImageTitleColor.put(prePosition, StoryEditTextActivity.IMAGE_COLOR);
			ImageTitleFont.put(prePosition, StoryEditTextActivity.IMAGE_TYPEFACE_POSITION);
		}
	}

	private void setActionListeners() {
		tvAddText.setOnClickListener(this);
		tvNext.setOnClickListener(this);
		tvPrevious.setOnClickListener(this);
		// A tap only starts the load; prePosition and the caption switch wait for onPostExecute.
		horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(NetworkReachability.isNetworkAvailable(getApplicationContext())){
					new GetStoryBitmapTask(position).execute();
				}	else{
					Toast.makeText(StoryImageActivity.this,getResources().getString(R.string.string_internet_connection_appears_to_be_online), Toast.LENGTH_SHORT).show();
				}
				
			}
		});

		etImageTitle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StoryEditTextActivity.IMAGE_TEXT = etImageTitle.getText().toString();
				StoryEditTextActivity.IMAGE_COLOR = etImageTitle.getCurrentTextColor();
				StoryEditTextActivity.IMAGE_TYPEFACE = etImageTitle.getTypeface();
				// The font index comes from the map rather than the view's typeface; a photo
				// without a stored font opens the editor with index 0.
				if (ImageTitleFont.containsKey(prePosition)) {
					StoryEditTextActivity.IMAGE_TYPEFACE_POSITION = ImageTitleFont.get(prePosition);
				} else {
					StoryEditTextActivity.IMAGE_TYPEFACE_POSITION = 0;
				}

				// LocalPath of the shown photo is sent, which downloadImage fills after saving the
				// file.
				startActivity(new Intent(StoryImageActivity.this, StoryEditTextActivity.class).putExtra("filepath", list.get(prePosition)
						.LocalPath).putExtra("position", prePosition).putExtra("imagetext", etImageTitle.getText().toString()));
			}
		});

		ivLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When sm reports its menu showing, the click only toggles it; otherwise it goes
				// back to the title screen with the list and story title.
				if (sm.isMenuShowing()) {
					sm.toggle(false);
				} else {
					startActivity(new Intent(StoryImageActivity.this, StoryTitleActivity.class).putParcelableArrayListExtra("list", list)
							.putExtra("title", StoryTitle));
					finish();
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Reset so the next onResume of this screen does not store a caption left from this one;
		// only the list and title go back, not the caption maps.
		StoryEditTextActivity.IMAGE_TEXT = "";
		StoryEditTextActivity.IMAGE_COLOR = Color.WHITE;
		StoryEditTextActivity.IMAGE_TYPEFACE_POSITION = 0;
		startActivity(new Intent(StoryImageActivity.this, StoryTitleActivity.class).putParcelableArrayListExtra("list", list).putExtra(
				"title", StoryTitle));
		finish();
	}

	@Override
	public void onClick(View v) {
		// Tapping this view does nothing.
		if (v == tvAddText) {

		} else if (v == tvNext) {
			if(NetworkReachability.isNetworkAvailable(getApplicationContext())){
				// Only the text is saved here; color and font for this position were recorded by
				// onResume or onPostExecute.
				if (!etImageTitle.getText().toString().trim().equals("")) {
					ImageTitle.put(prePosition, etImageTitle.getText().toString());
				}
				// Uses the same keys prepareViews reads, so the maps survive a round trip through
				// another screen.
				Bundle b = new Bundle();
				b.putString("title", StoryTitle);
				b.putParcelableArrayList("list", list);
				b.putSerializable("ImageTitle", ImageTitle);
				b.putSerializable("imagetextxcolor", ImageTitleColor);
				b.putSerializable("imagetextxfont", ImageTitleFont);
				
				startActivity(new Intent(StoryImageActivity.this, StoryStockImageActivity.class).putExtra("bundle", b));
				
				// resetting the shared static editor values
				StoryEditTextActivity.IMAGE_TEXT = "";
				StoryEditTextActivity.IMAGE_COLOR = Color.WHITE;
				StoryEditTextActivity.IMAGE_TYPEFACE_POSITION = 0;
				finish();
			}else{
				Toast.makeText(StoryImageActivity.this,getResources().getString(R.string.string_internet_connection_appears_to_be_online), Toast.LENGTH_SHORT).show();
			}
			
		} else if (v == tvPrevious) {
			// Unlike the back button, this path leaves the static editor values as they are.
			startActivity(new Intent(StoryImageActivity.this, StoryTitleActivity.class).putParcelableArrayListExtra("list", list).putExtra(
					"title", StoryTitle));
			finish();
		}
	}

	/**
	 * Cached in the row view's tag so a recycled row skips findViewById.
	 */
	class Holder {
		VSCacheImageView ivMain;
	}

	class ImagesAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// list is assigned in prepareViews before the adapter is attached, so it is never read
			// before that.
			return list.size();
		}

		@Override
		public PhotoSelection getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The fresh Holder is replaced by the cached one when a row is recycled.
			Holder holder = new Holder();
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.gridphotoadapter, null);
				holder.ivMain = (VSCacheImageView) convertView.findViewById(R.id.gridphotoadpter_iv_photo);
				convertView.setTag(holder);
			} else
				holder = (Holder) convertView.getTag();
			holder.ivMain.setTag(position);
			RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) holder.ivMain.getLayoutParams();
			// Thumbnails are squares as tall as the strip; before layout the height is 0, so 120
			// is used. Example: a 150-pixel strip gives 150x150 thumbnails.
			int height = horizontalListView.getHeight();
			if (height <= 0)
				height = 120;
			parms.height = height;
			parms.width = height;

			// A 20-pixel right gap separates thumbnails; the last one gets none.
			if (position != list.size() - 1) {
				parms.setMargins(0, 0, 20, 0);
			}
			holder.ivMain.setLayoutParams(parms);
			// imgId must be a numeric string or Integer.valueOf throws.
			holder.ivMain.load(getItem(position).ImagePath, Integer.valueOf(getItem(position).imgId), true, position);
			return convertView;
		}
	}

	/**
	 * Constructed and executed on the UI thread, so the non-cancelable dialog appears before the
	 * background load begins.
	 */
	private class GetStoryBitmapTask extends AsyncTask<Void, Integer, Bitmap> {

		private ProgressDialog progressDialog;

		int position;

		public GetStoryBitmapTask(int position) {
			this.position = position;
			progressDialog = new ProgressDialog(StoryImageActivity.this);
			progressDialog.setTitle(getResources().getString(R.string.text_please_wait));
			progressDialog.setMessage(getResources().getString(R.string.string_loading));
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setIndeterminate(false);
			// Matches the 0 to 100 percentages published by downloadImage.
			progressDialog.setMax(100);
			progressDialog.setIcon(R.mipmap.ic_launcher);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected Bitmap doInBackground(Void... urls) {
			Bitmap bitmap = null;
			// imgId must parse as an int; an existing file for this image skips the download.
			File f = FileUtils.getDownloadFilePath(list.get(position).ImagePath, Integer.parseInt(list.get(position).imgId),
					StoryImageActivity.this);
			if (f.exists()) {
				// An unreadable file yields a null bitmap, so nothing on screen changes.
				bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
			} else {
				bitmap = downloadImage(position, list.get(position).ImagePath, list.get(position).subStoreName, list.get(position)
						.imgId, list.get(position).ImagName, true);

			}
			return bitmap;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			progressDialog.setProgress(progress[0]);
			progressDialog.setMessage(getResources().getString(R.string.string_loading));
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// Dismissed first so a failed load never leaves the dialog blocking the screen.
			progressDialog.dismiss();
			if (bitmap != null) {
				ivMain.setImageBitmap(bitmap);
				// The outgoing photo's caption is saved under prePosition before it is overwritten
				// with the new position.
				if (!etImageTitle.getText().toString().trim().equals("")) {
					ImageTitle.put(prePosition, etImageTitle.getText().toString());
					ImageTitleColor.put(prePosition, etImageTitle.getCurrentTextColor());
					// indexOf compares by equals; a typeface not found in fontStyle is recorded as
					// index 0.
					int fontPos = fontStyle.indexOf(etImageTitle.getTypeface());
					if (fontPos == -1) {
						fontPos = 0;
					}
					ImageTitleFont.put(prePosition, fontPos);
				}

				// Missing entries fall back to empty text, black and font 0.
				if (ImageTitle.containsKey(position)) {
					etImageTitle.setText(ImageTitle.get(position));
				} else {
					etImageTitle.setText("");
				}
				if (ImageTitleColor.containsKey(position)) {
					etImageTitle.setTextColor(ImageTitleColor.get(position));
				} else {
					etImageTitle.setTextColor(Color.BLACK);
				}
				if (ImageTitleFont.containsKey(position)) {
					etImageTitle.setTypeface(fontStyle.get(ImageTitleFont.get(position)));
				} else {
					etImageTitle.setTypeface(fontStyle.get(0));
				}

				// Updated last so the saves above still target the old photo. Example: with photo
				// 0 shown and 3 tapped, the caption goes under 0, fields load from 3, then
				// prePosition becomes 3.
				prePosition = position;
				etImageTitle.requestFocus();
			}
		}

		/**
		 * Runs on the background thread: reads the whole image into memory while reporting
		 * progress, decodes it, and when save is true writes a JPEG under the public Pictures
		 * folder, records its path and sets the photo's LocalPath.
		 */
		private Bitmap downloadImage(int position, String urlString, String subStoreName, String ImgId, String ImgName, boolean save) {
			Bitmap bitmap = null;
			InputStream inputStream = null;
			BufferedOutputStream bufferedOutputStream = null;
			ByteArrayOutputStream dataStream = null;
			try {
				URL url = new URL(urlString);
				URLConnection urlConnection = url.openConnection();
				// Can be -1 when the server gives no length; it is used only for progress.
				int lenghtOfFile = urlConnection.getContentLength();
				inputStream = new BufferedInputStream(url.openStream());
				dataStream = new ByteArrayOutputStream();
				bufferedOutputStream = new BufferedOutputStream(dataStream);
				byte[] data = new byte[512];

				long total = 0;

				int count;
				while ((count = inputStream.read(data)) != -1) {
					total += count;
					// publishing the progress, only when the length is known
					if (lenghtOfFile > 0) {
						// Example: 2560 of 10240 bytes read publishes 25.
						publishProgress((int) ((total * 100) / lenghtOfFile));
					}
					bufferedOutputStream.write(data, 0, count);
				}

				// Pushes buffered bytes into dataStream; without it the tail of the image would be
				// missing from toByteArray.
				bufferedOutputStream.flush();

				BitmapFactory.Options bmOptions = new BitmapFactory.Options();
				bmOptions.inSampleSize = 1;
				byte[] bytes = dataStream.toByteArray();
				// Returns null for data that is not an image; compress then throws, the inner
				// catch logs it, and null is returned.
				bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bmOptions);
				if (save) {
					FileOutputStream out = null;
					try {
						// building the target file in My Albums or Edited and creating its directory
						File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
						File file = null;

						boolean isMyalbum = false;

						// A null, blank or "null" flag counts as false; any other text is true
						// only for "true", ignoring case.
						if ((list.get(position).ISMYALBUM != null)
								&& (list.get(position).ISMYALBUM.trim().length() > 0)
								&& (!list.get(position).ISMYALBUM.equalsIgnoreCase("null"))) {
							isMyalbum = Boolean.parseBoolean(list.get(position).ISMYALBUM);
						}
						if (isMyalbum) {
							// Example result: Pictures/<app
							// name>/<DIR_MY_ALBUMS>/<subStoreName>/<ImgId>_<ImgName>.
							file = new File(path, getApplicationContext().getString(R.string.app_name) + "/" + Const.DIR_MY_ALBUMS + "/"
									+ subStoreName + "/" + ImgId + "_" + ImgName);
						} else {
							file = new File(path, getApplicationContext().getString(R.string.app_name) + "/Edited/" + subStoreName + "/"
									+ ImgId + "_" + ImgName);
						}

						// Creates the app, album and store folders on first save.
						file.getParentFile().mkdirs();

						out = new FileOutputStream(file);

						// Re-encodes the decoded bitmap as JPEG at quality 100 rather than keeping
						// the downloaded bytes.
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

						DataAccessManager.saveImageToLocalPath(file.getAbsolutePath(), Integer.parseInt(ImgId), true);

						list.get(position).LocalPath = file.getAbsolutePath();
						out.flush();
						out.close();
					} catch (Exception e) {
						// A save failure is only logged; the decoded bitmap is still returned and
						// shown.
						Log.e("Exception", "" + e.getLocalizedMessage());
					} finally {
						FileUtils.close(out);
					}
				}
			} catch (Exception e) {
				Log.e("Exception", "" + e.getLocalizedMessage());
				// Toast and finish must run on the main thread; a download failure closes this
				// screen.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.string_unable_to_download_image), Toast.LENGTH_SHORT).show();
						finish();
					}
				});
			} finally {
				FileUtils.close(inputStream);
				FileUtils.close(bufferedOutputStream);
			}
			return bitmap;
		}
	}
}

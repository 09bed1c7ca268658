/*
 * Lets the user pick one image filter for a story, previews it on the story's first photo, then
 * writes filtered JPEG copies of every photo and stock image and records them through
 * DataAccessManager before opening StoryPlayActivity. prepareViews reads all inputs from the
 * launching intent's "bundle" extra and loads the first photo in the background. A tap on the
 * horizontal list stores the chosen filter in the shared filter field, which Backwork later
 * applies to every image. In automatic mode the stock images and per-photo titles are dropped, and
 * Backwork starts as soon as the preview loads. Back, Previous and the ivLeft handler reopen the
 * previous step with the same bundle.
 */
package com.zalmevik.android.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zalmevik.android.R;
import com.zalmevik.android.bean.StockAudio;
import com.zalmevik.android.communicationhandler.DataAccessManager;
import com.zalmevik.android.editutils.ImageFilters;
import com.zalmevik.android.utils.CustomeTextView;
import com.zalmevik.android.utils.EditingAdapter;
import com.zalmevik.android.utils.EffectListItem;
import com.zalmevik.android.utils.FileUtils;
import com.zalmevik.android.utils.HorizontalListView;
import com.zalmevik.android.utils.NetworkReachability;
import com.zalmevik.android.utils.PhotoSelection;
import com.zalmevik.android.utils.VSCacheImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class StoryFilterActivity extends SmartSuperActivity implements OnClickListener {
	private CustomeTextView tvAddText, tvNext, tvPrevious;
	ArrayList<PhotoSelection> list;
	long StoryId;
	private ImageView ivMain;
	/**
	 * Stays null until a filter is chosen; Backwork then saves every image unfiltered.
	 */
	public GPUImageFilter filter;
	private ArrayList<Bitmap> mpages;
	private HorizontalListView horizontalListView;
	ArrayList<EffectListItem> listItemArray;
	ArrayList<StockAudio> stockImageList = new ArrayList<StockAudio>();
	StockAudio soundData;
	ProgressDialog dialog;
	/**
	 * Per-photo caption, keyed by the photo's index in list rather than by image id.
	 */
	HashMap<Integer, String> ImageTitle = new HashMap<Integer, String>();
	/**
	 * ARGB colour ints keyed by photo index; Backwork turns them into "#AARRGGBB" strings.
	 */
	HashMap<Integer, Integer> ImageTitleColor = new HashMap<Integer, Integer>();
	HashMap<Integer, Integer> ImageTitleFont = new HashMap<Integer, Integer>();
	int selecteFilterPosition = -1;
	private String StoryTitle = "";
	/**
	 * First photo as decoded, kept unfiltered so each preview starts from the original rather than
	 * stacking filters.
	 */
	private Bitmap mcurrentBitmap;
	private ArrayList<Bitmap> mstockImagesBitmap = new ArrayList<Bitmap>();
	private boolean automatic = false;
	/**
	 * Index into imageFilters.filters, not into the adapter: adapter positions are converted by
	 * title lookup before use.
	 */
	private int FilterPosition = 0;
	private ImageFilters imageFilters;
	private LinearLayout linHider;

	/**
	 * initComponents must run first, because prepareViews' onPreExecute uses linHider and
	 * horizontalListView as soon as the task is executed.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_story_filter);
		initComponents();
		prepareViews();
		initTopViewBar();
		setActionListeners();

	}

	private void initComponents() {
		tvAddText = (CustomeTextView) findViewById(R.id.storyfilter_tv_addtitle);
		tvNext = (CustomeTextView) findViewById(R.id.storyfilter_tv_next);
		tvPrevious = (CustomeTextView) findViewById(R.id.storyfilter_tv_previous);
		ivMain = (ImageView) findViewById(R.id.storyivMain);
		horizontalListView = (HorizontalListView) findViewById(R.id.storyfilter_horizontal_listview);
		linHider = (LinearLayout) findViewById(R.id.storyfilter_lin_hider);
	}

	private void prepareViews() {
		AsyncTask<Void, Void, Bitmap> aTask = new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				dialog = ProgressDialog.show(StoryFilterActivity.this, getResources().getString(R.string.text_please_wait),
						getResources().getString(R.string.string_loading));

				// onPreExecute runs on the UI thread during execute(), so list, the title maps and
				// automatic are set before setActionListeners or any Backwork run reads them.
				Bundle b = getIntent().getBundleExtra("bundle");
				list = b.getParcelableArrayList("list");
				stockImageList = b.getParcelableArrayList("StockImage");
				StoryTitle = b.getString("title");

				ImageTitle = (HashMap<Integer, String>) b.getSerializable("ImageTitle");
				ImageTitleColor = (HashMap<Integer, Integer>) b.getSerializable("imagetextxcolor");
				ImageTitleFont = (HashMap<Integer, Integer>) b.getSerializable("imagetextxfont");
				automatic = b.getBoolean("auto", false);
				FilterPosition = b.getInt("theme", 0);
				soundData = b.getParcelable("soundPath");
				// Automatic mode drops any stock images and captions passed in and uses the
				// default album title, so only the selected photos are saved.
				if (automatic) {
					linHider.setVisibility(View.VISIBLE);
					stockImageList = new ArrayList<StockAudio>();
					ImageTitle = new HashMap<Integer, String>();
					StoryTitle = getResources().getString(R.string.string_my_album);
					System.out.println("lin hider visible");
				} else {
					linHider.setVisibility(View.GONE);
				}
				imageFilters = new ImageFilters(StoryFilterActivity.this);
				listItemArray = imageFilters.filterListItem;
				EditingAdapter editingAdapter = new EditingAdapter(StoryFilterActivity.this, listItemArray);
				horizontalListView.setAdapter(editingAdapter);

			}

			@Override
			protected Bitmap doInBackground(Void... params) {
				Bitmap bitmap = null;
				// Only the first photo is decoded here; an empty list makes get(0) throw. The
				// literal "null" is rejected alongside null and the empty string.
				String path = DataAccessManager.getImageLocalPath(Integer.parseInt(list.get(0).imgId));
				if (path != null && !path.equals("") && !path.equals("null"))
					try {
						File imgFile = new File(path);
						if (imgFile.exists()) {
							bitmap = BitmapFactory.decodeFile(path);
						}
					} catch (Exception e) {
						Log.e("Exception", e.getLocalizedMessage());
					}
				return bitmap;

			}

			@Override
			protected void onPostExecute(Bitmap result) {
				super.onPostExecute(result);
				if (result != null) {
					ivMain.setImageBitmap(result);
					mcurrentBitmap = result;
				} else {
					ivMain.setImageResource(R.drawable.image_loader);
				}

				if (automatic) {
					// The bundle's "theme" is an adapter position; for example theme 2 takes item
					// 2's title string and finds its index in filters.names. That title must be in
					// names, because indexOf gives -1 and get(-1) throws.
					FilterPosition = imageFilters.filters.names.indexOf(getString(listItemArray.get(FilterPosition).TitleId));
					filter = imageFilters.createFilterForType(StoryFilterActivity.this, imageFilters.filters.filters.get(FilterPosition));
					// In automatic mode saving starts at once, without waiting for Next. The
					// loading dialog stays up until Backwork dismisses it, or closes here offline.
					if (NetworkReachability.isNetworkAvailable(getApplicationContext()))
						new Backwork().execute();
					else {
						dialog.dismiss();
						Toast.makeText(
								StoryFilterActivity.this,
								getResources().getString(R.string.string_internet_connection_appears_to_be_online),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					// In manual mode the dialog closes here and the user picks a filter and
					// presses Next.
					if (dialog != null && dialog.isShowing())
						dialog.dismiss();
				}

			}

		};
		aTask.execute();

	}

	private void setActionListeners() {
		tvAddText.setOnClickListener(this);
		tvNext.setOnClickListener(this);
		tvPrevious.setOnClickListener(this);
		horizontalListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Same position-to-filter mapping as automatic mode: the item's title string is
				// looked up in filters.names.
				FilterPosition = imageFilters.filters.names.indexOf(getString(listItemArray.get(position).TitleId));

				filter = imageFilters.createFilterForType(StoryFilterActivity.this,
						imageFilters.filters.filters.get(FilterPosition));

				// The preview renders synchronously on the UI thread for each tap. It only changes
				// what ivMain shows: the photos are written later by Backwork using the filter
				// field.
				GPUImage mGPUImageForProcessing = new GPUImage(StoryFilterActivity.this);
				mGPUImageForProcessing.setImage(mcurrentBitmap);
				mGPUImageForProcessing.setFilter(filter);
				mGPUImageForProcessing.requestRender();
				mGPUImageForProcessing.getBitmapWithFilterApplied();

				if (mGPUImageForProcessing.getBitmapWithFilterApplied() != null) {
					ivMain.setImageBitmap(mGPUImageForProcessing.getBitmapWithFilterApplied());
				}

			}
		});

		ivLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// If sm reports a menu showing, the tap only toggles it; otherwise it navigates
				// back as onBackPressed does.
				if (sm.isMenuShowing())
					sm.toggle(false);
				else {
					Bundle bundle = getIntent().getBundleExtra("bundle");
					if (automatic)
						startActivity(new Intent(StoryFilterActivity.this, StoryThemeActivity.class).putExtra("bundle", bundle));
					else
						startActivity(new Intent(StoryFilterActivity.this, StoryAudioActivity.class).putExtra("bundle", bundle));
					finish();
				}

			}
		});

	}

	/**
	 * Going back starts the previous step explicitly, with the bundle this screen received. That
	 * is StoryThemeActivity in automatic mode and StoryAudioActivity otherwise.
	 */
	@Override
	public void onBackPressed() {
		Bundle bundle = getIntent().getBundleExtra("bundle");
		if (automatic)
			startActivity(new Intent(StoryFilterActivity.this, StoryThemeActivity.class).putExtra("bundle", bundle));
		else
			startActivity(new Intent(StoryFilterActivity.this, StoryAudioActivity.class).putExtra("bundle", bundle));
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v == tvAddText) {

		} else if (v == tvNext) {
			// Disabling Next and making the dialog non-cancelable keeps a second Backwork from
			// starting while one is saving. Backwork's onPostExecute enables it again.
			tvNext.setEnabled(false);
			tvNext.setClickable(false);
			dialog = ProgressDialog.show(StoryFilterActivity.this, getResources().getString(R.string.text_please_wait),
					getResources().getString(R.string.string_loading));
			dialog.setCancelable(false);
			new Backwork().execute();
		} else if (v == tvPrevious) {
			Bundle bundle = getIntent().getBundleExtra("bundle");
			if (automatic)
				startActivity(new Intent(StoryFilterActivity.this, StoryThemeActivity.class).putExtra("bundle", bundle));
			else
				startActivity(new Intent(StoryFilterActivity.this, StoryAudioActivity.class).putExtra("bundle", bundle));
			finish();
		}

	}

	/**
	 * Returns null when imageFilter is null. Each call builds a fresh GPUImage, so calls share no
	 * render state.
	 */
	private Bitmap switchFilterToInBG(Bitmap bitmap, GPUImageFilter imageFilter) {
		Bitmap result = null;
		if (imageFilter != null) {
			GPUImage mGPUImageForProcessing = new GPUImage(StoryFilterActivity.this);
			System.out.println("switch bitmap " + bitmap);
			mGPUImageForProcessing.setImage(bitmap);
			mGPUImageForProcessing.setFilter(imageFilter);
			result = mGPUImageForProcessing.getBitmapWithFilterApplied();
		}
		return result;
	}

	/**
	 * Saves every photo, then every stock image, under one new StoryId, counting progress across
	 * both lists. It then opens StoryPlayActivity whether or not the saves succeeded.
	 */
	class Backwork extends AsyncTask<Void, Integer, Void> {
		private Bitmap bitmap = null;
		private int total = 0, current = 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Computed on the UI thread before the loops; for example 4 photos and 2 stock images
			// give total 6.
			total = list.size() + stockImageList.size();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// story id is taken from the low 28 bits of the current time
			StoryId = System.currentTimeMillis() & 0xFFFFFFF;
			boolean albumInserted = false;
			try {
				for (int i = 0; i < list.size(); i++) {
					publishProgress(++current);
					String path = DataAccessManager.getImageLocalPath(Integer.parseInt(list.get(i).imgId));
					if (path != null && !path.equals("") && !path.equals("null"))
						try {
							File imgFile = new File(path);
							if (imgFile.exists()) {
								bitmap = BitmapFactory.decodeFile(path);
							}
						} catch (Exception e) {
							Log.e("Exception", e.getLocalizedMessage());
						}

					// A missing filter leaves the decoded photo unchanged, and it is still saved
					// below.
					if (filter != null && bitmap != null) {
						bitmap = switchFilterToInBG(bitmap, filter);
						System.out.println("bitmap loaded " + i);
					} else {
						System.out.println("filter or bitmap nulllllllll " + i);
					}
					// bitmap is reset to null after each save. An item whose file is missing or
					// fails to decode is therefore skipped instead of reusing the previous
					// picture.
					if (bitmap != null) {
						File file = saveImage(bitmap, StoryId, list.get(i).ImagName);
						bitmap.recycle();
						bitmap = null;
						// The album row is written once, for the first item that produced a bitmap,
						// using that item's saved file.
						if (!albumInserted) {
							albumInserted = true;
							String soundPath = "";
							if (soundData != null)
								soundPath = soundData.getFileName();
							DataAccessManager.insertStoryAlbum(StoryId, file.getAbsolutePath(), list.get(i).imgId, StoryTitle, soundPath);
						}
						String ImageText = "";
						if (ImageTitle != null && ImageTitle.containsKey(i)) {
							ImageText = ImageTitle.get(i);
						}
						// Defaults to opaque black. A stored colour int such as -65536 becomes
						// "ffff0000" through toHexString, then "#FFFF0000".
						String ImageTextColor = "#FF000000";
						if (ImageTitleColor != null && ImageTitleColor.containsKey(i) && !ImageTitleColor.get(i).equals("")) {
							ImageTextColor = "#" + Integer.toHexString(ImageTitleColor.get(i)).toUpperCase();
						}

						// The font is stored as the decimal string of its int, or empty when the
						// photo has none.
						String ImageTextFont = "";
						if (ImageTitleFont != null && ImageTitleFont.containsKey(i)) {
							ImageTextFont = String.valueOf(ImageTitleFont.get(i));
						}

						if (file != null) {
							System.out.println("image saved " + i);
							// The same saved path is passed twice, and the capture date is looked
							// up again from the original image id.
							DataAccessManager.insertStoryAlbumImages(StoryId, file.getAbsolutePath(), file.getAbsolutePath(),
									list.get(i).imgId, DataAccessManager.getImageCaptureDate(Integer.parseInt(list.get(i).imgId)),
									ImageText, ImageTextColor, ImageTextFont);
						}

					}
				}

				for (int i = 0; i < stockImageList.size(); i++) {
					publishProgress(++current);
					// Stock images are read from their downloaded copies through getScalledBitmap,
					// not from DataAccessManager paths.
					bitmap = VSCacheImageView.getScalledBitmap(FileUtils.getDownloadFilePath(stockImageList.get(i).getFilePath(),
							StoryFilterActivity.this));
					if (filter != null && bitmap != null) {
						bitmap = switchFilterToInBG(bitmap, filter);
					}
					if (bitmap != null) {
						// Stock files are prefixed with StoryId too, so each story keeps its own filtered copy.
						File file = saveImage(bitmap, StoryId, stockImageList.get(i).getFileName());
						bitmap.recycle();
						bitmap = null;
						String ImageText = "";
						if (file != null) {
							// Stock rows are always written with an empty caption, and the id is
							// converted to a string by concatenation.
							DataAccessManager.insertStoryAlbumStockImages(StoryId, file.getAbsolutePath(), file.getAbsolutePath(), ""
									+ stockImageList.get(i).getId(), stockImageList.get(i).getFileDate(), ImageText);
						}

					}

				}

			} catch (Exception e) {
				// An exception in either loop ends all remaining saves. onPostExecute still runs
				// and opens playback for the partly saved story.
				Log.e("Exception", e.getLocalizedMessage());
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// With total 6, the third item shows the loading text followed by "3/6".
			dialog.setMessage(getResources().getString(R.string.string_loading) + values[0] + "/" + total);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Next is enabled again only when this task's dialog was still showing.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				tvNext.setEnabled(true);
				tvNext.setClickable(true);
			}
			// StoryId is sent as a string with fromFilter set, and this screen finishes so back
			// navigation skips it.
			startActivity(new Intent(StoryFilterActivity.this, StoryPlayActivity.class)
					.putExtra("StoryId", String.valueOf(StoryId)).putExtra("fromFilter", true));
			finish();
		}

	}

	/**
	 * Writes to <external files>/Pictures/<app name>/Stories/<StoryId>_<fileName>. The id prefix
	 * keeps two stories' copies of the same source image apart.
	 */
	public File saveImage(Bitmap finalBitmap, long StoryId, String fileName) {

		File mediaStorageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);

		File file = new File(mediaStorageDir, getApplicationContext().getString(R.string.app_name) + "/Stories/" + StoryId + "_"
				+ fileName);
		// Creates the app-name and Stories folders on first use; the FileOutputStream below cannot
		// create them.
		file.getParentFile().mkdirs();

		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			if (finalBitmap != null)
				finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();

		} catch (FileNotFoundException e) {
			Log.e("Exception", e.getLocalizedMessage());
		} catch (IOException e) {
			Log.e("Exception", e.getLocalizedMessage());
		}

		// The File is returned in every case, including after a logged exception, so callers
		// record its path either way.
		return file;
	}
}

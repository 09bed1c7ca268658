/*
 * Plays a story as a looping slideshow with a caption on each frame and looping background sound,
 * keeping the screen on and showing over the lock screen. Frames come either from a shared
 * folder's metadata.json or, through a background task, from the stored album for a story ID. Both
 * paths fill the shared list and then start the sound and build the slideshow. The slideshow's
 * pager and image view call back into the caption method, which also leaves the activity when
 * frame 0 comes round a second time. Wake locks and the keyguard lock are taken and released
 * across onPause, onResume and onDestroy.
 */
package com.zalmevik.android.activities;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zalmevik.android.R;
import com.zalmevik.android.communicationhandler.DataAccessManager;
import com.zalmevik.android.storyhelper.KenBurnsView;
import com.zalmevik.android.storyhelper.LoopViewPager;
import com.zalmevik.android.utils.CustomeTextView;
import com.zalmevik.android.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoryPlayActivity extends Activity {

	private MediaPlayer mPlayer;
	private CustomeTextView dynamicText, tvName;
	/**
	 * Indexed by the number stored as a frame's font. prepareViews adds 13 faces, so valid indexes
	 * are 0 to 12, and the five asset fonts are 8 to 12.
	 */
	public ArrayList<Typeface> fontStyle = new ArrayList<Typeface>();
	/**
	 * isFirst lets the pager show the first frame's caption once; isFirstItration lets frame 0
	 * pass once before its next showing ends playback.
	 */
	protected boolean isFirst = true, isFirstItration = true;
	private String StoryID;
	private boolean fromFilter;
	private ImageView ivBack;
	private ProgressDialog progressDialog;
	private String storyTitle = "", storySound = "";
	private GetStoryBitmapTask task;

	/**
	 * One slideshow frame: caption, image file path, capture date, id, caption colour string and
	 * font index as a string. Shared stories leave the date and id empty.
	 */
	public class StoryMemeberData {
		public String ImgText;
		public String ImgPath;
		public String CaptureDate;
		public String ImgId;
		public String ImgTextColor;
		public String ImgTextFont;

		StoryMemeberData(String ImgText, String ImgPath, String CaptureDate,
				String ImgId, String ImgTextColor, String ImgTextFont) {
			this.ImgText = ImgText;
			this.ImgPath = ImgPath;
			this.CaptureDate = CaptureDate;
			this.ImgId = ImgId;
			this.ImgTextColor = ImgTextColor;
			this.ImgTextFont = ImgTextFont;
		}
	}

	/**
	 * Filled either on the UI thread from metadata.json or in the background task, and handed to
	 * the Ken Burns view only after filling ends.
	 */
	private ArrayList<StoryMemeberData> list = new ArrayList<StoryPlayActivity.StoryMemeberData>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_storyplay);
		initComponents();
		prepareViews();
		setActionListeners();
	}

	private void initComponents() {
		dynamicText = (CustomeTextView) findViewById(R.id.txt);
		tvName = (CustomeTextView) findViewById(R.id.storyplay_tv_name);
		ivBack = (ImageView) findViewById(R.id.story_iv_top_left);
	}

	private void prepareViews() {
		createWakeLocks();

		// The order matters: frames store a position in this list, not a font name, so inserting a
		// face shifts every later index.
		fontStyle.add(Typeface.DEFAULT);
		fontStyle.add(Typeface.create(Typeface.DEFAULT, Typeface.ITALIC));
		fontStyle.add(Typeface.DEFAULT_BOLD);
		fontStyle.add(Typeface.MONOSPACE);
		fontStyle.add(Typeface.SANS_SERIF);
		fontStyle.add(Typeface.create(Typeface.SANS_SERIF, Typeface.ITALIC));
		fontStyle.add(Typeface.SERIF);
		fontStyle.add(Typeface.create(Typeface.SERIF, Typeface.ITALIC));

		fontStyle.add(Typeface.createFromAsset(this.getAssets(),
				"Baskerville.ttc"));
		fontStyle.add(Typeface.createFromAsset(this.getAssets(),
				"breamcatcher.ttf"));
		fontStyle
				.add(Typeface.createFromAsset(this.getAssets(), "LexiaDaMa.otf"));

		fontStyle.add(Typeface.createFromAsset(this.getAssets(), "Tahoma.ttf"));
		fontStyle.add(Typeface.createFromAsset(this.getAssets(),
				"TFArrow-Light.otf"));

		// A share intent carries a folder path; the folder must hold metadata.json with an "array"
		// of objects having imageName, text, textColor and textFont, plus a "title" and an
		// optional "audio". A missing folder or file sends the user to LandingActivity.
		if (getIntent().getBooleanExtra("Share", false)) {
			String filePath = getIntent().getStringExtra("filePath");
			File flipFile = new File(filePath);
			if (flipFile.isDirectory()) {
				File file_metadata = new File(flipFile, "metadata.json");
				if (file_metadata.exists()) {
					String jsonString = FileUtils.readJson(file_metadata);
					// An empty file leaves the list empty and starts neither the sound nor the
					// slideshow; a JSON error is only logged, with the same result.
					if (!jsonString.equalsIgnoreCase("")) {
						try {
							JSONObject object = new JSONObject(jsonString);
							list.clear();
							JSONArray array = object.getJSONArray("array");
							for (int i = 0; i < array.length(); i++) {
								// Image names are resolved against the shared folder, so "a.jpg"
								// in folder /x becomes /x/a.jpg.
								File f = new File(filePath, array
										.getJSONObject(i).getString(
												"imageName"));
								StoryMemeberData data = new StoryMemeberData(
										array.getJSONObject(i).getString("text"),
										f.getAbsolutePath(), "",
										"",array.getJSONObject(i).getString("textColor"),array.getJSONObject(i).getString("textFont"));
								list.add(data);
							}
							if (object.getString("title").equalsIgnoreCase("")) {
								tvName.setVisibility(View.GONE);
							} else {
								tvName.setVisibility(View.VISIBLE);
								tvName.setText(object.getString("title"));
							}
							// Only an audio name ending in ".mp3" is played from the folder;
							// anything else falls back to the bundled sound through the empty
							// path.
							if (object.has("audio")
									&& object.getString("audio").endsWith(".mp3")) {
								prepareMediaPlayer(new File(filePath,
										object.getString("audio"))
										.getAbsolutePath());
							} else {
								prepareMediaPlayer("");
							}
							initializeKenBurnsView();
						} catch (JSONException e) {
							Log.e("Exception", e.getLocalizedMessage());
						}
					}
				} else {
					startActivity(new Intent(this, LandingActivity.class));
					finish();
				}
			} else {
				startActivity(new Intent(this, LandingActivity.class));
				finish();
			}
		} else {
			// Album path: the task's constructor shows its progress dialog at once, and the list,
			// sound and slideshow are set up later in onPostExecute.
			StoryID = getIntent().getStringExtra("StoryId");
			fromFilter = getIntent().getBooleanExtra("fromFilter", false);
			task = new GetStoryBitmapTask();
			task.execute();
		}

	}

	private void setActionListeners() {
		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();

			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Release all the Wake Locks.
		if (fullWakeLock != null && fullWakeLock.isHeld()) {
			fullWakeLock.release();
		}
		if (partialWakeLock != null && partialWakeLock.isHeld()) {
			partialWakeLock.release();
		}
		// Restarts sound that onPause paused; looping is set again on each resume.
		if (mPlayer != null) {
			mPlayer.start();
			mPlayer.setLooping(true);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// The partial lock keeps the CPU running while paused; onResume or onDestroy releases it.
		if (partialWakeLock != null) {
			partialWakeLock.acquire();
		}
		if (mPlayer != null) {
			if (mPlayer.isPlaying()) {
				mPlayer.pause();
			}
		}

		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onBackPressed() {
		// The return target depends on how the activity was started. From the filter it reopens
		// StoryColagFlipActivity in its story mode, from a share it goes to LandingActivity, and
		// otherwise it just finishes back to the caller.
		if (fromFilter) {
			Bundle bundle = new Bundle();
			bundle.putInt(StoryColagFlipActivity.ACTIVITY_TYPE,
					StoryColagFlipActivity.STORY);
			startActivity(new Intent(StoryPlayActivity.this,
					StoryColagFlipActivity.class).putExtra("bundle", bundle));
		} else {
			if (getIntent().getBooleanExtra("Share", false)) {
				startActivity(new Intent(this, LandingActivity.class));
			}
		}
		finish();
	}

	/**
	 * Shows frame i's caption. It is called by the image view when a frame's image loads and by
	 * the pager for the first page. Out-of-range indexes are ignored, and blank text hides the
	 * caption but keeps its space.
	 */
	private void dynamicTextOfEachFrame(int i) {

		if (i < list.size()) {
			String imageText = list.get(i).ImgText;

			if (imageText.trim().length() > 0) {
				// The font index stays 0 (the default face) when the stored value is empty or not
				// a number; for example "9" picks the second asset font.
				int j = 0;
				if (!list.get(i).ImgTextFont.equals(""))
					try {
						j = Integer.parseInt(list.get(i).ImgTextFont);
					} catch (Exception e) {
					}
				// An empty colour string gives black; otherwise the string goes to
				// Color.parseColor.
				if (!list.get(i).ImgTextColor.equals("")) {
					dynamicText.setTextColor(Color.parseColor(list.get(i).ImgTextColor));
				}
				else{
					dynamicText.setTextColor(Color.BLACK);
				}
				dynamicText.setVisibility(View.VISIBLE);
				dynamicText.setText(imageText);
				dynamicText.setTypeface(fontStyle.get(j));
			} else {
				dynamicText.setVisibility(View.INVISIBLE);
			}

			// Frame 0 is reached at the start and again after the pager loops. The first time only
			// clears the flag; the second ends the story through onBackPressed, so a story plays
			// one full pass.
			if (i == 0) {
				if (isFirstItration)
					isFirstItration = false;
				else {
					onBackPressed();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A load still running must not start the sound or playback once the activity is gone.
		if (task != null) {
			task.cancel(false);
			task.progressDialog.dismiss();
		}
		// Releasing and nulling the player keeps onResume from restarting it.
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		if (fullWakeLock != null && fullWakeLock.isHeld()) {
			fullWakeLock.release();
		}
		if (partialWakeLock != null && partialWakeLock.isHeld()) {
			partialWakeLock.release();
		}
		if (keyguardLock != null) {
			keyguardLock.reenableKeyguard();
		}
		System.gc();
	}

	/**
	 * Creates a new player and starts it looping, either on the given file path or, for an empty
	 * path, on the bundled raw sound. Any setup error is only logged, which leaves the player
	 * unstarted. wakeDevice runs first, taking the full wake lock and disabling the keyguard.
	 */
	private void prepareMediaPlayer(String storySound) {

		wakeDevice();
		mPlayer = new MediaPlayer();
		AssetFileDescriptor afd;
		try {
			if (!storySound.equalsIgnoreCase("")) {
				mPlayer.setDataSource(storySound);
				mPlayer.prepare();
				mPlayer.setLooping(true);
				mPlayer.start();
			} else {
				// The raw resource is read through its descriptor's offset and length because it
				// sits inside the package file; the descriptor is closed once preparation is done.
				afd = getResources().openRawResourceFd(R.raw.sound);
				if (afd != null) {
					mPlayer.setDataSource(afd.getFileDescriptor(),
							afd.getStartOffset(), afd.getLength());
					mPlayer.prepare();
					mPlayer.setLooping(true);
					mPlayer.start();
					afd.close();
				}
			}
		} catch (IllegalArgumentException e) {
			Log.e("Exception", e.getLocalizedMessage());

		} catch (SecurityException e) {
			Log.e("Exception", e.getLocalizedMessage());

		} catch (IllegalStateException e) {
			Log.e("Exception", e.getLocalizedMessage());

		} catch (IOException e) {
			Log.e("Exception", e.getLocalizedMessage());

		}

	}

	/**
	 * Created in prepareViews. The full lock is taken by wakeDevice and the partial one by
	 * onPause, and onResume releases both.
	 */
	private PowerManager.WakeLock fullWakeLock;
	private PowerManager.WakeLock partialWakeLock;
	private KeyguardManager.KeyguardLock keyguardLock;

	/**
	 * Only creates the locks; acquiring them is left to wakeDevice and onPause.
	 * ACQUIRE_CAUSES_WAKEUP makes acquiring the full lock turn the screen on.
	 */
	protected void createWakeLocks() {
		// Used to make use of the screen on and screen off.
		PowerManager pm = (PowerManager) this
				.getSystemService(Context.POWER_SERVICE);
		fullWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP, "Loneworker - FULL WAKE LOCK");
		partialWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				"Loneworker - PARTIAL WAKE LOCK");
	}

	/**
	 * Turns the screen on and disables the keyguard so the story shows over the lock screen. onDestroy
	 * enables the keyguard again and releases the lock if onResume has not.
	 */
	public void wakeDevice() {
		if (fullWakeLock != null) {
			fullWakeLock.acquire();
		}
		KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);

		keyguardLock = km.newKeyguardLock("TAG");
		keyguardLock.disableKeyguard();

	}

	/**
	 * Wires up the slideshow: the image view gets the list, and a looping pager sized to the list
	 * is added to the frame layout. Page selection is forwarded to the image view, and each image
	 * load updates the caption. Must run after the list is complete, because the pager's size is
	 * fixed here.
	 */
	private void initializeKenBurnsView() {
		final KenBurnsView kenBurnsView = (KenBurnsView) this
				.findViewById(R.id.ken_burns_view);
		kenBurnsView.initStoryData(list);

		final LoopViewPager.LoopViewPagerListener listener = new LoopViewPager.LoopViewPagerListener() {

			@Override
			public void onPageSelected(int position) {
				kenBurnsView.forceSelected(position);
			}

			@Override
			public void onPageScrollChanged(int state) {

			}

			@Override
			public void onPageScroll(int position, float positionOffeset,
					int positionOffsetPx) {
			}

			@Override
			public View OnInstantiateItem(int position) {

				// The pager's pages are empty hidden views; the visible frames come from the Ken
				// Burns view.
				CustomeTextView counterText = new CustomeTextView(getApplicationContext());
				counterText.setText("");
				counterText.setVisibility(View.GONE);
				// Page 0 is instantiated before any image loads, so this shows the first caption
				// once; later captions come from onImageLoad.
				if (position == 0 && isFirst) {
					isFirst = false;

					dynamicTextOfEachFrame(position);

				}

				return counterText;
			}

		};

		final LoopViewPager loopViewPager = new LoopViewPager(this,
				list.size(), listener);
		final FrameLayout viewPagerFrame = (FrameLayout) findViewById(R.id.view_pager_frame);
		viewPagerFrame.addView(loopViewPager);

		kenBurnsView
				.setOnImageLoadListener(new KenBurnsView.onImageLoadListener() {

					@Override
					public void onImageLoad(int index) {
						dynamicTextOfEachFrame(index);
					}

				});

		// setting viewpager in Kenburnsview
		kenBurnsView.setPager(loopViewPager);

	}

	/**
	 * Loads the album rows for StoryID into the shared list off the UI thread, then starts the
	 * sound and slideshow on the UI thread. Its dialog is created and shown in the constructor, so
	 * the task must be built on the UI thread.
	 */
	private class GetStoryBitmapTask extends AsyncTask<Void, Integer, ArrayList<Bitmap>> {
		private ProgressDialog progressDialog;
		int currentItem = 0, noOfURLs;
		
		public GetStoryBitmapTask() {
			progressDialog = new ProgressDialog(StoryPlayActivity.this);
			progressDialog.setTitle(getResources().getString(R.string.text_please_wait));
			progressDialog.setMessage(getResources().getString(R.string.string_loading));
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setIndeterminate(false);
			progressDialog.setMax(100);
			progressDialog.setIcon(R.mipmap.ic_launcher);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
		
		@Override
		protected ArrayList<Bitmap> doInBackground(Void... urls) {
			list.clear();

			List<List<String>> AlbumDatalist = DataAccessManager
					.getStoryAlbumData(StoryID);

			// Expects at least one album row: row 0 carries the title in column 3 and the sound
			// name in column 4.
			storyTitle = AlbumDatalist.get(0).get(3);
			storySound = AlbumDatalist.get(0).get(4);

			// View changes have to go through the UI thread. The literal string "null" also counts
			// as no title.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (storyTitle != null
							&& storyTitle.trim().length() > 0
							&& !storyTitle.equalsIgnoreCase("null")) {
						tvName.setText(storyTitle);
					} else {
						tvName.setVisibility(View.GONE);
					}
				}
			});

			List<List<String>> StoryImages = DataAccessManager
					.getStoryAlbumImages(StoryID);

			List<List<String>> StoryStockImages = DataAccessManager
					.getStoryAlbumStockImages(StoryID);

			// User and stock images are interleaved by position. With three user rows and one
			// stock row, the list becomes user 0, stock 0, user 1, user 2.
			int maxCount;
			if (StoryImages.size() > StoryStockImages.size())
				maxCount = StoryImages.size();
			else
				maxCount = StoryStockImages.size();

			for (int i = 0; i < maxCount; i++) {

				if (i < StoryImages.size()) {
					// User rows map column 4 to text, 0 to path, 3 to date, 1 to id, 5 to colour
					// and 6 to font.
					StoryMemeberData data = new StoryMemeberData(StoryImages
							.get(i).get(4), StoryImages.get(i).get(0),
							StoryImages.get(i).get(3), StoryImages.get(i).get(1),StoryImages.get(i).get(5),StoryImages.get(i).get(6));

					list.add(data);
				}
				if (i < StoryStockImages.size()) {
					// Stock rows take the same first four columns but always get colour "#000" and
					// an empty font, which picks font 0.
					StoryMemeberData data = new StoryMemeberData(
							StoryStockImages.get(i).get(4), StoryStockImages.get(i)
									.get(0), StoryStockImages.get(i).get(3),StoryStockImages.get(i).get(1),"#000","");
					list.add(data);
				}
			}
			// noOfURLs and currentItem both end at the list size; they only feed the dialog
			// message in onProgressUpdate.
			noOfURLs = list.size();
			
			for(int i = 0; i < list.size(); i++) {
				currentItem++;
			}
			
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			progressDialog.setProgress(progress[0]);
			progressDialog.setMessage("Loading " + currentItem + " / " + noOfURLs);
		}
		
		@Override
		protected void onPostExecute(ArrayList<Bitmap> bitmaps) {
			
			if(progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
			
			// The story's sound is used only when its downloaded file exists; otherwise the empty
			// path makes prepareMediaPlayer play the bundled sound.
			String audioFilePath = "";

			if (!storySound.trim().equals(""))
				if (FileUtils.isAudiofileExit(storySound, StoryPlayActivity.this)) {
					audioFilePath = FileUtils.getDownloadAudioFilePath(
							StoryPlayActivity.this, storySound).getAbsolutePath();
				}
			
			prepareMediaPlayer(audioFilePath);
			initializeKenBurnsView();
		}
	}
}

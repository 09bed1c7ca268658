/*
 * Loads one album's images in a background task and shows them in a ListView as a sectioned grid,
 * grouped by expiry day, with already-expired items gathered into one last section. The task reads
 * the album id and options from the launching Intent, builds a Dataset of sections and image URLs,
 * and stores its section cursor map. Once the list has been laid out, that map feeds a
 * SectionedGridViewAdapter. Tapping a cell opens PhotoOptionsActivity with the item's id and
 * position. The two buttons open the story view and the collage list.
 */
package com.zalmevik.android.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ListView;

import com.android.volley.toolbox.ImageLoader;
import com.zalmevik.android.R;
import com.zalmevik.android.bean.AlbumBeanContainer;
import com.zalmevik.android.bean.AlbumDetailBean;
import com.zalmevik.android.bean.ImageDeatilBean;
import com.zalmevik.android.communicationhandler.Const;
import com.zalmevik.android.communicationhandler.DataAccessManager;
import com.zalmevik.android.sectiongridmaster.Dataset;
import com.zalmevik.android.sectiongridmaster.SectionedGridViewAdapter;
import com.zalmevik.android.utils.CustomeButton;
import com.zalmevik.android.utils.CustomeTextView;
import com.zalmevik.android.utils.PhotoSelection;
import com.zalmevik.android.utils.SmartApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Shows the photos of an album.
 * photos are formed in sectioned gridview with section naming based on expire date
 */
public class MyPhotosActivity extends SmartSuperActivity implements
		SectionedGridViewAdapter.OnGridItemClickListener {

	private CustomeButton btCollageButton;

	/**
	 * Shared by LoadData and onDestroy, so a spinner still showing is dismissed on whichever path
	 * runs first.
	 */
	ProgressDialog dialog;

	CustomeTextView tvPlaceName;

	ArrayList<PhotoSelection> listVideo = new ArrayList<PhotoSelection>();

	private ImageLoader imageLoader;

	/**
	 * Maps a section label to its unexpired images; it is cleared and rebuilt on each load.
	 */
	HashMap<String, List<ImageDeatilBean>> values = new HashMap<String, List<ImageDeatilBean>>();

	/**
	 * Set in the background task from the "albumName" extra, and read later by onGridItemClicked
	 * to fetch the album's videos.
	 */
	String albumId;

	private boolean myalbum = false;

	String subStoreName;

	private List<ImageDeatilBean> Imagelist;

	private ListView listView;

	private CustomeButton btAlbumButton;

	private SectionedGridViewAdapter adapter = null;

	private Dataset dataSet;

	/**
	 * Written by doInBackground and read only in the layout listener, which runs after
	 * onPostExecute on the UI thread.
	 */
	private LinkedHashMap<String, Cursor> cursorMap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_photos);
		initComponents();
		prepareViews();
		initTopViewBar();
		setActionListeners();

	}

	private void initComponents() {
		tvPlaceName = (CustomeTextView) findViewById(R.id.activity_my_photos_txt_place_name);
		listView = (ListView) findViewById(R.id.listview);
		btCollageButton = (CustomeButton) findViewById(R.id.collage_button);
		btAlbumButton = (CustomeButton) findViewById(R.id.album_button);

	}

	private void prepareViews() {
		this.imageLoader = SmartApplication.getInstance()
				.getImageLoader();

	}

	@Override
	protected void onResume() {
		super.onResume();

		// These extras are read on every resume, before the task starts, so each reload uses the
		// current Intent.
		subStoreName = getIntent().getStringExtra("SubStoreName");
		myalbum = getIntent().getBooleanExtra("myalbum", false);

		// Runs on every resume, including a return from PhotoOptionsActivity, so the grid is
		// rebuilt from the database each time the screen comes back.
		new LoadData().execute();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A dialog still attached when the activity is destroyed would leak its window, so it is
		// closed here.
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
	}

	private void setActionListeners() {
		btAlbumButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt(StoryColagFlipActivity.ACTIVITY_TYPE,
						StoryColagFlipActivity.STORY);
				startActivity(new Intent(MyPhotosActivity.this,
						StoryColagFlipActivity.class).putExtra("bundle",
						bundle));
			}
		});

		btCollageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			
				// The static flag is set before the collage list starts, so that screen can read
				// it on creation.
				Const.ISCOLLAGE = true;
				// NEW_TASK together with CLEAR_TASK discards the current task's back stack, so
				// Back from the collage list does not return here.
				startActivity(new Intent(MyPhotosActivity.this,
						CollagesListActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TASK));

			}
		});

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Const.POSITION is static; saving and restoring it carries its value across activity
		// recreation.
		outState.putInt("position", Const.POSITION);

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Const.POSITION = savedInstanceState.getInt("position");
	}

	class LoadData extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A load started while an earlier one still runs takes over its spinner.
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
			dialog = ProgressDialog.show(MyPhotosActivity.this, getResources()
					.getString(R.string.text_please_wait), getResources()
					.getString(R.string.string_loading));
			// Not cancelable, so the spinner stays up until onPostExecute, a later load or onDestroy
			// dismisses it.
			dialog.setCancelable(false);

		}

		@Override
		protected Void doInBackground(Void... params) {
			values.clear();

			ArrayList<AlbumDetailBean> albumData = AlbumBeanContainer
					.getAlbumBenaContainer().getAlbumBean(myalbum);
			if (albumData.size() > 0) {
				// Views may only be touched on the main thread, so the label is posted there from
				// this background method.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						tvPlaceName.setText(subStoreName);

					}
				});

			}

			// Reading the album id here means it is only valid once the task has run; a click can
			// only come after that, because the grid only exists once the task has finished.
			albumId = getIntent().getStringExtra("albumName");

			/**
			 * getting the album details from database
			 */
			Imagelist = DataAccessManager.getAllAlbumData(albumId);

			// The HashSet keeps one entry per distinct expiry string, so each expiry value is
			// queried once below; its iteration order is unspecified.
			Set<String> uniqueDate = new HashSet<String>();
			/**
			 * getting all expiry dates and putting in a set to get dat list
			 */
			for (int i = 0; i < Imagelist.size(); i++) {
				String imgDate = Imagelist.get(i).getImageExipiryDate();
				uniqueDate.add(imgDate);
			}

			String arrUniqueDate[] = uniqueDate
					.toArray(new String[uniqueDate.size()]);

			int count = 0;

			Integer[] mTempHeaderPositions = new Integer[uniqueDate.size()];

			dataSet = new Dataset();

			// Stored expiry strings are parsed with this day-month-year and 12-hour time pattern;
			// the section label drops the time, so expiry times on the same day share one label.
			SimpleDateFormat formatFrom = new SimpleDateFormat(
					"dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
			SimpleDateFormat newformatFrom = new SimpleDateFormat(
					"dd-MMM-yyyy", Locale.ENGLISH);

			ArrayList<ImageDeatilBean> expiredList = new ArrayList<ImageDeatilBean>();
			// Taken once, so every item in a load is compared against the same instant.
			Date today = getTodayDate();
			/**
			 * creating hashmap based on section name and value
			 */
			for (int i = 0; i < arrUniqueDate.length; i++) {
				mTempHeaderPositions[i] = count;
				// Fetches only the images for this expiry value, replacing the full list read
				// above.
				Imagelist = DataAccessManager.getImageDetailOnExpiryDate(
						albumId, arrUniqueDate[i]);
				Date date = null;
				String ExpiDate = "";
				try {
					date = formatFrom.parse(arrUniqueDate[i]);
					ExpiDate = getResources().getString(
							R.string.string_expiry_on)
							+ " " + newformatFrom.format(date);
				} catch (ParseException e) {
					Log.e("Exception", e.getLocalizedMessage()); //$NON-NLS-1$
				}
				if (date != null && today.after(date)) {
					for (int j = 0; j < Imagelist.size(); j++) {
						expiredList.add(Imagelist.get(j));
					}
				} 
				else  {
					// Two expiry times on the same day give the same label, so their images merge
					// into one list here.
					if (values.containsKey(ExpiDate)) {
						values.get(ExpiDate).addAll(Imagelist);
					} else {
						ArrayList<ImageDeatilBean> values1 = new ArrayList<ImageDeatilBean>();
						values1.addAll(Imagelist);
						values.put(ExpiDate, values1);
					}

				}

				
			}

			// Sections follow HashMap iteration order, not date order. Each addSection count
			// equals the number of addImageUrl calls that follow it.
			for (Map.Entry<String, List<ImageDeatilBean>> entry : values.entrySet()) {
				String key = entry.getKey();
				// This local list shadows the field for the rest of the loop body.
				List<ImageDeatilBean> values = entry.getValue();
				dataSet.addSection(key, values.size());
				for (int j = 0; j < values.size(); j++) {
					String imgUrl;
					int imgId = values.get(j).getImageId();
					values.get(j).getImageDate();
					String mediaType = values.get(j).getMediaType();
					// For videos the grid shows the thumbnail URL instead of the media URL.
					if (mediaType.equals(Const.MEDIA_VIDEO))
						imgUrl = values.get(j).getImageThumbUrl();
					else
						imgUrl = values.get(j).getImageUrl();

					dataSet.addImageUrl(imgUrl, imgId, mediaType);
				}

			}
			
			if (expiredList.size() > 0) {
				// Added after all dated sections, so the expired group is always the last section,
				// and it is omitted when nothing has expired.
				dataSet.addSection("Photos Expired", expiredList.size());
				
			
					for (int j = 0; j < expiredList.size(); j++) {
						String imgUrl;
						int imgId = expiredList.get(j).getImageId();
						expiredList.get(j).getImageDate();
						String mediaType = expiredList.get(j).getMediaType();
						if (mediaType.equals(Const.MEDIA_VIDEO))
							imgUrl = expiredList.get(j).getImageThumbUrl();
						else
							imgUrl = expiredList.get(j).getImageUrl();
						dataSet.addImageUrl(imgUrl, imgId, mediaType);
					}

				
			}
			

			cursorMap = dataSet.getSectionCursorMap();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (dialog != null && dialog.isShowing())
				dialog.dismiss();

			// the adapter needs the list's measured size, so wait for layout
			listView.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {

						@Override
						public void onGlobalLayout() {
							// Removing the listener first means the adapter is built only once per
							// load, even though later layout passes would fire it again.
							listView.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);

							int listViewWidth = listView.getWidth();

							adapter = new SectionedGridViewAdapter(
									MyPhotosActivity.this, cursorMap,
									listViewWidth, listView.getHeight(),
									getResources()
											.getDimensionPixelSize(
													R.dimen.grid_item_size));

							adapter.setListener(MyPhotosActivity.this);

							listView.setAdapter(adapter);

							// Row spacing is set to the adapter's in-row gap so that vertical and
							// horizontal gaps between cells match.
							listView.setDividerHeight(adapter
									.gapBetweenChildrenInRow());
						}
					});
			// the list may already be laid out; ask for the pass the listener waits for
			listView.requestLayout();

		}

	}

	private Date getTodayDate() {
		return Calendar.getInstance().getTime();
	}

	@Override
	public void onGridItemClicked(String sectionName, int position, View v,
			String mediaType, int imgId, SectionedGridViewAdapter.ButtonViewHolder holder) {

		Intent intent = new Intent(this, PhotoOptionsActivity.class);
		if (mediaType.equals(Const.MEDIA_VIDEO)) {
			ArrayList<PhotoSelection> list = (ArrayList<PhotoSelection>) DataAccessManager
					.getVideoDetail(albumId);
			// videos open at their index in the album's video list
			for (int i = 0; i < list.size(); i++) {
				// The click's int id is turned into a string to match the video entries; if
				// nothing matches, no "position" extra is added.
				if (list.get(i).imgId.equals("" + imgId)) {
					intent.putExtra("position", i);
					break;
				}
			}
			intent.putExtra("arrLists", list);
		} else {
			// Images pass the grid position the adapter reported, not an index into any list.
			intent.putExtra("position", position);
		}
		intent.putExtra("place_name", albumId)
				.putExtra("myalbum", myalbum)
				.putExtra("imgId", imgId)
				.putExtra("mediaType", mediaType);
		startActivity(intent);

	}

}

/*
 * Shows the user's saved collages as a list and lets them open one, start a new collage, or enter
 * a selection mode to delete or share several at once. The rows live in `list`, which the Backwork
 * task rebuilds on each resume and the delete handler rebuilds on the spot; GridAdapter draws
 * straight from it. Selection state is split across each row's `selected` flag, the `select` mode
 * flag and `selectionCount`, which the click handlers keep in step. Deleting first collects the
 * chosen ids through getSelectedPhotosIds and then removes each matching collage through
 * DataAccessManager. The `isShare` flag makes the resume after the share chooser skip the reload,
 * so the current rows and their selection are kept.
 */
package com.zalmevik.android.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmevik.android.R;
import com.zalmevik.android.bean.ImageBeanContainer;
import com.zalmevik.android.bean.ImageDeatilBean;
import com.zalmevik.android.communicationhandler.Const;
import com.zalmevik.android.communicationhandler.DataAccessManager;
import com.zalmevik.android.utils.CustomeTextView;

import java.io.File;
import java.util.ArrayList;

public class CollagesListActivity extends SmartSuperActivity {
	/**
	 * Latest collage beans fetched from ImageBeanContainer, overwritten by Backwork and by the
	 * delete handler before `list` is rebuilt from them.
	 */
	private ArrayList<ImageDeatilBean> imageBeanArray;

	/**
	 * Reads `list` directly rather than holding its own copy, so any change to `list` shows after
	 * notifyDataSetChanged or when the adapter is attached again.
	 */
	GridAdapter adapter = new GridAdapter();
	/**
	 * Rows in the order of imageBeanArray, keeping only beans whose file exists; a row's index
	 * here is the list position used by updateView and the click handlers.
	 */
	ArrayList<StorySelection> list = new ArrayList<CollagesListActivity.StorySelection>();
	/**
	 * StoryId strings of the selected rows, filled by getSelectedPhotosIds right before a delete
	 * and tested for membership by the delete loop.
	 */
	ArrayList<String> Ids = new ArrayList<String>();
	Button ibClear;
	Button btnDelete, btnShare;
	Button ibSelectAll;
	ListView lvPhotos;
	Button btnOptions;
	LinearLayout linManageOptions, linClearSelect;
	/**
	 * True while taps toggle row selection instead of opening a collage; flipped by btnOptions and
	 * reset to false after a delete.
	 */
	boolean select = false;
	TextView tvToptitle;
	private View btCreateCollage;
	private RelativeLayout rlEmptyView;
	/**
	 * Number of selected rows, kept by updateView and the select-all, clear and delete handlers. The
	 * manage options bar is hidden when a deselect brings it from one to zero.
	 */
	private int selectionCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_collages_list);
		initComponents();
		prepareViews();
		initTopViewBar();

		// Runs after the lookups above because every listener it attaches goes on a view field
		// found by those earlier calls.
		setActionListeners();
	}

	private void initComponents() {
		ibClear = (Button) findViewById(R.id.activity_story_flip_colage_ib_clear);
		tvToptitle = (TextView) findViewById(R.id.activity_story_flip_colage_tv_top_title);
		btnDelete = (Button) findViewById(R.id.activity_story_flip_colage_btn_delete);
		btnShare = (Button) findViewById(R.id.activity_story_flip_colage_btn_share);
		ibSelectAll = (Button) findViewById(R.id.activity_story_flip_colage_ib_select_all);
		lvPhotos = (ListView) findViewById(R.id.activity_story_flip_colage_gv_photos);
		linManageOptions = (LinearLayout) findViewById(R.id.activity_story_flip_colage_lin_manage_optins);
		linClearSelect = (LinearLayout) findViewById(R.id.activity_story_flip_colage_lin_clear_all);
		btnOptions = (Button) findViewById(R.id.activity_story_flip_colage_btn_options);
		rlEmptyView = (RelativeLayout) findViewById(R.id.collage_emplt_view);

		btCreateCollage = findViewById(R.id.create_collage_activity);
	}

	private void prepareViews() {

	}

	/*
	 * Closes the side menu if it is open, otherwise returns to the gallery
	 */
	@Override
	public void onBackPressed() {

		if (sm.isMenuShowing())
			sm.toggle(false);
		else {

			startActivity(new Intent(CollagesListActivity.this, MyGalleryActivity.class));
			finish();
		}
	}

	/**
	 * Set by the share button just before the chooser starts, so the onResume that follows the
	 * return skips the reload; that resume clears it again.
	 */
	boolean isShare;

	/*
	 * Updating new collage list on this activity
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (!isShare) {
			new Backwork().execute();
			// onPostExecute reads this field when it runs, after this line has executed, so it
			// attaches this fresh instance rather than the old one.
			adapter = new GridAdapter();
		} else {
			isShare = false;
		}
	}

	class Backwork extends AsyncTask<Void, Void, Void> {

		private Dialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog.show(CollagesListActivity.this, getResources().getString(R.string.text_please_wait), getResources().getString(R.string.string_loading));
			// Not cancelable, so the list cannot be touched while it is being rebuilt off the UI
			// thread; the list view lets go of it until onPostExecute attaches the fresh adapter.
			dialog.setCancelable(false);
			lvPhotos.setAdapter(null);
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Rebuilt from scratch each time, so collages whose file has been removed from disk
			// drop out of the list.
			list.clear();

			/*
			 * Getting all collages and keeping those whose file still exists
			 * on disk, using the disk path as image path
			 */

			imageBeanArray = ImageBeanContainer.getImageBeanContainer().getImageDetailBean(Const.DIR_MY_Collage);

			// The choice between the list and the empty view follows the number of beans, counted
			// before the file check filters them.
			if (imageBeanArray.size() > 0) {
				for (int i = 0; i < imageBeanArray.size(); i++) {
					File file = new File(imageBeanArray.get(i).getLocalPath());
					if (file.exists()) {
						// The image id is stored twice, as text for StoryId and as an int for
						// ImgId, so an id of 42 gives "42" and 42.
						list.add(new StorySelection(imageBeanArray.get(i).getLocalPath(), "" + imageBeanArray.get(i).getImageId(), imageBeanArray.get(i).getImageId()));
					}
				}

				// Visibility changes must run on the UI thread, and doInBackground does not, so
				// they are posted with runOnUiThread.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						btnOptions.setVisibility(View.VISIBLE);
						lvPhotos.setVisibility(View.VISIBLE);
						rlEmptyView.setVisibility(View.GONE);
					}
				});

			} else {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						btnOptions.setVisibility(View.GONE);
						lvPhotos.setVisibility(View.GONE);
						rlEmptyView.setVisibility(View.VISIBLE);
					}
				});

			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}

			lvPhotos.setAdapter(adapter);

		}
	}

	/*
	 * Updating specific view on list when any collage is selected
	 */
	private void updateView(int index, boolean selected) {
		// getChildAt counts only visible children, so the first visible position is subtracted;
		// position 7 with row 5 at the top gives child 2. Rows scrolled off screen give null and
		// return before selectionCount changes, and getView later draws them from their selected
		// flag.
		View v = lvPhotos.getChildAt(index - lvPhotos.getFirstVisiblePosition());
		if (v == null)
			return;
		ImageView selView = (ImageView) v.findViewById(R.id.listphotoadpter_iv_check_img);

		// Selecting shows the check mark and the options bar. With two rows selected, the first
		// deselect goes to the last branch and leaves a count of 1 with the bar still shown; the
		// next deselect takes the count == 1 branch, drops it to 0 and hides the bar.
		if (selected) {
			selView.setVisibility(View.VISIBLE);
			if (linManageOptions.getVisibility() != View.VISIBLE)
				linManageOptions.setVisibility(View.VISIBLE);
			selectionCount++;
		} else if (selectionCount == 1) {
			selView.setVisibility(View.GONE);
			selectionCount--;
			if (linManageOptions.getVisibility() != View.GONE)
				linManageOptions.setVisibility(View.GONE);
		} else {
			selectionCount--;
			selView.setVisibility(View.GONE);

		}

	}

	private void setActionListeners() {

		// The top bar's left button takes the same path as the hardware back key.
		ivLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();

			}
		});

		lvPhotos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				/*
				 * In selection mode the tapped item is toggled, otherwise an
				 * activity for viewing the selected collage is opened
				 */

				if (select) {
					/*
					 * For multiple collages selection
					 */
					if (position != list.size()) {

						list.get(position).toggle();

						updateView(position, list.get(position).selected);
					}
				} else {
					if (position == list.size()) {
						startActivity(new Intent(CollagesListActivity.this, CollageTemplateSelectionActivity.class));
						finish();

					} else {

						/*
						 * Setting static variables to choose photo option
						 */
						Const.POSITION = position;
						Const.ISCOLLAGE = true;
						startActivity(new Intent(CollagesListActivity.this, PhotoOptionsActivity.class).putExtra("place_name", Const.DIR_MY_Collage).putExtra("position", position));

					}
				}
			}
		});

		ibClear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Resets every row and the counter together; each visible row's check mark is
				// hidden through updateView, and off-screen rows pick up the cleared flag when
				// next drawn.
				if (list.size() > 0) {
					selectionCount = 0;
					btnOptions.setVisibility(View.GONE);
					linManageOptions.setVisibility(View.GONE);
					linClearSelect.setVisibility(View.GONE);
					btnOptions.setText(getResources().getString(R.string.text_select));

					for (int j = 0; j < list.size(); j++) {
						list.get(j).selected = false;
						updateView(j, list.get(j).selected);

					}
				}
			}
		});

		btnDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showCancelConfirmAlert(getResources().getString(R.string.string_delete_this_item), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						// Must run before the loop below, which deletes only rows whose StoryId is
						// in Ids.
						getSelectedPhotosIds();

						for (StorySelection row : list) {
							if (Ids.contains(row.StoryId))
								DataAccessManager.deleteCollageImage(row.StoryId, row.ImageThumbPath);

						}

						list.clear();
						// The container is cleared and queried again, and the rows are rebuilt
						// with the same file-existence filter that Backwork uses.
						ImageBeanContainer.getImageBeanContainer().clearImageBena();
						imageBeanArray = ImageBeanContainer.getImageBeanContainer().getImageDetailBean(Const.DIR_MY_Collage);

						if (imageBeanArray.size() > 0) {
							for (int i = 0; i < imageBeanArray.size(); i++) {
								File file = new File(imageBeanArray.get(i).getLocalPath());
								if (file.exists()) {
									list.add(new StorySelection(imageBeanArray.get(i).getLocalPath(), "" + imageBeanArray.get(i).getImageId(), imageBeanArray.get(i).getImageId()));
								}
							}

						}

						// The attached adapter reads the rebuilt `list`, so notifying it is enough
						// to redraw and no new adapter is needed.
						adapter.notifyDataSetChanged();

						if (list.size() == 0) {
							btnOptions.setVisibility(View.GONE);
							lvPhotos.setVisibility(View.GONE);
							rlEmptyView.setVisibility(View.VISIBLE);

						} else {
							btnOptions.setVisibility(View.VISIBLE);
							lvPhotos.setVisibility(View.VISIBLE);
							rlEmptyView.setVisibility(View.GONE);
						}
						// Whichever branch ran above, the options button ends hidden and labelled
						// for select, and select mode is left with no row counted.
						select = false;
						selectionCount = 0;
						btnOptions.setText(getResources().getString(R.string.text_select));
						btnOptions.setVisibility(View.GONE);
						linManageOptions.setVisibility(View.GONE);
						linClearSelect.setVisibility(View.GONE);

					}
				}, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
			}
		});

		btnShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Set before the chooser opens so that returning from it keeps the current
				// selection instead of reloading the list.
				isShare = true;

				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_SEND_MULTIPLE);
				intent.putExtra(Intent.EXTRA_SUBJECT, "Share Image To");
				intent.setType("image/jpeg");

				// Holds only selected rows whose file still exists, each passed as a file Uri
				// under EXTRA_STREAM.
				ArrayList<Uri> files = new ArrayList<Uri>();

				for (int i = 0; i < list.size(); i++) {
					StorySelection row = list.get(i);
					if (row.selected) {
						File file = new File(row.ImageThumbPath);
						if (file.exists()) {
							files.add(Uri.fromFile(file));
						}
					}

				}

				intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
				startActivity(intent);
			}
		});

		ibSelectAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (list.size() > 0) {
					// Every row becomes selected, so the counter jumps straight to the row count,
					// and updateView then counts down from there as rows are deselected.
					selectionCount = list.size();
					btnOptions.setVisibility(View.VISIBLE);
					linManageOptions.setVisibility(View.VISIBLE);
					for (int j = 0; j < list.size(); j++) {
						list.get(j).selected = true;
						// Visible rows get their check marks from getView on redraw, which reads
						// each row's selected flag.
						adapter.notifyDataSetChanged();
					}
				}

			}
		});

		btnOptions.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Leaving selection mode clears every selected row and zeroes the counter;
				// entering it only changes the flag and the button label.
				if (select) {
					select = false;
					btnOptions.setText(getResources().getString(R.string.text_select));
					if (list.size() > 0) {
						selectionCount = 0;
						linManageOptions.setVisibility(View.GONE);
						linManageOptions.setVisibility(View.GONE);
						linManageOptions.setVisibility(View.GONE);
						for (int j = 0; j < list.size(); j++) {
							if (list.get(j).selected) {
								list.get(j).selected = false;
								updateView(j, list.get(j).selected);
							}
						}
					}

				} else {
					select = true;
					btnOptions.setText(getResources().getString(R.string.text_cancel));

				}

			}
		});

		btCreateCollage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(CollagesListActivity.this, CollageTemplateSelectionActivity.class));
				finish();

			}
		});
	}

	/**
	 * One list row: the collage file path, its id as text and as an int, and whether it is
	 * currently selected.
	 */
	public class StorySelection {
		public boolean selected = false;
		public String ImageThumbPath;
		public String StoryId;
		public int ImgId;

		public StorySelection(String ImageThumbPath, String StoryId, int ImgId) {
			selected = false;

			this.ImageThumbPath = ImageThumbPath;
			this.StoryId = StoryId;
			this.ImgId = ImgId;

		}

		public void toggle() {
			selected = !selected;
		}
	}

	/**
	 * Cached child views of one row, kept on the row view's tag so a recycled view needs no new
	 * lookups.
	 */
	class Holder {
		ImageView ivMain;
		ImageView ivCheck;
		CustomeTextView tvCollageTitle;
	}

	/**
	 * Returns true as soon as one row is selected, and false when none is or the list is empty.
	 */
	public boolean checkForAllitem() {
		for (int i = 0; i < list.size(); i++) {
			StorySelection row = list.get(i);
			if (row.selected) {
				return true;
			}

		}
		return false;
	}

	class GridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public StorySelection getItem(int position) {
			// Returns null for the position just past the last row, which getView treats as the
			// create tile.
			if (position == list.size()) {
				return null;
			}
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new holder is only filled in when a view is inflated; a recycled view swaps it for
			// the holder stored on its tag.
			Holder holder = new Holder();

			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.listphotoadapter_album, null);
				holder.ivMain = (ImageView) convertView.findViewById(R.id.listphotoadapter_iv_photo);
				holder.ivCheck = (ImageView) convertView.findViewById(R.id.listphotoadpter_iv_check_img);
				holder.tvCollageTitle = (CustomeTextView) convertView.findViewById(R.id.listphotoadapter_album_title);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			if (position == list.size()) {
				holder.ivMain.setScaleType(ImageView.ScaleType.CENTER_CROP);
				holder.ivMain.setPadding(40, 40, 40, 40);
				holder.ivMain.setImageResource(R.drawable.collage_create_btn);
				holder.ivCheck.setVisibility(View.GONE);
				holder.ivMain.setBackgroundColor(Color.BLACK);

			} else {
				holder.ivMain.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// The check mark is set on every call, so a recycled view never keeps the state of
				// the row it showed before.
				if (getItem(position).selected) {
					holder.ivCheck.setVisibility(View.VISIBLE);
				} else {
					holder.ivCheck.setVisibility(View.GONE);
				}
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The first decode reads only the image bounds, which calculateInSampleSize uses
				// to choose a sample size for a 90 by 90 target; the second decode then loads the
				// reduced bitmap.
				options.inJustDecodeBounds = true;
				Bitmap bit = BitmapFactory.decodeFile(getItem(position).ImageThumbPath, options);
				options.inSampleSize = SmartSuperActivity.calculateInSampleSize(options, 90, 90);
				options.inJustDecodeBounds = false;
				bit = BitmapFactory.decodeFile(getItem(position).ImageThumbPath, options);
				// When decoding fails, the view keeps whatever bitmap it already showed.
				if (bit != null)
					holder.ivMain.setImageBitmap(bit);

				// Titles count from one, so row 0 gets the collage label followed by 1.
				holder.tvCollageTitle.setText(getResources().getString(R.string.text_collage) + " " + (position + 1));

			}

			return convertView;
		}

	}

	/*
	 * This is used for getting all selected IDs to delete selected collage
	 * images
	 */
	public void getSelectedPhotosIds() {
		// Cleared first so ids from an earlier delete are not carried into this one.
		Ids.clear();
		for (int i = 0; i < list.size(); i++) {
			StorySelection row = list.get(i);
			if (row.selected) {
				Ids.add(row.StoryId);
			}
		}
	}
}

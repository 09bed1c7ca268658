/*
 * Shows one photo or video from a place's album in a swipeable pager, with buttons to frame, buy,
 * share and save the item on screen. onCreate reads the media type, binds the views and attaches
 * listeners. onResume then loads the item list, finds the start page by the intent's imgId and
 * sets the adapter, so the list and the shared position exist before any button is pressed. Photos
 * come from the ImageBeanContainer entries for the substore id. Videos come from DataAccessManager
 * and are saved through the system DownloadManager, which tracks download ids in default
 * SharedPreferences.
 */
package com.zalmevik.android.activities;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.Toast;

import com.zalmevik.android.R;
import com.zalmevik.android.bean.BitmapBeanContainer;
import com.zalmevik.android.bean.ImageBeanContainer;
import com.zalmevik.android.bean.ImageDeatilBean;
import com.zalmevik.android.communicationhandler.Const;
import com.zalmevik.android.communicationhandler.DataAccessManager;
import com.zalmevik.android.slider.ImageDetailFragment;
import com.zalmevik.android.slider.VSViewPager;
import com.zalmevik.android.slider.ViewPagerImageAdapter;
import com.zalmevik.android.slider.ViewPagerVideoAdapter;
import com.zalmevik.android.utils.CustomeTextView;
import com.zalmevik.android.utils.FileUtils;
import com.zalmevik.android.utils.PhotoSelection;
import com.zalmevik.android.utils.VSCacheImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoOptionsActivity extends SmartSuperActivity implements ImageDetailFragment.OnViewPagerItemClick {
	/**
	 * Tag is hidden in every mode, and Frame is hidden in video mode, so only Purchase, Share and
	 * Save respond to video items.
	 */
	private AppCompatImageView ibFrame, ibTag, ibPurchase, ibShare, ibSave, ibEdit;
	private CustomeTextView tvPlace, tvPlaceAddress, tvTime;
	/**
	 * substoreId is the album key read from the "place_name" extra; substoreName, imageLocationID
	 * and stockShotLevel describe the page on screen and are refreshed on each page change.
	 */
	private String substoreId = "", substoreName, imageLocationID, stockShotLevel = "";
	private List<ImageDeatilBean> Imagelist;
	/**
	 * Passed to the full-screen activity as the "imageArraylist" extra; nothing in this class adds
	 * to it.
	 */
	private ArrayList<String> imageArraylist = new ArrayList<String>();
	private ViewPagerImageAdapter imageAdapter;
	private ViewPagerVideoAdapter videoAdapter;
	private VSViewPager viewPager;
	/**
	 * isVideoOptions chooses between the video list and the photo list in every handler, so it
	 * must be set before initComponents and the listeners run.
	 */
	private boolean myalbum, isImageChanged = false, isVideoOptions = false;
	/**
	 * position is the pager index of the item on screen and is mirrored into Const.POSITION.
	 */
	private int position, isStockShot;
	private DownloadManager manager;
	/**
	 * Only created in video mode; every read of it sits inside an isVideoOptions branch.
	 */
	private SharedPreferences preferenceManager;
	/**
	 * Preference key holding the id of the last download this screen enqueued, used to allow only
	 * one video download at a time.
	 */
	private static String Download_ID = "Download_ID";
	/**
	 * Video items for the substore, loaded in onResume; null in photo mode.
	 */
	private ArrayList<PhotoSelection> list;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_options);

		// The media type must be known before initComponents, because that method hides the Frame
		// button for videos.
		if (getIntent().getExtras().getString("mediaType") != null) {
			if (Const.MEDIA_VIDEO.equals(getIntent().getExtras().getString("mediaType"))) {
				isVideoOptions = true;
				preferenceManager = PreferenceManager.getDefaultSharedPreferences(this);
			}
		}
		initComponents();
		initTopViewBar();
		prepareView();
		setActionListeners();
	}

	private void initComponents() {

		ibFrame = (AppCompatImageView) findViewById(R.id.activiti_photo_options_ib_frame);
		ibPurchase = (AppCompatImageView) findViewById(R.id.activiti_photo_options_ib_purschase);
		ibSave = (AppCompatImageView) findViewById(R.id.activiti_photo_options_ib_save);

		ibTag = (AppCompatImageView) findViewById(R.id.activiti_photo_options_ib_tag);
		ibTag.setVisibility(View.GONE);
		ibShare = (AppCompatImageView) findViewById(R.id.activiti_photo_options_ib_share);

		tvPlace = (CustomeTextView) findViewById(R.id.activiti_photo_options_tv_place_name);
		tvPlaceAddress = (CustomeTextView) findViewById(R.id.activiti_photo_options_tv_place_address);
		tvTime = (CustomeTextView) findViewById(R.id.activiti_photo_options_tv_time);

		viewPager = (VSViewPager) findViewById(R.id.vSViewPager1);

		// The tag button is already hidden above, so only the frame button changes visibility
		// here.
		if (isVideoOptions) {
			ibFrame.setVisibility(View.GONE);
			ibTag.setVisibility(View.GONE);
		}
	}

	private void prepareView() {
		// The "place_name" extra carries the substore id used as the album key, not the display
		// name.
		substoreId = getIntent().getStringExtra("place_name");
		myalbum = getIntent().getBooleanExtra("myalbum", false);
		position = getIntent().getIntExtra("position", 0);
		// Const.POSITION is static, so other screens can read the page the user last viewed.
		Const.POSITION = position;

		// to get the selected image position and substore name and time

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// The outer field is set first because every lookup below indexes by it and the
				// click handlers read it later.
				PhotoOptionsActivity.this.position = position;
				Const.POSITION = position;

				String CreatedTime;
				// Video pages read the capture date and substore from the PhotoSelection list;
				// photo pages look up the bean for the same index in the container.
				if (isVideoOptions) {
					CreatedTime = list.get(PhotoOptionsActivity.this.position).imgCaptureDate;
					substoreName = list.get(PhotoOptionsActivity.this.position).subStoreName;
				} else {
					CreatedTime = ImageBeanContainer.getImageBeanContainer().getImageDetailBean(substoreId).get(PhotoOptionsActivity.this.position).getImageDate();
					substoreName = ImageBeanContainer.getImageBeanContainer().getImageDetailBean(substoreId).get(PhotoOptionsActivity.this.position).getSubStoreName();
					isStockShot = ImageBeanContainer.getImageBeanContainer().getImageDetailBean(substoreId).get(PhotoOptionsActivity.this.position).getIsStockShot();

					// A stock shot is flagged by the value 1; only then is its level read, and
					// that level is later passed to the frame editor.
					if (isStockShot == 1) {
						stockShotLevel = ImageBeanContainer.getImageBeanContainer().getImageDetailBean(substoreId).get(PhotoOptionsActivity.this.position).getStockShotLevel();
					}
					imageLocationID = ImageBeanContainer.getImageBeanContainer().getImageDetailBean(substoreId).get(PhotoOptionsActivity.this.position).getImageLocationID();

				}
				// Items stored under the collage directory show the collage title instead of a
				// place name.
				if (substoreName.equals(Const.DIR_MY_Collage)) {

					tvPlaceAddress.setText(getResources().getString(R.string.activity_collage_open_text_title));
					tvTime.setText(CreatedTime);
				} else {
					tvPlaceAddress.setText(substoreName);
					tvTime.setText(CreatedTime);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	@Override
	public void onBackPressed() {
		// When opened from the collage flow, back goes to the collage list and closes this screen
		// instead of popping the stack.
		if (getIntent().getBooleanExtra("fromCollage", false)) {
			startActivity(new Intent(PhotoOptionsActivity.this, CollagesListActivity.class));
			finish();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// imgId picks the start page; if no item matches it, position keeps the intent's
		// "position" value.
		int imgId = getIntent().getIntExtra("imgId", 0);
		// The DownloadManager is fetched on every resume; the video share and save paths query it.
		manager = (DownloadManager) getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
		if (isVideoOptions) {
			// The list is reloaded on each resume, so the pager also reflects changes made in
			// screens opened from here.
			list = (ArrayList<PhotoSelection>) DataAccessManager.getVideoDetail(substoreId);
			for (int i = 0; i < list.size(); i++) {

				// Video ids are strings, so the int imgId is converted before comparing; for
				// example imgId 42 matches an item whose imgId is "42".
				if (list.get(i).imgId.equals(imgId + "")) {
					position = i;
					break;
				}
			}
			// Only the header texts are set here; Const.POSITION is not updated in the video
			// branch.
			substoreName = list.get(position).subStoreName;

			if (substoreName.equals(Const.DIR_MY_Collage)) {
				tvPlace.setText(getResources().getString(R.string.activity_collage_open_text_title));
				tvPlaceAddress.setText(getResources().getString(R.string.activity_collage_open_text_title));
				tvTime.setText(list.get(position).imgCaptureDate);
			} else {
				tvPlaceAddress.setText(substoreName);
				tvTime.setText(list.get(position).imgCaptureDate);
				tvPlace.setText(substoreName);
			}

			videoAdapter = new ViewPagerVideoAdapter(getSupportFragmentManager(), this, list, false, true);
			viewPager.setAdapter(videoAdapter);
			viewPager.setCurrentItem(position);
		} else {
			// The photo list is the container's live list for this substore, so onPageSelected and
			// the click handlers index the same entries.
			Imagelist = ImageBeanContainer.getImageBeanContainer().getImageDetailBean(substoreId);
			for (int i = 0; i < Imagelist.size(); i++) {
				if (Imagelist.get(i).getImageId() == imgId) {
					position = i;
					// Const.POSITION is updated only when a match is found; otherwise it keeps the
					// value set in prepareView.
					Const.POSITION = position;
					break;
				}
			}
			isStockShot = ImageBeanContainer.getImageBeanContainer().getImageDetailBean(substoreId).get(position).getIsStockShot();
			if (isStockShot == 1) {
				stockShotLevel = ImageBeanContainer.getImageBeanContainer().getImageDetailBean(substoreId).get(position).getStockShotLevel();
			}
			imageLocationID = ImageBeanContainer.getImageBeanContainer().getImageDetailBean(substoreId).get(position).getImageLocationID();
			substoreName = ImageBeanContainer.getImageBeanContainer().getImageDetailBean(substoreId).get(position).getSubStoreName();
			if (substoreName.equals(Const.DIR_MY_Collage)) {
				tvPlace.setText(getResources().getString(R.string.activity_collage_open_text_title));
				tvPlaceAddress.setText(getResources().getString(R.string.activity_collage_open_text_title));
				tvTime.setText(Imagelist.get(position).getImageDate());
			} else {
				tvPlaceAddress.setText(substoreName);
				tvTime.setText(Imagelist.get(position).getImageDate());
				tvPlace.setText(substoreName);
			}
			// A new adapter is built on each resume, so edits made in the frame editor appear when
			// the user returns.
			imageAdapter = new ViewPagerImageAdapter(getSupportFragmentManager(), this, Imagelist, substoreName, false);
			viewPager.setAdapter(imageAdapter);

			// Taps on a page reach onViewPagerClick through this listener, and only in photo mode.
			imageAdapter.setOnViewPageItemClickListener(this);
			// setCurrentItem is called after the adapter is set so the index is valid for the new
			// page count.
			viewPager.setCurrentItem(position);
		}
	}

	private void setActionListeners() {

		ibFrame.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// isImageLoaded blocks editing while the image at the current position is still
				// downloading.
				if (isImageLoaded()) {
					startActivity(new Intent(PhotoOptionsActivity.this, BorderAndFontActivity.class).putExtra("place_name", substoreId).putExtra("position", position).putExtra("image_location_id", imageLocationID)
							.putExtra("stock_shot_level", stockShotLevel).putExtra("is_stock_shot", isStockShot + ""));
					// Set after launching the editor; no other code in this class reads the flag.
					isImageChanged = true;
				}
			}
		});

		ibPurchase.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Videos go straight to product selection. Photos are refused for "myalbum"
				// entries and while Const.ISCOLLAGE is set, and otherwise must be loaded first.
				if (isVideoOptions) {
					startActivity(new Intent(PhotoOptionsActivity.this, ProductSelectionActivity.class));
				} else if (myalbum) {
					showOkAlert(getResources().getString(R.string.string_you_cant_place_order_for_this_image), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

						}
					});

				} else {
					if (Const.ISCOLLAGE) {
						showOkAlert(getResources().getString(R.string.string_you_cant_place_order_for_this_image), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();

							}
						});

					} else {
						if (isImageLoaded())
							startActivity(new Intent(PhotoOptionsActivity.this, ProductSelectionActivity.class));
					}
				}

			}
		});

		ibShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isVideoOptions) {
					// The video URL is turned into a preference key: the characters / * " : ? | <
					// > become underscores, and the string's hashCode plus ".mp4" gives the key.
					// For example, a URL that sanitizes to "a_b" gives key "<hash of a_b>.mp4".
					// Save builds the same key, and it is also the downloaded file's name.
					String fileName = list.get(position).ImagePath.replaceAll("[/*\":?|<>]", "_");
					int fileHashValue = fileName.hashCode();
					String videoKey = fileHashValue + ".mp4";

					sendEventAction("Feature", "Share", "Share Video", null);

					File file = FileUtils.getVideoFilePath(getApplicationContext(), list.get(position).ImagePath);
					// Sharing needs the local file from an earlier save; without it the user is
					// asked to save first.
					if (file.exists()) {
						Uri uri = Uri.fromFile(file);
						System.out.println("Uri " + uri);
						// Key 0 means no download was ever recorded for this video, and in that
						// case the click does nothing. A boolean stored under the id's decimal
						// string counts as completed; without it the DownloadManager status
						// decides.
						if (0 != preferenceManager.getLong(videoKey, 0L)) {
							if (preferenceManager.getBoolean(String.valueOf(preferenceManager.getLong(videoKey, 0L)), false)) {
								shareVideo(uri);
							} else {
								DownloadManager.Query query = new DownloadManager.Query();
								query.setFilterById(preferenceManager.getLong(videoKey, 0L));
								// The cursor is closed after the status check whether or not a row
								// was found.
								Cursor cursor = manager.query(query);
								if (cursor.moveToFirst()) {

									int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
									int status = cursor.getInt(columnIndex);
									// Only a successful download is shared; failed and paused
									// downloads ask the user to save again, and pending or running
									// ones just report progress.
									if (status == DownloadManager.STATUS_SUCCESSFUL) {
										shareVideo(uri);
									} else if (status == DownloadManager.STATUS_FAILED) {
										Toast.makeText(PhotoOptionsActivity.this, getResources().getString(R.string.string_please_save_the_video), Toast.LENGTH_LONG).show();
									} else if (status == DownloadManager.STATUS_PAUSED) {
										Toast.makeText(PhotoOptionsActivity.this, getResources().getString(R.string.string_please_save_the_video), Toast.LENGTH_LONG).show();
									} else if (status == DownloadManager.STATUS_PENDING) {
										Toast.makeText(PhotoOptionsActivity.this, "Video download pending!", Toast.LENGTH_LONG).show();
									} else if (status == DownloadManager.STATUS_RUNNING) {
										Toast.makeText(PhotoOptionsActivity.this, getResources().getString(R.string.string_video_downloading), Toast.LENGTH_LONG).show();
									}

								}
								cursor.close();

							}
						}

					} else {
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.string_please_save_the_video), Toast.LENGTH_SHORT).show();
					}
				} else {
					if (isImageLoaded()) {

						System.out.println("share position " + position);
						sendEventAction("Feature", "Share", "Share Photo", null);
						String filePath = Imagelist.get(position).getLocalPath();
						// The local path can be null, empty or the literal text "null"; each of
						// these counts as image not found.
						if (null != filePath && !filePath.equals("") && !filePath.equals("null")) {
							// Any exception while building the file or URI is reported as image
							// not found rather than ending the activity.
							try {
								File f = new File(filePath);
								if (f != null && f.exists()) {
									Uri uri = Uri.fromFile(f);
									System.out.println("Uri " + uri);
									shareImage(uri);
								} else
									Toast.makeText(getApplicationContext(), getResources().getString(R.string.string_image_not_found), Toast.LENGTH_SHORT).show();
							} catch (Exception e) {
								Toast.makeText(getApplicationContext(), getResources().getString(R.string.string_image_not_found), Toast.LENGTH_SHORT).show();
							}
						} else
							Toast.makeText(getApplicationContext(), getResources().getString(R.string.string_image_not_found), Toast.LENGTH_SHORT).show();

					}
				}
			}
		});

		ibTag.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isImageLoaded()) {
					// Opens geotagging for the whole substore; the current position is not passed.
					startActivity(new Intent(PhotoOptionsActivity.this, GeoTaggingActivity.class).putExtra("place_name", substoreId).putExtra("myalbum", myalbum));
				}
			}
		});

		ibSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (isVideoOptions) {
					String fileName = list.get(position).ImagePath.replaceAll("[/*\":?|<>]", "_");
					int fileHashValue = fileName.hashCode();
					String videoKey = fileHashValue + ".mp4";
					File file = FileUtils.getVideoFilePath(getApplicationContext(), list.get(position).ImagePath);
					// A new download is needed when the file is missing, no id is stored under the
					// key, or no completed flag exists for that id. Otherwise the video counts as
					// saved already.
					if (!file.exists() || 0 == preferenceManager.getLong(videoKey, 0L) || !preferenceManager.getBoolean(String.valueOf(preferenceManager.getLong(videoKey, 0L)), false)) {
						Uri videoUri = Uri.parse(list.get(position).ImagePath);
						DownloadManager.Request request = new DownloadManager.Request(videoUri);
						request.setTitle(getResources().getString(R.string.string_video_downloading));
						request.setDescription(getResources().getString(R.string.string_video_downloading));
						request.allowScanningByMediaScanner();
						request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
						// The file is saved as Movies/<app name>/<key>, so the key also decides
						// the path that FileUtils.getVideoFilePath is expected to find.
						request.setDestinationInExternalPublicDir(Environment.DIRECTORY_MOVIES, getApplicationContext().getString(R.string.app_name) + "/" + videoKey);
						// With an earlier id, its status decides. A success whose file has since
						// been deleted, a failure or a pause leads to a fresh download; pending or
						// running only shows a toast.
						if (0 != preferenceManager.getLong(videoKey, 0L)) {
							DownloadManager.Query query = new DownloadManager.Query();
							query.setFilterById(preferenceManager.getLong(videoKey, 0L));
							Cursor cursor = manager.query(query);
							if (cursor.moveToFirst()) {
								int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
								int status = cursor.getInt(columnIndex);
								if (status == DownloadManager.STATUS_SUCCESSFUL) {
									if (file.exists()) {
										Toast.makeText(PhotoOptionsActivity.this, getResources().getString(R.string.string_already_saved_this_video), Toast.LENGTH_LONG).show();
									} else {
										initializeVideoDownLoad(request, videoKey);
									}

								} else if (status == DownloadManager.STATUS_FAILED) {
									initializeVideoDownLoad(request, videoKey);
								} else if (status == DownloadManager.STATUS_PAUSED) {
									initializeVideoDownLoad(request, videoKey);
								} else if (status == DownloadManager.STATUS_PENDING) {
									Toast.makeText(PhotoOptionsActivity.this, "Video download pending!", Toast.LENGTH_SHORT).show();
								} else if (status == DownloadManager.STATUS_RUNNING) {
									Toast.makeText(PhotoOptionsActivity.this, getResources().getString(R.string.string_video_downloading), Toast.LENGTH_SHORT).show();
								}

							}
							// If the earlier id has no row in DownloadManager, no new download is
							// started from this branch.
							cursor.close();

						} else {
							initializeVideoDownLoad(request, videoKey);

						}

					} else {
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.string_already_saved), Toast.LENGTH_SHORT).show();

					}
				} else {
					// Photo save writes the cached bitmap for the item's local path under the
					// item's image name, and reports the path it got in the callback.
					if (isImageLoaded()) {
						sendEventAction("Feature", "Save", "Save Photo", null);
						saveImage(Imagelist.get(position).getImageName(), BitmapBeanContainer.getBitmapBeanContainer().getBitmap(Imagelist.get(position).getLocalPath()), new Imagesavelistener() {

							@Override
							public void onImageSave(Uri URI, String Path) {
								Toast.makeText(PhotoOptionsActivity.this, getResources().getString(R.string.string_saved_to) + " " + Path, Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			}
		});

		// The top bar's back control goes through onBackPressed so the fromCollage routing also
		// applies to it.
		ivLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PhotoOptionsActivity.this.onBackPressed();
			}
		});
	}

	/**
	 * Allows one video download at a time across all videos, using the id stored under
	 * Download_ID. A new download may start when there is no stored id or the last one succeeded,
	 * failed or paused. If that one is pending or running, only a toast is shown.
	 */
	private void initializeVideoDownLoad(DownloadManager.Request request, String videoKey) {

		if (0 != preferenceManager.getLong(Download_ID, 0L)) {
			DownloadManager.Query query = new DownloadManager.Query();
			query.setFilterById(preferenceManager.getLong(Download_ID, 0L));
			Cursor cursor = manager.query(query);
			// A stored id with no matching row leaves the request unsent and shows nothing.
			if (cursor.moveToFirst()) {
				int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
				int status = cursor.getInt(columnIndex);
				if (status == DownloadManager.STATUS_SUCCESSFUL) {
					startDownLoad(request, videoKey);

				} else if (status == DownloadManager.STATUS_FAILED) {
					startDownLoad(request, videoKey);
				} else if (status == DownloadManager.STATUS_PAUSED) {
					startDownLoad(request, videoKey);
				} else if (status == DownloadManager.STATUS_PENDING) {
					Toast.makeText(this, getResources().getString(R.string.string_previous_video_download_pending), Toast.LENGTH_SHORT).show();
				} else if (status == DownloadManager.STATUS_RUNNING) {
					Toast.makeText(this, getResources().getString(R.string.string_please_wait_to_finish_previous_video_download), Toast.LENGTH_SHORT).show();
				}

			}
			cursor.close();

		} else {
			startDownLoad(request, videoKey);

		}

	}

	/**
	 * Asks for confirmation before queuing. The positive button carries the cancel text and only
	 * closes the dialog; the negative button carries the OK text and performs the download.
	 */
	private void startDownLoad(final DownloadManager.Request request, final String videoKey) {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setMessage(getResources().getString(R.string.string_do_you_want_to_save_video)).setCancelable(false).setPositiveButton(getResources().getString(R.string.text_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		}).setNegativeButton(getResources().getString(R.string.string_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				// The new id is stored twice: under Download_ID for the one-at-a-time check, and
				// under the video's key so share and save can look up its status.
				long download_id = manager.enqueue(request);
				SharedPreferences.Editor PrefEdit = preferenceManager.edit();
				PrefEdit.putLong(Download_ID, download_id);
				PrefEdit.putLong(videoKey, download_id);
				// commit writes the preferences synchronously, so a click right after confirming
				// already sees the new id.
				PrefEdit.commit();
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.string_download_will_start_in_background), Toast.LENGTH_LONG).show();
			}
		});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();

	}

	/**
	 * The collage directory always counts as loaded. Any other photo counts as loaded once its URL
	 * is absent from the shared set of image URLs still downloading. This reads Imagelist, so it
	 * depends on onResume having filled that list.
	 */
	private boolean isImageLoaded() {
		if (substoreId.equals(Const.DIR_MY_Collage)) {
			return true;
		} else
			return !VSCacheImageView.arrDownloadingStatus.contains(Imagelist.get(position).getImageUrl());
	}

	@Override
	public void onViewPagerClick() {
		// Opens the full-screen viewer at the current position and finishes this screen, so back
		// from the viewer does not return here.
		startActivity(new Intent(PhotoOptionsActivity.this, FullScreenImageActivity.class).putExtra("PlaceName", substoreId).putStringArrayListExtra("imageArraylist", imageArraylist).putExtra("position", position)
				.putExtra("myalbum", myalbum));
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the video flag when the activity is destroyed; a new instance sets it again from
		// its intent in onCreate.
		isVideoOptions = false;
	}

}

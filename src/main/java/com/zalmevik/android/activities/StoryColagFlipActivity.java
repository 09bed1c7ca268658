/*
 * Shows the user's saved story albums as a list of thumbnails with titles. Tapping a row opens a
 * player, and a selection mode lets the user delete albums or share one. Rows are loaded from
 * DataAccessManager into the list field, which GridAdapter renders and the click handlers change.
 * The select flag and selectionCount hold the selection state; updateView and the button handlers
 * keep them in step with the on-screen check marks. Sharing runs from showEditDialog to
 * createStoryZip, which gathers the album's images, optional audio and a metadata.json.
 * createZipFile then compresses those files, and backUpload sends the archive from a worker thread
 * through uploadFile, with toasts posted back to the UI thread.
 */
package com.zalmevik.android.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.zalmevik.android.R;
import com.zalmevik.android.communicationhandler.Const;
import com.zalmevik.android.communicationhandler.DataAccessManager;
import com.zalmevik.android.utils.CustomeTextView;
import com.zalmevik.android.utils.FileUtils;
import com.zalmevik.android.utils.MultipartUtility;
import com.zalmevik.android.utils.SmartApplication;
import com.zalmevik.android.utils.VSCacheImageView;
import com.zalmevik.android.volley.CommunicationHandler;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Of the communication callbacks, the success and failure ones only print and the cache one is
 * empty.
 */
public class StoryColagFlipActivity extends SmartSuperActivity implements
		CommunicationHandler.CommunicationHandlerCallBack {
	private Button btCreateAlbum;
	private RelativeLayout rlEmptyView;
	Button ibClear, ibSelectAll, btnDelete, btnShare, btnOptions;
	CustomeTextView tvToptitle;
	ListView lvPhotos;
	/**
	 * Created at construction and replaced in prepareViews when albums exist; the delete handler
	 * later calls notifyDataSetChanged on whichever instance is current.
	 */
	GridAdapter adapter = new GridAdapter();
	/**
	 * Every branch in this class compares CURRENT_ACTIVITY_TYPE against this value, so it is the
	 * only type with any behaviour.
	 */
	public static int STORY = 1;
	ImageLoader imageLoader;
	/**
	 * Position i in this list is row position i in lvPhotos; the adapter, click handlers and
	 * updateView all index it that way.
	 */
	ArrayList<StorySelection> list = new ArrayList<StorySelection>();
	/**
	 * Reused buffer that getSelectedPhotosIds clears and refills with the story ids of selected
	 * rows, in list order.
	 */
	ArrayList<String> Ids = new ArrayList<String>();
	LinearLayout linManageOptions, linClearSelect;
	/**
	 * Count of selected rows, which drives the visibility of the manage options and the share
	 * button; updateView changes it one step at a time and the bulk handlers set it directly.
	 */
	private int selectionCount;
	public static String ACTIVITY_TYPE = "ACTIVITY_TYPE";
	private int CURRENT_ACTIVITY_TYPE;
	/**
	 * True while selection mode is on; row taps then toggle selection instead of opening the
	 * player.
	 */
	boolean select = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_story_flip_colage);
		// Must run first, because prepareViews and setActionListeners dereference the view fields
		// it assigns.
		initComponents();
		prepareViews();
		initTopViewBar();
		setActionListeners();
	}

	private void initComponents() {
		ibClear = (Button) findViewById(R.id.activity_story_flip_colage_ib_clear);
		tvToptitle = (CustomeTextView) findViewById(R.id.activity_story_flip_colage_tv_top_title);
		btnDelete = (Button) findViewById(R.id.activity_story_flip_colage_btn_delete);
		btnShare = (Button) findViewById(R.id.activity_story_flip_colage_btn_share);
		ibSelectAll = (Button) findViewById(R.id.activity_story_flip_colage_ib_select_all);
		lvPhotos = (ListView) findViewById(R.id.activity_story_flip_colage_gv_photos);
		linManageOptions = (LinearLayout) findViewById(R.id.activity_story_flip_colage_lin_manage_optins);
		linClearSelect = (LinearLayout) findViewById(R.id.activity_story_flip_colage_lin_clear_all);
		btnOptions = (Button) findViewById(R.id.activity_story_flip_colage_btn_options);
		rlEmptyView = (RelativeLayout) findViewById(R.id.album_emplt_view);
		btCreateAlbum = (Button) findViewById(R.id.ceate_album_button);
	}

	private void prepareViews() {
		// The launching intent must carry a "bundle" extra. A missing ACTIVITY_TYPE defaults to
		// STORY.
		Bundle bundle = getIntent().getBundleExtra("bundle");
		CURRENT_ACTIVITY_TYPE = bundle.getInt(ACTIVITY_TYPE, STORY);
		imageLoader = SmartApplication.getInstance().getImageLoader();
		if (CURRENT_ACTIVITY_TYPE == STORY) {
			tvToptitle.setText(getResources().getString(
					R.string.string_my_album));
		}
		list.clear();
		if (CURRENT_ACTIVITY_TYPE == STORY) {

			// Each album row is read by position: column 0 is the story id, 1 the thumbnail path,
			// 2 an integer id parsed with Integer.parseInt (a non-numeric value throws
			// NumberFormatException), 3 the album name.
			List<List<String>> datalist = DataAccessManager
					.getStoryAlbum();
			if (datalist.size() > 0) {

				for (int i = 0; i < datalist.size(); i++) {

					List<String> column = datalist.get(i);

					list.add(new StorySelection(column.get(1), column.get(0),
							Integer.parseInt(column.get(2)), column.get(3)));
				}

				adapter = new GridAdapter();
				lvPhotos.setAdapter(adapter);
				lvPhotos.setVisibility(View.VISIBLE);
				rlEmptyView.setVisibility(View.GONE);
				btnOptions.setVisibility(View.VISIBLE);
			} else {
				// With no albums, no adapter is attached here and only the empty view with its
				// create-album button is shown.
				btnOptions.setVisibility(View.GONE);
				lvPhotos.setVisibility(View.GONE);
				rlEmptyView.setVisibility(View.VISIBLE);
			}
		}
	}

	private void updateView(int index, boolean selected) {
		// Converts a list position to a child index among the visible rows; for example, position
		// 12 with first visible position 10 gives child 2. Off-screen rows return early, leaving
		// selectionCount unchanged.
		View v = lvPhotos.getChildAt(index - lvPhotos.getFirstVisiblePosition());
		if (v == null)
			return;
		ImageView selView = (ImageView) v
				.findViewById(R.id.listphotoadpter_iv_check_img);
		if (selected) {
			selView.setVisibility(View.VISIBLE);
			if (linManageOptions.getVisibility() != View.VISIBLE) {
				linManageOptions.setVisibility(View.VISIBLE);
			}
			// Counts once per call, so callers pass the row's state after toggling it rather than
			// calling twice for one row.
			selectionCount++;
		} else {
			selView.setVisibility(View.GONE);
			// Keeps the count from going below zero, for example when the clear handler resets it
			// to 0 and then deselects each row through this method.
			if (selectionCount > 0) {
				selectionCount--;
			}
			if (selectionCount == 0
					&& linManageOptions.getVisibility() != View.GONE) {
				linManageOptions.setVisibility(View.GONE);
			}

		}
		// Sharing is only offered for a single selected album
		if (selectionCount == 1) {
			btnShare.setVisibility(View.VISIBLE);

		} else {
			btnShare.setVisibility(View.GONE);
		}
	}

	/**
	 * Uploads only after the archive is written: backUpload receives the same path and email,
	 * while a ZipException shows a failure toast and nothing is sent.
	 */
	public void createZipFile(ArrayList<File> files, String zipPath, String email) {
		try {
			ZipFile zipFile = new ZipFile(zipPath);
			ZipParameters parameters = new ZipParameters();
			parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
			parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
			zipFile.createZipFile(files, parameters);
			new backUpload(zipPath, email).execute();
		} catch (ZipException e) {
			Log.e("Exception", e.getLocalizedMessage());
			if (CURRENT_ACTIVITY_TYPE == STORY) {
				Toast.makeText(getApplicationContext(),
						getString(R.string.story_share_fail),
						Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * Runs on backUpload's worker thread, so every toast below is posted with runOnUiThread.
	 */
	private void uploadFile(String fileName, String email) {
		// On API levels above Gingerbread the current thread's StrictMode policy is replaced with
		// one that permits everything, so network access on this thread is not flagged.
		if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		File uploadFile = new File(fileName);
		// Stays empty for any activity type other than STORY, and is sent that way in the query.
		String type = "";

		if (CURRENT_ACTIVITY_TYPE == STORY) {
			type = "story";
		} 
		try {
			// Only the recipient address is URL-encoded; the user id from DataAccessManager is
			// appended as returned.
			String url = Const.baseurlDotNet + Const.URL_SHARE_OBJECT
					+ "?toEmail=" + URLEncoder.encode(email, "UTF-8") + "&fromEmail="
					+ DataAccessManager.getUserId() + "&type=" + type
					+ "&PartnerId=ATT";
			System.out.println("share url " + url);
			MultipartUtility multipart = new MultipartUtility(url, "UTF-8");
			// The zip is sent as one file part named "request", and finish returns the server's
			// reply as a list of lines.
			multipart.addFilePart("request", uploadFile);
			List<String> response = multipart.finish();
			System.out.println("SERVER REPLIED:");
			// Only the first reply line is parsed. A success toast appears only when
			// ShareObject_V1Result.Status equals "Success" ignoring case; other statuses show
			// nothing, and JSON errors are only logged.
			if (response.size() > 0) {
				try {
					JSONObject obj = new JSONObject(response.get(0));
					JSONObject shareObj = obj
							.getJSONObject("ShareObject_V1Result");

					if (shareObj
							.getString("Status")
							.equalsIgnoreCase(
									"Success")) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (CURRENT_ACTIVITY_TYPE == STORY) {
									Toast.makeText(
											getApplicationContext(),
											getString(R.string.story_share_success)
													+ " " + email,
											Toast.LENGTH_SHORT).show();
								}
							}
						});

					}

				} catch (JSONException e) {
					Log.e("Exception", e.getLocalizedMessage());
				}

			}

			for (String line : response) {
				System.out.println(line);
			}
		} catch (IOException ex) {
			System.err.println(ex);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (CURRENT_ACTIVITY_TYPE == STORY) {
						Toast.makeText(getApplicationContext(),
								getString(R.string.story_share_fail),
								Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	/**
	 * Only the first selected id is shared; the share button is visible only when exactly one
	 * album is selected.
	 */
	private void createStoryZip(String email) {
		getSelectedPhotosIds();
		if (Ids.size() > 0) {
			ArrayList<File> imgzip = new ArrayList<File>();
			ArrayList<StoryMemeberData> listData = new ArrayList<StoryMemeberData>();
			List<List<String>> StoryImages = DataAccessManager
					.getStoryAlbumImages(Ids.get(0));
			List<List<String>> StoryStockImages = DataAccessManager
					.getStoryAlbumStockImages(Ids.get(0));

			// Takes the larger of the two counts so the loop covers both lists. With 3 user images
			// and 1 stock image, size is 3 and the order is user0, stock0, user1, user2.
			int size = 0;
			if (StoryImages.size() > StoryStockImages.size()) {
				size = StoryImages.size();
			} else {
				size = StoryStockImages.size();
			}

			// Interleave user images and stock images
			for (int i = 0; i < size; i++) {

				if (i < StoryImages.size()) {

					// User image columns are read as 4 text, 0 path, 3 capture date, 1 id, 5 text
					// colour and 6 font. Stock images below get colour "#000" and an empty font
					// instead.
					StoryMemeberData data = new StoryMemeberData(StoryImages
							.get(i).get(4), StoryImages.get(i).get(0),
							StoryImages.get(i).get(3),
							StoryImages.get(i).get(1),
							StoryImages.get(i).get(5),
							StoryImages.get(i).get(6));
					listData.add(data);
				}

				if (i < StoryStockImages.size()) {

					StoryMemeberData data = new StoryMemeberData(
							StoryStockImages.get(i).get(4),
							StoryStockImages.get(i).get(0),
							StoryStockImages.get(i).get(3),
							StoryStockImages.get(i).get(1), "#000", "");
					listData.add(data);
				}
			}

			// The metadata has the form {type, title?, array:[{text, textColor, textFont,
			// imageName}], audio?}. Each imageName is the bare file name of the file added to
			// imgzip in the same order.
			JSONObject mainObject = new JSONObject();
			try {

				List<List<String>> AlbumDatalist = DataAccessManager
						.getStoryAlbumData(Ids.get(0));

				mainObject.put("type", "Story");
				if (AlbumDatalist != null && AlbumDatalist.size() > 0) {
					mainObject.put("title", AlbumDatalist.get(0).get(3));
				}

				JSONArray jsonArray = new JSONArray();
				for (int i = 0; i < listData.size(); i++) {
					File imageFile = new File(listData.get(i).ImgPath);
					JSONObject imageObject = new JSONObject();
					imageObject.put("text", listData.get(i).ImgText);
					imageObject.put("textColor", listData.get(i).ImgTextColor);
					imageObject.put("textFont", listData.get(i).ImgTextFont);
					imageObject.put("imageName", imageFile.getName());
					jsonArray.put(imageObject);
					imgzip.add(imageFile);

				}
				mainObject.put("array", jsonArray);

				// Audio is included only when an album row exists and FileUtils reports that the
				// file named in column 4 is present; the metadata then records its file name.
				if (AlbumDatalist != null
						&& AlbumDatalist.size() > 0
						&& FileUtils.isAudiofileExit(
								AlbumDatalist.get(0).get(4), this)) {
					File audiofile = FileUtils.getDownloadAudioFilePath(this,
							AlbumDatalist.get(0).get(4));
					imgzip.add(audiofile);
					mainObject.put("audio", audiofile.getName());

				}

				File metaDataFile = new File(
						FileUtils.getExtractShareZipPath(this) + "/"
								+ "metadata.json");
				// Any earlier metadata.json at this path is deleted before the new one is written.
				if (metaDataFile.exists()) {
					FileUtils.delete(metaDataFile);
				}

				FileWriter fw = new FileWriter(metaDataFile);
				BufferedWriter out = new BufferedWriter(fw);
				out.write(mainObject.toString());
				out.close();
				imgzip.add(metaDataFile);

			} catch (JSONException e) {
				Log.e("Exception", e.getLocalizedMessage());
				Toast.makeText(getApplicationContext(),
						getString(R.string.story_share_fail),
						Toast.LENGTH_SHORT).show();
			} catch (IOException e) {
				Log.e("Exception", e.getLocalizedMessage());
				Toast.makeText(getApplicationContext(),
						getString(R.string.story_share_fail),
						Toast.LENGTH_SHORT).show();
			}
			// The archive is built only when at least one file was collected.
			if (imgzip.size() > 0) {
				String zipPath = FileUtils.getShareZipPath(this);
				createZipFile(imgzip, zipPath, email);

			}
		}
	}

	private void setActionListeners() {

		btnShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (CURRENT_ACTIVITY_TYPE == STORY) {
					showEditDialog(STORY);
				}
			}
		});
		// In selection mode a tap flips the row's flag and updates its check mark; otherwise
		// StoryPlayActivity starts with the row's story id as the "StoryId" extra.
		lvPhotos.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				if (select) {
					list.get(position).toggle();
					updateView(position, list.get(position).selected);
				} else {
					if (CURRENT_ACTIVITY_TYPE == STORY) {
						startActivity(new Intent(StoryColagFlipActivity.this,
								StoryPlayActivity.class).putExtra("StoryId",
								list.get(position).StoryId));
					}
				}
			}
		});

		// Clears every row's flag and hides the manage options, but leaves selection mode on.
		ibClear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (list.size() > 0) {
					selectionCount = 0;
					linManageOptions.setVisibility(View.GONE);
					for (int i = 0; i < list.size(); i++) {
						list.get(i).selected = false;
						updateView(i, list.get(i).selected);
					}
				}
			}
		});

		// After confirmation, every selected album is deleted and the list is reloaded from the
		// database with the same column mapping as prepareViews. Selection mode then ends and the
		// selection controls are hidden.
		btnDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showCancelConfirmAlert(getResources().getString(
						R.string.string_delete_this_album),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								getSelectedPhotosIds();
								if (CURRENT_ACTIVITY_TYPE == STORY) {

									for (int i = 0; i < Ids.size(); i++) {
										DataAccessManager
												.deleteStoryAlbumImages(Ids
														.get(i));
									}
									list.clear();

									List<List<String>> datalist = DataAccessManager
											.getStoryAlbum();
									if (datalist.size() > 0) {

										for (int i = 0; i < datalist.size(); i++) {

											List<String> column = datalist
													.get(i);

											list.add(new StorySelection(column
													.get(1), column.get(0),
													Integer.parseInt(column
															.get(2)), column
															.get(3)));

										}
									}
									// The list is changed in place, so the adapter reads the
									// reloaded rows when notified.
									adapter.notifyDataSetChanged();

									if (list.size() == 0) {
										btnOptions.setVisibility(View.GONE);
										lvPhotos.setVisibility(View.GONE);
										rlEmptyView.setVisibility(View.VISIBLE);
									} else {
										btnOptions
												.setVisibility(View.VISIBLE);
										lvPhotos.setVisibility(View.VISIBLE);
										rlEmptyView.setVisibility(View.GONE);

									}
								}
								select = false;
								selectionCount = 0;
								btnOptions.setText(getResources().getString(
										R.string.text_select));
								linManageOptions.setVisibility(View.GONE);
								linClearSelect.setVisibility(View.GONE);
							}
						}, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();

							}
						});
			}
		});

		ibSelectAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (list.size() > 0) {

					// Sets the count directly instead of going through updateView; with 3 albums
					// it becomes 3, and the share button is hidden.
					selectionCount = list.size();
					btnOptions.setVisibility(View.VISIBLE);
					linManageOptions.setVisibility(View.VISIBLE);
					// Sharing is only offered for a single selected album, as in updateView.
					btnShare.setVisibility(selectionCount == 1 ? View.VISIBLE : View.GONE);
					for (int i = 0; i < list.size(); i++) {
						// Only flags are set here; getView draws the check marks from them when
						// the adapter refreshes.
						list.get(i).selected = true;
						adapter.notifyDataSetChanged();
					}
				}
			}

		});

		btnOptions.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Leaving selection mode deselects every flagged row and resets the count;
				// entering it only flips the flag and relabels the button.
				if (select) {
					select = false;
					btnOptions.setText(getResources().getString(
							R.string.text_select));
					if (list.size() > 0) {
						selectionCount = 0;
						linManageOptions.setVisibility(View.GONE);
						linManageOptions.setVisibility(View.GONE);
						for (int i = 0; i < list.size(); i++) {
							if (list.get(i).selected) {
								list.get(i).selected = false;
								updateView(i, list.get(i).selected);
							}

						}
					}
				} else {
					select = true;
					btnOptions.setText(getResources().getString(
							R.string.text_cancel));
				}
			}
		});

		btCreateAlbum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flags clear the current task, so this screen finishes as
				// ManagePhotosActivity becomes the task's root.
				startActivity(new Intent(StoryColagFlipActivity.this,
						ManagePhotosActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TASK));
			}
		});

	}

	/**
	 * One album row; its selected flag is what getView, getSelectedPhotosIds and the handlers read
	 * as the selection.
	 */
	public class StorySelection {
		public boolean selected = false;
		public String ImageThumbPath, StoryId;
		public int ImgId;
		private String storyName;

		public StorySelection(String ImageThumbPath, String StoryId, int ImgId,
				String storyname) {
			this.selected = false;
			this.ImageThumbPath = ImageThumbPath;
			this.StoryId = StoryId;
			this.ImgId = ImgId;
			this.storyName = storyname;
		}

		public void toggle() {
			selected = !selected;
		}
	}

	/**
	 * Row view cache stored in the row's tag so recycled rows skip findViewById.
	 */
	class Holder {
		ImageView ivCheck;
		VSCacheImageView ivMain;
		CustomeTextView tvAlbumTitle;
	}

	/**
	 * Reads the outer list directly, so any change to that list needs notifyDataSetChanged to
	 * appear on screen.
	 */
	class GridAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			System.out.println("AAA " + list.size());

			return list.size();
		}

		@Override
		public StorySelection getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new holder is built each call, but a recycled row replaces it with the one stored
			// in its tag.
			Holder holder = new Holder();
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.listphotoadapter_album, null);
				holder.ivMain = (VSCacheImageView) convertView
						.findViewById(R.id.listphotoadapter_iv_photo);
				holder.ivCheck = (ImageView) convertView
						.findViewById(R.id.listphotoadpter_iv_check_img);
				holder.tvAlbumTitle = (CustomeTextView) convertView
						.findViewById(R.id.listphotoadapter_album_title);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// The check mark is set on every bind, so recycled rows show their own row's
			// selection.
			if(getItem(position).selected){
				holder.ivCheck.setVisibility(View.VISIBLE);
			}else{
				holder.ivCheck.setVisibility(View.GONE);
			}
			// Decode a downsampled thumbnail to save memory
			BitmapFactory.Options options=new BitmapFactory.Options();
			// The first decode only fills in the image size; inSampleSize is then chosen for a 90
			// by 90 target before the real decode.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(getItem(position).ImageThumbPath, options);
			int inSampleSize= calculateInSampleSize(options,90, 90);
			
			options.inSampleSize=inSampleSize;
			options.inJustDecodeBounds=false;
			Bitmap bit=BitmapFactory.decodeFile(getItem(position).ImageThumbPath, options);
			
			// A failed decode returns null and leaves whatever bitmap the reused view already
			// holds.
			if(bit!=null){
				holder.ivMain.setImageBitmap(bit);
			}
			
			holder.tvAlbumTitle.setText(getItem(position).storyName);
			return convertView;
		}
	}

	/**
	 * Rebuilds Ids from scratch, so it reflects the selection at the moment it is called.
	 */
	public void getSelectedPhotosIds() {
		Ids.clear();
		for (int i = 0; i < list.size(); i++) {
			StorySelection album = list.get(i);
			if (album.selected) {
				Ids.add(album.StoryId);
			}
		}
	}

	@Override
	public void successCBwithMethod(String mMethod, String mResponse) {
		System.out.println("succes from " + mMethod + " " + mResponse);
	}

	@Override
	public void failureCBwithMethod(String mMethod, String mError) {
		System.out.println("succes from " + mMethod + " " + mError);
	}

	@Override
	public void cacheCBwithMethod(String mMethod, String mResponse) {

	}

	private void showEditDialog(final int type) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getResources().getString(R.string.text_share));
		alert.setMessage(getResources().getString(
				R.string.string_enter_email_to_share_album));
		final EditText input = new EditText(this);
		alert.setView(input);
		// The listeners are left empty because the positive button's click handler is replaced
		// after show().
		alert.setPositiveButton(getResources().getString(R.string.send),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});

		alert.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		final AlertDialog dialog = alert.create();
		dialog.show();
		// Override the positive button so the dialog stays open on invalid input
		Button b = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String email = input.getText().toString();
				Pattern emailPattern = Patterns.EMAIL_ADDRESS;
				final Matcher emailMatcher = emailPattern.matcher(email);
				// A match with Patterns.EMAIL_ADDRESS builds the zip here on the UI thread before
				// dismissing; a non-match keeps the dialog open and shows a toast.
				if (emailMatcher.matches()) {
					if (STORY == type) {
						createStoryZip(email);
					} 
					dialog.dismiss();
				} else {
					Toast.makeText(
							getApplicationContext(),
							getResources().getString(
									R.string.string_enter_proper_email_address),
									Toast.LENGTH_SHORT).show();
				}
			}

		});
	}

	/**
	 * Shows a progress dialog, runs uploadFile off the UI thread, then dismisses the dialog if it
	 * is still showing.
	 */
	class backUpload extends AsyncTask<Void, Void, Void> {
		ProgressDialog dialog;
		private String email;
		private String zipPath;

		public backUpload(String zipPath, String email) {
			this.email = email;
			this.zipPath = zipPath;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog.show(StoryColagFlipActivity.this,
					getResources().getString(R.string.text_please_wait),
					getResources().getString(R.string.string_loading));
		}

		@Override
		protected Void doInBackground(Void... params) {
			uploadFile(zipPath, email);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}

	/**
	 * Holds one story image's fields; createStoryZip writes only the text, colour, font and path
	 * to the metadata, and CaptureDate and ImgId are only stored.
	 */
	class StoryMemeberData {
		String ImgText, ImgPath, CaptureDate, ImgId, ImgTextColor, ImgTextFont;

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
}

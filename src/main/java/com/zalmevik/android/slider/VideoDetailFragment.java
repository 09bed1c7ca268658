/*
 * Builds one pager page for a PhotoSelection item: a thumbnail or image, a centred spinner, and
 * for videos a play button that opens PlayerActivity. The constructor stores its arguments in
 * fields and also in the fragment arguments. onCreate reads them back when the fields are empty,
 * then injects the proxy cache server that the play handler needs. On play, the handler uses the
 * local video file if one exists. It switches to the proxy URL when that file is missing or when
 * the download recorded for it in SharedPreferences has not finished.
 */
package com.zalmevik.android.slider;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.danikula.videocache.HttpProxyCacheServer;
import com.zalmevik.android.R;
import com.zalmevik.android.communicationhandler.Const;
import com.zalmevik.android.exoplayer.PlayerActivity;
import com.zalmevik.android.utils.FileUtils;
import com.zalmevik.android.utils.PhotoSelection;
import com.zalmevik.android.utils.SmartApplication;
import com.zalmevik.android.utils.TouchImageView;
import com.zalmevik.android.utils.VSCacheImageView;

import java.io.File;
import java.util.ArrayList;

import javax.inject.Inject;

public class VideoDetailFragment extends Fragment {
	/**
	 * Set in onCreate through the application's network component, so it is null before onCreate
	 * runs.
	 */
	@Inject
	HttpProxyCacheServer proxyCacheServer;
 	private static final String IMAGE_DATA_EXTRA = "resId";
	boolean isZoom;
	private int position;
	private ImageView mImageView;
	private ArrayList<PhotoSelection> arrLists;
	String albumName;
	boolean isFromVideoOptions;
	private SharedPreferences preferenceManager;

	public VideoDetailFragment() {
		
	}
	public VideoDetailFragment(ArrayList<PhotoSelection> imagelist, String placeName, boolean isZoom, int position,boolean isFromVideoOptions) {
		arrLists = imagelist;
		albumName = placeName;
		this.isZoom = isZoom;
		this.position = position;
		this.isFromVideoOptions= isFromVideoOptions;
		// Kept in arguments too, so a page the system rebuilds after process death has them.
		Bundle args = new Bundle();
		args.putParcelableArrayList("list", imagelist);
		args.putString("albumName", placeName);
		args.putBoolean("isZoom", isZoom);
		args.putInt("position", position);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
		// Arguments are read only when the list is missing, as after the empty constructor; a
		// retained instance keeps its fields and skips this.
		if (arrLists == null && getArguments() != null) {
			arrLists = getArguments().getParcelableArrayList("list");
			albumName = getArguments().getString("albumName");
			isZoom = getArguments().getBoolean("isZoom");
			position = getArguments().getInt("position");
		}
		((SmartApplication) getActivity().getApplication()).getNetComponent().inject(this);

	}

 
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		FrameLayout frameLayout = new FrameLayout(getContext());
		FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		frameLayout.setLayoutParams(fl);

		final ProgressBar progressBar = new ProgressBar(getContext());
		FrameLayout.LayoutParams pbl = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		pbl.gravity = Gravity.CENTER;
		progressBar.setLayoutParams(pbl);

		ImageView ivPlayButton = new ImageView(getContext());
		FrameLayout.LayoutParams pivl = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		pivl.gravity = Gravity.CENTER;
 		ivPlayButton.setLayoutParams(pivl);
		ivPlayButton.setImageResource(R.drawable.play_icon);

		final VSCacheImageView imageView;

		if (isZoom) {

			imageView = new TouchImageView(getContext());
		} else
			imageView = new VSCacheImageView(getContext());
		imageView.setAttrIsthumb(false);
		FrameLayout.LayoutParams iVp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		iVp.gravity = Gravity.CENTER;
		imageView.setLayoutParams(iVp);

		imageView.setVsCacheImageLoader(new VSCacheImageView.VscacheImageLoader() {
			@Override
			public void onVscacheImageLoad() {
				if (progressBar != null) {
					progressBar.setVisibility(View.GONE);

				}
			}
		});

		int imgId = 0;
		String imgPath = "";
		frameLayout.setTag(position);
		imageView.setId(position);
		// The media type decides both which path is loaded and whether the play button is added.
		String mediaType = arrLists.get(position).MediaType;
		// Collage items load their thumbnail with id -2; otherwise imgId must parse as an integer,
		// and videos show their thumbnail while other items show their full image.
		if (albumName.equalsIgnoreCase(Const.DIR_MY_Collage)) {
			imgId = -2;
			imgPath = arrLists.get(position).ImageThumbPath;
		} else {
			imgId = Integer.parseInt(arrLists.get(position).imgId);

			if (mediaType.equals(Const.MEDIA_VIDEO)) {
				imgPath = arrLists.get(position).ImageThumbPath;
			} else

				imgPath = arrLists.get(position).ImagePath;

		}

		imageView.load(imgPath, imgId, false, position);

		frameLayout.addView(imageView);
		// Only video pages get the play button, so the click handler set below can fire only for
		// them.
		if (mediaType.equals(Const.MEDIA_VIDEO)) {
			frameLayout.addView(ivPlayButton);
		}

		frameLayout.addView(progressBar);

		if (ivPlayButton != null) {
			ivPlayButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Local file looked up for this item's remote path; its existence picks the
					// branch below.
					File file = FileUtils.getVideoFilePath(getActivity(), arrLists.get(
							position).ImagePath);

	// for convert videoName to unique videoName for file name to save ------------------
					int imageKey = arrLists.get(position).ImagePath
							.replaceAll("[/*\":?|<>]", "_").hashCode();
					// Characters / * " : ? | < > become underscores before hashing; for example
					// "a/b:c" becomes "a_b_c", and its hashCode plus ".mp4" is the preference key,
					// which may start with a minus sign.
					String fileName = imageKey + ".mp4";
	// end-------------------------------------
					preferenceManager = PreferenceManager
							.getDefaultSharedPreferences(getContext());
					Uri uri = null;
					if (file.exists()) {
						uri = Uri.fromFile(file);
						System.out.println("Uri "+uri);
						// The key maps to a DownloadManager id, where 0 means none recorded, and
						// that id as a string maps to a flag. Download status is checked only when
						// an id exists and its flag is not true; otherwise the local file is
						// played.
						if (0 != preferenceManager.getLong(fileName, 0)
								&& !preferenceManager
										.getBoolean(
												String.valueOf(preferenceManager
														.getLong(fileName,
																0)), false)) {
							DownloadManager.Query query = new DownloadManager.Query();
							query.setFilterById(preferenceManager.getLong(
									fileName, 0));
							DownloadManager dm = (DownloadManager) getContext()
									.getApplicationContext()
									.getSystemService(
											Context.DOWNLOAD_SERVICE);
							Cursor c = dm.query(query);
							// With no row for the id the local file URI is kept. Failed, paused,
							// pending and running all stream through the proxy instead, so only a
							// successful or unlisted download plays from disk.
							if (c.moveToFirst()) {
								int columnIndex = c
										.getColumnIndex(DownloadManager.COLUMN_STATUS);
								int status = c.getInt(columnIndex);
								if (status == DownloadManager.STATUS_FAILED) {
								 	String proxyUrl =proxyCacheServer.getProxyUrl(arrLists.get(position).ImagePath);
									uri= Uri.parse(proxyUrl);

								} else if (status == DownloadManager.STATUS_PAUSED) {
 									String proxyUrl =proxyCacheServer.getProxyUrl(arrLists.get(position).ImagePath);
									uri= Uri.parse(proxyUrl);

								} else if (status == DownloadManager.STATUS_PENDING) {
 									String proxyUrl =proxyCacheServer.getProxyUrl(arrLists.get(position).ImagePath);
									uri= Uri.parse(proxyUrl);

								} else if (status == DownloadManager.STATUS_RUNNING) {

 									String proxyUrl =proxyCacheServer.getProxyUrl(arrLists.get(position).ImagePath);
									uri= Uri.parse(proxyUrl);
								}
							}
							// Closed on every path through the query, whether or not a row was
							// found.
							c.close();
						}
					}
					else {
						System.out.println("loaded video from server");

						// No file on disk: the proxy URL for the remote path is played.
						String proxyUrl =proxyCacheServer.getProxyUrl(arrLists.get(position).ImagePath);
						uri= Uri.parse(proxyUrl);

					}
					// The chosen URI goes to PlayerActivity as the intent data.
					Intent playerIntent = new Intent(getContext(),
							PlayerActivity.class).setData(uri);
					startActivity(playerIntent);
				}
			});
		}
		return frameLayout;
	}

	/**
	 * Only the MEDIA_MOUNTED state returns true; a read-only mount has its own state value, so it
	 * returns false.
	 */
	public boolean isExternalStorageWritable() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}
		return false;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

}

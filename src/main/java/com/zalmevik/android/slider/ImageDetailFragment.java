/*
 * Builds in code one pager page that shows a single image from a list: a full-size FrameLayout
 * holding the image view, a centred spinner and a play icon that stays hidden. The constructor
 * fixes the list, album name, zoom flag and index, and onAttach replaces the stored context with
 * the host activity before onCreateView builds views with it. The image view hides the spinner
 * from its load callback and passes taps to the listener given to setOnViewPageItemClickListener.
 */
package com.zalmevik.android.slider;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zalmevik.android.R;
import com.zalmevik.android.bean.ImageDeatilBean;
import com.zalmevik.android.communicationhandler.Const;
import com.zalmevik.android.utils.TouchImageView;
import com.zalmevik.android.utils.VSCacheImageView;

import java.util.List;

public class ImageDetailFragment extends Fragment {
	boolean isZoom;
	private int position;
	OnViewPagerItemClick onViewPagerItemClick;
	private List<ImageDeatilBean> arrLists;
	String albumName;
	Context context;

	public ImageDetailFragment() {

	}

	public ImageDetailFragment(Context context,
			List<ImageDeatilBean> imagelist, String placeName, boolean isZoom,
			int position) {
		this.context = context;
		arrLists = imagelist;
		albumName = placeName;
		this.isZoom = isZoom;
		this.position = position;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this object across configuration changes, so the list and flags set by the
		// constructor are still there when the view is rebuilt.
		setRetainInstance(true);

	}

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
		// Views are created with the current activity, not with the context passed to the
		// constructor.
		context = activity;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		FrameLayout frameLayout = new FrameLayout(context);
		FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		frameLayout.setLayoutParams(fl);
		final ProgressBar progressBar = new ProgressBar(context);
		FrameLayout.LayoutParams pbl = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		pbl.gravity = Gravity.CENTER;
		progressBar.setLayoutParams(pbl);

		final ImageView ivImage = new ImageView(context);
		FrameLayout.LayoutParams pivl = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		pivl.gravity = Gravity.CENTER;
		ivImage.setImageResource(R.drawable.play_icon);
		ivImage.setLayoutParams(pivl);
		// The play icon is added to the layout but nothing here makes it visible.
		ivImage.setVisibility(View.GONE);

		final VSCacheImageView imageView;

		// Both branches are typed as VSCacheImageView, so the calls below work the same whether or
		// not pinch zoom is enabled.
		if (isZoom) {
			imageView = new TouchImageView(context);
		} else
			imageView = new VSCacheImageView(context);
		imageView.setAttrIsthumb(false);
		FrameLayout.LayoutParams iVp = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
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

		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// A tap before any listener is set does nothing.
				if (onViewPagerItemClick != null)
					onViewPagerItemClick.onViewPagerClick();
			}
		});

		int imgId = 0;
		String imgPath = "";
		// Tagging the page and giving the image view the index as its id lets either be found by
		// position.
		frameLayout.setTag(position);
		imageView.setId(position);
		// If the album name or the collage constant is null, no list item is read and only the
		// placeholder drawable is shown.
		if (albumName != null && Const.DIR_MY_Collage != null) {
			if (albumName.equalsIgnoreCase(Const.DIR_MY_Collage)) {
				// For the collage album the id is -2 and the thumbnail URL is loaded; for another
				// album, index 3 loads item 3's own id and full URL.
				imgId = -2;
				imgPath = arrLists.get(position).getImageThumbUrl();
			} else {
				imgId = arrLists.get(position).getImageId();
				imgPath = arrLists.get(position).getImageUrl();
			}

			imageView.load(imgPath, imgId, false, position);
		} else
			imageView.setImageResource(R.drawable.image_loader);

		// Adding order sets drawing order: the image is at the bottom, with the spinner and the
		// icon above it.
		frameLayout.addView(imageView);
		frameLayout.addView(progressBar);
		frameLayout.addView(ivImage);
		return frameLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	public interface OnViewPagerItemClick {
		void onViewPagerClick();
	}

	public void setOnViewPageItemClickListener(OnViewPagerItemClick itemIClick) {
		this.onViewPagerItemClick = itemIClick;
	}

}

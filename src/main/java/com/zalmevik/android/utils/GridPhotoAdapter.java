/*
 * Feeds a photo grid from two parallel lists, image URLs and image ids, where position n in one
 * matches position n in the other. Each cell view is inflated once, reused through a Holder kept
 * in its tag, and resized to a third of the grid's width. It is then asked to load the URL and id
 * for its position. The constructor shows a short toast when the URL list is empty.
 */
package com.zalmevik.android.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.zalmevik.android.R;

import java.util.ArrayList;

public class GridPhotoAdapter extends BaseAdapter {

	Context context;
	ArrayList<String> imageArraylist;
	ImageLoader imageLoader;
	ArrayList<Integer> imageIdList;

	public GridPhotoAdapter(Context context, ArrayList<String> imageArraylist,ArrayList<Integer> imageIdList) {
		this.context=context;
		this.imageArraylist=imageArraylist;
		this.imageIdList=imageIdList;
		imageLoader=SmartApplication.getInstance().getImageLoader();

		if (imageArraylist.size()<=0) {
			Toast.makeText(context, context.getResources().getString(R.string.string_no_photos_in_this_album), Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	public int getCount() {
		return imageArraylist.size();
	}

	@Override
	public String getItem(int position) {
		return imageArraylist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public static class Holder {
		public VSCacheImageView ivPhoto;

		public Holder(View conView) {
			ivPhoto = (VSCacheImageView) conView.findViewById(R.id.gridphotoadpter_iv_photo);
		}
	}

	@Override
	public View getView(int position, View conView, ViewGroup parent) {
		final Holder holder;

		if (conView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			conView = inflater.inflate(R.layout.gridphotoadapter, null);
			holder = new Holder(conView);
			conView.setTag(holder);
		} else {
			holder = (Holder) conView.getTag();
		}

		// The parent must be a GridView; the cast fails for any other container.
		GridView gvPhotos = (GridView) parent;
		// Three columns with two horizontal gaps: a 1080-pixel grid with spacing 6 gives (1080 -
		// 12) / 3 = 356 wide, and the height is 356 minus the vertical spacing.
		int width = (gvPhotos.getWidth() - (gvPhotos.getHorizontalSpacing() * 2)) / 3;
		// The grid reports width 0 before its first layout, so the size is only applied once it is
		// known.
		if(width > 0) {
			AbsListView.LayoutParams parms = new AbsListView.LayoutParams(width, width - gvPhotos.getVerticalSpacing());
            conView.setLayoutParams(parms);
        }


		// imageIdList must be at least as long as imageArraylist, or get(position) throws for the
		// trailing cells.
		holder.ivPhoto.load(getItem(position),imageIdList.get(position), true,position);

		return conView;
	}
}

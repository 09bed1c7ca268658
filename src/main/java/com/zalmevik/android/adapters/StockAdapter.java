/*
 * Adapts a list of StockAudio items to a three-column grid. Each cell shows an image loaded from
 * the item's file path and a check mark that is visible only while the item's toggle is set. Cells
 * are sized from the grid's measured width when they are first inflated, and item ids are simply
 * positions.
 */
package com.zalmevik.android.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.zalmevik.android.R;
import com.zalmevik.android.bean.StockAudio;
import com.zalmevik.android.utils.VSCacheImageView;

import java.util.ArrayList;

public class StockAdapter extends BaseAdapter {
	/**
	 * The constructor replaces this empty list with the caller's list reference, so later changes
	 * to that list show after the grid is told its data changed.
	 */
	private ArrayList<StockAudio> list = new ArrayList<StockAudio>();
	private final Activity activity;
	private final GridView gallery;

	public StockAdapter(ArrayList<StockAudio> list, Activity activity,
			GridView gallery) {
		this.list = list;
		this.activity = activity;
		this.gallery = gallery;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public StockAudio getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = new Holder();
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(
					R.layout.gridphotoadapter, null);
			holder.ivMain = (VSCacheImageView) convertView
					.findViewById(R.id.gridphotoadpter_iv_photo);
			holder.ivCheck = (ImageView) convertView
					.findViewById(R.id.gridphotoadpter_iv_check_img);

			convertView.setTag(holder);

			// Calculate width of column
			
			int width = (gallery.getWidth() - ( gallery.getHorizontalSpacing()* 2)) / 3;
			// For example, a 1080 px grid with 10 px horizontal spacing gives (1080 - 20) / 3 =
			// 353, so a cell is 353 wide and 353 minus the vertical spacing tall. Before the grid
			// is laid out its width is 0, the result is not positive, and the cell keeps its
			// layout's own size. Recycled cells keep whatever size they received here.
			if(width > 0)
			{
				AbsListView.LayoutParams params = new AbsListView.LayoutParams( width, width-gallery.getVerticalSpacing());
				convertView.setLayoutParams(params);
			}

		} else {
			holder = (Holder) convertView.getTag();
		}

		// Visibility is set on every bind because a recycled cell still shows the check state of
		// its previous item.
		if (getItem(position).isToggle())
			holder.ivCheck.setVisibility(View.VISIBLE);
		else
			holder.ivCheck.setVisibility(View.GONE);

		// The image view is tagged with its position before loading, and the same position is also
		// passed to load.
		holder.ivMain.setTag(position);
		holder.ivMain.load(getItem(position).getFilePath(), -1, true, position);

		return convertView;

	}

	public class Holder {
		public ImageView ivCheck;
		public VSCacheImageView ivMain;
	}
}

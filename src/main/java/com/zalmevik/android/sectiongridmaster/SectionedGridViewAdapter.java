/*
 * Flattens the section cursors into a table of list rows, each being either a section title or a
 * run of up to childrenInRow images. The views are built in code. The constructor works out how
 * many cells fit across, the gap between them and each section's first position over all sections,
 * and lays out the row table once. getView reads the table to build or reuse a title TextView or a
 * LinearLayout of cells, and bindCell fills each cell from its section's cursor. setData decides
 * which cells show the tick.
 */
package com.zalmevik.android.sectiongridmaster;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmevik.android.R;
import com.zalmevik.android.communicationhandler.Const;
import com.zalmevik.android.utils.PhotoSelection;
import com.zalmevik.android.utils.VSCacheImageView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Shows a Dataset in a ListView as a grid with sections: each section is a title row followed by
 * rows of square thumbnails, as many to a row as fit the list's width, with equal gaps. Use
 * gapBetweenChildrenInRow as the list's divider height so the rows are as far apart as the cells.
 * A tap on a thumbnail goes to the OnGridItemClickListener. Positions count the images over all
 * sections from 0, in Dataset order. The list height given to the constructor is not needed for
 * this layout.
 */
public class SectionedGridViewAdapter extends BaseAdapter {

	public interface OnGridItemClickListener {
		/**
		 * sectionName is the section's title, position the image's position over all sections,
		 * mediaType and id what Dataset.addImageUrl was given, holder the tapped cell.
		 */
		void onGridItemClicked(String sectionName, int position, View v, String mediaType, int id, ButtonViewHolder holder);
	}

	/**
	 * The views of one cell, kept as the cell's tag.
	 */
	public static class ButtonViewHolder {
		public ImageView ivSelect;
		public VSCacheImageView ivVscache;
		/**
		 * Updated on every bind, since the same cell is reused for other images as the list
		 * scrolls.
		 */
		public int positionInSection;
		ImageView ivPlay;
	}

	/**
	 * These are the two view types getViewTypeCount reports; ListView reuses a view only for a row
	 * of the same type.
	 */
	private static final int TYPE_HEADER = 0;
	private static final int TYPE_ROW = 1;

	private final Context context;
	private final int gridItemSize;
	private final int childrenInRow;
	private final int gap;
	private final ArrayList<String> sectionNames = new ArrayList<String>();
	private final ArrayList<Cursor> sectionCursors = new ArrayList<Cursor>();
	/** Position of each section's first image over all sections. */
	private final ArrayList<Integer> sectionOffsets = new ArrayList<Integer>();
	/** Each list row: its section, and the position in the section of its first image, or -1 for the title. */
	private final ArrayList<int[]> rows = new ArrayList<int[]>();
	private OnGridItemClickListener listener;
	private ArrayList<PhotoSelection> data;

	/**
	 * gridItemSize must be above 0, since the cells per row are found by dividing by it. Example:
	 * a width of 1080 and items of 250 give 4 cells per row and a gap of (1080 − 1000) / 5 = 16,
	 * so 5 gaps and 4 cells fill the width exactly. An item wider than the list still gets 1 cell
	 * per row, with its negative gap raised to 0.
	 */
	public SectionedGridViewAdapter(Context context, LinkedHashMap<String, Cursor> cursorMap, int listWidth, int listHeight,
			int gridItemSize) {
		this.context = context;
		this.gridItemSize = gridItemSize;
		childrenInRow = Math.max(1, listWidth / gridItemSize);
		gap = Math.max(0, (listWidth - childrenInRow * gridItemSize) / (childrenInRow + 1));
		int offset = 0;
		for (Map.Entry<String, Cursor> entry : cursorMap.entrySet()) {
			int section = sectionNames.size();
			sectionNames.add(entry.getKey());
			sectionCursors.add(entry.getValue());
			// The running offset before this section is counted is the position of its first image
			// over all sections.
			sectionOffsets.add(offset);
			int count = entry.getValue().getCount();
			offset += count;
			// A title row is marked by -1 in place of a first position. A section of 10 images, 4
			// to a row, adds rows starting at 0, 4 and 8; an empty section adds only its title.
			rows.add(new int[] { section, -1 });
			for (int first = 0; first < count; first += childrenInRow) {
				rows.add(new int[] { section, first });
			}
		}
	}

	public void setListener(OnGridItemClickListener listener) {
		this.listener = listener;
	}

	/**
	 * The items at the same positions as the images; a selected item shows a tick on its cell.
	 */
	public void setData(ArrayList<PhotoSelection> data) {
		this.data = data;
	}

	/**
	 * The gap between two cells of a row, and at the row's ends.
	 */
	public int gapBetweenChildrenInRow() {
		return gap;
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the row's int pair {section, first position in section}, the same pair
		// getItemViewType reads.
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return rows.get(position)[1] < 0 ? TYPE_HEADER : TYPE_ROW;
	}

	@Override
	public boolean isEnabled(int position) {
		// Rows are not tapped as a whole; their cells are.
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int[] row = rows.get(position);
		if (row[1] < 0) {
			// ListView hands back only a view of this row's type, so the cast matches what was
			// built here before.
			TextView title = (TextView) convertView;
			if (title == null) {
				title = new TextView(context);
				// Falls back to 8 pixels when the cells have no gap.
				int padding = gap > 0 ? gap : 8;
				title.setPadding(padding, padding, padding, 0);
				title.setTextColor(Color.DKGRAY);
				title.setTextSize(16);
			}
			title.setText(sectionNames.get(row[0]));
			return title;
		}
		LinearLayout rowView = (LinearLayout) convertView;
		if (rowView == null) {
			rowView = new LinearLayout(context);
			rowView.setOrientation(LinearLayout.HORIZONTAL);
			rowView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, gridItemSize));
			// Every row view gets all childrenInRow cells, so it can be reused for any row,
			// including a short last row.
			for (int i = 0; i < childrenInRow; i++) {
				rowView.addView(createCell());
			}
		}
		Cursor cursor = sectionCursors.get(row[0]);
		for (int i = 0; i < childrenInRow; i++) {
			View cell = rowView.getChildAt(i);
			int positionInSection = row[1] + i;
			// Cells past the section's end in its last row are hidden but keep their space.
			// Example: with 10 images and 4 to a row, the row starting at 8 shows two cells and
			// hides two.
			if (positionInSection < cursor.getCount()) {
				cell.setVisibility(View.VISIBLE);
				bindCell(cell, row[0], positionInSection);
			} else {
				cell.setVisibility(View.INVISIBLE);
			}
		}
		return rowView;
	}

	private View createCell() {
		FrameLayout cell = new FrameLayout(context);
		LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(gridItemSize, gridItemSize);
		// Only a left margin is set; the gap on the row's right is the width left over.
		cellParams.leftMargin = gap;
		cell.setLayoutParams(cellParams);

		ButtonViewHolder holder = new ButtonViewHolder();
		holder.ivVscache = new VSCacheImageView(context);
		holder.ivVscache.setAttrIsthumb(true);
		holder.ivVscache.setScaleType(ImageView.ScaleType.CENTER_CROP);
		cell.addView(holder.ivVscache, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		holder.ivPlay = new ImageView(context);
		holder.ivPlay.setImageResource(R.drawable.play_icon);
		cell.addView(holder.ivPlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		holder.ivSelect = new ImageView(context);
		holder.ivSelect.setImageResource(android.R.drawable.checkbox_on_background);
		cell.addView(holder.ivSelect, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));

		// bindCell finds the cell's views again through this tag.
		cell.setTag(holder);
		return cell;
	}

	private void bindCell(View cell, int section, int positionInSection) {
		final ButtonViewHolder holder = (ButtonViewHolder) cell.getTag();
		Cursor cursor = sectionCursors.get(section);
		// The section's one cursor is shared by all its cells, so every column is read right after
		// the move.
		cursor.moveToPosition(positionInSection);
		String url = cursor.getString(cursor.getColumnIndex(Dataset.COLUMN_URL));
		final int id = cursor.getInt(cursor.getColumnIndex(Dataset.COLUMN_ID));
		final String mediaType = cursor.getString(cursor.getColumnIndex(Dataset.COLUMN_MEDIA_TYPE));
		final String sectionName = sectionNames.get(section);
		// This is the position over all sections. It is the index into data and the value the
		// listener gets. Example: the third image of a section whose offset is 6 is at position 6
		// + 2 = 8.
		final int position = sectionOffsets.get(section) + positionInSection;

		holder.positionInSection = positionInSection;
		holder.ivPlay.setVisibility(Const.MEDIA_VIDEO.equals(mediaType) ? View.VISIBLE : View.GONE);
		// With no data, or a position past its end, the cell shows no tick.
		boolean selected = data != null && position < data.size() && data.get(position).selected;
		holder.ivSelect.setVisibility(selected ? View.VISIBLE : View.GONE);
		holder.ivVscache.load(url, id, true, position);

		// A new click listener is set on every bind so that it carries this image's values, not
		// those of the image the reused cell showed before. It calls listener without a null
		// check, so setListener must be called before the first tap.
		cell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onGridItemClicked(sectionName, position, v, mediaType, id, holder);
			}
		});
	}
}

/*
 * Supplies spinner rows from a list of strings. The closed view and the dropdown rows both inflate
 * the platform dropdown item and set the app typeface from SmartSuperActivity. Only the closed
 * view greys its first item, which the list is expected to hold as a prompt. The list is held by
 * reference, not copied.
 */
package com.zalmevik.android;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalmevik.android.activities.SmartSuperActivity;

import java.util.ArrayList;

/**
 * Adapter over a fixed list. Observers are ignored, so later changes to the list are never
 * pushed to the spinner.
 */
public class SpinnerAdapter implements android.widget.SpinnerAdapter {

	/**
	 * Read on every call; positions from the spinner index straight into it, so they must stay
	 * below its size.
	 */
	ArrayList<String> items;
	Context mContext;

	public SpinnerAdapter(ArrayList<String> items, Context context) {
		this.items = items;
		this.mContext = context;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public int getCount() {
		// With no observers kept, the count is read afresh each time the spinner asks.
		return items.size();
	}

	@Override
	public String getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item id is the position, so ids shift if the list order changes. This is why
		// hasStableIds reports false.
		return position;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Both views inflate the same platform dropdown item, whose root is a
			// CheckedTextView. The TextView cast depends on that.
			convertView = LayoutInflater.from(mContext).inflate(
					android.R.layout.simple_spinner_dropdown_item, null);
		}
		// convertView is either freshly inflated here or a view this adapter returned before, so
		// it is always the dropdown item's text view.
		TextView tv = (TextView) convertView;
		tv.setTypeface(SmartSuperActivity.CUSTOME_TYPEFACE);
		tv.setText(getItem(position));
		// Shows the position-0 prompt in the hint colour, so it reads as a placeholder in the
		// closed spinner.
		if (position == 0) {
			tv.setTextColor(tv.getHintTextColors());
		}
		return convertView;
	}

	@Override
	public int getItemViewType(int position) {
		return 1;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public View getDropDownView(int position, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					android.R.layout.simple_spinner_dropdown_item, null);
		}
		TextView tv = (TextView) convertView;
		tv.setTypeface(SmartSuperActivity.CUSTOME_TYPEFACE);
		// Dropdown rows, the prompt row included, keep the layout's normal text colour.
		tv.setText(getItem(position));
		return convertView;
	}
}

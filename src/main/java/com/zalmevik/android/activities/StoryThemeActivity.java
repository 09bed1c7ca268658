/*
 * Shows five named themes as list rows, each with an icon, a name and a check box, and sends the
 * chosen row's index to the filter screen. The field checkPosition is shared by the row click
 * listener, each row's check box listener and getView: a tap stores the index and calls
 * notifyDataSetChanged, and the redraw checks only the row at that index. Next, when a network is
 * available, forwards the incoming "list" extra with "auto" set to true and "theme" set to the
 * index, packed in a Bundle under "bundle", to StoryFilterActivity and closes this screen.
 * Previous just closes it.
 */
package com.zalmevik.android.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.zalmevik.android.R;
import com.zalmevik.android.utils.CustomeTextView;
import com.zalmevik.android.utils.NetworkReachability;

import java.util.ArrayList;
import java.util.List;

public class StoryThemeActivity extends SmartSuperActivity implements
		View.OnClickListener {

	private CustomeTextView tvAddText, tvNext, tvPrevious;
	private ListView listView;
	/**
	 * Index of the selected theme. It starts at 0, so the first row is checked before any tap and
	 * 0 is sent if the user never picks one.
	 */
	private int checkPosition = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_story_theme);
		initComponents();
		initTopViewBar();

		// Views must be found first, because prepareViews sets the adapter on listView and
		// setActionListeners attaches listeners to the found views.
		prepareViews();
		setActionListeners();
	}

	private void initComponents() {
		tvAddText = (CustomeTextView) findViewById(R.id.storytheme_tv_addtitle);
		tvNext = (CustomeTextView) findViewById(R.id.storytheme_tv_next);
		tvPrevious = (CustomeTextView) findViewById(R.id.storytheme_tv_previous);
		listView = (ListView) findViewById(R.id.storytheme_listview);
	}

	private void prepareViews() {
		// The order of these strings fixes each theme's index (0 normal, 1 storm, 2 tangy, 3 dust,
		// 4 zap), which must match the icon chosen by position in getView and the "theme" value
		// sent on Next.
		ArrayList<String> titlelist = new ArrayList<String>();
		titlelist.add(getString(R.string.filter_effect_normal));
		titlelist.add(getString(R.string.filter_effect_storm));
		titlelist.add(getString(R.string.filter_effect_tangy));
		titlelist.add(getString(R.string.filter_effect_dust));
		titlelist.add(getString(R.string.filter_effect_zap));

		ThemeAdapter adapter = new ThemeAdapter(this, R.layout.row_audio_list,
				titlelist);
		listView.setAdapter(adapter);

	}

	private void setActionListeners() {
		tvAddText.setOnClickListener(this);
		tvNext.setOnClickListener(this);
		tvPrevious.setOnClickListener(this);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Storing the index and redrawing every visible row moves the check mark, because
				// getView sets each check box from checkPosition.
				checkPosition = position;
				((ThemeAdapter) parent.getAdapter()).notifyDataSetChanged();
			}
		});

	}

	@Override
	public void onClick(View v) {

		if (v == tvAddText) {

		} else if (v == tvNext) {

			// Without a network the toast is shown and the user stays on this screen with the
			// selection kept.
			if (NetworkReachability.isNetworkAvailable(getApplicationContext())) {
				Bundle b = new Bundle();
				// The photo list is passed on exactly as it arrived in this activity's intent.
				b.putParcelableArrayList("list",
						getIntent().getParcelableArrayListExtra("list"));
				b.putBoolean("auto", true);
				b.putInt("theme", checkPosition);
				startActivity(new Intent(this, StoryFilterActivity.class)
						.putExtra("bundle", b));
				// Finishing keeps this screen off the back stack, so going back from the filter
				// screen skips it.
				finish();
			} else {
				Toast.makeText(
						this,
						getResources().getString(
								R.string.string_internet_connection_appears_to_be_online),
						Toast.LENGTH_SHORT).show();
			}

		} else if (v == tvPrevious) {
			finish();
		}

	}

	class ThemeAdapter extends ArrayAdapter<String> {
		public ThemeAdapter(Context context, int resource, List<String> objects) {
			super(context, resource, objects);
		}

		@Override
		public int getCount() {
			return super.getCount();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// The holder keeps the row's subviews in the view's tag, so a recycled row skips the
			// findViewById lookups.
			Holder holder = new Holder();

			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.row_audio_list, null);
				holder.img_icon = (ImageView) convertView
						.findViewById(R.id.row_audio_img_icon);
				holder.checkBox = (CheckBox) convertView
						.findViewById(R.id.row_audio_check);
				holder.tvName = (CustomeTextView) convertView
						.findViewById(R.id.row_audio_name);
				holder.tvDate = (CustomeTextView) convertView
						.findViewById(R.id.row_audio_date);
				holder.tvSize = (CustomeTextView) convertView
						.findViewById(R.id.row_audio_size);

				// Date and size are hidden only when a row is first inflated; recycled rows come
				// from this same path and stay hidden.
				holder.img_icon.setColorFilter(Color.TRANSPARENT);
				holder.tvDate.setVisibility(View.GONE);
				holder.tvSize.setVisibility(View.GONE);

				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			// The check state is set on every bind because a recycled row still shows whatever
			// state its previous position had.
			if (checkPosition == position) {
				holder.checkBox.setChecked(true);

			} else {
				holder.checkBox.setChecked(false);
			}

			// The listener is replaced on each bind so it holds this row's position. Tapping the
			// box has the same effect as tapping the row.
			holder.checkBox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					checkPosition = position;
					notifyDataSetChanged();

				}
			});

			holder.tvName.setText(getItem(position));

			// The icon follows the same position order as the titles built in prepareViews.
			if (position == 0) {
				holder.img_icon.setImageResource(R.drawable.img_normal);
			} else if (position == 1) {
				holder.img_icon.setImageResource(R.drawable.img_storm);
			} else if (position == 2) {
				holder.img_icon.setImageResource(R.drawable.img_tangy);
			} else if (position == 3) {
				holder.img_icon.setImageResource(R.drawable.img_dust);
			} else if (position == 4) {
				holder.img_icon.setImageResource(R.drawable.img_zap);
			}

			return convertView;
		}
	}

	class Holder {
		CheckBox checkBox;
		ImageView img_icon;
		CustomeTextView tvName, tvDate, tvSize;
	}
}

/*
 * Shows a grid of twelve collage template pictures. Tapping one opens ActivityColageTemplate with
 * the tapped position as CollageType. The Back key and the inherited ivLeft button share one path:
 * if sm.isMenuShowing() is true, they only call sm.toggle(false); otherwise they open
 * CollagesListActivity and finish this screen.
 */
package com.zalmevik.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.zalmevik.android.R;
import com.zalmevik.android.collagemaker.ActivityColageTemplate;

import java.util.ArrayList;

public class CollageTemplateSelectionActivity extends SmartSuperActivity
{
	GridView gvCollageTemplate;
	ArrayList<Integer> list = new ArrayList<Integer>();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collage_template_selection);
		initComponents();
		prepareViews();
		initTopViewBar();
		// Listeners are set last, after initTopViewBar, because the ivLeft listener is attached
		// inside setActionListener.
		setActionListener();
	}

	public void initComponents()
	{
		gvCollageTemplate = (GridView) findViewById(R.id.activity_collage_temp_selection_gv_photos);
	}

	public void prepareViews()
	{
		// The order added here fixes each template's grid position, so template1 is at 0 and
		// template12 is at 11.
		list.add(R.drawable.collage_template1);
		list.add(R.drawable.collage_template2);
		list.add(R.drawable.collage_template3);
		list.add(R.drawable.collage_template4);
		list.add(R.drawable.collage_template5);
		list.add(R.drawable.collage_template6);
		list.add(R.drawable.collage_template7);
		list.add(R.drawable.collage_template8);
		list.add(R.drawable.collage_template9);
		list.add(R.drawable.collage_template10);
		list.add(R.drawable.collage_template11);
		list.add(R.drawable.collage_template12);
		// The adapter reads the list field, so it shows whatever has been added by the time the
		// grid asks for rows.
		gvCollageTemplate.setAdapter(new CollageTemplateAdapter());
	}

	public void setActionListener()
	{
		gvCollageTemplate.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id)
			{
				// CollageType is the zero-based grid position; for example, tapping the third cell
				// sends 2, which is collage_template3.
				startActivity(new Intent(CollageTemplateSelectionActivity.this, ActivityColageTemplate.class).putExtra("CollageType", position));

			}
		});
		ivLeft.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The top-left button uses the same route as the Back key.
				onBackPressed();

			}
		});
	}

	@Override
	public void onBackPressed()
	{

		// Back closes the menu first when it is showing and only leaves the screen on a later
		// press.
		if (sm.isMenuShowing())
		{
			sm.toggle(false);
		}
		else
		{
			// Leaving always opens the collage list and finishes this screen, instead of going
			// back to whatever screen came before it.
			startActivity(new Intent(CollageTemplateSelectionActivity.this, CollagesListActivity.class));
			finish();
		}
	}

	class CollageTemplateAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return list.size();
		}

		@Override
		public Integer getItem(int position)
		{
			return list.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			Holder holder;
			// Views are reused: a new row inflates the layout and stores its holder in the tag,
			// and a reused row takes the holder back from the tag.
			if (convertView == null)
			{
				holder = new Holder();
				convertView = getLayoutInflater().inflate(R.layout.collageadapter, null);
				holder.ivMain = (ImageView) convertView.findViewById(R.id.gridphotoadpter_iv_photo);
				convertView.setTag(holder);
			}
			else
			{
				holder = (Holder) convertView.getTag();
			}
			// Each cell shows the drawable resource id stored at its position.
			holder.ivMain.setImageResource(list.get(position));

			return convertView;
		}

		class Holder
		{
			ImageView ivMain;
			ImageView ivCheck;
		}
	}

}

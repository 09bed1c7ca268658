/*
 * Sets up a screen holding a grid whose adapter inflates a cell layout with an image view, and
 * attaches an item click listener to that grid. The adapter reports a count of zero, null items
 * and an id of zero for every item.
 */
package com.zalmevik.android.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.zalmevik.android.R;

public class MySnappsActivity extends SmartSuperActivity{
	
	
	GridView gvPhotosGrid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_snapps);
		initComponents();
		initTopViewBar();
		prepareViews();
		setActionListeners();
	
	}

	private void initComponents() {
		gvPhotosGrid = (GridView) findViewById(R.id.activity_my_snapps_gv_photos);
		
	}


	private void prepareViews() {
		// The adapter must be set after initComponents has found the grid; onCreate calls them in
		// that order.
		gvPhotosGrid.setAdapter(new MyAdapter());
		
	}

	private void setActionListeners() {
		gvPhotosGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			private ProgressDialog dialog;

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
			}
		});
	}
	
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// A recycled cell is reused as is; a layout is inflated only when no view is passed
			// in.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.mysnappsadapter,null);
			}
			ImageView ivphotos = (ImageView)convertView.findViewById(R.id.gridphotoadpter_iv_my_snapps);
			
			return convertView;
		}
	}


}

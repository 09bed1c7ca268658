/*
 * Shows the items passed in the launching Intent as a full-screen swipeable pager, and closes when
 * the close button is tapped. onCreate inflates the layout, then initComponents builds the adapter
 * from the extras and jumps to the requested page, and setActionListeners wires the button.
 */
package com.zalmevik.android.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;

import com.zalmevik.android.R;
import com.zalmevik.android.slider.VSViewPager;
import com.zalmevik.android.slider.ViewPagerVideoAdapter;

import java.util.ArrayList;

public class FullScreenGridImageActivity extends FragmentActivity implements View.OnClickListener{
	
	private VSViewPager viewPager;
	private ViewPagerVideoAdapter imageAdapter;

	private Button btnClose;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fullscreen_grid);

		initComponents();
		prepareViews();
		setActionListeners();
	}

	private void initComponents() {
		viewPager = (VSViewPager) findViewById(R.id.fullscreengrid_viewpager);
		btnClose = (Button) findViewById(R.id.fullscreengrid_btn_close);
		// The list arrives as a serializable extra under "arrLists" and is cast to a raw
		// ArrayList. A missing "isZoom" extra counts as true.
		imageAdapter = new ViewPagerVideoAdapter(getSupportFragmentManager(), FullScreenGridImageActivity.this,(ArrayList) getIntent().getSerializableExtra("arrLists"), getIntent().getBooleanExtra("isZoom", true),false);
		viewPager.setAdapter(imageAdapter);
		// Without "doubleTapSelectedIndex" the pager opens on page 0, and the move to the chosen
		// page is animated.
		viewPager.setCurrentItem(getIntent().getIntExtra("doubleTapSelectedIndex", 0), true);
	}

		private void prepareViews()
		{			
			
		}
		
		private void setActionListeners() {
			btnClose.setOnClickListener(this);
		}
		
		@Override
		public void onClick(View v) {
			// This is an identity check: only the close button is registered with this listener,
			// so any other view does nothing.
			if (btnClose == v) {
				finish();
			}
		}
	
}

/*
 * Shows one place's images full screen in a pager. The images come from the shared
 * ImageBeanContainer, looked up by the "PlaceName" extra. The page on screen is kept both in
 * position and in the shared Const.POSITION, which other screens read to know which image was last
 * viewed. Leaving by back or by the close button opens PhotoOptionsActivity with the place name,
 * position and album flag, and then finishes. The adapter is rebuilt in onResume from the
 * unchanged launch Intent, so every resume shows the list afresh at the launch position.
 */
package com.zalmevik.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.zalmevik.android.R;
import com.zalmevik.android.bean.ImageBeanContainer;
import com.zalmevik.android.bean.ImageDeatilBean;
import com.zalmevik.android.communicationhandler.Const;
import com.zalmevik.android.slider.VSViewPager;
import com.zalmevik.android.slider.ViewPagerImageAdapter;

import java.util.List;

public class FullScreenImageActivity extends FragmentActivity implements View.OnClickListener {
	
	private VSViewPager viewPager;
	private ViewPagerImageAdapter imageAdapter;

	private Button btnClose;
	/**
	 * Only passed through from the launching Intent to PhotoOptionsActivity.
	 */
	private boolean myalbum;
	private int position;
	private Boolean imageloaded=false;
	private List<ImageDeatilBean> Imagelist;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fullscreen_view);

		initComponents();
		prepareViews();
		setActionListeners();
	}

	private void initComponents() {
		viewPager = (VSViewPager) findViewById(R.id.fullscreen_viewpager);
		btnClose = (Button) findViewById(R.id.fullscreen_btn_close);
	}

	/**
	 * super.onBackPressed already finishes this screen. The next screen is still started
	 * afterwards so the user lands on the photo options for the same place and page.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		startActivity(new Intent(this, PhotoOptionsActivity.class).putExtra("place_name", getIntent().getStringExtra("PlaceName"))
				.putExtra("position", position).putExtra("myalbum", myalbum));
		// Keeps the shared index equal to the page being handed on, even if no page change was
		// ever reported.
		Const.POSITION = position;
	finish();
	}
	

		@Override
		protected void onResume() {
			super.onResume();
			
			// This reads the launch extra again, so a page reached before a pause is replaced by
			// the launch position on resume.
			position = getIntent().getIntExtra("position", 0);
			myalbum = getIntent().getBooleanExtra("myalbum", false);
			Imagelist=ImageBeanContainer.getImageBeanContainer().getImageDetailBean(getIntent().getStringExtra("PlaceName"));
			imageAdapter = new ViewPagerImageAdapter(getSupportFragmentManager(), FullScreenImageActivity.this, Imagelist, getIntent().getStringExtra("PlaceName"),true);
			viewPager.setAdapter(imageAdapter);
			viewPager.setCurrentItem(position);
			
		}
		
		private void prepareViews()
		{
			// The listener is set in onCreate, before onResume supplies an adapter. The pager
			// keeps it across later setAdapter calls, so both position fields follow every swipe.
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int index) {
					position = index;
					Const.POSITION = index;
				}
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) { }
				@Override
				public void onPageScrollStateChanged(int arg0) { }
			});
		}
		
		private void setActionListeners() {
			btnClose.setOnClickListener(this);
		}
		
		@Override
		public void onClick(View v) {
			// The close button reuses the back path, so both exits open PhotoOptionsActivity with
			// the current page.
			if (btnClose == v) {
				onBackPressed();
			}
		}
	
}

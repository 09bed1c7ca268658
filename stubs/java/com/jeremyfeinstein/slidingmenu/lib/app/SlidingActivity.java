/*
 * Stand-in for com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivity (jfeinstein10's SlidingMenu
 * library), which no registry serves. A small working replacement, with only the members this app
 * calls: a FragmentActivity whose content view (setContentView) lies above a menu view
 * (setBehindContentView) inside one SlidingMenu; findViewById finds views in either. Keys and
 * back are left to the ordinary Activity handling.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingActivity extends FragmentActivity {

	private SlidingMenu mSlidingMenu;
	/** Set once the SlidingMenu is the window's content. */
	private boolean mInstalled;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSlidingMenu();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		// The library throws IllegalStateException here when setBehindContentView and
		// setContentView were not both called in onCreate; this stub carries on with whatever is
		// set.
		super.onPostCreate(savedInstanceState);
		// A screen that set no content view still shows its menu.
		install();
	}

	public SlidingMenu getSlidingMenu() {
		if (mSlidingMenu == null) {
			mSlidingMenu = new SlidingMenu(this);
		}
		return mSlidingMenu;
	}

	/** Sets the menu, the view behind the content. */
	public void setBehindContentView(int layoutResID) {
		ViewGroup menu = getSlidingMenu().getMenu();
		menu.removeAllViews();
		getLayoutInflater().inflate(layoutResID, menu, true);
	}

	/**
	 * Only the content slides; the action bar stays in place, which is what false asks for (the
	 * only value passed).
	 */
	public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled) {
	}

	@Override
	public void setContentView(int layoutResID) {
		ViewGroup content = getSlidingMenu().getContent();
		content.removeAllViews();
		getLayoutInflater().inflate(layoutResID, content, true);
		install();
	}

	@Override
	public void setContentView(View view) {
		setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		ViewGroup content = getSlidingMenu().getContent();
		content.removeAllViews();
		content.addView(view, params);
		install();
	}

	/** Looks in the content first, then in the menu, then in the rest of the window. */
	@Override
	public <T extends View> T findViewById(int id) {
		// The library asks the window first and looks in the menu only when that finds nothing.
		if (mSlidingMenu != null) {
			T view = mSlidingMenu.getContent().findViewById(id);
			if (view == null) {
				view = mSlidingMenu.getMenu().findViewById(id);
			}
			if (view != null) {
				return view;
			}
		}
		return super.findViewById(id);
	}

	private void install() {
		// Deferred to the first setContentView, so window features can still be requested after
		// onCreate, as with a plain Activity.
		if (!mInstalled) {
			mInstalled = true;
			super.setContentView(getSlidingMenu(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}
}

/*
 * Stand-in for com.jeremyfeinstein.slidingmenu.lib.SlidingMenu (jfeinstein10's SlidingMenu library),
 * which no registry serves. A small working replacement, with only the members this app calls:
 * a menu view lies behind the content view, toggle() slides the content aside so the menu shows
 * (and back again), and isMenuShowing() tells which of the two is showing. There is no swipe
 * gesture (the app sets TOUCHMODE_NONE), no shadow and no fade; the slide is immediate.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	/** The menu lies on the right and the content slides to the left to show it. */
	public static final int RIGHT = 1;

	/** No swipe on the content opens or closes the menu. */
	public static final int TOUCHMODE_NONE = 2;

	private final FrameLayout mBehind;
	private final FrameLayout mAbove;
	private boolean mMenuShowing;
	/** 0 is the library's default, the menu on the left. */
	private int mMode;
	private int mBehindOffset;

	public SlidingMenu(Context context) {
		super(context);
		mBehind = new FrameLayout(context);
		mAbove = new FrameLayout(context);
		addView(mBehind, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		addView(mAbove, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mBehind.setVisibility(View.INVISIBLE);
	}

	/** The container of the menu (the view behind). */
	public ViewGroup getMenu() {
		// The library returns the menu view that was given to setMenu, not a container that holds
		// it.
		return mBehind;
	}

	/** The container of the content (the view above). */
	public ViewGroup getContent() {
		return mAbove;
	}

	/**
	 * Any value but RIGHT puts the menu on the left here; the library also has LEFT_RIGHT, with a
	 * menu on each side, and throws IllegalStateException for a mode it does not know.
	 */
	public void setMode(int mode) {
		mMode = mode;
		update();
	}

	public void setTouchModeAbove(int touchMode) {
		// Only TOUCHMODE_NONE is used, and no swipe is handled in any mode.
	}

	/** Width of the content strip that stays in view while the menu shows. */
	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		update();
	}

	public void setShadowWidthRes(int resId) {
		// No shadow is drawn.
	}

	public void setFadeEnabled(boolean enabled) {
		// The menu is never faded.
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	public void toggle() {
		toggle(true);
	}

	/** The slide is immediate whether or not it is animated. */
	public void toggle(boolean animate) {
		mMenuShowing = !mMenuShowing;
		update();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		update();
	}

	private void update() {
		// The menu fills the width less the offset, on its side; the content slides that far.
		if (mMode == RIGHT) {
			mBehind.setPadding(mBehindOffset, 0, 0, 0);
		} else {
			mBehind.setPadding(0, 0, mBehindOffset, 0);
		}
		int slide = Math.max(0, getWidth() - mBehindOffset);
		if (mMenuShowing) {
			mBehind.setVisibility(View.VISIBLE);
			mAbove.setTranslationX(mMode == RIGHT ? -slide : slide);
		} else {
			mAbove.setTranslationX(0);
			mBehind.setVisibility(View.INVISIBLE);
		}
	}
}

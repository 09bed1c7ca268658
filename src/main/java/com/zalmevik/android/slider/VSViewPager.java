/*
 * Wraps ViewPager's touch handling so that an IllegalArgumentException thrown during a
 * multi-finger gesture is caught. The event is then reported as not handled.
 */
package com.zalmevik.android.slider;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The pager of the photo and video pages. Its pages may be zoomable images (TouchImageView): a
 * zoomed image pans before the page turns, and a pinch that lifts one finger during a drag does
 * not stop the pager.
 */
public class VSViewPager extends ViewPager {

	public VSViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// ViewPager loses track of its pointer when the fingers of a pinch change; the
			// event is then left to the page.
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			// Same handling as in onInterceptTouchEvent, applied to the events the pager has
			// already taken.
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}

/*
 * Presents pageCount pages as an adapter of Integer.MAX_VALUE positions. Every position is folded
 * back with % pageCount, both when asking the listener for a view and when passing on page events.
 * The start position is a multiple of pageCount near the middle, so the first page shown is index
 * 0 and a swipe can go far in either direction.
 */
package com.zalmevik.android.storyhelper;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

/**
 * A ViewPager over pageCount pages that never ends: after the last page comes the first again,
 * and before the first the last. The listener makes each page's view and hears of page changes,
 * always with positions from 0 to pageCount - 1.
 */
public class LoopViewPager extends ViewPager {

	public interface LoopViewPagerListener {
		void onPageSelected(int position);

		void onPageScrollChanged(int state);

		void onPageScroll(int position, float positionOffset, int positionOffsetPx);

		View OnInstantiateItem(int position);
	}

	private final int mPageCount;
	private final LoopViewPagerListener mListener;

	public LoopViewPager(Context context, int pageCount, LoopViewPagerListener listener) {
		super(context);
		mPageCount = pageCount;
		mListener = listener;
		setAdapter(new LoopAdapter());
		if (mPageCount > 0) {
			// Starts in the middle of the endless range, on a first page, so that both
			// directions go on. The listener below is not set yet, so this is no page change.
			int middle = Integer.MAX_VALUE / 2;
			// Example: middle is 1073741823. With 5 pages that is 3 past a multiple of 5, so the
			// pager starts at 1073741820, which is page 0.
			setCurrentItem(middle - middle % mPageCount, false);
		}
		addOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mListener.onPageSelected(position % mPageCount);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				mListener.onPageScroll(position % mPageCount, positionOffset, positionOffsetPixels);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				mListener.onPageScrollChanged(state);
			}
		});
	}

	private class LoopAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// With no pages the adapter is empty, so no item is made for an empty pager.
			return mPageCount > 0 ? Integer.MAX_VALUE : 0;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The same index can be asked for at two positions at once; with 2 pages, for example,
			// the neighbours on both sides are page 1. The listener must therefore return a new
			// view on each call, because addView throws for a view that already has a parent.
			View view = mListener.OnInstantiateItem(position % mPageCount);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key object.
			return view == object;
		}
	}
}

/*
 * Keeps a scroll target, mNextX, that gestures move, and a laid-out position, mCurrentX. Each
 * layout pass works out the difference between them, drops views that left the screen into
 * mRemovedViews, adds adapter views on either side to fill the width, and places the row. Flings
 * run on a Scroller whose position is read on each pass, with a posted requestLayout to keep them
 * going until they stop. A data change or a new adapter clears all views and rebuilds them. The
 * scroll limit mMaxX stays unbounded until the last item has been placed.
 */
package com.zalmevik.android.utils;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * A list that lays its adapter's views side by side, each as high as the list, and scrolls them
 * sideways with drags and flings. Only the views on screen exist; views that scroll off are given
 * back to the adapter as convert views. A tap on a view calls the OnItemClickListener with this
 * list as the parent.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/** Adapter position of the first and one past the last view on screen. */
	private int mLeftViewIndex;
	private int mRightViewIndex;
	/** Scroll position: how far the content is moved to the left. */
	private int mCurrentX;
	/**
	 * The scroll position to reach on the next layout. Gestures and the Scroller write it, and
	 * onLayout clamps it and copies it to mCurrentX.
	 */
	private int mNextX;
	/** Largest scroll position, known once the last view has been laid out. */
	private int mMaxX;
	/** Left edge of the first view on screen, 0 or less. */
	private int mDisplayOffset;
	/**
	 * Set by the observer; onLayout rebuilds the views when it sees it.
	 */
	private boolean mDataChanged;
	private final Scroller mScroller;
	private final GestureDetector mGesture;
	/**
	 * Views taken off screen, queued for the adapter to reuse. poll returns null when the queue is
	 * empty, so the adapter then makes a new view.
	 */
	private final LinkedList<View> mRemovedViews = new LinkedList<View>();

	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			invalidate();
			requestLayout();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A touch stops a running fling, and returning true lets the detector follow the
				// rest of the gesture.
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is the last position minus the new one, so a finger moving left gives
				// a positive value and scrolls further into the list.
				mNextX += (int) distanceX;
				requestLayout();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Velocity is negated because a leftward fling, which has negative velocity,
				// should raise the scroll position. The fling is bounded to 0..mMaxX.
				mScroller.fling(mNextX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight() && e.getY() >= child.getTop()
							&& e.getY() < child.getBottom()) {
						// Children are kept in adapter order from left to right, so child i is
						// adapter item mLeftViewIndex + i. With items 5 to 8 on screen, the third
						// child is item 7.
						int position = mLeftViewIndex + i;
						performItemClick(child, position, mAdapter.getItemId(position));
						return true;
					}
				}
				return false;
			}
		});
		reset();
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	/**
	 * Shows the adapter's items from the start.
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		// Expects a non-null adapter, since an observer is registered on it. The old adapter's
		// observer is removed first, so its changes no longer trigger layouts here.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		mAdapter.registerDataSetObserver(mDataObserver);
		reset();
	}

	@Override
	public View getSelectedView() {
		// Items are only tapped, never selected.
		return null;
	}

	@Override
	public void setSelection(int position) {
		// Items are only tapped, never selected.
	}

	private void reset() {
		mLeftViewIndex = 0;
		mRightViewIndex = 0;
		mCurrentX = 0;
		mNextX = 0;
		// Unbounded until positionItems sees the last item.
		mMaxX = Integer.MAX_VALUE;
		mDisplayOffset = 0;
		mDataChanged = false;
		mScroller.forceFinished(true);
		mRemovedViews.clear();
		// The InLayout variant does not request a layout for each removal; the requestLayout below
		// asks for a single one.
		removeAllViewsInLayout();
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null) {
			return;
		}
		if (mDataChanged) {
			// Items may have changed size or number, so the views are made again at the same
			// scroll position.
			int oldX = mCurrentX;
			reset();
			// Restored after reset has zeroed it. With no children and mCurrentX at 0,
			// fillListRight builds views from item 0 until they reach past the old position plus
			// the width.
			mNextX = oldX;
		}
		// While a fling runs, its current position replaces the gesture target.
		if (mScroller.computeScrollOffset()) {
			mNextX = mScroller.getCurrX();
		}
		// Clamps to 0..mMaxX; reaching either end also stops the fling.
		if (mNextX <= 0) {
			mNextX = 0;
			mScroller.forceFinished(true);
		}
		if (mNextX >= mMaxX) {
			mNextX = mMaxX;
			mScroller.forceFinished(true);
		}
		// dx is how far the views move in this pass: scrolling from 100 to 130 gives dx = -30, so
		// every view shifts 30 px left. Removal runs before filling so that recycled views are
		// available, and filling runs before placing so that new views are placed too.
		int dx = mCurrentX - mNextX;
		removeNonVisibleItems(dx);
		fillList(dx);
		positionItems(dx);
		mCurrentX = mNextX;
		if (!mScroller.isFinished()) {
			// The posted request brings another layout pass, which reads the Scroller again, so
			// the fling moves on each pass until it finishes.
			post(new Runnable() {
				@Override
				public void run() {
					requestLayout();
				}
			});
		}
	}

	private void addAndMeasureChild(View child, int viewPos) {
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params == null) {
			// Default size: as wide as the item wants and as high as the list.
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		// viewPos -1 appends at the right end and 0 inserts at the left, keeping children in
		// adapter order.
		addViewInLayout(child, viewPos, params, true);
		measureItem(child);
	}

	private void measureItem(View child) {
		ViewGroup.LayoutParams params = child.getLayoutParams();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// A positive width or height in the params is used exactly. MATCH_PARENT and WRAP_CONTENT
		// are negative constants, so they give a free width and a height of at most the list's
		// inner height.
		int widthSpec = params.width > 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int heightSpec = params.height > 0 ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(Math.max(height, 0), MeasureSpec.AT_MOST);
		child.measure(widthSpec, heightSpec);
	}

	private void fillList(int dx) {
		int edge = 0;
		// The edges are read before positionItems applies dx, which is why the fill loops add dx
		// to them.
		View child = getChildAt(getChildCount() - 1);
		if (child != null) {
			edge = child.getRight();
		}
		fillListRight(edge, dx);
		edge = 0;
		child = getChildAt(0);
		if (child != null) {
			edge = child.getLeft();
		}
		fillListLeft(edge, dx);
	}

	private void fillListRight(int rightEdge, int dx) {
		// Adds items until the shifted right edge reaches the width or the adapter runs out. With
		// width 500, dx = -30 and the last view ending at 520, 520 - 30 = 490 < 500, so one more
		// view is added.
		while (rightEdge + dx < getWidth() && mRightViewIndex < mAdapter.getCount()) {
			View child = mAdapter.getView(mRightViewIndex, mRemovedViews.poll(), this);
			addAndMeasureChild(child, -1);
			rightEdge += child.getMeasuredWidth();
			mRightViewIndex++;
		}
	}

	private void fillListLeft(int leftEdge, int dx) {
		// Each item added on the left moves mDisplayOffset left by its width, so positionItems
		// starts the row that much earlier.
		while (leftEdge + dx > 0 && mLeftViewIndex > 0) {
			mLeftViewIndex--;
			View child = mAdapter.getView(mLeftViewIndex, mRemovedViews.poll(), this);
			addAndMeasureChild(child, 0);
			leftEdge -= child.getMeasuredWidth();
			mDisplayOffset -= child.getMeasuredWidth();
		}
	}

	private void removeNonVisibleItems(int dx) {
		View child = getChildAt(0);
		// A view whose right edge, after the shift, is at or left of 0 is fully off screen. Its
		// width is added to mDisplayOffset so the first remaining view keeps its place.
		while (child != null && child.getRight() + dx <= 0) {
			mDisplayOffset += child.getMeasuredWidth();
			mRemovedViews.offer(child);
			removeViewInLayout(child);
			mLeftViewIndex++;
			child = getChildAt(0);
		}
		child = getChildAt(getChildCount() - 1);
		// From the right end, views whose shifted left edge is at or past the width are dropped,
		// and mRightViewIndex steps back for each one.
		while (child != null && child.getLeft() + dx >= getWidth()) {
			mRemovedViews.offer(child);
			removeViewInLayout(child);
			mRightViewIndex--;
			child = getChildAt(getChildCount() - 1);
		}
	}

	private void positionItems(int dx) {
		if (getChildCount() > 0) {
			// dx is applied once here, after the removals and additions have already adjusted the
			// offset for views taken off or put on at the left.
			mDisplayOffset += dx;
			int left = mDisplayOffset;
			int top = getPaddingTop();
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (child.isLayoutRequested()) {
					// The item asked for layout (a picture arrived, say), so its size may have changed.
					measureItem(child);
				}
				int childWidth = child.getMeasuredWidth();
				// Views are placed edge to edge starting from mDisplayOffset. After the loop, left
				// is the right edge of the last view.
				child.layout(left, top, left + childWidth, top + child.getMeasuredHeight());
				left += childWidth;
			}
			// With the last item on screen, the scroll limit follows from where it ends.
			if (mRightViewIndex == mAdapter.getCount()) {
				// For example, width 500, scroll position 200 and a last view ending at 600 give
				// mMaxX = 200 + 600 - 500 = 300, the total row width of 800 less the visible 500.
				// It is 0 when the row is narrower than the list.
				mMaxX = Math.max(0, mNextX + left - getWidth());
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The children get the touch too (for pressed states); scrolling and taps are this list's.
		boolean handled = super.dispatchTouchEvent(ev);
		// The detector's result is combined so the list keeps getting the gesture even when no
		// child handles ACTION_DOWN.
		handled |= mGesture.onTouchEvent(ev);
		return handled;
	}
}

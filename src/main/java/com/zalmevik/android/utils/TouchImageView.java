/*
 * Zooms and pans the cached image by driving one Matrix under ScaleType MATRIX. Each new image or
 * view size goes through fitImage, which resets the matrix to the fitted, centred scale and mZoom
 * to 1. Pinch and drag then post changes onto that same matrix, and fixTranslation corrects the
 * edges before every setImageMatrix. mZoom gates panning and what canScrollHorizontally reports.
 */
package com.zalmevik.android.utils;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * A VSCacheImageView that can be zoomed with two fingers and, once zoomed, panned with one. The
 * image starts fitted and centred. A tap still reaches the click listener, and a double tap goes
 * back to the fitted image. While the zoomed image can still move sideways, canScrollHorizontally
 * says so, so a ViewPager around it pans the image before it turns the page.
 */
public class TouchImageView extends VSCacheImageView {

	private static final float MAX_ZOOM = 4f;

	private final Matrix mMatrix = new Matrix();
	private final ScaleGestureDetector mScaleDetector;
	private final GestureDetector mGestureDetector;
	/** Zoom relative to the fitted image: 1 is fitted. */
	private float mZoom = 1f;

	public TouchImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = detector.getScaleFactor();
				// Clamps to 1..MAX_ZOOM and rescales the factor to match: mZoom 3.5 with factor
				// 1.5 gives 5.25, clamped to 4, so the matrix grows by 4 / 3.5, about 1.14.
				float zoom = Math.max(1f, Math.min(MAX_ZOOM, mZoom * factor));
				factor = zoom / mZoom;
				mZoom = zoom;
				mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				fixTranslation();
				setImageMatrix(mMatrix);
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// Called only once a second tap is ruled out, so a double tap does not also click.
				return performClick();
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				fitImage();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (mZoom > 1f) {
					// distanceX and distanceY are the previous position minus the current one, so
					// negating them moves the image with the finger.
					mMatrix.postTranslate(-distanceX, -distanceY);
					fixTranslation();
					setImageMatrix(mMatrix);
				}
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// Before the first layout the view is 0 by 0 and fitImage only resets the matrix;
		// onSizeChanged fits the image again once the size is known.
		fitImage();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	/**
	 * Scales the image to fit the view, centred, and forgets the zoom.
	 */
	private void fitImage() {
		Drawable drawable = getDrawable();
		int viewWidth = getWidth();
		int viewHeight = getHeight();
		mZoom = 1f;
		mMatrix.reset();
		if (drawable != null && viewWidth > 0 && viewHeight > 0 && drawable.getIntrinsicWidth() > 0
				&& drawable.getIntrinsicHeight() > 0) {
			float imageWidth = drawable.getIntrinsicWidth();
			float imageHeight = drawable.getIntrinsicHeight();
			// The smaller ratio keeps the whole image in view: 2000x1000 in a 1080x1920 view gives
			// min(0.54, 1.92) = 0.54, a 1080x540 image moved down (1920 - 540) / 2 = 690.
			float scale = Math.min(viewWidth / imageWidth, viewHeight / imageHeight);
			mMatrix.postScale(scale, scale);
			mMatrix.postTranslate((viewWidth - imageWidth * scale) / 2f, (viewHeight - imageHeight * scale) / 2f);
		}
		setImageMatrix(mMatrix);
	}

	/**
	 * The image's rectangle on the view, or null without an image.
	 */
	private RectF getImageRect() {
		Drawable drawable = getDrawable();
		if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
			return null;
		}
		RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		mMatrix.mapRect(rect);
		return rect;
	}

	/**
	 * Keeps the image over the view: a side larger than the view may not leave a gap at its edge,
	 * and a side smaller than the view stays centred.
	 */
	private void fixTranslation() {
		RectF rect = getImageRect();
		if (rect == null) {
			return;
		}
		float dx = 0;
		float dy = 0;
		int viewWidth = getWidth();
		int viewHeight = getHeight();
		// Example: in a 1080-wide view, a 1600-wide image with left 100 takes the second branch,
		// dx = -100, so its left edge meets the view's.
		if (rect.width() <= viewWidth) {
			dx = (viewWidth - rect.width()) / 2f - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < viewWidth) {
			dx = viewWidth - rect.right;
		}
		if (rect.height() <= viewHeight) {
			dy = (viewHeight - rect.height()) / 2f - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < viewHeight) {
			dy = viewHeight - rect.bottom;
		}
		mMatrix.postTranslate(dx, dy);
	}

	@Override
	public boolean canScrollHorizontally(int direction) {
		RectF rect = getImageRect();
		if (rect == null || mZoom <= 1f) {
			return false;
		}
		if (direction < 0) {
			// The 1-pixel margin keeps float rounding at an edge from claiming room that is not
			// there, which would stop the pager from turning.
			return rect.left < -1f;
		}
		return rect.right > getWidth() + 1f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		// Returning true from ACTION_DOWN on keeps every later event of the gesture coming here,
		// for both detectors.
		mGestureDetector.onTouchEvent(event);
		// A pinch stays with the image; a one-finger drag is left to the pager when the image
		// cannot move further that way (see canScrollHorizontally).
		if (event.getPointerCount() > 1) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return true;
	}
}

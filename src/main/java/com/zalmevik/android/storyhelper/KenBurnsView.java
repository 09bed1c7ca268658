/*
 * Draws one bitmap at a time through a matrix whose scale and offset move from random start values
 * to random end values over five seconds. It redraws on every animation frame until that time is
 * up. showFrame loads the picture, picks new random values, restarts the clock and re-arms the
 * timer that turns the pager. onDraw turns the elapsed share of the frame into the matrix.
 */
package com.zalmevik.android.storyhelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.zalmevik.android.activities.StoryPlayActivity;
import com.zalmevik.android.utils.VSCacheImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

/**
 * Plays the frames of a story one after another, each slowly zooming and panning over its picture
 * (the Ken Burns effect). Each frame's picture is read from its ImgPath file, scaled to the screen. When a frame's time
 * is up the view turns the LoopViewPager given to setPager to its next page; the pager's page
 * change comes back through forceSelected, which shows that frame and tells the
 * onImageLoadListener. Without a pager the first frame stays.
 */
public class KenBurnsView extends View {

	/** How long each frame is shown, in milliseconds. */
	private static final long FRAME_DURATION = 5000;
	/**
	 * Each zoom end point is picked between 1.0 and 1.3 times the covering scale.
	 */
	private static final float MAX_EXTRA_ZOOM = 0.3f;

	public interface onImageLoadListener {
		void onImageLoad(int index);
	}

	private ArrayList<StoryPlayActivity.StoryMemeberData> mData;
	private LoopViewPager mPager;
	private onImageLoadListener mImageLoadListener;
	private Bitmap mBitmap;
	private final Matrix mMatrix = new Matrix();
	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Random mRandom = new Random();
	/**
	 * The uptime at which the current frame appeared; onDraw measures progress from it.
	 */
	private long mStartTime;
	/** Zoom at the start and end of the frame, 1 being the picture just covering the view. */
	private float mFromZoom, mToZoom;
	/** Where the picture is centred at the start and end, 0 to 1 of the room to move. */
	private float mFromX, mFromY, mToX, mToY;

	/**
	 * Posted only while mPager is set, since scheduleNextFrame checks for it before posting.
	 */
	private final Runnable mNextFrame = new Runnable() {
		@Override
		public void run() {
			mPager.setCurrentItem(mPager.getCurrentItem() + 1, true);
		}
	};

	public KenBurnsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Takes the story's frames and shows the first.
	 */
	public void initStoryData(ArrayList<StoryPlayActivity.StoryMemeberData> data) {
		mData = data;
		// Shows frame 0 without telling the listener, unlike forceSelected.
		showFrame(0);
	}

	/**
	 * Shows frame index and tells the listener once its picture is in place.
	 */
	public void forceSelected(int index) {
		// With no frames yet, or an index outside them, nothing changes and the listener is not
		// called.
		if (showFrame(index) && mImageLoadListener != null) {
			mImageLoadListener.onImageLoad(index);
		}
	}

	public void setOnImageLoadListener(onImageLoadListener listener) {
		mImageLoadListener = listener;
	}

	/**
	 * The pager to turn when a frame's time is up; the frame on screen gets its full time from now.
	 */
	public void setPager(LoopViewPager pager) {
		mPager = pager;
		scheduleNextFrame();
	}

	private boolean showFrame(int index) {
		if (mData == null || index < 0 || index >= mData.size()) {
			return false;
		}
		// Decoded on the calling thread. If it comes back null, onDraw draws nothing for this
		// frame.
		mBitmap = VSCacheImageView.getScalledBitmap(new File(mData.get(index).ImgPath));
		// Fresh random values on every call, so the same frame moves differently each time it is
		// shown.
		mFromZoom = 1f + mRandom.nextFloat() * MAX_EXTRA_ZOOM;
		mToZoom = 1f + mRandom.nextFloat() * MAX_EXTRA_ZOOM;
		// For the pan values, 0 lines up the picture's left or top edge with the view's edge and 1
		// lines up its right or bottom edge; see the translate in onDraw.
		mFromX = mRandom.nextFloat();
		mFromY = mRandom.nextFloat();
		mToX = mRandom.nextFloat();
		mToY = mRandom.nextFloat();
		mStartTime = SystemClock.uptimeMillis();
		scheduleNextFrame();
		invalidate();
		return true;
	}

	private void scheduleNextFrame() {
		// Removing the pending turn first keeps at most one turn queued, whether showFrame or
		// setPager called last.
		removeCallbacks(mNextFrame);
		if (mPager != null) {
			postDelayed(mNextFrame, FRAME_DURATION);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int viewWidth = getWidth();
		int viewHeight = getHeight();
		if (mBitmap == null || viewWidth == 0 || viewHeight == 0) {
			return;
		}
		// The elapsed share of the frame, capped at 1 so the picture comes to rest at the end
		// values.
		float progress = Math.min(1f, (SystemClock.uptimeMillis() - mStartTime) / (float) FRAME_DURATION);
		// The smaller of the scales at which the picture covers both sides of the view. Example: a
		// 540×720 picture in a 1080×1920 view gives max(2.0, 2.67) = 2.67.
		float cover = Math.max(viewWidth / (float) mBitmap.getWidth(), viewHeight / (float) mBitmap.getHeight());
		float scale = cover * (mFromZoom + (mToZoom - mFromZoom) * progress);
		// The room to move is how far the scaled picture overhangs the view, and it is never
		// negative because the zoom is at least 1. Example: a zoom of 1.2 takes the example above
		// to a scale of 3.2, or 1728×2304. That leaves 648 by 384 of room, and x = 0.5 shifts the
		// picture left by 324.
		float roomX = mBitmap.getWidth() * scale - viewWidth;
		float roomY = mBitmap.getHeight() * scale - viewHeight;
		float x = mFromX + (mToX - mFromX) * progress;
		float y = mFromY + (mToY - mFromY) * progress;
		mMatrix.setScale(scale, scale);
		mMatrix.postTranslate(-roomX * x, -roomY * y);
		canvas.drawBitmap(mBitmap, mMatrix, mPaint);
		// Keeps redrawing only while the frame is moving; after that the picture holds until the
		// next frame.
		if (progress < 1f) {
			postInvalidateOnAnimation();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The story screen is gone, so no further frame is asked for.
		removeCallbacks(mNextFrame);
	}
}

/*
 * Routes touches on an overlay so that a one-finger drag on the body moves it and a drag on the
 * corner handle turns and scales it. Body notes when a down event reaches it.
 * onInterceptTouchEvent resets that note and, once a drag on the body passes the touch slop, takes
 * the gesture from the main view. onTouchEvent then moves the body by each move's raw delta. The
 * handle's listener works in screen coordinates around the body's centre. All movement is stored
 * as the body's translation, rotation and scale; its layout position stays at the centre.
 */
package com.zalmevik.android.textrotation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zalmevik.android.R;

/**
 * The part SingleFingerView and StickerView share: an overlay that fills its parent and holds one
 * body, the main view with a delete button on its top left corner and a handle on its bottom right
 * corner. Dragging the body with one finger moves it; dragging the handle turns and scales it
 * around its centre. showBackground shows the frame, the button and the handle; hideBackground
 * leaves only the main view. The body moves only while the main view is enabled.
 */
abstract class MovableOverlayView extends FrameLayout {

	/**
	 * Limits for the handle's scale, so the body can neither shrink to nothing nor grow without
	 * end.
	 */
	private static final float MIN_SCALE = 0.3f;
	private static final float MAX_SCALE = 5f;

	private final View mMainView;
	private final ImageView mDeleteButton;
	private final ImageView mHandle;
	private final Body mBody;
	private final GradientDrawable mFrame;
	private final int mTouchSlop;

	/** Whether the finger that is down went down on the body. */
	private boolean mTouchOnBody;
	/**
	 * Becomes true once the finger has moved past the touch slop from the down point; until then,
	 * moves do not shift the body.
	 */
	private boolean mDragging;
	/**
	 * These are raw screen coordinates, so the body's own rotation and scale do not bend the drag.
	 */
	private float mDownX, mDownY, mLastX, mLastY;

	/** Handle drag: the body's centre on screen and the angle, distance, rotation and scale at the start. */
	private float mCentreX, mCentreY, mStartAngle, mStartDistance, mStartRotation, mStartScale;

	MovableOverlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		// 24dp in pixels; this is the size of both the delete button and the handle.
		int handleSize = Math.round(24 * density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		mBody = new Body(context);
		mBody.setPadding(handleSize / 2, handleSize / 2, handleSize / 2, handleSize / 2);
		addView(mBody, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		mFrame = new GradientDrawable();
		mFrame.setColor(Color.TRANSPARENT);
		// A dashed white line about 1dp wide, with dashes 4dp long and gaps of 3dp. It is at least
		// 1 pixel wide on low-density screens.
		mFrame.setStroke(Math.max(1, Math.round(density)), Color.WHITE, 4 * density, 3 * density);

		// Called from this constructor before a subclass's own fields are set, so an
		// implementation must not rely on them.
		mMainView = createMainView(context);
		if (mMainView.getLayoutParams() == null) {
			mMainView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		// Added first, so the button and the handle added after it draw on top.
		mBody.addView(mMainView);

		mDeleteButton = new ImageView(context);
		mDeleteButton.setImageResource(R.drawable.cross);
		mDeleteButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
		mBody.addView(mDeleteButton, new LayoutParams(handleSize, handleSize, Gravity.TOP | Gravity.LEFT));

		mHandle = new ImageView(context);
		mHandle.setImageResource(android.R.drawable.ic_menu_rotate);
		mHandle.setScaleType(ImageView.ScaleType.FIT_CENTER);
		mBody.addView(mHandle, new LayoutParams(handleSize, handleSize, Gravity.BOTTOM | Gravity.RIGHT));
		mHandle.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return onHandleTouch(event);
			}
		});

		// A new overlay starts with the frame, the button and the handle showing.
		showBackground();
	}

	/**
	 * Makes the view the overlay is about, placed in the body behind the button and the handle.
	 */
	abstract View createMainView(Context context);

	View getMainView() {
		return mMainView;
	}

	public ImageView getDeleteButton() {
		return mDeleteButton;
	}

	/**
	 * Shows the dashed frame, the delete button and the handle.
	 */
	public void showBackground() {
		mMainView.setBackground(mFrame);
		mDeleteButton.setVisibility(View.VISIBLE);
		mHandle.setVisibility(View.VISIBLE);
	}

	/**
	 * Leaves only the main view, as it will look in the saved picture.
	 */
	public void hideBackground() {
		mMainView.setBackground(null);
		mDeleteButton.setVisibility(View.INVISIBLE);
		mHandle.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes all the room it is given, so the body can be moved anywhere over the picture.
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		// An UNSPECIFIED side gives no size to fill, so the normal measuring is used instead.
		if (widthMode != MeasureSpec.UNSPECIFIED && heightMode != MeasureSpec.UNSPECIFIED) {
			super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY));
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// For a down event, this runs before any child sees it. The reset here therefore happens
		// before Body sets mTouchOnBody for the same touch.
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mTouchOnBody = false;
			mDragging = false;
			mDownX = mLastX = ev.getRawX();
			mDownY = mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A drag that starts on the main view (an edited text takes the touch) moves the body.
			if (mTouchOnBody && mMainView.isEnabled() && distanceFromDown(ev) > mTouchSlop) {
				// Returning true sends the main view a cancel and sends the rest of the gesture to
				// onTouchEvent. The last point is reset here so that the distance covered within
				// the slop is not added to the body's position.
				mDragging = true;
				mLastX = ev.getRawX();
				mLastY = ev.getRawY();
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Reached when no child took the touch: the body is moved if it was hit.
			return mTouchOnBody && mMainView.isEnabled();
		case MotionEvent.ACTION_MOVE:
			// This path runs when the overlay took the touch at the down event, so the slop is
			// checked here. Only each move's delta since the previous event is applied, so the
			// distance within the slop is dropped.
			if (!mDragging && distanceFromDown(ev) > mTouchSlop) {
				mDragging = true;
			}
			if (mDragging) {
				mBody.setTranslationX(mBody.getTranslationX() + ev.getRawX() - mLastX);
				mBody.setTranslationY(mBody.getTranslationY() + ev.getRawY() - mLastY);
			}
			mLastX = ev.getRawX();
			mLastY = ev.getRawY();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			return true;
		}
		// Other actions, such as a second finger going down, go to FrameLayout's own handling.
		return super.onTouchEvent(ev);
	}

	private float distanceFromDown(MotionEvent ev) {
		return (float) Math.hypot(ev.getRawX() - mDownX, ev.getRawY() - mDownY);
	}

	private boolean onHandleTouch(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Asks the overlay's parent, and the views above it, not to intercept the rest of this
			// gesture.
			getParent().requestDisallowInterceptTouchEvent(true);
			int[] location = new int[2];
			getLocationOnScreen(location);
			// The body's centre on screen is the overlay's position plus the body's layout
			// position, its translation and half its size. Rotation and scale use a view's default
			// pivot at its centre, so turning and scaling keep this point fixed.
			mCentreX = location[0] + mBody.getLeft() + mBody.getTranslationX() + mBody.getWidth() / 2f;
			mCentreY = location[1] + mBody.getTop() + mBody.getTranslationY() + mBody.getHeight() / 2f;
			mStartAngle = angleTo(event);
			// Kept to at least 1 pixel so the scale ratio below never divides by zero.
			mStartDistance = Math.max(1f, distanceTo(event));
			mStartRotation = mBody.getRotation();
			mStartScale = mBody.getScaleX();
			return true;
		case MotionEvent.ACTION_MOVE:
			// Turns the body by how much the angle has changed since the down event. Screen y
			// grows downward, so moving the finger from right of the centre to below it adds 90
			// degrees, a clockwise turn, which matches View rotation.
			mBody.setRotation(mStartRotation + angleTo(event) - mStartAngle);
			// The scale follows the finger's distance from the centre. Example: starting at scale
			// 1 with the finger 100 pixels away, moving out to 250 pixels gives 2.5; the result is
			// then kept within 0.3 to 5.
			float scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, mStartScale * distanceTo(event) / mStartDistance));
			mBody.setScaleX(scale);
			mBody.setScaleY(scale);
			return true;
		}
		// Up, cancel and every other action are consumed too, without effect, so the touch never
		// passes on from the handle.
		return true;
	}

	private float angleTo(MotionEvent event) {
		return (float) Math.toDegrees(Math.atan2(event.getRawY() - mCentreY, event.getRawX() - mCentreX));
	}

	private float distanceTo(MotionEvent event) {
		return (float) Math.hypot(event.getRawX() - mCentreX, event.getRawY() - mCentreY);
	}

	/**
	 * The movable body; it notes whether a touch went down on it.
	 */
	private class Body extends FrameLayout {

		Body(Context context) {
			super(context);
		}

		@Override
		public boolean dispatchTouchEvent(MotionEvent ev) {
			// Only the down event counts. Body gets events only for touches that its parent's hit
			// test places inside its transformed bounds.
			if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
				mTouchOnBody = true;
			}
			return super.dispatchTouchEvent(ev);
		}
	}
}

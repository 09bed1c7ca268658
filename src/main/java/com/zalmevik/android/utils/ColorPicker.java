/*
 * Draws a hue gradient across the width and lays a white-to-clear-to-black gradient over it; both
 * are rebuilt in onSizeChanged to match the view's size. A touch turns the finger position into
 * hue, saturation and value in mHsv and redraws. onDraw maps mHsv back to a point for the ring,
 * and getColor builds the colour from mHsv with the alpha taken from mAlphaPercent. setColor and
 * setMyAlpha only change that state.
 */
package com.zalmevik.android.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A colour palette: hue runs from left to right; from the top down the colour goes from white to
 * the full hue at the middle line and on to black at the bottom. A touch picks the colour under
 * the finger, marked with a ring. The picked colour carries the opacity given to setMyAlpha.
 */
public class ColorPicker extends View {

	/**
	 * Told of each picked colour.
	 */
	public interface ColorChangedListener {
		void onColorChanged(int color);
	}

	/**
	 * The stops are spread evenly across the width, since onSizeChanged passes no positions. The
	 * first and last stop are the same colour, so the two edges match.
	 */
	private static final int[] HUES = { 0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF, 0xFF0000FF, 0xFFFF00FF, 0xFFFF0000 };

	private final Paint mHuePaint = new Paint();
	private final Paint mShadePaint = new Paint();
	private final Paint mMarkerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** Hue, saturation and value of the picked colour. */
	private final float[] mHsv = { 0f, 0f, 0f };
	/** Opacity in percent, 0 to 100. */
	private int mAlphaPercent = 100;

	public ColorPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMarkerPaint.setStyle(Paint.Style.STROKE);
		mMarkerPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
	}

	/**
	 * The picked colour with the opacity of setMyAlpha as its alpha.
	 */
	public int getColor() {
		// For example, 50 percent gives 50 × 255 / 100 = 127.5, rounded to 128. The division is
		// done in float so the fraction survives until the rounding.
		return Color.HSVToColor(Math.round(mAlphaPercent * 255 / 100f), mHsv);
	}

	/**
	 * Picks the colour; its alpha is ignored, setMyAlpha sets the opacity.
	 */
	public void setColor(int color) {
		Color.colorToHSV(color, mHsv);
		invalidate();
	}

	/**
	 * Sets the opacity in percent: 0 is transparent, 100 opaque.
	 */
	public void setMyAlpha(int alpha) {
		// Stored as given. It only affects getColor, so nothing is redrawn.
		mAlphaPercent = alpha;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The gradients span the view in pixels, so they are rebuilt whenever the size changes,
		// and onDraw relies on them being set here.
		mHuePaint.setShader(new LinearGradient(0, 0, w, 0, HUES, null, Shader.TileMode.CLAMP));
		// Laid over the hue: full white at the top, fading to no tint at the middle line and to
		// full black at the bottom. This matches the two halves that onTouchEvent reads.
		mShadePaint.setShader(new LinearGradient(0, 0, 0, h, new int[] { Color.WHITE, Color.TRANSPARENT, Color.BLACK },
				new float[] { 0f, 0.5f, 1f }, Shader.TileMode.CLAMP));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		canvas.drawRect(0, 0, w, h, mHuePaint);
		canvas.drawRect(0, 0, w, h, mShadePaint);
		float x = mHsv[0] / 360f * w;
		float y;
		// This reverses the touch mapping. With value 1 the point is in the top half at saturation
		// × h/2. Otherwise it is in the bottom half by how far value has fallen, so h = 200 and
		// value 0.5 give y = 150. A colour from setColor with both saturation and value below 1 is
		// placed by its value alone.
		if (mHsv[2] >= 1f) {
			y = mHsv[1] * h / 2f;
		} else {
			y = h / 2f + (1f - mHsv[2]) * h / 2f;
		}
		// The ring is black on the lighter part and white on the darker part, so it stays visible.
		mMarkerPaint.setColor(mHsv[2] > 0.5f ? Color.BLACK : Color.WHITE);
		canvas.drawCircle(x, y, 8 * getResources().getDisplayMetrics().density, mMarkerPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			int w = getWidth();
			int h = getHeight();
			// The point is clamped to the view, so a drag past the edge keeps the edge colour.
			float x = Math.max(0f, Math.min(w, event.getX()));
			float y = Math.max(0f, Math.min(h, event.getY()));
			// Capped just under 360 so the right edge stays within the hue range that
			// Color.colorToHSV produces, 0 up to but not including 360.
			mHsv[0] = Math.min(359.99f, x / w * 360f);
			// With h = 200, y = 50 gives saturation 0.25 and value 1; y = 150 takes the other
			// branch and gives value 0.5.
			if (y <= h / 2f) {
				// white to the full hue
				mHsv[1] = y / (h / 2f);
				mHsv[2] = 1f;
			} else {
				// the full hue to black
				mHsv[1] = 1f;
				mHsv[2] = 1f - (y - h / 2f) / (h / 2f);
			}
			// Keeps a scrolling parent from taking over the drag once it has started here.
			getParent().requestDisallowInterceptTouchEvent(true);
			invalidate();
			// Returning true on ACTION_DOWN is what makes the view receive the moves and the lift
			// that follow.
			return true;
		}
		return super.onTouchEvent(event);
	}
}

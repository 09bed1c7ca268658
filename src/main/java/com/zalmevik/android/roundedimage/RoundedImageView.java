/*
 * Clips a Volley NetworkImageView's drawing to a circle, which is rebuilt each time the view's
 * size changes.
 */
package com.zalmevik.android.roundedimage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * A Volley NetworkImageView drawn inside a circle: the picture is clipped to the largest circle
 * centred in the view.
 */
public class RoundedImageView extends NetworkImageView {

	private final Path mClip = new Path();

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mClip.reset();
		// Reset first so the old circle is not kept next to the new one. Example: a 200×100 view
		// gives a circle centred at (100, 50) with a radius of 50.
		mClip.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// restoreToCount removes the clip again, so it does not reach anything drawn after this
		// view's content.
		int save = canvas.save();
		canvas.clipPath(mClip);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}

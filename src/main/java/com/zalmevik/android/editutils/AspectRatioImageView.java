/*
 * Overrides measuring only. When a drawable with a known size is set and the parent bounds the
 * width, the height follows from that width. Otherwise ImageView measures as usual.
 */
package com.zalmevik.android.editutils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView as wide as its layout allows and as high as its image's aspect ratio makes it at
 * that width, so the whole image shows without bands.
 */
public class AspectRatioImageView extends ImageView {

	public AspectRatioImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable drawable = getDrawable();
		// With an UNSPECIFIED width the spec's size is no bound, so measuring falls back to
		// ImageView.
		if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
				&& MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			// Integer arithmetic with the multiply first, so a 1000x500 image at width 720 gives
			// 720*500/1000 = 360; the height spec is ignored, so the view can exceed an AT_MOST
			// height.
			int height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
			setMeasuredDimension(width, height);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}

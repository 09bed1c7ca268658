/*
 * Both image setters record the image kind in mImageTag along with the scale type, so the tag
 * always describes the last image given through them. Images set by other means, such as
 * setImageDrawable, leave the tag and scale type unchanged.
 */
package com.zalmevik.android.collagemaker;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * One cell of a collage. A resource image (the "add" placeholder) is shown whole in the middle of
 * the cell; a picked picture is scaled to fill the cell, cropping what overflows. getImageTag tells
 * which resource is shown, so the collage can see whether every cell has been filled.
 */
public class ScaleImageView extends ImageView {

	/** The resource shown, or 0 when a picture is shown. */
	private int mImageTag;

	public ScaleImageView(Context context) {
		super(context);
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		setScaleType(ScaleType.CENTER_INSIDE);
		mImageTag = resId;
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		setScaleType(ScaleType.CENTER_CROP);
		// 0 marks a picture; Android never uses 0 as a resource id, so the two cases cannot be
		// confused.
		mImageTag = 0;
	}

	/**
	 * The resource id last given to setImageResource, or 0 after setImageBitmap.
	 */
	public Integer getImageTag() {
		return mImageTag;
	}
}

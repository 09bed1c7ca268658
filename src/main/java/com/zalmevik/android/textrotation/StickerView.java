/*
 * Supplies an ImageView as the main view of a MovableOverlayView, and getImageView casts
 * getMainView back, so it relies on createMainView returning an ImageView.
 */
package com.zalmevik.android.textrotation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * A sticker overlay for the photo editor: an image moved with one finger and turned and scaled
 * with the handle on its corner, with a delete button. Disabling the image (getImageView) stops it
 * from being moved. It takes all the room its layout gives it.
 */
public class StickerView extends MovableOverlayView {

	public StickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	View createMainView(Context context) {
		ImageView image = new ImageView(context);
		// A fixed 120 dp square, which is 360 px at density 3.0. FIT_CENTER scales the picture to
		// fit inside the square with its aspect ratio kept.
		int size = Math.round(120 * getResources().getDisplayMetrics().density);
		image.setLayoutParams(new LayoutParams(size, size));
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		return image;
	}

	/**
	 * The sticker's picture.
	 */
	public ImageView getImageView() {
		return (ImageView) getMainView();
	}
}

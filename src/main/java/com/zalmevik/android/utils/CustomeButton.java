/*
 * Sets the bundled font on a Button as soon as it is built. The only constructor is the one that
 * layout inflation uses.
 */
package com.zalmevik.android.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A Button in the app font, as CustomeEditext and CustomeTextView.
 */
public class CustomeButton extends Button {

	public CustomeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// Skipped in the layout editor preview; at run time the font must exist in assets.
		if (!isInEditMode()) {
			// A new Typeface is loaded from assets for every button built.
			Typeface mTypeface = Typeface.createFromAsset(context.getAssets(), "gotham-extralight.ttf");
			this.setTypeface(mTypeface);
		}
	}
}

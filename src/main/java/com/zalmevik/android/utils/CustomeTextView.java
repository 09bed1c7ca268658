/*
 * Loads the bundled font from assets and sets it on the TextView right after the superclass
 * constructor has run, so it replaces any typeface set through XML attributes.
 */
package com.zalmevik.android.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in the app font. Every constructor calls init, so inflated and code-built labels get
 * the same typeface.
 */
public class CustomeTextView extends TextView {

	public CustomeTextView(Context context) {
		super(context);
		init(context);
	}

	public CustomeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// Skipped in the layout editor preview; at run time the font must exist in assets.
		if (!isInEditMode()) {
			// Each label loads its own Typeface from the asset file.
			Typeface mTypeface = Typeface.createFromAsset(context.getAssets(), "gotham-extralight.ttf");
			this.setTypeface(mTypeface);
		}
	}
}

/*
 * Supplies an EditText as the main view of a MovableOverlayView through createMainView, and
 * getTextView casts getMainView back to EditText, so the two must keep agreeing on the view type.
 */
package com.zalmevik.android.textrotation;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

/**
 * A text overlay for the photo editor: an EditText the user types into, moved with one finger and
 * turned and scaled with the handle on its corner, with a delete button. Put it in a layout that
 * gives it the whole picture (match_parent); it takes all the room it is given.
 */
public class SingleFingerView extends MovableOverlayView {

	public SingleFingerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	View createMainView(Context context) {
		EditText text = new EditText(context);
		// No underline, so the saved picture shows only the text.
		text.setBackground(null);
		// Sizes are given in dp and turned into pixels with the screen density. At density 2.0 the
		// padding is 16 px on each side and the minimum width is 160 px, so an empty field still
		// has room to tap.
		int padding = Math.round(8 * getResources().getDisplayMetrics().density);
		text.setPadding(padding, padding, padding, padding);
		text.setMinWidth(Math.round(80 * getResources().getDisplayMetrics().density));
		text.setGravity(Gravity.CENTER);
		text.setTextColor(Color.BLACK);
		return text;
	}

	/**
	 * The text being edited.
	 */
	public EditText getTextView() {
		return (EditText) getMainView();
	}
}

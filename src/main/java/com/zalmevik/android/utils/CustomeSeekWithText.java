/*
 * A SeekBar that draws its current progress value as white text along the bar, after the normal
 * drawing, so the number follows the thumb position.
 */
package com.zalmevik.android.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class CustomeSeekWithText extends SeekBar {

    public CustomeSeekWithText(Context context) {
        super(context);
        init();
    }

    public CustomeSeekWithText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public CustomeSeekWithText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    private Paint textPaint;
    private void init() {
        textPaint = new Paint();
        textPaint.setTextSize(60); // size is in pixels here
        textPaint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        // Scales progress over max to the full view width. For example, progress 30, max 100 and
        // width 600 give x = 180. With max 0 the ratio is NaN and the int cast yields 0.
        final int thumb_x = (int) ((((double) getProgress()) / ((double) getMax())) * ((double) getWidth()));
        // The y value is the text baseline, a quarter of the way down. With 60-pixel text, most of
        // each glyph sits above it.
        int middle = getHeight() / 4;
        // The default Paint alignment is left, so the number starts at thumb_x. At full progress
        // it begins at the right edge.
        c.drawText("" + getProgress(), thumb_x , middle, textPaint);
    }
}

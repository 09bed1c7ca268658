/*
 * An EditText that sets a typeface loaded from the assets on all three constructor paths. It also
 * carries a required flag for callers to set and read; nothing here acts on that flag.
 */
package com.zalmevik.android.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

public class CustomeEditext extends EditText {
    boolean isRequired;
    public CustomeEditext(Context context) {
        super(context);
        init(context);
    }

    public CustomeEditext(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomeEditext(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public boolean isRequired() {
        return isRequired;
    }

    public void setRequired(boolean required) {
        isRequired = required;
    }

    private void init(Context context){
        // When isInEditMode is true, as in a layout-editor preview, the asset font is skipped and
        // the default typeface stays.
        if (!isInEditMode()) {
            // Each instance loads the font again. createFromAsset throws a RuntimeException if the
            // file is not in the assets.
            Typeface mTypeface = Typeface.createFromAsset(context.getAssets(), "gotham-extralight.ttf");
            this.setTypeface(mTypeface);
            
        }
    }
}

/*
 * A DatePickerDialog that passes the date listener and start date through unchanged and cannot be
 * cancelled.
 */
package com.zalmevik.android.utils;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.TextView;

public class DatePicker extends DatePickerDialog {

    Context context;
    TextView txtdate;
    OnDateSetListener listener;

    public DatePicker(Context context, OnDateSetListener listener, int year,
                      int monthOfYear, int dayOfMonth) {
        super(context, listener, year, monthOfYear, dayOfMonth);
        this.context = context;
        // Back presses and taps outside no longer dismiss the dialog. It closes through its own
        // buttons.
        setCancelable(false);
    }
}

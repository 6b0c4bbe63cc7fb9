/*
 * A ReactTextView whose text color is set to opaque black when it is constructed, before any props
 * are applied.
 */
package com.seldedex.text;

import android.content.Context;
import android.graphics.Color;

import com.facebook.react.views.text.ReactTextView;

public class TextView extends ReactTextView {
    public TextView(Context context) {
        super(context);
        setTextColor(Color.parseColor("#000000"));
    }
}

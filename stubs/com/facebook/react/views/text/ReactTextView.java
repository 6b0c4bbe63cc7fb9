// Stand-in for React Native's ReactTextView: the native view of a <Text>.
package com.facebook.react.views.text;

import android.content.Context;
import android.widget.TextView;

public class ReactTextView extends TextView {

    public ReactTextView(Context context) {
        super(context);
    }
}

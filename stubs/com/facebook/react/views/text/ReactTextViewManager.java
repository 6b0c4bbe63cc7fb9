// Stand-in for React Native's ReactTextViewManager: the view manager of <Text>, named RCTText.
package com.facebook.react.views.text;

import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;

public class ReactTextViewManager extends ViewManager<ReactTextView> {
    public static final String REACT_CLASS = "RCTText";

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    public ReactTextView createViewInstance(ThemedReactContext context) {
        return new ReactTextView(context);
    }
}

/*
 * Replaces React Native's built-in "RCTText" view manager; canOverrideExistingModule permits the
 * name clash. As a result, every text view it creates is the black-default TextView.
 */
package com.seldedex.text;

import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.views.text.ReactTextView;
import com.facebook.react.views.text.ReactTextViewManager;

@ReactModule(name = "RCTText", canOverrideExistingModule = true)
public class TextViewManager extends ReactTextViewManager {

    @Override
    public ReactTextView createViewInstance(ThemedReactContext ctx) {
        return new TextView(ctx);
    }
}

// Stand-in for React Native's ViewManager: creates the native views of one JavaScript component.
package com.facebook.react.uimanager;

import android.view.View;

public abstract class ViewManager<T extends View> {

    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    public T createView(ThemedReactContext reactContext) {
        return createViewInstance(reactContext);
    }
}

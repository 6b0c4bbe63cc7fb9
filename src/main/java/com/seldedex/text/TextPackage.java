/*
 * Registers the custom text view manager with React Native. It adds no native modules, only a
 * TextViewManager whose views start with black text.
 */
package com.seldedex.text;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TextPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(
        ReactApplicationContext reactContext) {
        // An empty list, so this package contributes no native modules.
        return Arrays.asList();
    }

    @Override
    public List<ViewManager> createViewManagers(
        ReactApplicationContext reactContext) {
        List<ViewManager> viewManagers = new ArrayList<>();
        viewManagers.add(new TextViewManager());
        return viewManagers;
    }
}

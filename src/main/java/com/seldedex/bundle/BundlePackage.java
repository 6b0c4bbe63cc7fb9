/*
 * Registers the BundleManagement native module with React Native: each call builds a new
 * BundleManagement on the given context and returns it alone in a fixed-size list, with no view
 * managers.
 */
package com.seldedex.bundle;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BundlePackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(
        ReactApplicationContext reactContext) {
        return Arrays.<NativeModule>asList(new BundleManagement(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(
        ReactApplicationContext reactContext) {
        return new ArrayList<>();
    }
}

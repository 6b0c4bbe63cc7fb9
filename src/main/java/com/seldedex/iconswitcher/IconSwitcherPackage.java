/*
 * Registers the IconSwitcher native module with React Native, with no view managers, and builds a
 * fresh mutable module list on each call.
 */
package com.seldedex.iconswitcher;

import android.content.pm.PackageManager;
import android.util.Log;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

public class IconSwitcherPackage implements ReactPackage {
    private static final String TAG = "IconSwitcherPackage";

    @Override
    public List<NativeModule> createNativeModules(
        ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        // The IconSwitcher constructor can throw PackageManager.NameNotFoundException. It is
        // logged under TAG and the list comes back empty, so the app starts without that module
        // instead of failing.
        try {
            modules.add(new IconSwitcher(reactContext));
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Package not found", e);
        }
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(
        ReactApplicationContext reactContext) {
        return new ArrayList<>();
    }
}

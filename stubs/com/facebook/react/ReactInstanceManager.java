// Stand-in for React Native's ReactInstanceManager. React Native's runtime (JavaScript engine and
// bridge) is native code that can't load on this JVM: a React context is built here by creating
// every package's native modules and view managers and reading the script through mBundleLoader.
package com.facebook.react;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.facebook.react.bridge.JSBundleLoader;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {
    private static final String TAG = "ReactInstanceManager";

    private final Context mApplicationContext;
    private final List<ReactPackage> mPackages;
    private JSBundleLoader mBundleLoader;
    private List<ViewManager> mViewManagers = new ArrayList<>();
    private volatile ReactContext mCurrentReactContext;
    private Activity mCurrentActivity;
    private boolean mResumed;

    public ReactInstanceManager(Context applicationContext, List<ReactPackage> packages,
                                JSBundleLoader bundleLoader) {
        mApplicationContext = applicationContext;
        mPackages = packages;
        mBundleLoader = bundleLoader;
    }

    public void createReactContextInBackground() {
        if (mCurrentReactContext == null) {
            recreateReactContextInBackground();
        }
    }

    /**
     * Runs at once on the calling thread, unlike React Native, which builds the context on a
     * background thread and returns before it is ready.
     */
    public void recreateReactContextInBackground() {
        ReactApplicationContext reactContext = new ReactApplicationContext(mApplicationContext);
        List<NativeModule> nativeModules = new ArrayList<>();
        List<ViewManager> viewManagers = new ArrayList<>();
        for (ReactPackage reactPackage : mPackages) {
            nativeModules.addAll(reactPackage.createNativeModules(reactContext));
            viewManagers.addAll(reactPackage.createViewManagers(reactContext));
        }
        String sourceURL = mBundleLoader.loadScript();
        Log.d(TAG, "Loaded script " + sourceURL);
        reactContext.initializeWithInstance(nativeModules, sourceURL);
        mViewManagers = viewManagers;
        mCurrentReactContext = reactContext;
        if (mResumed) {
            reactContext.onHostResume(mCurrentActivity);
        }
    }

    public ReactContext getCurrentReactContext() {
        return mCurrentReactContext;
    }

    public ViewManager createViewManager(String viewManagerName) {
        for (ViewManager viewManager : mViewManagers) {
            if (viewManager.getName().equals(viewManagerName)) {
                return viewManager;
            }
        }
        return null;
    }

    public void onHostResume(Activity activity) {
        mCurrentActivity = activity;
        mResumed = true;
        if (mCurrentReactContext != null) {
            mCurrentReactContext.onHostResume(activity);
        }
    }

    public void onHostPause(Activity activity) {
        mResumed = false;
        if (mCurrentReactContext != null) {
            mCurrentReactContext.onHostPause();
        }
    }

    public void onHostDestroy(Activity activity) {
        if (activity == mCurrentActivity) {
            mCurrentActivity = null;
            if (mCurrentReactContext != null) {
                mCurrentReactContext.onHostDestroy();
            }
        }
    }

    /**
     * React Native also emits the uri of an ACTION_VIEW intent to JavaScript through
     * DeviceEventManagerModule. This stub only tells the activity event listeners, so no url event
     * is recorded.
     */
    public void onNewIntent(Intent intent) {
        if (mCurrentReactContext != null) {
            mCurrentReactContext.onNewIntent(mCurrentActivity, intent);
        }
    }
}

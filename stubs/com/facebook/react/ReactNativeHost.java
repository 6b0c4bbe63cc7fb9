// Stand-in for React Native's ReactNativeHost: creates one ReactInstanceManager from the
// application's packages and the bundle that getJSBundleFile() chooses.
package com.facebook.react;

import android.app.Application;

import com.facebook.react.bridge.JSBundleLoader;

import java.util.List;

public abstract class ReactNativeHost {
    private static final String ASSETS_PREFIX = "assets://";

    private final Application mApplication;
    private ReactInstanceManager mReactInstanceManager;

    protected ReactNativeHost(Application application) {
        mApplication = application;
    }

    public ReactInstanceManager getReactInstanceManager() {
        if (mReactInstanceManager == null) {
            mReactInstanceManager = createReactInstanceManager();
        }
        return mReactInstanceManager;
    }

    /**
     * Drops the instance manager, so that the next getReactInstanceManager() chooses the bundle again.
     */
    public void clear() {
        mReactInstanceManager = null;
    }

    protected ReactInstanceManager createReactInstanceManager() {
        String bundleFile = getJSBundleFile();
        JSBundleLoader bundleLoader = bundleFile.startsWith(ASSETS_PREFIX)
            ? JSBundleLoader.createAssetLoader(mApplication, bundleFile, true)
            : JSBundleLoader.createFileLoader(bundleFile);
        return new ReactInstanceManager(mApplication, getPackages(), bundleLoader);
    }

    public abstract boolean getUseDeveloperSupport();

    protected abstract List<ReactPackage> getPackages();

    protected String getJSBundleFile() {
        return null;
    }

    protected String getJSMainModuleName() {
        return "index.android";
    }
}

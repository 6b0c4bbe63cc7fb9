// Stand-in for React Native's ReactActivity: starts the JavaScript app and hands the activity's
// lifecycle on to the ReactInstanceManager.
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public abstract class ReactActivity extends Activity {

    protected abstract String getMainComponentName();

    protected ReactInstanceManager getReactInstanceManager() {
        return ((ReactApplication) getApplication()).getReactNativeHost().getReactInstanceManager();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ReactRootView rootView = new ReactRootView(this);
        rootView.startReactApplication(getReactInstanceManager(), getMainComponentName());
        setContentView(rootView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // React Native also passes the activity as a back-button handler. This stub forwards only
        // the activity, so back presses never reach JavaScript.
        getReactInstanceManager().onHostResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getReactInstanceManager().onHostPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getReactInstanceManager().onHostDestroy(this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        getReactInstanceManager().onNewIntent(intent);
    }
}

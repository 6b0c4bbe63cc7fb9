/*
 * A React Native module, exposed to JavaScript as "Events", that tracks the host's lifecycle. The
 * constructor registers the module as a lifecycle listener. Each host callback overwrites the
 * shared state string and then emits a device event carrying it. getState lets JavaScript ask for
 * the latest value at any time, and it reads "active" until the first callback arrives.
 */
package com.seldedex.lifecycle;

import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class Events extends ReactContextBaseJavaModule implements LifecycleEventListener {
    private ReactApplicationContext mReactContext;
    private String state = "active";

    public Events(ReactApplicationContext reactContext) {
        super(reactContext);
        mReactContext = reactContext;
        // Registering here means callbacks start as soon as the bridge builds the module.
        mReactContext.addLifecycleEventListener(this);
    }

    @ReactMethod
    public void getState(Promise promise) {
        // This resolves with whatever the most recent lifecycle callback stored.
        promise.resolve(state);
    }

    @Override
    public String getName() {
        // JavaScript looks the module up by this name.
        return "Events";
    }

    @Override
    public void onHostResume() {
        state = "active";
        // The state is assigned before emitting, so the event payload and getState agree.
        mReactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("resume", state);
    }

    @Override
    public void onHostPause() {
        state = "background";
        mReactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("pause", state);
    }

    @Override
    public void onHostDestroy() {
        state = "destroyed";
        mReactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("destroy", state);
    }
}

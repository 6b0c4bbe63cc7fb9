// Stand-in for React Native's ReactContext. The JavaScript side can't run on this JVM: what native
// code emits to it through getJSModule(RCTDeviceEventEmitter.class) is kept here in order, where the
// JavaScript (and a test) reads it, and modules are reached as the JavaScript reaches them.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactContext extends ContextWrapper {
    private final List<LifecycleEventListener> mLifecycleEventListeners = new CopyOnWriteArrayList<>();
    private final List<ActivityEventListener> mActivityEventListeners = new CopyOnWriteArrayList<>();
    private final List<Object[]> mEmittedEvents = new CopyOnWriteArrayList<>();
    private List<NativeModule> mNativeModules = new ArrayList<>();
    private String mSourceURL;
    private Activity mCurrentActivity;

    public ReactContext(Context base) {
        super(base);
    }

    public void initializeWithInstance(List<NativeModule> nativeModules, String sourceURL) {
        mNativeModules = nativeModules;
        mSourceURL = sourceURL;
    }

    public String getSourceURL() {
        return mSourceURL;
    }

    public <T extends NativeModule> T getNativeModule(Class<T> nativeModuleInterface) {
        for (NativeModule module : mNativeModules) {
            if (nativeModuleInterface.isInstance(module)) {
                return nativeModuleInterface.cast(module);
            }
        }
        return null;
    }

    public NativeModule getNativeModule(String moduleName) {
        for (NativeModule module : mNativeModules) {
            if (module.getName().equals(moduleName)) {
                return module;
            }
        }
        return null;
    }

    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        return jsInterface.cast(Proxy.newProxyInstance(jsInterface.getClassLoader(),
            new Class[]{jsInterface}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) {
                    // Only the arguments are kept, without the module or method, so calls on any
                    // JavaScript module land in this one list. React Native instead sends them
                    // over the bridge to JavaScript.
                    mEmittedEvents.add(args);
                    return null;
                }
            }));
    }

    /**
     * What the JavaScript side has received, in order: each entry holds the event's name and data.
     */
    public List<Object[]> getEmittedEvents() {
        return mEmittedEvents;
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public void addLifecycleEventListener(LifecycleEventListener listener) {
        // Unlike React Native, a listener added while the host is resumed is not told onHostResume
        // until the next resume.
        mLifecycleEventListeners.add(listener);
    }

    public void addActivityEventListener(ActivityEventListener listener) {
        mActivityEventListeners.add(listener);
    }

    public void onHostResume(Activity activity) {
        mCurrentActivity = activity;
        for (LifecycleEventListener listener : mLifecycleEventListeners) {
            listener.onHostResume();
        }
    }

    public void onHostPause() {
        for (LifecycleEventListener listener : mLifecycleEventListeners) {
            listener.onHostPause();
        }
    }

    public void onHostDestroy() {
        for (LifecycleEventListener listener : mLifecycleEventListeners) {
            listener.onHostDestroy();
        }
        mCurrentActivity = null;
    }

    public void onNewIntent(Activity activity, Intent intent) {
        mCurrentActivity = activity;
        for (ActivityEventListener listener : mActivityEventListeners) {
            listener.onNewIntent(intent);
        }
    }
}

/*
 * Bridges app icon badge handling to React Native JavaScript, where each promise-based method
 * passes the application context to NotificationBadge and then resolves, or rejects with whatever
 * exception that call throws.
 */
package com.seldedex.gcm;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.util.HashMap;
import java.util.Map;

public class BadgeModule extends ReactContextBaseJavaModule {

    public BadgeModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JavaScript finds this module under this name.
        return "BadgeModule";
    }

    @Override
    public Map<String, Object> getConstants() {
        // The map is empty, so JavaScript gets no constants.
        return new HashMap<>();
    }

    @ReactMethod
    public void clearBadge(Promise promise) {
        try {
            NotificationBadge.resetBadgeCount(getReactApplicationContext());
            // Resolves true only after the reset returns without throwing.
            promise.resolve(true);
        } catch (Exception ex) {
            promise.reject(ex);
        }
    }

    @ReactMethod
    public void getBadgeCount(Promise promise) {
        try {
            promise.resolve(NotificationBadge.getBadgeCount(getReactApplicationContext()));
        } catch (Exception ex) {
            promise.reject(ex);
        }
    }

}

/*
 * Sets up the Raygun crash reporter with the API key stored in the app's string resource
 * "raygun_api_key". It also exposes that key to JS as the module "RaygunUtils". configure is
 * static and needs only a Context, so it can run without a React context.
 */
package com.seldedex.utils;

import android.content.Context;
import android.content.res.Resources;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import main.java.com.mindscapehq.android.raygun4android.RaygunClient;

public class RaygunUtils extends ReactContextBaseJavaModule {

    public RaygunUtils(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    private static final String RAYGUN_API_KEY = "raygun_api_key";

    public static void configure(Context context) {
        // The client is initialised with its key before the exception handler is attached.
        initRaygun(context, getRaygunApiKey(context));
    }

    /**
     * Looked up by name at runtime. A missing resource gives id 0, and getString then throws
     * Resources.NotFoundException.
     */
    private static String getRaygunApiKey(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier(RAYGUN_API_KEY, "string", context.getPackageName());
        return resources.getString(id);
    }

    private static void initRaygun(Context context, String apiKey) {
        RaygunClient.init(context, apiKey);
        RaygunClient.attachExceptionHandler();
    }

    @ReactMethod
    public void raygunApiKey(Callback callback) {
        // Error-first callback: null as the error, then the key string.
        callback.invoke(null, getRaygunApiKey(getReactApplicationContext()));
    }

    @Override
    public String getName() {
        return "RaygunUtils";
    }
}

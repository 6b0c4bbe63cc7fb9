/*
 * Exposes the Android status bar color to JS as the module "StatusBarAndroid". setColor parses a
 * color string and applies it on the UI thread. getStatusBarColor resolves the current color as a
 * "#RRGGBB" string. Both act only on API 21 (Lollipop) or later.
 */
package com.seldedex.statusbar;

import android.graphics.Color;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class StatusBar extends ReactContextBaseJavaModule {
    public StatusBar(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void setColor(String color) {
        // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException on anything else.
        int finalColor = Color.parseColor(color);
        setStatusColor(finalColor);
    }

    @ReactMethod
    public void getStatusBarColor(Promise promise) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getCurrentActivity().getWindow();
                // Masking with 0xFFFFFF drops the alpha byte, so an opaque 0xFF3366CC becomes
                // 0x3366CC and is formatted as "#3366CC".
                int currentColor = window.getStatusBarColor() & 0xFFFFFF;

                String hex = String.format("#%06X", currentColor);
                promise.resolve(hex);
            }
        } catch (Exception e) {
            promise.reject("null");
        }
    }

    void setStatusColor(final int color) {
        // Window changes must run on the UI thread. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is what lets
        // setStatusBarColor take effect.
        getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Window window = getCurrentActivity().getWindow();
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(color);
                }
            }
        });
    }

    @Override
    public String getName() {
        return "StatusBarAndroid";
    }
}

// Stand-in for SoLoader's init: React Native's native libraries are built for Android devices and
// none is loaded on this host.
package com.facebook.soloader;

import android.content.Context;
import android.util.Log;

public class SoLoader {
    private static final String TAG = "SoLoader";

    public static void init(Context context, boolean nativeExopackage) {
        Log.d(TAG, "No native library is loaded on this host");
    }
}

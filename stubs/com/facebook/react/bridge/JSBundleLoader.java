// Stand-in for React Native's JSBundleLoader: reads the JavaScript bundle from the assets or from a
// file, as React Native does before its JavaScript engine (which can't run here) runs it.
package com.facebook.react.bridge;

import android.content.Context;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class JSBundleLoader {
    private static final String ASSETS_PREFIX = "assets://";

    /**
     * Loads the script and returns its source URL; a script that can't be read fails.
     */
    public abstract String loadScript();

    public static JSBundleLoader createAssetLoader(final Context context, final String assetUrl,
                                                  final boolean loadSynchronously) {
        return new JSBundleLoader() {
            @Override
            public String loadScript() {
                try {
                    read(context.getAssets().open(assetUrl.substring(ASSETS_PREFIX.length())));
                } catch (IOException e) {
                    throw new RuntimeException("Unable to load script from asset " + assetUrl, e);
                }
                return assetUrl;
            }
        };
    }

    public static JSBundleLoader createFileLoader(final String fileName) {
        return new JSBundleLoader() {
            @Override
            public String loadScript() {
                try {
                    read(new FileInputStream(fileName));
                } catch (IOException e) {
                    throw new RuntimeException("Unable to load script from file " + fileName, e);
                }
                return fileName;
            }
        };
    }

    private static void read(InputStream in) throws IOException {
        try {
            byte[] buffer = new byte[4096];
            while (in.read(buffer) != -1) {
                // the JavaScript engine would run what is read
            }
        } finally {
            in.close();
        }
    }
}

/*
 * Exposes bundle management to JavaScript as the native module "Shell", keeping all bundle state
 * in one ValidatedBundles instance created with the module. A bundle id is first marked as
 * current, and validateBundle and invalidateBundle then act on whichever id is current at that
 * moment, so the order of calls matters. installBundle downloads a bundle file into a per-version
 * directory on a thread-pool task. When that task calls back, it copies the app's drawable-* asset
 * folders beside the bundle before answering JavaScript.
 */
package com.seldedex.bundle;

import android.content.res.AssetManager;
import android.os.AsyncTask;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.seldedex.MainApplication;
import com.seldedex.utils.DownloadTask;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import main.java.com.mindscapehq.android.raygun4android.RaygunClient;

public class BundleManagement extends ReactContextBaseJavaModule {
    /**
     * Holds the current bundle, valid bundles and version directories that the bridge methods read
     * or change.
     */
    private ValidatedBundles mBundles;

    public BundleManagement(ReactApplicationContext reactApplicationContext) {
        super(reactApplicationContext);
        this.mBundles = new ValidatedBundles(reactApplicationContext);
    }

    @ReactMethod
    public void markBundleAsCurrent(final String bundleId) {
        this.mBundles.setCurrentBundle(bundleId);
    }

    @ReactMethod
    public void validateBundle() {
        // Acts on the id currently marked, not on an argument, so markBundleAsCurrent must be
        // called first for the intended bundle.
        this.mBundles.addToValidBundles(this.mBundles.getCurrentBundleId());
    }

    @ReactMethod
    public void invalidateBundle() {
        this.mBundles.removeFromValidBundles(this.mBundles.getCurrentBundleId());
    }

    @ReactMethod
    public void installBundle(final String bundleURL,
                              final String version,
                              final Callback callback) {
        // Wraps the JavaScript callback so drawables are copied into the same version directory
        // before the download result is passed on. A copy failure is only reported to Raygun, and
        // the original args still reach JavaScript.
        Callback copyDrawableCallback = new Callback() {
            @Override
            public void invoke(Object... args) {
                if (!copyDrawables(getReactApplicationContext().getAssets(),
                                   mBundles.getBundleDirectoryWithVersion(version))) {
                    RaygunClient.send(new Throwable("Copy assets to new bundle folder failed."));
                }
                callback.invoke(args);
            }
        };

        DownloadTask task = new DownloadTask(getReactApplicationContext(), copyDrawableCallback);

        // The bundle lands at the version directory plus /main.android.jsbundle, and copyDrawables
        // later writes drawable-* folders into that same directory.
        String path = mBundles.getBundleDirectoryWithVersion(version) + "/main.android.jsbundle";
        // Uses the shared thread pool rather than AsyncTask's serial executor, so this download is
        // not queued behind other tasks.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bundleURL, path);
    }

    @ReactMethod
    public void currentBundleWithCallback(final Callback callback) {
        callback.invoke(null, mBundles.getCurrentBundleId());
    }

    @ReactMethod
    public void shellVersionWithCallback(final Callback callback) {
        callback.invoke(null, mBundles.getShellVersion());
    }

    @ReactMethod
    public void buildUUIDWithCallback(final Callback callback) {
        callback.invoke(null, mBundles.getBuildUUID());
    }

    @ReactMethod
    public void reloadBundle(final String bundleId) {
        // Requires the application object to be a MainApplication; the cast throws otherwise.
        MainApplication app = (MainApplication) getReactApplicationContext().getApplicationContext();
        app.resetJSBundle(bundleId);
    }

    @Override
    public Map<String, Object> getConstants() {
        // The map holds the values read during this call; currentBundleWithCallback reads the
        // current id afresh each time.
        Map<String, Object> constants = new HashMap<>();

        constants.put("currentBundle", this.mBundles.getCurrentBundleId());
        constants.put("shellVersion", this.mBundles.getShellVersion());
        constants.put("shellCapabilityVersion", this.mBundles.getShellCapabilityVersion());
        constants.put("buildUUID", this.mBundles.getBuildUUID());
        constants.put("appVersion", this.mBundles.getAppVersion());
        constants.put("applicationId", this.mBundles.getApplicationId());
        constants.put("mobileApiBaseUrl", this.mBundles.getMobileApiBaseUrl());
        constants.put("isMultiTenant", this.mBundles.getIsMultiTenant());
        constants.put("appScheme", this.mBundles.getScheme());

        return constants;
    }

    private boolean copyDrawables(AssetManager assetManager, String outputPath) {
        boolean result = true;

        try {
            String[] files = assetManager.list("");
            for (String filename : files) {
                if (filename.startsWith("drawable-")) {
                    String directory = outputPath + "/" + filename;
                    File outputDir = new File(directory);
                    outputDir.mkdirs();
                    for (String assetName : assetManager.list(filename)) {
                        // The &= keeps copying after a failure: with three assets where the second
                        // fails, the third is still copied and the result ends false.
                        result &= copyAsset(assetManager,
                                            filename + "/" + assetName,
                                            directory + "/" + assetName);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failure to list assets abandons all remaining folders and reports false.
            result = false;
        }

        return result;
    }

    private boolean copyAsset(AssetManager assetManager, String filename, String outPath) {
        boolean result = true;

        InputStream in = null;
        OutputStream out = null;
        try {
            // createNewFile just returns false for an existing file, and FileOutputStream then
            // truncates it, so a reinstall overwrites earlier copies.
            new File(outPath).createNewFile();
            in = assetManager.open(filename);
            out = new FileOutputStream(outPath);
            copyFile(in, out);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            // Both streams are closed even when opening or copying fails; close skips whichever
            // one is still null.
            close(in);
            close(out);
        }

        return result;
    }

    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        // Only the bytes actually read are written, so a 2500-byte asset goes out as 1024, 1024
        // and 452 bytes.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    private void close(Closeable closeable) {
        if (closeable == null) return;

        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getName() {
        return "Shell";
    }

}

package com.seldedex.fs;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.seldedex.utils.DownloadTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Exposes certain file system functions to JS
 */

public class FileSystemHelpers extends ReactContextBaseJavaModule {
    private static final String THREADED_DOWNLOAD_TASK = "threadedDownloadTask";

    private static final String DocumentDirectoryPath = "DocumentDirectoryPath";

    private static final String TAG = "FileSystemHelpers";

    private static final ProgressEventThrottler eventThrottler = new ProgressEventThrottler();

    public FileSystemHelpers(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    private void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Copies the packaged db asset inside the APK
     * to <data dir>/databases/platform.sqlite
     *
     * @param name The name (w/o extension) of the database (asset) to copy
     * @param cb   The callback indicating success/failure, with a single (nullable) string argument
     */
    @ReactMethod
    public void installShippedDatabase(String name, final Callback cb) {

        InputStream in = null;
        OutputStream out = null;
        String report = null;
        try {
            in = getReactApplicationContext().getAssets().open(name + ".sqlite");

            File outFile = new File(getInstalledDatabasePath() + "platform.sqlite");
            out = new FileOutputStream(outFile);

            copy(in, out);

        } catch (IOException ex) {
            ex.printStackTrace();
            report = ex.getMessage();
        } finally {
            if (report != null) {
                cb.invoke(report);
            } else {
                cb.invoke();
            }
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException ex) { // ok
            }
        }
    }

    /**
     * Starts a background task to download the database file from the supplied URL
     * into a temporary database file.
     */
    @ReactMethod
    public void loadDatabaseFromURL(String url, final Callback cb) {
        DownloadTask downloadTask = new DownloadTask(getReactApplicationContext(), cb) {
            @Override
            protected void onProgressUpdate(Integer... progress) {
                super.onProgressUpdate(progress);

                eventThrottler.emitThrottledProgressEvent(progress[0], FileSystemHelpers.this.getReactApplicationContext());
            }
        };

        downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url, getInstalledDatabasePath() + "temp.sqlite");
    }

    /**
     * Once we successfully download a database to a temp file, this function will copy
     * that file over the current database.
     *
     * @param cb - the standard (nullable) error callback
     */
    @ReactMethod
    public void makeTemporaryDatabaseActive(Callback cb) {
        InputStream in = null;
        OutputStream out = null;
        String report = null;
        try {
            File tempFile = new File(getInstalledDatabasePath() + "temp.sqlite");
            in = new FileInputStream(tempFile);

            File destFile = new File(getInstalledDatabasePath() + "platform.sqlite");
            if (destFile.exists()) {
                destFile.delete();
            }

            out = new FileOutputStream(destFile);

            copy(in, out);
        }
        catch (IOException ex) {
            ex.printStackTrace();
            report = ex.getMessage();
        }
        finally {
            if (report != null) {
                cb.invoke(report);
            } else {
                cb.invoke();
            }
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException ex) { // ok
            }
        }
    }

    private String getInstalledDatabasePath() {
        String path = getConstants().get(DocumentDirectoryPath) + "/databases/";
        new File(path).mkdirs();
        return path;
    }

    private String getDataDir() throws Exception {
        String name = getReactApplicationContext().getPackageName();

        ApplicationInfo info = getReactApplicationContext().getPackageManager().getPackageInfo(name, 0).applicationInfo;
        return info.dataDir;
    }

    /**
     * Callback is given two arguments. First is an either an error object or null if no error.
     * If null, the second argument will be a boolean representing the file's presence
     *
     * @param path     an absolute path to a file
     * @param callback the callback
     */
    @ReactMethod
    public void isFilePresent(String path, Callback callback) {
        try {
            File file = new File(path);
            callback.invoke(null, file.exists());
        } catch (Exception ex) {
            ex.printStackTrace();
            callback.invoke(makeErrorPayload(ex));
        }
    }

    /**
     * Callback is given two arguments. First is an either an error object or null if no error.
     * If null, the second argument will be a boolean representing full access to read/write
     *
     * @param path     an absolute path to a file
     * @param callback the callback
     */
    @ReactMethod
    public void hasFullAccessToFile(String path, Callback callback) {
        try {
            File file = new File(path);
            callback.invoke(null, file.canRead() && file.canWrite());
        } catch (Exception ex) {
            ex.printStackTrace();
            callback.invoke(makeErrorPayload(ex));
        }
    }

    @Override
    public Map<String, Object> getConstants() {
        Map<String, Object> constants = new HashMap<>();
        constants.put(THREADED_DOWNLOAD_TASK, "true");

        try {
            constants.put(DocumentDirectoryPath, getDataDir());
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("RNFileSystemHelpers", "Error Package name not found ", e);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return constants;
    }

    private WritableMap makeErrorPayload(Exception ex) {
        WritableMap error = Arguments.createMap();
        error.putString("message", ex.getMessage());
        return error;
    }

    @Override
    public String getName() {
        return "FileSystemHelpers";
    }
}

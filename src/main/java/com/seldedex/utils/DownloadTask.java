/*
 * Downloads a URL to a file path on a background thread and reports the result to a React Native
 * callback. doInBackground streams a 200 response body into the file. It then builds a map of
 * duration and content length metrics, the connection type and the status code, plus an "error"
 * string on failure. onPostExecute passes that map to the callback, as the first argument on
 * failure or after a null on success. Progress is published as the running byte count.
 */
package com.seldedex.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask extends AsyncTask<String, Integer, ReadableMap> {

    private static final String TAG = "RNAsyncDownload";

    /**
     * Obtained once at construction and used to label the network type in the result.
     */
    private final ConnectivityManager mConnectivityManager;
    private final Callback mCallback;    

    private static final String KEY_ERROR = "error";    

    public DownloadTask(Context context, final Callback callback) {
        mCallback = callback;
        mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
    
    @Override
    protected ReadableMap doInBackground(String... params) {
        // Expects at least two params, URL then destination path; fewer throws
        // ArrayIndexOutOfBoundsException.
        String url = params[0];
        String path = params[1];

        long start = System.currentTimeMillis();
        // These -1 defaults reach the result map when the request fails before a status or length
        // is known, so JS then sees "StatusCode" "-1".
        int responseCode = -1;
        int contentLength = -1;
        HttpURLConnection httpConnection = null;
        publishProgress(0);

        String error = null;

        try {
            Log.d(TAG, "Starting Connection to " + url);
            httpConnection = (HttpURLConnection) (new URL(url).openConnection());
            httpConnection.connect();
            responseCode = httpConnection.getResponseCode();

            // Only status 200 writes the file. Any other code, for example 404, becomes an error
            // such as "Server returned HTTP 404 Not Found", and no file is written.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                Log.d(TAG, "Connected Successfully to " + url);
                // getContentLength returns -1 when the server sends no length header.
                contentLength = httpConnection.getContentLength();
                Log.d(TAG, "Saving file to " + path);
                writeResourceDataToFile(httpConnection, createNewFile(path));
            } else {
                error = "Server returned HTTP " + responseCode + " " + httpConnection.getResponseMessage();
                Log.e(TAG, error);

            }
        } catch (java.io.IOException e) {
            // Only IOException is caught. This includes a MalformedURLException from a bad URL and
            // failures while writing the file, and the error text comes from toString.
            Log.e(TAG, "Failed to do something here", e);
            error = e.toString();
        } finally {
            // Runs on both success and failure, so the connection is released either way.
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
        }

        long end = System.currentTimeMillis();
        // Elapsed milliseconds covering connection, transfer and file write, cast to int.
        int downloadTime = (int) (end - start);

        WritableNativeMap metrics = new WritableNativeMap();
        // Numbers are stored as doubles because that is the numeric type of the JS side.
        metrics.putDouble("Duration", downloadTime);
        metrics.putDouble("ContentLength", contentLength);

        WritableNativeMap attributes = new WritableNativeMap();
        attributes.putString("ConnectionType", getConnectivityTypeName());
        attributes.putString("StatusCode", String.valueOf(responseCode));

        WritableNativeMap data = new WritableNativeMap();
        data.putMap("attributes", attributes);
        data.putMap("metrics", metrics);
        // The presence of this key is what onPostExecute checks to choose the callback's argument
        // shape.
        if (error != null) {
            data.putString(KEY_ERROR, error);
        }

        return data;
    }

    @Override
    protected void onPostExecute(ReadableMap readableNativeMap) {
        // Error-first callback convention: on failure the whole map, metrics included, is passed
        // as the error argument.
        if (readableNativeMap.hasKey(KEY_ERROR)) {
            Log.d(TAG, "Failed to donwload database");
            mCallback.invoke(readableNativeMap);
        } else {
            Log.d(TAG, "Invoking callback, finished task");
            mCallback.invoke(null, readableNativeMap);
        }
    }

    /**
     * Returns "none" when there is no active or connected network, and "other" for any type
     * besides Wi-Fi and mobile.
     */
    private String getConnectivityTypeName() {
        NetworkInfo activeNetwork = mConnectivityManager.getActiveNetworkInfo();
        if (activeNetwork == null || !activeNetwork.isConnected()) {
            return "none";
        }
        int type = activeNetwork.getType();
        switch (type) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_MOBILE:
                return "mobile";
        }
        return "other";
    }

    /**
     * Deletes any existing file so the download replaces it. A failed delete is only logged, and
     * FileOutputStream still truncates the file when it opens it.
     */
    private static File createNewFile(String path) {

        File file = new File(path);

        if (file.exists()) {
            Log.d(TAG, "Attempting to delete existing file");
            if (file.delete()) {
                Log.d(TAG, "Existing file deleted");
            } else {
                Log.e(TAG, "Failed to delete existing file!");
            }
        }

        return file;
    }

    /**
     * Copies the body in 1 KiB chunks and publishes the running total after each one. For example,
     * a 2500-byte body read in full buffers publishes 1024, 2048 and 2500.
     */
    private void writeResourceDataToFile(HttpURLConnection connection, File file) throws IOException {
        InputStream is = null;
        OutputStream os = null;
        try {
            is = connection.getInputStream();
            os = new FileOutputStream(file);

            int chunk = -1;
            int totalBytesWritten = 0;
            byte[] buf = new byte[1024];
            // read returns -1 at end of stream, and the loop stops on any non-positive count.
            while ((chunk = is.read(buf)) > 0) {
                os.write(buf, 0, chunk);
                totalBytesWritten += chunk;
                publishProgress(totalBytesWritten);
            }
        } finally {
            // Close errors are logged rather than rethrown, so a completed copy is not reported as
            // a failed download.
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {

                Log.e(TAG, "Failed to close open file streams", e);
            }
        }
    }
}

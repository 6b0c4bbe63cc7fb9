// Stand-in for Raygun4Android's RaygunClient, which no registry serves. There is no Raygun server
// here: reports are logged.
package main.java.com.mindscapehq.android.raygun4android;

import android.content.Context;
import android.util.Log;

public class RaygunClient {
    private static final String TAG = "Raygun4Android";
    private static String sApiKey;

    /**
     * The context is ignored here, while Raygun4Android keeps it to read the app and device
     * details it sends with each report.
     */
    public static void init(Context context, String apiKey) {
        sApiKey = apiKey;
    }

    public static String getApiKey() {
        return sApiKey;
    }

    public static void attachExceptionHandler() {
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        if (!(previous instanceof RaygunUncaughtExceptionHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new RaygunUncaughtExceptionHandler(previous));
        }
    }

    public static void send(Throwable throwable) {
        Log.e(TAG, "Report for API key " + sApiKey, throwable);
    }

    public static class RaygunUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
        private final Thread.UncaughtExceptionHandler mPrevious;

        RaygunUncaughtExceptionHandler(Thread.UncaughtExceptionHandler previous) {
            mPrevious = previous;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            send(throwable);
            if (mPrevious != null) {
                mPrevious.uncaughtException(thread, throwable);
            }
        }
    }
}

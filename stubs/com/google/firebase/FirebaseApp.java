// Stand-in for Firebase's FirebaseApp: the apps initialized in this process. Firebase's servers
// can't be had here.
package com.google.firebase;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FirebaseApp {
    private static final String TAG = "FirebaseApp";
    private static final List<FirebaseApp> sApps = new ArrayList<>();

    private final FirebaseOptions mOptions;

    private FirebaseApp(FirebaseOptions options) {
        mOptions = options;
    }

    public FirebaseOptions getOptions() {
        return mOptions;
    }

    public static synchronized List<FirebaseApp> getApps(Context context) {
        return new ArrayList<>(sApps);
    }

    public static synchronized FirebaseApp getInstance() {
        if (sApps.isEmpty()) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
        }
        return sApps.get(0);
    }

    public static FirebaseApp initializeApp(Context context) {
        FirebaseOptions options = FirebaseOptions.fromResource(context);
        if (options == null) {
            Log.w(TAG, "Default FirebaseApp failed to initialize because no default options were found");
            return null;
        }
        // Once an app exists, this throws in the stub, while Firebase's initializeApp(Context)
        // returns the existing default app instead.
        return initializeApp(context, options);
    }

    public static synchronized FirebaseApp initializeApp(Context context, FirebaseOptions options) {
        if (!sApps.isEmpty()) {
            throw new IllegalStateException("Default FirebaseApp already exists");
        }
        FirebaseApp app = new FirebaseApp(options);
        sApps.add(app);
        return app;
    }

    /**
     * Forgets the apps initialized, as a new process would.
     */
    public static synchronized void clearInstancesForTest() {
        sApps.clear();
    }
}

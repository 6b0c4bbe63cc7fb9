// Stand-in for Amazon Mobile Analytics' MobileAnalyticsManager, which no registry serves: one
// manager for each app id, with the EventClient that records its events.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import android.content.Context;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.regions.Regions;

import java.util.HashMap;
import java.util.Map;

public class MobileAnalyticsManager {
    private static final Map<String, MobileAnalyticsManager> sInstances = new HashMap<>();

    private final EventClient mEventClient = new EventClient();

    private MobileAnalyticsManager() {
    }

    /**
     * Ignores the context, region, credentials and config and never throws, unlike the library,
     * which sets its clients up from them.
     */
    public static synchronized MobileAnalyticsManager getOrCreateInstance(Context context, String appId,
            Regions region, AWSCredentialsProvider credentialsProvider, AnalyticsConfig config)
            throws InitializationException {
        MobileAnalyticsManager instance = sInstances.get(appId);
        if (instance == null) {
            instance = new MobileAnalyticsManager();
            sInstances.put(appId, instance);
        }
        return instance;
    }

    public static synchronized MobileAnalyticsManager getInstance(String appId) {
        return sInstances.get(appId);
    }

    public EventClient getEventClient() {
        return mEventClient;
    }
}

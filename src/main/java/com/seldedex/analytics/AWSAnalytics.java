/*
 * A React Native bridge module that records analytics events through Amazon Mobile Analytics. Each
 * saveEvent call first runs init, which schedules the previously held manager's events for a
 * delayed submit. It then resolves the Cognito pool id and app id from the options or from string
 * resources, and obtains a manager through getOrCreateInstance. The manager is kept in a static
 * field shared by all instances. saveEvent builds an event from the map's name, string attributes
 * and numeric metrics, adds the current connection type, then records and submits it right away.
 */
package com.seldedex.analytics;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsConfig;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.InitializationException;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager;
import com.amazonaws.regions.Regions;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.seldedex.gcm.PushNotificationAnalytics;
import com.seldedex.utils.FeatureFlag;

/**
 * Wrapper around Amazon Mobile Analytics.
 */
public class AWSAnalytics extends ReactContextBaseJavaModule {

    private static final String TAG = "AWSAnalytics";
    private static final String ANALYTICS_APP_ID = "analytics_app_id";
    private static final String ANALYTICS_COGNITO_ID = "analytics_cognito_id";
    /**
     * Shared across instances and read by getAnalytics. It stays null until the first successful
     * init and is reassigned on every later successful init.
     */
    private static MobileAnalyticsManager analytics;

    private ReactApplicationContext mReactContext;
    private final ConnectivityManager mConnectivityManager;
    private String appId;
    private String eventName;
    private String cognitoId;
    private String regionName;

    /**
     * Returns null if init has never succeeded.
     */
    public static MobileAnalyticsManager getAnalytics() {
        return analytics;
    }

    public AWSAnalytics(ReactApplicationContext reactContext) {
        super(reactContext);
        mReactContext = reactContext;
        mConnectivityManager = (ConnectivityManager) reactContext
            .getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @ReactMethod
    public boolean init(ReadableMap initOptions) {
        // Must run before analytics is reassigned below, so it captures the manager from the
        // earlier call. On the very first call the field is null and nothing is scheduled.
        flushEvents();

        Context context = mReactContext;

        // If cognitoId doesn't exist for some reason, it should be picked up from resources
        if (initOptions.hasKey("cognito_id") && !initOptions.isNull("cognito_id") && initOptions.getString("cognito_id").length() != 0) {
            cognitoId = initOptions.getString("cognito_id");
        } else {
            Resources resources = context.getResources();
            int analyticsCognitoId = resources.getIdentifier(ANALYTICS_COGNITO_ID, "string",
                                                           context.getPackageName());
            // getIdentifier returns 0 when no string resource has this name, and getString(0) then
            // throws Resources.NotFoundException, which this method does not catch.
            cognitoId = resources.getString(analyticsCognitoId);
        }

        // If appId doesn't exist for some reason, it should be picked up from resources
        if (initOptions.hasKey("app_id") && !initOptions.isNull("app_id") && initOptions.getString("app_id").length() != 0) {
            appId = initOptions.getString("app_id");
        } else {
            Resources resources = context.getResources();
            int analyticsAppId = resources.getIdentifier(ANALYTICS_APP_ID, "string",
                                                           context.getPackageName());
            appId = resources.getString(analyticsAppId);
        }

        // Unlike the two ids, the region has no resource fallback. Its name must match a Regions
        // value, for example "us-east-1".
        regionName = initOptions.getString("region");
        try {
            // Initialize the Amazon Cognito credentials provider
            Regions region = Regions.fromName(regionName);
            CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                context,
                cognitoId,
                region);

            // Initialize the Analytics Configuration
            AnalyticsConfig config = new AnalyticsConfig();
            // Lets queued events be delivered over mobile data as well as over wifi.
            config.withAllowsWANDelivery(true);

            // Initialize the Analytics Client.
            analytics = MobileAnalyticsManager.getOrCreateInstance(
                context,
                appId,
                region,
                credentialsProvider,
                config);
        } catch (InitializationException ex) {
            // On failure the static manager keeps whatever value it had before this call.
            Log.e(TAG, "Failed to intialize Amazon Mobile Analytics", ex);
            return false;
        }

        // Report the received push notification when rich push notifications are enabled
        if (FeatureFlag.isRichPushNotificationsEnabled(mReactContext)) {
            // This runs on every successful init, and saveEvent calls init each time. So with the
            // flag on, every saved event also triggers this report.
            PushNotificationAnalytics.sendReceivedMessage(mReactContext);
        }

        return true;
    }

    @ReactMethod
    public boolean saveEvent(ReadableMap event, ReadableMap initOptions) {
        Log.d(TAG, " saving event");
        // Because init runs on every save, the init options must come with each event.
        if (!init(initOptions)) {
            return false;
        }

        // Grab event parameters
        try {
            // A missing or non-string "event" key makes the call return false before any event is
            // created.
            eventName = event.getString("event");
        } catch (Exception e) {
            Log.e(TAG, " failed to get event from saveEvent", e);
            return false;
        }

        // Check if attributes is present
        ReadableMap attributes = null;
        if (event.hasKey("attributes")) {
            attributes = event.getMap("attributes");
        }

        // Check if metrics is present
        ReadableMap metrics = null;
        if (event.hasKey("metrics")) {
            metrics = event.getMap("metrics");
        }

        // Create aws event
        AnalyticsEvent awsEvent = analytics.getEventClient().createEvent(eventName);
        // Add attributes if present
        if (attributes != null) {
            // Set attributes
            ReadableMapKeySetIterator iterator = attributes.keySetIterator();
            // One non-string value stops the loop. Attributes added before it stay on the event,
            // later ones are skipped, and the event is still recorded.
            try {
                while (iterator.hasNextKey()) {
                    String attributeKey = iterator.nextKey();
                    String attribute = attributes.getString(attributeKey);
                    awsEvent.addAttribute(attributeKey, attribute);
                }
            } catch (Exception e) {
                Log.d(TAG, " failed to add attribute to AWS event", e);
            }
        }
        // Added even when no attributes map was passed, so every event carries a connection type.
        awsEvent.addAttribute("ConnectionType", getConnectivityTypeName());

        // Add metrics if present
        if (metrics != null) {
            // Set metrics
            ReadableMapKeySetIterator iterator = metrics.keySetIterator();
            // Values must be numbers. As with attributes, the first failure ends the loop but
            // keeps the metrics already added.
            try {
                while (iterator.hasNextKey()) {
                    String metricsKey = iterator.nextKey();
                    double metric = metrics.getDouble(metricsKey);
                    awsEvent.addMetric(metricsKey, metric);
                }
            } catch (Exception e) {
                Log.d(TAG, " failed to add metric to AWS event", e);
            }
        }

        // Record the aws event
        analytics.getEventClient().recordEvent(awsEvent);
        // Submits immediately instead of leaving the event queued for a later batch.
        analytics.getEventClient().submitEvents();
        Log.d(TAG, " submitted aws event");
        return true;
    }

    private void flushEvents() {
        // Held in a final local so the Runnable flushes this manager even after init has replaced
        // the static field.
        final MobileAnalyticsManager previous = analytics;
        if (previous == null) {
            return;
        }

        // Submit the previous manager's pending events after a delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                previous.getEventClient().submitEvents();
            }
        }, 60000);
    }

    /**
     * Maps the active network to a label. A connected wifi network gives "wifi", a connected
     * mobile network gives "mobile", and any other connected type gives "other". No active
     * network, or one not connected, gives "none".
     */
    private String getConnectivityTypeName() {
        String res = "none";
        NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            switch (info.getType()) {
                case ConnectivityManager.TYPE_MOBILE:
                    res = "mobile";
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    res = "wifi";
                    break;
                default:
                    res = "other";
            }
        }
        return res;
    }

    @Override
    public String getName() {
        // JavaScript reaches this module's methods under this name.
        return "AWSAnalytics";
    }
}

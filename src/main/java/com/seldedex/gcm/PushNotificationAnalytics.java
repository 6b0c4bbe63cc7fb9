/*
 * Buffers the IDs of received push messages in private shared preferences and later turns them
 * into analytics events. Saving adds an ID to the buffer. sendReceivedMessage reads the buffer,
 * records one ReceiveMessage event per ID, submits the batch and deletes the buffer. Until that
 * point, IDs stay stored across restarts.
 */
package com.seldedex.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager;
import com.seldedex.analytics.AWSAnalytics;

import java.util.HashSet;
import java.util.Set;

public class PushNotificationAnalytics {
    private static final String PREFERENCE_NAME = "PushNotificationAnalytics";
    private static final String RECEIVE_MESSAGE_EVENT_NAME = "ReceiveMessage";
    private static final String RECEIVE_MESSAGES_KEY = "ReceiveMessages";
    private static final String TAG = "PushAnalytics";

    static void saveReceiveMessageEvent(final String uuid, final Context applicationContext) {
        final SharedPreferences prefs = applicationContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        // The set is copied before adding because the stored instance must not be modified, and an
        // ID received twice is kept once.
        Set<String> messages = new HashSet<>(prefs.getStringSet(RECEIVE_MESSAGES_KEY, new HashSet<String>()));

        messages.add(uuid);
        prefs.edit().putStringSet(RECEIVE_MESSAGES_KEY, messages).apply();
    }

    public static void sendReceivedMessage(Context applicationContext) {
        MobileAnalyticsManager analytics = AWSAnalytics.getAnalytics();

        SharedPreferences prefs = applicationContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        // A missing key yields null here, which skips the whole send branch.
        Set<String> messages = prefs.getStringSet(PushNotificationAnalytics.RECEIVE_MESSAGES_KEY, null);

        // If analytics is not available yet, the buffered IDs are left in place for a later call.
        if (analytics != null && messages != null) {
            for(String uuid : messages) {
                recordReceivedMessage(analytics, uuid);
            }
            analytics.getEventClient().submitEvents();

            // commit writes synchronously, unlike the apply used when saving.
            prefs.edit().remove(PushNotificationAnalytics.RECEIVE_MESSAGES_KEY).commit();
            Log.d(TAG,  " submitted aws events");
        }
    }

    /**
     * Each event carries the message ID under the attribute UUID and is only queued until
     * submitEvents runs.
     */
    static void recordReceivedMessage( final MobileAnalyticsManager analytics,
            final String uuid ) {
        final AnalyticsEvent event = analytics.getEventClient().createEvent(RECEIVE_MESSAGE_EVENT_NAME);
        event.addAttribute("UUID", uuid);
        analytics.getEventClient().recordEvent(event);
    }
}

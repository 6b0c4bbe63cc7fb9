/*
 * Checks the analytics module against the mobile-analytics client: how init picks the app and
 * identity ids, how rich pushes received earlier are sent once, and how saveEvent turns a
 * JavaScript map into an event with attributes, metrics and the connection type. setUp launches
 * the app and initialises once with a region only, then clears the submitted events, so each test
 * starts from an empty list.
 */
package com.seldedex.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager;
import com.seldedex.AppTestCase;

import org.junit.Before;
import org.junit.Test;

import java.util.List;

public class AWSAnalyticsTest extends AppTestCase {
    /**
     * The app id that init is expected to fall back to when the options give none.
     */
    private static final String RESOURCE_APP_ID = "seldedex-analytics-app";
    private AWSAnalytics analytics;

    @Before
    public void setUp() {
        launch();
        analytics = module(AWSAnalytics.class);
        assertTrue(analytics.init(map("region", "us-east-1")));
        // Clearing here drops whatever the first init sent, so later counts cover only the test's
        // own calls.
        submitted().clear();
    }

    private static List<AnalyticsEvent> submitted() {
        // Events are read from the manager registered under the fallback id, which the default
        // setUp init makes current.
        return MobileAnalyticsManager.getInstance(RESOURCE_APP_ID).getEventClient().getSubmittedEvents();
    }

    @Test
    public void initTakesTheIdsFromTheOptionsOrTheResources() {
        assertTrue(analytics.init(map("cognito_id", "us-east-1:1", "app_id", "app-1", "region", "eu-west-1")));
        // With both ids given, the manager for the given app id becomes the current one.
        assertSame(MobileAnalyticsManager.getInstance("app-1"), AWSAnalytics.getAnalytics());
        // Null ids fall back to the id from the resources.
        assertTrue(analytics.init(map("cognito_id", null, "app_id", null, "region", "us-east-1")));
        assertSame(MobileAnalyticsManager.getInstance(RESOURCE_APP_ID), AWSAnalytics.getAnalytics());
        // Switching to "app-1" first means the next check shows a real fallback, not a manager
        // left over from before.
        analytics.init(map("app_id", "app-1", "region", "us-east-1"));
        // Empty strings count as missing as well, giving the same fallback as null.
        assertTrue(analytics.init(map("cognito_id", "", "app_id", "", "region", "us-east-1")));
        assertSame(MobileAnalyticsManager.getInstance(RESOURCE_APP_ID), AWSAnalytics.getAnalytics());
    }

    @Test
    public void initSendsTheRichPushesReceivedOnce() {
        // The activity is paused before the push arrives, so it is received while the app is in
        // the background.
        activity.pause();
        // The push is marked as rich content and carries a message id that should come back on the
        // event.
        push("message_uuid", "uuid-7", "rich_content", "1", "title", "Hello", "message", "Hi");
        analytics.init(map("region", "us-east-1"));
        // The next init submits one ReceiveMessage event carrying the push's id as its "UUID"
        // attribute.
        assertEquals(1, submitted().size());
        assertEquals("ReceiveMessage", submitted().get(0).getEventType());
        assertEquals("uuid-7", submitted().get(0).getAttribute("UUID"));
        analytics.init(map("region", "us-east-1"));
        // A second init sends nothing more, so each stored push is reported only once.
        assertEquals(1, submitted().size());
    }

    @Test
    public void saveEventRecordsItsAttributesAndMetrics() {
        // The event map nests attributes and metrics as maps; the second map holds the init
        // options.
        assertTrue(analytics.saveEvent(map("event", "Give", "attributes", map("fund", "Missions"),
            "metrics", map("amount", 25)), map("region", "us-east-1")));
        AnalyticsEvent event = submitted().get(0);
        assertEquals("Give", event.getEventType());
        assertEquals("Missions", event.getAttribute("fund"));
        // With Robolectric's default network the event is tagged "mobile"; this attribute is added
        // by the module, not passed in.
        assertEquals("mobile", event.getAttribute("ConnectionType"));
        // The int 25 is stored as the metric 25.0.
        assertEquals(25.0, event.getMetric("amount"), 0);

        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removing the active network makes the next event's connection type "none".
        shadowOf(connectivity).setActiveNetworkInfo(null);
        analytics.saveEvent(map("event", "Offline"), map("region", "us-east-1"));
        assertEquals("none", submitted().get(1).getAttribute("ConnectionType"));
    }

    @Test
    public void saveEventWithoutANameRecordsNothing() {
        // An event map with no "event" name makes saveEvent return false and submit nothing,
        // though attributes are present.
        assertFalse(analytics.saveEvent(map("attributes", map("fund", "Missions")), map("region", "us-east-1")));
        assertTrue(submitted().isEmpty());
    }
}

/*
 * Checks the application-wide behaviour seen at start-up: deep links forwarded to the JavaScript
 * as open-URL events, the pause flag following the activity, the stored region URL, the capped
 * font scale and the crash reporter set up from a resource key.
 */
package com.seldedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.facebook.react.bridge.ReadableMap;
import com.seldedex.utils.RaygunUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import main.java.com.mindscapehq.android.raygun4android.RaygunClient;

public class MainApplicationTest extends AppTestCase {

    @Test
    public void deepLinkIsSentToTheJavaScriptAndPauseStateIsKept() {
        // The app is launched with a VIEW intent carrying a custom-scheme URI, as a tapped link
        // would start it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("seldedex://tenant/42"));
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // The pause flag is a String, not a boolean, so the test compares it with "false" and
        // "true".
        assertEquals("false", MainApplication.applicationOnPause);
        // The event data is a map whose "url" entry is the URI exactly as it came in.
        assertEquals("seldedex://tenant/42", ((ReadableMap) events("RCTOpenURLNotification").get(0)).getString("url"));
        activity.pause();
        assertEquals("true", MainApplication.applicationOnPause);
        activity.resume();
        // Resuming must not send the launch link again: there is still only one open-URL event.
        assertEquals(1, events("RCTOpenURLNotification").size());
    }

    @Test
    public void viewIntentWithoutDataSendsNothing() {
        // A VIEW intent with no data URI has nothing to forward, so no open-URL event is emitted.
        activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW)).setup();
        assertTrue(events("RCTOpenURLNotification").isEmpty());
    }

    @Test
    public void regionUrlIsKept() {
        // No region URL is stored before setRegionUrl is called; the setter returns the value it
        // stores, and the getter then reads it back.
        assertEquals("", MainApplication.getRegionUrl());
        assertEquals("https://eu.example/", MainApplication.setRegionUrl("https://eu.example/"));
        assertEquals("https://eu.example/", MainApplication.getRegionUrl());
    }

    @Test
    @Config(fontScale = 1.3f)
    public void largeFontScaleIsBroughtBackToOne() {
        assertEquals(1f, app().getResources().getConfiguration().fontScale, 0f);
    }

    @Test
    @Config(fontScale = 0.85f)
    public void smallFontScaleIsLeft() {
        assertEquals(0.85f, app().getResources().getConfiguration().fontScale, 0f);
    }

    @Test
    public void raygunIsConfiguredAtStartWithTheResourceKey() {
        launch();
        assertEquals("seldedex-raygun-key", RaygunClient.getApiKey());
        // Besides the key, start-up is expected to install the reporter's handler as the default
        // for uncaught exceptions.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof RaygunClient.RaygunUncaughtExceptionHandler);
        Answer answer = new Answer();
        module(RaygunUtils.class).raygunApiKey(answer);
        // The callback answers synchronously here, and the key is its second argument.
        assertEquals("seldedex-raygun-key", answer.calls.get(0)[1]);
    }
}

/*
 * Tests push handling end to end: notifications built from pushes, the foreground pop-up, silent
 * database pushes, the badge count, FCM setup and the extras handed to JavaScript. Pausing the
 * activity puts the app in the background, where a push posts a notification; while the activity
 * is resumed, a push starts MainActivity instead. Pending message ids are kept as one comma-joined
 * string, and each counted message raises the badge. Firebase instances are cleared before every
 * test because FirebaseApp keeps them statically, and the FCM test expects none at its start.
 */
package com.seldedex.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.TypefaceSpan;

import com.facebook.react.bridge.ReadableMap;
import com.google.firebase.FirebaseApp;
import com.seldedex.AppTestCase;
import com.seldedex.MainActivity;
import com.seldedex.utils.PendingMessagesUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class PushTest extends AppTestCase {

    @Before
    public void setUp() {
        FirebaseApp.clearInstancesForTest();
    }

    private static List<Notification> notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static Object badge() {
        // The badge count is the callback's first argument.
        return call(module(BadgeModule.class)::getBadgeCount)[0];
    }

    private static String extra(Notification notification, String key) {
        CharSequence value = notification.extras.getCharSequence(key);
        // Notification text may be a Spanned, so it is turned into a plain String before
        // comparison.
        return value == null ? null : value.toString();
    }

    @Test
    public void pushInTheBackgroundIsNotifiedPendingAndCounted() {
        launch();
        activity.pause();
        // Only the first push carries notification_id, and 42 becomes the id the notification is
        // posted under.
        push("message_uuid", "u1", "title", "Hello", "message", "Gift received", "notification_id", "42");
        push("message_uuid", "u2", "title", "Again", "message", "Second");
        push("message_uuid", "u3", "title", "Third", "message", "Third");
        Notification notification = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(42);
        assertEquals("Hello", extra(notification, Notification.EXTRA_TITLE));
        assertEquals("Gift received", extra(notification, Notification.EXTRA_TEXT));
        assertEquals("pushpay_channel_id_01", notification.getChannelId());
        // The two pushes without notification_id are posted too, giving three notifications.
        assertEquals(3, notifications().size());
        // Tapping opens MainActivity with the push fields copied into the intent extras.
        Intent content = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), content.getComponent().getClassName());
        assertEquals("u1", content.getStringExtra("message_uuid"));
        assertEquals("42", content.getStringExtra("notification_id"));
        assertEquals("Gift received", content.getStringExtra("message"));
        // Ids are kept in arrival order, joined by commas.
        assertEquals("u1,u2,u3", PendingMessagesUtil.getMessages(app()));
        assertEquals(3, badge());
    }

    @Test
    public void richPushShowsTheSubtitleAndThePicture() throws Exception {
        launch();
        activity.pause();
        // rich_content of 1 switches to the styled layout with a subtitle.
        push("message_uuid", "u1", "rich_content", "1", "title", "Hello", "subtitle", "Sunday", "message", "Service at ten");
        Notification text = notifications().get(0);
        assertEquals("Hello", extra(text, Notification.EXTRA_TITLE));
        Spanned subtitle = (Spanned) text.extras.getCharSequence(Notification.EXTRA_TEXT);
        assertEquals("Sunday", subtitle.toString());
        // The six characters of "Sunday" carry a medium sans-serif span.
        assertEquals("sans-serif-medium", subtitle.getSpans(0, 6, TypefaceSpan.class)[0].getFamily());
        // The expanded text puts the subtitle and the message on separate lines.
        assertEquals("Sunday\nService at ten", extra(text, Notification.EXTRA_BIG_TEXT));

        // The image is served locally for the push to fetch; the notification then uses the big
        // picture style with the bitmap set.
        String image = serve(200, Files.readAllBytes(new File("src/main/assets/drawable-mdpi/placeholder.png").toPath()));
        push("message_uuid", "u2", "rich_content", "1", "title", "Look", "image_url", image);
        Notification picture = notifications().get(1);
        assertEquals("android.app.Notification$BigPictureStyle", picture.extras.getString(Notification.EXTRA_TEMPLATE));
        assertNotNull(picture.extras.get(Notification.EXTRA_PICTURE));
    }

    @Test
    public void pushInTheForegroundOpensThePopUp() {
        launch();
        push("message_uuid", "u1", "title", "Hello", "message", "Gift received");
        // In the foreground no notification is posted; a started activity flagged showPopUp gets
        // the message, which is still recorded and counted.
        assertTrue(notifications().isEmpty());
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertTrue(started.getBooleanExtra("showPopUp", false));
        assertEquals("Gift received", started.getStringExtra("message"));
        assertEquals("u1", started.getStringExtra("message_uuid"));
        assertEquals("u1", PendingMessagesUtil.getMessages(app()));
        assertEquals(1, badge());
    }

    @Test
    public void silentPushReloadsTheDatabaseOnlyInTheForeground() {
        launch();
        // A content-available push carries only db_url, with no title or message.
        push("content-available", "1", "db_url", "https://db.example/platform.sqlite");
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals("https://db.example/platform.sqlite", started.getStringExtra("db_url"));
        // In the foreground it starts the activity so the database is reloaded from db_url.
        assertTrue(started.getBooleanExtra("silent_push", false));
        activity.pause();
        push("content-available", "1", "db_url", "https://db.example/platform.sqlite");
        // In the background the silent push does nothing: no activity, notification, pending id or
        // badge change.
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertTrue(notifications().isEmpty());
        assertNull(PendingMessagesUtil.getMessages(app()));
        assertEquals(0, badge());
    }

    @Test
    public void fcmIsInitializedOnceAndGivesAToken() {
        launch();
        BBDGcmModule gcm = module(BBDGcmModule.class);
        Answer initialized = new Answer();
        // Empty sender and app ids still answer the callback but create no Firebase app, and a
        // token request then gets an empty map.
        gcm.initializeFcm("", "", initialized);
        assertEquals(1, initialized.calls.size());
        assertTrue(FirebaseApp.getApps(app()).isEmpty());
        Answer none = new Answer();
        gcm.getGcmToken(none);
        assertEquals(Map.of(), ((ReadableMap) none.await()[0]).toHashMap());

        gcm.initializeFcm("1234", "1:1234:android:ab", initialized);
        // Only the first real setup takes effect; the later sender 999 is ignored.
        gcm.initializeFcm("999", "1:999:android:cd", initialized);
        assertEquals("1234", FirebaseApp.getInstance().getOptions().getGcmSenderId());
        Answer token = new Answer();
        gcm.getGcmToken(token);
        String pushToken = ((ReadableMap) token.await()[0]).getString("push_token");
        // Only the suffix is checked; it holds the app id and sender id from the first setup.
        assertTrue(pushToken, pushToken.endsWith(":1:1234:android:ab:1234"));
    }

    @Test
    public void launchNotificationHoldsTheIntentExtras() {
        Bundle nested = new Bundle();
        nested.putString("fund", "Missions");
        Intent intent = new Intent(app(), MainActivity.class)
            .putExtra("message_uuid", "u1").putExtra("count", 2).putExtra("amount", 2.5).putExtra("read", true)
            .putExtra("tags", new String[]{"a", "b"}).putExtra("ids", new int[]{1, 2}).putExtra("nested", nested)
            .putStringArrayListExtra("list", new ArrayList<>(Arrays.asList("x", null))).putExtra("none", (String) null);
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup();
        Answer answer = new Answer();
        module(BBDGcmModule.class).getLaunchNotification(answer);
        // A HashMap is used because Map.of rejects null values, and the "none" extra must appear
        // with a null value.
        Map<String, Object> expected = new java.util.HashMap<>(Map.of("message_uuid", "u1", "count", 2, "amount", 2.5,
            "read", true, "tags", List.of("a", "b"), "ids", List.of(1, 2), "nested", Map.of("fund", "Missions"),
            "list", Arrays.asList("x", null), "launchNotification", "u1"));
        expected.put("none", null);
        // Extras of every type are converted: arrays become lists, the nested Bundle becomes a
        // map, and launchNotification repeats message_uuid.
        assertEquals(expected, ((ReadableMap) answer.calls.get(0)[0]).toHashMap());

        activity = Robolectric.buildActivity(MainActivity.class).setup();
        Answer empty = new Answer();
        module(BBDGcmModule.class).getLaunchNotification(empty);
        // An activity started with no extras gives an empty map rather than an error.
        assertEquals(Map.of(), ((ReadableMap) empty.calls.get(0)[0]).toHashMap());
    }

    @Test
    public void tappedPushIsSentToTheJavaScript() {
        launch();
        // The nested Intent under "target" is left out of the event, and "background" is added as
        // false.
        activity.newIntent(new Intent().putExtra("message", "Hi").putExtra("showPopUp", true).putExtra("target", new Intent()));
        // An intent without a message sends no event.
        activity.newIntent(new Intent().putExtra("title", "No message"));
        List<Object> received = events("gcm_message_received");
        assertEquals(1, received.size());
        assertEquals(Map.of("message", "Hi", "showPopUp", true, "background", false), ((ReadableMap) received.get(0)).toHashMap());
    }

    @Test
    public void badgeCountsDistinctMessagesUpToAHundredUntilCleared() {
        launch();
        // 101 distinct ids followed by a repeat of u100 still count 100: repeats are ignored and
        // the count stops at 100.
        for (int i = 0; i < 101; i++) {
            NotificationBadge.incrementBadgeCount(app(), "u" + i);
        }
        NotificationBadge.incrementBadgeCount(app(), "u100");
        assertEquals(100, badge());
        Answer cleared = new Answer();
        module(BadgeModule.class).clearBadge(cleared);
        // Clearing answers true and resets the count to zero.
        assertEquals(true, cleared.calls.get(0)[0]);
        assertEquals(0, badge());
    }

    @Test
    public void instanceIdServiceIsRegisteredAndRuns() {
        for (String action : new String[]{"com.google.firebase.INSTANCE_ID_EVENT", "com.google.firebase.MESSAGING_EVENT"}) {
            // The manifest must declare exactly one service in this package for each Firebase
            // action.
            assertEquals(1, app().getPackageManager().queryIntentServices(new Intent(action).setPackage(app().getPackageName()), 0).size());
        }
        Robolectric.buildService(BBDInstanceIDListenerService.class).create().startCommand(0, 1);
        // Starting the listener service writes its first log line under that tag.
        assertEquals("we need to implement this", ShadowLog.getLogsForTag("BBDInstanceIdListenerService").get(0).msg);
    }
}

/*
 * Turns each incoming push data payload into one of three outcomes: a silent launch of
 * MainActivity carrying a database URL, a direct launch of MainActivity marked for a popup, or a
 * posted system notification. onMessageReceived reads the string map, parses its flag fields as
 * integers and routes to sendSilentNotification or sendNotification. The notification path picks a
 * legacy plain builder or a rich builder that combines title, subtitle, HTML-parsed body and an
 * optional downloaded image. The static notification counter and
 * MainApplication.applicationOnPause are shared state read here, and both posting paths create the
 * same channel before calling notify.
 */
package com.seldedex.gcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.seldedex.MainActivity;
import com.seldedex.MainApplication;
import com.seldedex.bbcontacts.BbContactsManager;
import com.seldedex.utils.FeatureFlag;
import com.seldedex.utils.PendingMessagesUtil;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

public class BBDGcmListenerService extends FirebaseMessagingService {
    private static final String TAG = "BBDGcmListenerService";
    private static int sNotificationId = 0;
    private static final String NOTIFICATION_CHANNEL_ID = "pushpay_channel_id_01";

    /**
     * Returns the mapped value, or defaultValue if the key is absent
     */
    static <T> T getOrDefault(Map<String, T> map, String key, T defaultValue) {
        T value = map.get(key);
        // The containsKey check means a key mapped to an explicit null keeps null rather than the
        // default, e.g. {"rich_content": null} returns null while a missing key returns "0".
        if (value == null && !map.containsKey(key)) value = defaultValue;
        return value;
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();

        String message = data.get("message");
        String title = data.get("title");
        String subtitle = data.get("subtitle");
        String imageUrl = data.get("image_url");
        String messageUUID = data.get("message_uuid");
        String dbUrl = data.get("db_url");
        // Any positive integer marks rich content, e.g. "1" or "2" gives true, while a missing key
        // is read as "0" and gives false.
        boolean isRichPush = Integer.parseInt(getOrDefault(data, "rich_content", "0")) > 0;
        int contentAvailable = Integer.parseInt(getOrDefault(data, "content-available", "0"));

        Log.d(TAG, "message received");

        // A silent push is acted on only while applicationOnPause holds the string "false"; with
        // content-available 1 in any other state neither branch runs and the message is neither
        // stored nor shown.
        if((contentAvailable == 1) && (MainApplication.applicationOnPause != null) && (MainApplication.applicationOnPause.equals("false"))){
            sendSilentNotification(dbUrl);
        } else if (contentAvailable != 1){
            PendingMessagesUtil.addMessage(messageUUID, getApplicationContext());

            // A payload notification_id lets the sender reuse an id so a later post replaces an
            // earlier one; without it the static counter supplies 1, 2, 3 and so on, restarting
            // with each new process.
            int notificationId = Integer.parseInt(getOrDefault(data, "notification_id", "-1"));
            if (notificationId == -1) {
                notificationId = ++sNotificationId;
            }
            sendNotification(message, title, subtitle, imageUrl, isRichPush, messageUUID, notificationId, data.entrySet());
        }

    }

    private void sendSilentNotification(String dbUrl) {
        Log.d(TAG, "Silent push");

        Intent silentIntent = new Intent(this, MainActivity.class);
        silentIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // These two extras are all the silent launch carries; none of the other payload fields are
        // copied onto this intent.
        silentIntent.putExtra("db_url", dbUrl);
        silentIntent.putExtra("silent_push", true);
        startActivity(silentIntent);
    }

    private void sendNotification(String message, String title, String subtitle, String imageUrl, boolean isRichPush, String messageUUID, int notificationId, Set<Map.Entry<String, String>> entrySet) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        // pass all message data along as intent extras
        for (Map.Entry<String, String> entry : entrySet) {
            // Every payload key becomes a string extra, which is how
            // BBDGcmModule.getLaunchNotification and onNewIntent later read message, message_uuid
            // and the rest back.
            intent.putExtra(entry.getKey(), entry.getValue());
        }

        if(MainApplication.applicationOnPause != null && (MainApplication.applicationOnPause.equals("false"))) {
            Log.d(TAG, "application on pause false");
            // showPopUp is only set on this direct launch; BBDGcmModule.onNewIntent reads it to
            // report background as false.
            intent.putExtra("showPopUp", true);
            startActivity(intent);
        } else {
            Log.d(TAG, "application on pause true");

            // The icon is looked up by resource name at runtime; getIdentifier returns 0 when no
            // mipmap named notification exists.
            int iconId = this.getResources().getIdentifier("notification", "mipmap", this.getPackageName());
            intent.addCategory(Intent.CATEGORY_LAUNCHER);

            // Using notificationId as the request code gives each notification its own
            // PendingIntent, so one notification's extras are not replaced by another's;
            // FLAG_ONE_SHOT lets it fire once.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

            // The rich path needs both the feature flag and the payload's rich_content flag, and
            // only this path records the receive analytics event.
            if (FeatureFlag.isRichPushNotificationsEnabled(this) && isRichPush) {
                PushNotificationAnalytics.saveReceiveMessageEvent(messageUUID, getApplicationContext());
                sendNotification(message, title, subtitle, imageUrl, notificationId, pendingIntent);
            } else {
                sendNotificationLegacy(message, title, notificationId, iconId, pendingIntent);
            }
        }

        // The badge is incremented on both the popup branch and the notification branch.
        NotificationBadge.incrementBadgeCount(getApplicationContext(), messageUUID);
    }

    private void sendNotificationLegacy(String message, String title, int notificationId, int iconId, PendingIntent pendingIntent) {
        NotificationManager notificationManager =
                (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is created here so it exists before notify on API 26 and above, where a
        // notification needs a channel.
        createNotificationChannel(notificationManager);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(iconId)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        notificationManager.notify(notificationId, builder.build());
    }

    private void sendNotification(String message, String title, String subtitle, String imageUrl, int notificationId, PendingIntent pendingIntent) {

        NotificationMessage notificationMessage = new NotificationMessage(message, imageUrl, subtitle, title);

        Notification notification = composeNotification(notificationMessage, pendingIntent);
        sendNotification(notification, notificationId);
    }

    private void sendNotification(Notification notification, int notificationId) {
        NotificationManager manager = (NotificationManager) getApplication().getSystemService(Context.NOTIFICATION_SERVICE);

        createNotificationChannel(manager);

        manager.notify(notificationId, notification);
    }

    private void createNotificationChannel(NotificationManager manager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    "Messages",
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(true);
            // The pattern alternates wait and vibrate durations in milliseconds: start at once,
            // vibrate 1000, pause 500, vibrate 1000.
            channel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            channel.enableVibration(true);
            manager.createNotificationChannel(channel);
        }
    }

    /**
     * Wraps the text in a font tag naming the sans-serif-medium face so it renders at medium
     * weight; a null argument returns null.
     */
    @SuppressWarnings("deprecation")
    /** On API levels less than 24, touches a deprecated method */
    private static Spanned boldString(CharSequence text) {
        if (text == null) {
            return null;
        }
        return parseHtmlString(String.format("<font face='sans-serif-medium'>%s</font>", text));
    }

    @SuppressWarnings("deprecation")
    /** On API levels less than 24, touches a deprecated method */
    private static Spanned parseHtmlString(String text) {
        if (text == null) {
            return null;
        }
        // Flag 0 is the legacy parsing mode, matching what the one-argument overload does on older
        // API levels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(text, 0);
        }

        return Html.fromHtml(text);
    }

    /**
     * Build a notification
     *
     * @param newNotification object to build the notification from
     */
    private Notification composeNotification(NotificationMessage newNotification, PendingIntent pendingIntent) {
        NotificationCompat.Builder notificationBuilder = buildBaseNotification(newNotification, pendingIntent);

        // Text style is used whenever the body is non-empty or there is no image; the big-picture
        // style is chosen only when the body is empty and an image URL is present, e.g. body ""
        // with image_url set.
        NotificationCompat.Builder decoratedNotificationBuilder =
                !TextUtils.isEmpty(newNotification.body) ||
                TextUtils.isEmpty(newNotification.imageUrl)
                ? buildTextNotification(notificationBuilder, newNotification)
                : buildImageNotification(notificationBuilder, newNotification.imageUrl);

        return decoratedNotificationBuilder.build();
    }

    private NotificationCompat.Builder buildBaseNotification(NotificationMessage message, PendingIntent pendingIntent) {
        Context context = getApplicationContext();
        // The collapsed line shows the bold subtitle when one exists, otherwise the raw body,
        // which is not HTML-parsed here.
        CharSequence shortMessage = TextUtils.isEmpty(message.subtitle) ? message.body : boldString(message.subtitle);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(this.getResources().getIdentifier("notification", "mipmap", this.getPackageName()))
                .setContentTitle(message.title)
                .setContentText(shortMessage)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        return builder;
    }

    private static Bitmap downloadImage(String url) {
        try {
            // An IOException yields null, so both builders below can receive a null bitmap.
            return BbContactsManager.getBitmapFromURL(url);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * While collapsed the image shows as the large icon, and when expanded it becomes the big
     * picture with the large icon cleared.
     */
    private NotificationCompat.Builder buildImageNotification(NotificationCompat.Builder builder, String imageUrl) {
        Bitmap image = downloadImage(imageUrl);

        // hide the large icon while the big picture is expanded
        NotificationCompat.BigPictureStyle bigPictureStyle = (new NotificationCompat.BigPictureStyle())
                .bigLargeIcon(null)
                .bigPicture(image);

        return builder
                .setLargeIcon(image)
                .setStyle(bigPictureStyle);
    }

    private NotificationCompat.Builder buildTextNotification(NotificationCompat.Builder builder, NotificationMessage message) {
        // In text style an image appears only as the large icon, never as a big picture.
        if (!TextUtils.isEmpty(message.imageUrl)) {
            Bitmap image = downloadImage(message.imageUrl);
            //noinspection ConstantConditions
            builder.setLargeIcon(image);
        }

        Spanned expandedMessage = parseHtmlString(message.body);
        if (!TextUtils.isEmpty(message.subtitle)) {
            // Subtitle and body are joined by a line break, e.g. subtitle "Hi" and body "Note"
            // give a medium-weight Hi above Note; a missing body becomes an empty string.
            expandedMessage = parseHtmlString(String.format("<font face='sans-serif-medium'>%s</font><br>%s", message.subtitle, TextUtils.isEmpty(message.body) ? "" : message.body));
        }

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle().bigText(expandedMessage);

        return builder.setStyle(bigTextStyle);
    }
}

/*
 * Keeps a persisted set of unread message IDs in private shared preferences and mirrors its size
 * onto the launcher icon badge through ShortcutBadger. Incrementing adds an ID and pushes the new
 * count to the badge, reset deletes the stored set and sets the badge to zero, and the getter only
 * reads the stored size.
 */
package com.seldedex.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

import me.leolin.shortcutbadger.ShortcutBadger;

public class NotificationBadge {
    private static final String PREFERENCE_NAME = "PushNotificationBadge";
    private static final String NEW_MESSAGES_KEY = "NewMessages";

    static int incrementBadgeCount(final Context applicationContext, final String uuid) {
        final SharedPreferences prefs = applicationContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        // The set is copied because the instance returned by getStringSet must not be modified in
        // place.
        final Set<String> messages = new HashSet<>(prefs.getStringSet(NEW_MESSAGES_KEY, new HashSet<String>()));

        // With 100 or more IDs stored and a new ID arriving, one arbitrary entry, picked by hash
        // order, is dropped first, so at 100 the count stays 100.
        if (messages.size() > 99 && !messages.contains(uuid)) {
            messages.remove(messages.iterator().next());
        }

        // A repeated ID leaves the count unchanged because the set ignores duplicates.
        messages.add(uuid);

        prefs.edit().putStringSet(NEW_MESSAGES_KEY, messages).apply();
        ShortcutBadger.applyCount(applicationContext, messages.size());

        return messages.size();
    }

    static void resetBadgeCount(final Context applicationContext) {
        final SharedPreferences prefs = applicationContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        prefs.edit().remove(NEW_MESSAGES_KEY).apply();
        ShortcutBadger.applyCount(applicationContext, 0);
    }

    static int getBadgeCount(final Context applicationContext) {
        final SharedPreferences prefs = applicationContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        final Set<String> messages = new HashSet<>(prefs.getStringSet(NEW_MESSAGES_KEY, new HashSet<String>()));
        return messages.size();
    }
}

/*
 * Reads boolean feature flags from the app's bool resources by name at runtime. A missing resource
 * makes getIdentifier return 0, and getBoolean then throws Resources.NotFoundException.
 */
package com.seldedex.utils;

import android.content.Context;
import android.content.res.Resources;

public class FeatureFlag {

    public static boolean isRichPushNotificationsEnabled(Context context) {
        return getBooleanResource(context, "rich_push_notifications_enabled");
    }

    private static boolean getBooleanResource(Context context, String name) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier(name, "bool", context.getPackageName());
        return resources.getBoolean(id);
    }
}

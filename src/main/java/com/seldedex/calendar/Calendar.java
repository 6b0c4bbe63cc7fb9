/*
 * Lets JavaScript open the system calendar's insert-event screen, pre-filled from start and end
 * times in seconds, an optional title and an all-day flag, and reports through the callback
 * whether an activity was there to show it.
 */
package com.seldedex.calendar;

import android.content.Intent;
import android.provider.CalendarContract;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

public class Calendar extends ReactContextBaseJavaModule {
    public Calendar(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void createEvent(ReadableMap args,
                            Callback callback) {
        // Seconds become milliseconds in long arithmetic, so 90 becomes 90000; the value is read
        // as an int, so it must fit in an int.
        long startMilliseconds = args.getInt("start_time") * 1000L;
        long endMilliseconds = args.getInt("end_time") * 1000L;

        String title = "New Event";
        if (args.hasKey("title")) title = args.getString("title");

        boolean isAllDayEvent = false;
        if (args.hasKey("all_day")) isAllDayEvent = args.getBoolean("all_day");

        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setType("vnd.android.cursor.item/event");
        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startMilliseconds);
        intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endMilliseconds);
        intent.putExtra(CalendarContract.Events.TITLE, title);
        intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, isAllDayEvent);

        // Without a foreground activity no screen opens and the callback gets false; true means
        // only that the intent was started, not that an event was saved.
        if (getCurrentActivity() == null) {
            callback.invoke(false);
            return;
        }
        getCurrentActivity().startActivity(intent);
        callback.invoke(true);
    }

    @Override
    public String getName() {
        return "BBDCalendar";
    }
}

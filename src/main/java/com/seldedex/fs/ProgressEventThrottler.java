package com.seldedex.fs;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A small class that provides mechanism to throttle frequency of events that are coming from the
 * Android module to the JS layer.
 *
 * Events arriving while a previous event is still within the rate limit window are dropped.
 */
class ProgressEventThrottler {
    /**
     * Event name the JS side subscribes to for download progress updates.
     */
    private final String PROGRESS_EVENT_NAME = "downloadBytesWritten";

    private final int RATE_LIMIT_IN_MILLISECONDS = 50;

    /**
     * Volatile because the Timer thread clears this flag while callers read it on their own
     * thread.
     */
    private volatile boolean isBusy = false;

    private Timer timer = new Timer();

    public void emitThrottledProgressEvent(int progress, ReactApplicationContext reactContext) {
        if (isBusy) {
            return;
        }

        isBusy = true;

        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(PROGRESS_EVENT_NAME, progress);

        // Clears the flag 50 ms later on the Timer thread, so at most one event per 50 ms window
        // reaches JS and the rest are dropped.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                isBusy = false;
            }
        }, RATE_LIMIT_IN_MILLISECONDS);
    }
}

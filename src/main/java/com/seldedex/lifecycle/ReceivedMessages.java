/*
 * Bridges messages stored by PendingMessagesUtil to JavaScript. Each time the host activity
 * resumes, or when JS calls checkForPending, it reads the stored messages string and emits it as a
 * "fetch_pending_messages" device event. JS clears the store with resetPending. Both paths reach
 * the store through the current activity's application context.
 */
package com.seldedex.lifecycle;

import android.app.Activity;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.seldedex.utils.PendingMessagesUtil;

public class ReceivedMessages extends ReactContextBaseJavaModule implements LifecycleEventListener {

    private static final String TAG = "ReceivedMessages";

    /**
     * Kept so getPendingMessages can reach the JS event emitter.
     */
    private ReactApplicationContext mReactContext;

    public ReceivedMessages(ReactApplicationContext reactContext) {
        super(reactContext);
        mReactContext = reactContext;
        // Registering here makes onHostResume run on every resume of the host while this module
        // lives, so stored messages are re-sent after each return to the app.
        mReactContext.addLifecycleEventListener(this);
    }

    @Override
    public String getName() {
        return "ReceivedMessages";
    }

    @ReactMethod
    public void checkForPending() {
        getPendingMessages();
    }

    @ReactMethod
    public void resetPending() {
        // Clears the same store that getPendingMessages reads, through the same application
        // context.
        PendingMessagesUtil.reset(getCurrentActivity().getApplicationContext());
    }

    @Override
    public void onHostResume() {
        getPendingMessages();
    }

    @Override
    public void onHostPause() {

    }

    @Override
    public void onHostDestroy() {

    }

    /**
     * Returns silently when no activity is attached. A null messages string emits nothing, so JS
     * only hears the event when something is stored, with the string under the key
     * "pending_messages".
     */
    private void getPendingMessages() {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            return;
        }
        String messages = PendingMessagesUtil.getMessages(activity.getApplicationContext());
        Log.d(TAG, "Pending messages: " + messages);

        if (messages != null) {
            WritableMap params = Arguments.createMap();
            params.putString("pending_messages", messages);
            mReactContext
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("fetch_pending_messages", params);
        }
    }
}

/*
 * React Native module, registered under the JS name GcmRegistration, that bridges Firebase
 * messaging to JS. It initializes the Firebase app, fetches the push token, returns the launching
 * intent's extras as a map, and forwards intents that carry a message as gcm_message_received
 * events. The constructor registers it as an activity event listener, which is how onNewIntent
 * sees the SINGLE_TOP intents that BBDGcmListenerService sends to MainActivity. Every promise here
 * is resolved, never rejected.
 */
package com.seldedex.gcm;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

public class BBDGcmModule extends ReactContextBaseJavaModule implements ActivityEventListener {
    private static final String TAG = "BBDGcmModule";
    private static final String TOPICS[] = {"global"};
    private ReactApplicationContext mReactContext;

    public BBDGcmModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.mReactContext = reactContext;
        mReactContext.addActivityEventListener(this);
    }

    @Override
    public String getName() {
        return "GcmRegistration";
    }

    @ReactMethod
    public void getGcmToken(final Promise promise) {

        try {
            Log.d(TAG, "try to start service");

            // If no default Firebase app exists yet, getInstance throws and the catch below
            // resolves an empty map, so initializeFcm should run first.
            Task<InstanceIdResult> instanceId = FirebaseInstanceId.getInstance().getInstanceId();

            instanceId.addOnSuccessListener((instanceIdResult) -> {
                String token = instanceIdResult.getToken();
                Log.d(TAG, "GCM Registration Token: " + token);

                WritableMap result = Arguments.createMap();
                result.putString("push_token", token);
                promise.resolve(result);
            });

            // Failure and cancellation resolve with an empty map rather than rejecting, so JS must
            // check for a missing push_token instead of catching.
            instanceId.addOnFailureListener((e) -> {
                Log.d(TAG, "Failed to complete token refresh", e);
                promise.resolve(Arguments.createMap());
            });

            instanceId.addOnCanceledListener(() -> {
                Log.d(TAG, "Failed to complete token refresh");
                promise.resolve(Arguments.createMap());
            });

        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
            promise.resolve(Arguments.createMap());
        }
    }

    @ReactMethod
    public void initializeFcm(String senderId, String appId, Callback cb) {
        // Initialization runs only when no Firebase app exists, so repeated calls are harmless; an
        // empty sender or app id falls back to the app's resource-based configuration.
        if (FirebaseApp.getApps(getReactApplicationContext()).size() == 0) {
            if (TextUtils.isEmpty(senderId) || TextUtils.isEmpty(appId)) {
                FirebaseApp.initializeApp(getReactApplicationContext());
            } else {
                FirebaseOptions options = new FirebaseOptions.Builder()
                        .setApplicationId(appId)
                        .setGcmSenderId(senderId)
                        .build();
                FirebaseApp.initializeApp(getReactApplicationContext(), options);
            }
        }
        cb.invoke();
    }

    @ReactMethod
    public void getLaunchNotification(Promise promise) {
        Intent i;
        try {
            // When there is no current activity, the exception is caught and an empty map is
            // returned.
            i = getCurrentActivity().getIntent();
        } catch (Exception e) {
            e.printStackTrace();
            promise.resolve(Arguments.createMap());
            return;
        }
        if (i.getExtras() == null)
            promise.resolve(Arguments.createMap());
        else {
            WritableMap notification_payload = SafeArguments.fromBundle(i.getExtras());
            // message_uuid is copied under launchNotification as well.
            if (i.getStringExtra("message_uuid") != null) {
                notification_payload.putString("launchNotification", i.getStringExtra("message_uuid"));
            }
            promise.resolve(notification_payload);
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Only intents with a message extra, such as those sendNotification builds, are forwarded.
        if (intent.getStringExtra("message") != null){
            boolean showPopUp = intent.getBooleanExtra("showPopUp", false);
            WritableMap values = SafeArguments.fromBundle(intent.getExtras());
            // background is true unless the intent carried showPopUp, e.g. one opened from a
            // tapped notification.
            values.putBoolean("background", !showPopUp);

            mReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("gcm_message_received", values);
        }
    }
}

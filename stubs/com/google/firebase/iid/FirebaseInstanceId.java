// Stand-in for Firebase's FirebaseInstanceId. Tokens come from Google's servers through Play services,
// which can't be had here: this stand-in issues the app instance a token of its own for the app's
// ids and sender.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final String INSTANCE_ID = UUID.randomUUID().toString();

    private final FirebaseApp mApp;

    private FirebaseInstanceId(FirebaseApp app) {
        mApp = app;
    }

    public static FirebaseInstanceId getInstance() {
        return new FirebaseInstanceId(FirebaseApp.getInstance());
    }

    public Task<InstanceIdResult> getInstanceId() {
        FirebaseOptions options = mApp.getOptions();
        final String token = INSTANCE_ID + ":" + options.getApplicationId() + ":" + options.getGcmSenderId();
        return Tasks.<InstanceIdResult>forResult(new InstanceIdResult() {
            @Override
            public String getToken() {
                return token;
            }
        });
    }
}

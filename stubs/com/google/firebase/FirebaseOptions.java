// Stand-in for Firebase's FirebaseOptions: the ids a FirebaseApp is initialized with. Firebase's
// servers, which issue tokens and deliver pushes through Play services, can't be had here.
package com.google.firebase;

import android.content.Context;
import android.content.res.Resources;

public final class FirebaseOptions {
    private final String mApplicationId;
    private final String mGcmSenderId;

    private FirebaseOptions(String applicationId, String gcmSenderId) {
        mApplicationId = applicationId;
        mGcmSenderId = gcmSenderId;
    }

    public String getApplicationId() {
        return mApplicationId;
    }

    public String getGcmSenderId() {
        return mGcmSenderId;
    }

    /**
     * The options held in the app's resources (google_app_id, gcm_defaultSenderId), or null.
     */
    public static FirebaseOptions fromResource(Context context) {
        Resources resources = context.getResources();
        int appIdResId = resources.getIdentifier("google_app_id", "string", context.getPackageName());
        if (appIdResId == 0) {
            return null;
        }
        int senderIdResId = resources.getIdentifier("gcm_defaultSenderId", "string", context.getPackageName());
        return new FirebaseOptions(resources.getString(appIdResId),
            senderIdResId == 0 ? null : resources.getString(senderIdResId));
    }

    public static final class Builder {
        private String mApplicationId;
        private String mGcmSenderId;

        public Builder setApplicationId(String applicationId) {
            mApplicationId = applicationId;
            return this;
        }

        public Builder setGcmSenderId(String gcmSenderId) {
            mGcmSenderId = gcmSenderId;
            return this;
        }

        public FirebaseOptions build() {
            return new FirebaseOptions(mApplicationId, mGcmSenderId);
        }
    }
}

/*
 * Firebase instance-ID service whose token-refresh callback only writes a debug log line; it
 * neither fetches nor sends any token.
 */
package com.seldedex.gcm;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class BBDInstanceIDListenerService extends FirebaseInstanceIdService {

    private static final String TAG = "BBDInstanceIdListenerService";

    @Override
    public void onTokenRefresh() {
        try {
            Log.d(TAG, "we need to implement this");
        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
        }
    }

}

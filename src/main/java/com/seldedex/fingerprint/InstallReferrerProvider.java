/*
 * Fetches the Play install referrer once per install and keeps it in private shared preferences,
 * where FingerprintHandler reads and clears it. The constructor connects only while the
 * has-invoked flag is unset. The result arrives asynchronously, so getInstallReferrer can return
 * null until the write lands.
 */
package com.seldedex.fingerprint;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

class InstallReferrerProvider {
  static final String PREFERENCE_KEY = "install_referrer";
  static final String REFERRER_KEY = "referrer";
  static final String LOG_TAG = "ReferrerReceiver";

  private static final String HAS_INVOKED_REFERRER_KEY = "has_invoked_referrer";

  private Context context;
  private InstallReferrerClient referrerClient;

  InstallReferrerProvider(Context context) {
    this.context = context;

    boolean hasInvokedTrack = context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE)
            .getBoolean(HAS_INVOKED_REFERRER_KEY, false);

    // The flag is set only after a successful read, so a failed connection is retried the next
    // time this class is constructed.
    if (!hasInvokedTrack) {
      this.referrerClient = InstallReferrerClient.newBuilder(this.context).build();
      this.referrerClient.startConnection(new InstallReferrerStateListener() {
        @Override
        public void onInstallReferrerSetupFinished(int responseCode) {
          if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
            writeReferrerToSP();
          }
          // The connection is ended after the single attempt, whatever the response code.
          referrerClient.endConnection();
        }

        @Override
        public void onInstallReferrerServiceDisconnected() {
        }
      });
    }
  }

  private void writeReferrerToSP() {
    ReferrerDetails response;
    try {
      response = this.referrerClient.getInstallReferrer();
    } catch (RemoteException e) {
      Log.e(LOG_TAG, "Error on gettting install referrer", e);
      return;
    }

    context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE)
           .edit()
           .putBoolean(HAS_INVOKED_REFERRER_KEY, true)
           .putString(REFERRER_KEY, response.getInstallReferrer())
           .apply();
  }

  String getInstallReferrer() {
    return context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE).getString(REFERRER_KEY, null);
  }

  void clearInstallReferrer() {
    context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE).edit().remove(REFERRER_KEY).apply();
  }
}

// Stand-in for the Play Store's install-referrer service, which a device has and Robolectric hasn't:
// it answers the referrer it was given, with the times of the click and of the install.
package com.google.android.finsky.externalreferrer;

import android.os.Bundle;

public class InstallReferrerService extends IGetInstallReferrerService.Stub {
    private final String mReferrer;
    private final long mTimestampSeconds = System.currentTimeMillis() / 1000;

    public InstallReferrerService(String referrer) {
        mReferrer = referrer;
    }

    @Override
    public Bundle c(Bundle request) {
        Bundle response = new Bundle();
        response.putString("install_referrer", mReferrer);
        response.putLong("referrer_click_timestamp_seconds", mTimestampSeconds);
        response.putLong("install_begin_timestamp_seconds", mTimestampSeconds);
        return response;
    }
}

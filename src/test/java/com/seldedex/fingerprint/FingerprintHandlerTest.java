/*
 * Tests how the fingerprint module ties a fresh install to a tenant, first from a fingerprint on
 * the clipboard and else from the campaign in the store's install referrer. A stub referrer
 * service is made bindable through Robolectric's package manager and application shadows before
 * launch. The main looper is then idled so the referrer fetch started at launch finishes. Each
 * source gives one match; the next validate reports no match.
 */
package com.seldedex.fingerprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import com.facebook.react.bridge.ReadableMap;
import com.google.android.finsky.externalreferrer.InstallReferrerService;
import com.seldedex.AppTestCase;

import org.junit.Test;

import java.util.Map;

public class FingerprintHandlerTest extends AppTestCase {
    /**
     * Tenant id placed before the colon in clipboard text.
     */
    private static final String TENANT = "3f2504e0-4f89-41d3-9a0c-0305e82c3301";

    /** Installs the Play Store with its install-referrer service, as a device has it. */
    private static void installPlayStore(String referrer) {
        // The store package is registered first so the package manager knows it.
        PackageInfo playStore = new PackageInfo();
        playStore.packageName = "com.android.vending";
        playStore.setLongVersionCode(80837300);
        shadowOf(app().getPackageManager()).installPackage(playStore);
        ComponentName service = new ComponentName("com.android.vending",
            "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.serviceInfo = new ServiceInfo();
        resolveInfo.serviceInfo.packageName = service.getPackageName();
        resolveInfo.serviceInfo.name = service.getClassName();
        // A resolve info for the bind intent with its component, plus the stub below, lets binding
        // the referrer service succeed under Robolectric.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(
            new Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE").setComponent(service), resolveInfo);
        // The stub answers with the given referrer string.
        shadowOf(app()).setComponentNameAndServiceForBindService(service, new InstallReferrerService(referrer));
    }

    private static void copy(String text) {
        ((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", text));
    }

    private Map<String, Object> validate() {
        // The callback's first argument is the error and must be null; the second is the result
        // map.
        Object[] args = call(module(FingerprintHandler.class)::validate);
        assertNull(args[0]);
        return ((ReadableMap) args[1]).toHashMap();
    }

    @Test
    public void fingerprintOnTheClipboardMatchesOnce() {
        launch();
        // Clipboard text is the tenant id, a colon, then the fingerprint id.
        copy(TENANT + ":fingerprint-7");
        assertEquals(Map.of("match", true, "type", "clipboard", "tenantId", TENANT, "fingerprintId", "fingerprint-7"), validate());
        // The same clip does not match a second time.
        assertEquals(Map.of("match", false), validate());
        copy(TENANT + ":");
        // A trailing colon still matches, with an empty fingerprint id.
        assertEquals("", validate().get("fingerprintId"));
    }

    @Test
    public void campaignOfTheInstallReferrerMatchesOnce() {
        installPlayStore("utm_source=mail&utm_campaign=tenant42");
        launch();
        shadowOf(Looper.getMainLooper()).idle();
        // The flag shows the referrer was fetched during launch.
        assertTrue(app().getSharedPreferences("install_referrer", Context.MODE_PRIVATE).getBoolean("has_invoked_referrer", false));
        // Text without the tenant-colon form leaves the campaign to match; its utm_campaign value
        // becomes the tenant id.
        copy("not a fingerprint");
        assertEquals(Map.of("match", true, "tenantId", "tenant42", "type", "campaign"), validate());
        assertEquals(Map.of("match", false), validate());
    }

    @Test
    public void noReferrerOrOneWithoutCampaignDoesNotMatch() {
        launch();
        // With no store app installed there is no referrer, so nothing matches.
        assertEquals(Map.of("match", false), validate());
        installPlayStore("utm_source=mail");
        app().getReactNativeHost().clear();
        launch();
        shadowOf(Looper.getMainLooper()).idle();
        // The raw referrer is stored even without a campaign, yet it gives no match.
        assertEquals("utm_source=mail",
            app().getSharedPreferences("install_referrer", Context.MODE_PRIVATE).getString("referrer", null));
        assertEquals(Map.of("match", false), validate());
    }
}

/*
 * Tests how the shell picks the JavaScript bundle the React context loads, and how it downloads,
 * validates and reloads bundles. Most tests launch once, change the downloaded bundles or the
 * stored versions, then clear the React Native host and launch again so a new context makes the
 * choice afresh. Downloaded bundles sit in one folder per id under the directory ValidatedBundles
 * reports. The shipped bundle's version is 1.0.0, and the ids in these tests are judged newer or
 * older against it.
 */
package com.seldedex.bundle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.seldedex.AppTestCase;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

public class BundleManagementTest extends AppTestCase {
    /**
     * Source URL the React context reports when it runs the bundle packaged in the app's assets
     * instead of a downloaded one.
     */
    private static final String SHIPPED = "assets://main.android.jsbundle";

    private BundleManagement shell() {
        return module(BundleManagement.class);
    }

    private String bundleFile(String id) {
        // The directory string is joined to the id with no separator, so it must already end in
        // one; id 1.1.0 gives <dir>1.1.0/main.android.jsbundle.
        return new ValidatedBundles(app()).getBundleDirectory() + id + "/main.android.jsbundle";
    }

    /** Writes a downloaded bundle and marks it current, then launches the app anew. */
    private String relaunchWith(String id) throws Exception {
        File file = new File(bundleFile(id));
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), ("bundle " + id).getBytes());
        shell().markBundleAsCurrent(id);
        // Clearing the host drops the running instance manager, so the next launch builds a new
        // context and reads the current bundle again instead of reusing the first one.
        app().getReactNativeHost().clear();
        launch();
        return reactContext().getSourceURL();
    }

    private Object[] current() {
        // The callback is error-first: the tests expect null, then the current bundle id.
        return call(shell()::currentBundleWithCallback);
    }

    @Test
    public void firstLaunchUsesTheShippedBundleAndMakesItCurrent() {
        launch();
        assertEquals(SHIPPED, reactContext().getSourceURL());
        // First launch records the shipped 1.0.0 as current and validates it, which gives later
        // launches a bundle to fall back on.
        assertArrayEquals(new Object[]{null, "1.0.0"}, current());
        assertTrue(new ValidatedBundles(app()).isValidBundle("1.0.0"));
    }

    @Test
    public void laterLaunchUsesANewerCurrentBundle() throws Exception {
        launch();
        // 1.1.0 is newer than the shipped 1.0.0, so the new context loads the downloaded file's
        // path.
        assertEquals(bundleFile("1.1.0"), relaunchWith("1.1.0"));
    }

    @Test
    public void bundleNotNewerThanTheShippedOneGivesWayToIt() throws Exception {
        launch();
        // 0.9.0 is older than the shipped 1.0.0, so the launch passes it over and also resets the
        // current bundle to 1.0.0.
        assertEquals(SHIPPED, relaunchWith("0.9.0"));
        assertArrayEquals(new Object[]{null, "1.0.0"}, current());
    }

    @Test
    public void invalidatedBundleFallsBackToTheFirstValidOne() throws Exception {
        launch();
        // No file is written for 1.1.0; validate and invalidate act on whichever id is current.
        shell().markBundleAsCurrent("1.1.0");
        shell().invalidateBundle();
        assertFalse(new ValidatedBundles(app()).isValidBundle("1.1.0"));
        shell().validateBundle();
        assertTrue(new ValidatedBundles(app()).isValidBundle("1.1.0"));
        // Invalidated again before the relaunch, so the launch skips 1.1.0 and lands on the
        // shipped bundle.
        shell().invalidateBundle();
        app().getReactNativeHost().clear();
        launch();
        assertEquals(SHIPPED, reactContext().getSourceURL());
    }

    @Test
    public void appUpdateGoesBackToTheShippedBundle() throws Exception {
        launch();
        // Stored versions of 0.9.0 differ from the 1.0.0 the app reports, which the launch treats
        // as an app update, so even the newer 1.1.0 is passed over.
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
            .putString("shell_version", "0.9.0").putString("app_version", "0.9.0").commit();
        assertEquals(SHIPPED, relaunchWith("1.1.0"));
    }

    @Test
    public void installBundleDownloadsItWithTheDrawables() throws Exception {
        launch();
        Answer answer = new Answer();
        shell().installBundle(serve(200, "new bundle".getBytes()), "1.2.0", answer);
        // await waits until the callback has been called, since the download completes
        // asynchronously.
        Object[] args = answer.await();
        assertEquals(null, args[0]);
        Map<?, ?> result = ((com.facebook.react.bridge.ReadableMap) args[1]).toHashMap();
        // StatusCode comes back as a string, while ContentLength is a number that the React map
        // holds as a double: 10.0 for the ten bytes of "new bundle".
        assertEquals("200", ((Map<?, ?>) result.get("attributes")).get("StatusCode"));
        assertTrue(((Map<?, ?>) result.get("attributes")).containsKey("ConnectionType"));
        assertEquals(10.0, ((Map<?, ?>) result.get("metrics")).get("ContentLength"));
        assertTrue(((Map<?, ?>) result.get("metrics")).containsKey("Duration"));
        assertEquals("new bundle", new String(Files.readAllBytes(new File(bundleFile("1.2.0")).toPath())));
        // Installing also places the placeholder drawable next to the bundle file.
        assertTrue(new File(new File(bundleFile("1.2.0")).getParent(), "drawable-mdpi/placeholder.png").exists());
    }

    @Test
    public void installBundleReportsAServerError() throws Exception {
        launch();
        // The activity is destroyed first, so the install runs with no live activity.
        activity.pause().stop().destroy();
        Answer answer = new Answer();
        shell().installBundle(serve(404, new byte[0]), "1.2.0", answer);
        Object[] args = answer.await();
        // On failure the callback gets one argument, a map with an error message, and no bundle
        // file is left behind.
        assertEquals(1, args.length);
        String error = ((com.facebook.react.bridge.ReadableMap) args[0]).getString("error");
        assertTrue(error, error.startsWith("Server returned HTTP 404"));
        assertFalse(new File(bundleFile("1.2.0")).exists());
    }

    @Test
    public void reloadBundleRecreatesTheContextWithIt() throws Exception {
        launch();
        File file = new File(bundleFile("1.3.0"));
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "bundle".getBytes());
        activity.pause().stop().destroy();
        shell().reloadBundle("1.3.0");
        // Idling runs what the reload queued on the main thread; the new context is read only
        // after that.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(file.getPath(), reactContext().getSourceURL());
    }

    @Test
    public void constantsAndVersionsComeFromTheResources() {
        launch();
        Map<String, Object> constants = shell().getConstants();
        assertEquals("1.0.0", constants.get("currentBundle"));
        assertEquals("1.0.0", constants.get("shellVersion"));
        assertEquals("1", constants.get("shellCapabilityVersion"));
        assertEquals("00000000-0000-0000-0000-000000000000", constants.get("buildUUID"));
        assertEquals("1.0.0", constants.get("appVersion"));
        assertEquals("com.seldedex", constants.get("applicationId"));
        assertEquals("https://api.seldedex.example/", constants.get("mobileApiBaseUrl"));
        // isMultiTenant is a Boolean, while shellCapabilityVersion is a string.
        assertEquals(false, constants.get("isMultiTenant"));
        assertEquals("seldedex", constants.get("appScheme"));
        Answer version = new Answer();
        shell().shellVersionWithCallback(version);
        Answer uuid = new Answer();
        shell().buildUUIDWithCallback(uuid);
        // Both callbacks answer at once, so their recorded calls are read without awaiting.
        assertArrayEquals(new Object[]{null, "1.0.0"}, version.calls.get(0));
        assertArrayEquals(new Object[]{null, "00000000-0000-0000-0000-000000000000"}, uuid.calls.get(0));
    }
}

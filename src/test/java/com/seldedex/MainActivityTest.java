/*
 * Launches the app once and checks the started React context: all fifteen module names that the
 * JavaScript asks for resolve to a module, the text view manager can be built, and the source
 * comes from the bundle in the app's assets.
 */
package com.seldedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class MainActivityTest extends AppTestCase {

    @Test
    public void startsTheReactContextWithEveryModuleAndTheShippedBundle() {
        launch();
        for (String name : new String[]{"AWSAnalytics", "Events", "ReceivedMessages", "FileSystemHelpers",
                "GcmRegistration", "BadgeModule", "Shell", "RNAudioPlayer", "StatusBarAndroid", "BBDCalendar",
                "BbContacts", "KeepAwakeAndroid", "RaygunUtils", "FingerprintHandler", "IconSwitcher"}) {
            // The module name is the assertion message, so a failure says which registration is
            // missing.
            assertNotNull(name, reactContext().getNativeModule(name));
        }
        assertNotNull(app().getReactNativeHost().getReactInstanceManager().createViewManager("RCTText"));
        // A release build is expected to read its bundle from the assets and not from any other
        // source.
        assertEquals("assets://main.android.jsbundle", reactContext().getSourceURL());
    }
}

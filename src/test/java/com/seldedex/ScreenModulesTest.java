/*
 * Drives the modules that change the activity's window or the launcher: the status-bar colour, the
 * keep-screen-on flag, switching the app icon between activity components, and the colour of text
 * views. Each test launches MainActivity first, because these modules act on the running
 * activity's window or on the app's own components.
 */
package com.seldedex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.WindowManager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.seldedex.iconswitcher.IconSwitcher;
import com.seldedex.keepawake.KeepAwake;
import com.seldedex.statusbar.StatusBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ScreenModulesTest extends AppTestCase {

    @Test
    public void statusBarColorIsSetAndRead() {
        MainActivity main = launch();
        module(StatusBar.class).setColor("#336699");
        // The colour is given as a hex string and must reach the window already parsed into an
        // int.
        assertEquals(Color.parseColor("#336699"), main.getWindow().getStatusBarColor());
        Answer answer = new Answer();
        module(StatusBar.class).getStatusBarColor(answer);
        // The read-back answers the same hex string as its first argument, not the int.
        assertEquals("#336699", answer.calls.get(0)[0]);
    }

    @Test
    public void keepScreenOnIsSetAndCleared() {
        MainActivity main = launch();
        KeepAwake keepAwake = module(KeepAwake.class);
        keepAwake.setKeepScreenOn(true);
        assertEquals(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
            main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Answer on = new Answer();
        keepAwake.getKeepScreenOn(on);
        keepAwake.setKeepScreenOn(false);
        Answer off = new Answer();
        keepAwake.getKeepScreenOn(off);
        // Each Answer keeps the value from when it was called, so "on" still holds "true" after
        // the flag is cleared; the state is answered as a String.
        assertEquals("true", on.calls.get(0)[0]);
        assertEquals("false", off.calls.get(0)[0]);
    }

    /**
     * Reads the package manager's enabled state for the component with that class name, the state
     * that icon switching changes.
     */
    private int state(String activityName) {
        return app().getPackageManager().getComponentEnabledSetting(new ComponentName(app(), activityName));
    }

    @Test
    public void appIconIsSwitchedOnceAndBack() {
        launch();
        IconSwitcher icons = module(IconSwitcher.class);
        Answer answer = new Answer();
        icons.setAppIcon("Dark", answer);
        // Choosing "Dark" enables the Dark component and disables MainActivity, so only one of
        // them is active at a time.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state("com.seldedex.Dark"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state("com.seldedex.MainActivity"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation dialog names the app in both its title and its message.
        assertEquals("Seldedex", shadowOf(dialog).getTitle().toString());
        assertEquals("The icon of \"Seldedex\" will be changed.", shadowOf(dialog).getMessage().toString());

        icons.setAppIcon("Dark", answer);
        // Asking again for the icon already set shows no new dialog: the latest dialog is still
        // the first one.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());

        // A null name switches back to the default: MainActivity is enabled again and Dark
        // disabled.
        icons.setAppIcon(null, answer);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state("com.seldedex.MainActivity"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state("com.seldedex.Dark"));
        for (Object[] args : answer.calls) {
            assertArrayEquals(new Object[]{null, null}, args);
        }
        // All three calls, the repeated one included, answer the callback with two nulls, and none
        // answers twice.
        assertEquals(3, answer.calls.size());
    }

    @Test
    public void textViewManagerCreatesBlackText() {
        MainActivity main = launch();
        android.widget.TextView view = (android.widget.TextView) app().getReactNativeHost().getReactInstanceManager()
            .createViewManager("RCTText").createView(new ThemedReactContext((ReactApplicationContext) reactContext(), main));
        // Text made by the app's text view manager is expected to be black.
        assertEquals(Color.BLACK, view.getCurrentTextColor());
    }
}

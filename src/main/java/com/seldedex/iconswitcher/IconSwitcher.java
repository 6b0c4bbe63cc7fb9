/*
 * Lets JavaScript switch the app's launcher icon by enabling one activity component of this
 * package and disabling the one recorded as active. setAppIcon maps the icon name to an activity
 * name and compares it with the name kept in private shared preferences. On a change it calls
 * switchComponent, then on success stores the new name and shows a confirmation dialog. The stored
 * name is the only state kept between calls, and it starts as the default activity.
 */
package com.seldedex.iconswitcher;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class IconSwitcher extends ReactContextBaseJavaModule {
  private final PackageManager packageManager;
  private final String packageName;
  private final SharedPreferences preferences;

  private static final String DEFAULT_ACTIVITYNAME = "com.seldedex.MainActivity";
  private static final String PREFERENCE_KEY = "application_activity";

  public IconSwitcher(final ReactApplicationContext reactContext) throws PackageManager.NameNotFoundException {
      super(reactContext);

      packageManager = reactContext.getPackageManager();

      // packageName is reused to build each ComponentName and to look up resources in showDialog.
      packageName = packageManager.getPackageInfo(reactContext.getPackageName(), 0).packageName;

      preferences = reactContext.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
    }

    @ReactMethod
    public void setAppIcon(final String icon, Callback callback) {
      // A null icon selects the default activity, while "dark" becomes "com.seldedex.dark".
      String newActivity = icon != null ? "com.seldedex." + icon : DEFAULT_ACTIVITYNAME;

      String savedActivity = preferences.getString(PREFERENCE_KEY, DEFAULT_ACTIVITYNAME);

      // If the requested activity is already the saved one, nothing is toggled and the callback
      // still reports success.
      if (!savedActivity.equals(newActivity)) {
        if(switchComponent(newActivity, savedActivity)) {
          preferences.edit().putString(PREFERENCE_KEY, newActivity).apply();

          this.showDialog(icon);
        } else {
          // The error text goes in the callback's first argument, where success passes null.
          callback.invoke("No icon " + newActivity + " is declared");
          return;
        }
      }

      callback.invoke(null, null);
    }

    private void showDialog(final String icon) {
      Context context = this.getCurrentActivity();
      AlertDialog.Builder builder = new AlertDialog.Builder(context);

      // Resource names cannot contain hyphens, so "night-mode" looks up mipmap
      // "ic_launcher_night_mode".
      String resourceName = icon == null ? "ic_launcher" : "ic_launcher_" + icon.replace("-", "_");

      int iconResourceId = context.getResources().getIdentifier(resourceName, "mipmap", packageName);

      int nameResource = context.getResources().getIdentifier("app_name", "string", packageName);
      String appName = context.getResources().getString(nameResource);

      builder
              .setIcon(iconResourceId)
              .setTitle(appName)
              .setMessage("The icon of \"" + appName + "\" will be changed.")
              .setPositiveButton("OK",
              null
      ).create().show();
    }

    private boolean switchComponent (final String newActivityName, final String savedActivityName) {
      try {
        ComponentName newComponent = new ComponentName(packageName, newActivityName);
        int newState = PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
        // The new component is enabled before the old one is disabled. An IllegalArgumentException
        // from either call, as for an undeclared activity, returns false, and DONT_KILL_APP keeps
        // the process running.
        packageManager.setComponentEnabledSetting(newComponent, newState, PackageManager.DONT_KILL_APP);

        ComponentName oldComponent = new ComponentName(packageName, savedActivityName);
        int oldState = PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        packageManager.setComponentEnabledSetting(oldComponent, oldState, PackageManager.DONT_KILL_APP);

        return true;
      } catch (IllegalArgumentException e) {
        return false;
      }
    }

    @Override
    public String getName() {
        return "IconSwitcher";
    }
}

/*
 * Sets up the process-wide Android application that hosts a React Native runtime, registers its
 * native module packages and chooses which JavaScript bundle file to load at startup. That choice
 * compares a stored current bundle id, parsed as a semantic version, with the id of the bundle
 * packaged in assets, and falls back to the packaged copy on first launch or after the installed
 * app version changes. resetJSBundle swaps the loader inside the instance manager by reflection
 * and rebuilds the React context on the main thread. Activity lifecycle callbacks track a paused
 * flag and forward VIEW intent URLs to JavaScript, and static accessors keep a region URL in
 * private preferences.
 */
package com.seldedex;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.facebook.react.PackageList;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JSBundleLoader;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.soloader.SoLoader;
import com.github.zafarkhaja.semver.Version;
import com.seldedex.analytics.AnalyticsPackages;
import com.seldedex.audio_player.RNAudioPlayerPackage;
import com.seldedex.bbcontacts.BbContactsManagerPackage;
import com.seldedex.bundle.BundlePackage;
import com.seldedex.bundle.ValidatedBundles;
import com.seldedex.calendar.CalendarPackage;
import com.seldedex.fingerprint.FingerprintPackage;
import com.seldedex.fs.FileSystemPackage;
import com.seldedex.gcm.GcmPackages;
import com.seldedex.generated.BasePackageList;
import com.seldedex.iconswitcher.IconSwitcherPackage;
import com.seldedex.keepawake.KeepAwakePackage;
import com.seldedex.lifecycle.LifecyclePackage;
import com.seldedex.statusbar.StatusBarPackage;
import com.seldedex.text.TextPackage;
import com.seldedex.utils.ConfigUtil;
import com.seldedex.utils.RaygunPackage;
import com.seldedex.utils.RaygunUtils;
import com.wix.interactable.Interactable;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

import org.unimodules.adapters.react.ModuleRegistryAdapter;
import org.unimodules.adapters.react.ReactModuleRegistryProvider;

/**
 * Registers itself for activity lifecycle callbacks in onCreate, so the activity methods below run
 * for every activity in the process.
 */
public class MainApplication extends Application implements ReactApplication, Application.ActivityLifecycleCallbacks {

  private static final String TAG = "BBDMainActivity";
  public static final String PREFERENCE_NAME = "BbPref";
  private static final String BUNDLE_NAME = "main.android.jsbundle";
  /**
   * Name of the BuildConfig field that is read through ConfigUtil and cast to boolean, so that
   * field must hold a boolean.
   */
  private static String buildConfigDebug = "DEBUG";
  /**
   * Holds the string "true" or "false" as set by pause and resume, and stays null until the first
   * of those events.
   */
  public static String applicationOnPause;
  /**
   * Set in onCreate, so the static region URL accessors work only after onCreate has run.
   */
  public static Context mContext;
  /**
   * Wrapped in a ModuleRegistryAdapter that getPackages appends after every other package.
   */
  private final ReactModuleRegistryProvider mModuleRegistryProvider =
    new ReactModuleRegistryProvider(new BasePackageList().getPackageList(), null);

  private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
    @Override
    public boolean getUseDeveloperSupport() {
      return (boolean) getBuildConfigValue(buildConfigDebug);
    }

    @Override
    protected List<ReactPackage> getPackages() {
      // Starts from the autolinked package list, then appends the app's own packages in the order
      // they register.
      List<ReactPackage> packages = new PackageList(this).getPackages();
      packages.add(new Interactable());
      packages.add(new LifecyclePackage());
      packages.add(new AnalyticsPackages());
      packages.add(new FileSystemPackage());
      packages.add(new GcmPackages());
      packages.add(new BundlePackage());
      packages.add(new RNAudioPlayerPackage());
      packages.add(new StatusBarPackage());
      packages.add(new CalendarPackage());
      packages.add(new BbContactsManagerPackage());
      packages.add(new KeepAwakePackage());
      packages.add(new RaygunPackage());
      packages.add(new FingerprintPackage());
      packages.add(new IconSwitcherPackage());
      packages.add(new TextPackage());
      packages.addAll(
        Collections.<ReactPackage>singletonList(new ModuleRegistryAdapter(mModuleRegistryProvider))
      );
      return packages;
    }

    @Override
    @Nullable
    protected String getJSBundleFile() {
      // Computing the path can also write the current bundle id, because getJSBundlePath resets it
      // to the shipped id in several cases.
      return getJSBundlePath();
    }

    @Override
    protected String getJSMainModuleName() {
      // Module name requested from the packager when developer support is on.
      return "index.android";
    }
  };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }

  // We need to adjust fontScale so that settings in the device's "Display text size"
  // setting is ignored and text size stays consistent
  protected void adjustFontScale(Configuration configuration) {
    // Only scales above 1 are clamped: 1.3 becomes 1 while 0.85 is kept, so large system text is
    // ignored but small text still applies.
    if (configuration.fontScale > 1) {
      configuration.fontScale = 1f;
      DisplayMetrics metrics = getResources().getDisplayMetrics();
      WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
      // Refills the metrics from the default display before scaledDensity is recomputed; with
      // fontScale 1 this makes scaledDensity equal density, so sp matches dp.
      wm.getDefaultDisplay().getMetrics(metrics);
      metrics.scaledDensity = configuration.fontScale * metrics.density;
      getBaseContext().getResources().updateConfiguration(configuration, metrics);
    }
  }

  /**
   * Returns either an assets URI or a file path under the bundle directory, e.g. current "1.2.0",
   * shipped "1.1.0" with no app update keeps the downloaded 1.2.0 file, while current "1.1.0" with
   * shipped "1.1.0" or "1.2.0" switches to the shipped asset.
   */
  private String getJSBundlePath() {
    ValidatedBundles validatedBundles = new ValidatedBundles(this);
    String currentBundleId = validatedBundles.getCurrentBundleId();
    String shippedBundleId = validatedBundles.getShippedBundleId();

    Log.d(TAG, "Current bundle is: " + currentBundleId);
    Log.d(TAG, "Shipped bundle is: " + shippedBundleId);

    // Use the shipped bundle on first launch or after a version update,
    // or when there is no current bundle identifier.
    boolean shouldUseShippedBundle = shouldUseShippedBundle();
    // A null or empty id means no bundle has been recorded as current.
    boolean shouldResetCurrentBundle = currentBundleId == null || currentBundleId.isEmpty();

    // Shipped bundle is the same as or newer than the current
    Version currentVersion;
    Version shippedVersion;
    boolean shouldResetIfShippedBundleIsNewer = false;
    // Versions are parsed only when both earlier checks are false, so Version.valueOf never sees a
    // null or empty current id.
    if (!shouldUseShippedBundle && !shouldResetCurrentBundle) {
      currentVersion = Version.valueOf(currentBundleId);
      shippedVersion = Version.valueOf(shippedBundleId);
      shouldResetIfShippedBundleIsNewer =
        shippedBundleId.equals(currentBundleId) || !currentVersion.greaterThan(shippedVersion);
    }

    if (shouldUseShippedBundle || shouldResetCurrentBundle || shouldResetIfShippedBundleIsNewer) {
      // We need to set the current bundle to be the shipped bundle
      validatedBundles.setCurrentBundle(shippedBundleId);

      return "assets://" + BUNDLE_NAME;
    } else {
      String bundleId;
      // The directory is joined straight to the id, so it must end with a path separator.
      String bundles = validatedBundles.getBundleDirectory();

      // Use bundle in the user preferences assuming that it is valid
      if (validatedBundles.isValidBundle(currentBundleId)) {
        bundleId = currentBundleId;
      } else {
        // Fall back to the first valid bundle
        bundleId = validatedBundles.getValidBundles().get(0);
        if (bundleId.equalsIgnoreCase(shippedBundleId)) {
          return "assets://" + BUNDLE_NAME;
        }
      }

      // The layout is directory, then id, then a slash and the fixed bundle file name.
      String jsBundle = bundles + bundleId + "/" + BUNDLE_NAME;

      Log.d(TAG, "Path to current bundle: " + jsBundle);

      return jsBundle;
    }
  }

  /**
   * Compares the shell_version string resource with "app_version" in the default preferences; an
   * empty stored value means first launch, and both the first-launch and update branches store the
   * new version, so the next launch with the same version returns false.
   */
  private boolean shouldUseShippedBundle() {
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

    // The resource is looked up by name at runtime, not through a generated R constant.
    int appVersionResId = getResources().getIdentifier("shell_version", "string", getPackageName());
    String appVersion = getString(appVersionResId);
    String defaultAppVersion = preferences.getString("app_version", "");
    if (defaultAppVersion.isEmpty()) {
      Log.d(TAG, "This is the first launch");
      preferences.edit().putString("app_version", appVersion).apply();
      return true;
    } else if (defaultAppVersion.equals(appVersion)) {
      Log.d(TAG, "There has been no version update");
      return false;
    } else {
      Log.d(TAG, "There has been a version update");
      preferences.edit().putString("app_version", appVersion).apply();
      return true;
    }
  }

  /**
   * Points the instance manager at the bundle for the given id, then rebuilds the React context;
   * if the reflective swap throws, the error is only logged and the rebuild still runs with the
   * existing loader.
   */
  public void resetJSBundle(String id) {
    // recreate the bundle Loader
    String jsBundle = new ValidatedBundles(this).getBundleDirectory() + id + "/" + BUNDLE_NAME;

    final ReactInstanceManager instanceManager = getReactNativeHost().getReactInstanceManager();
    try {
      JSBundleLoader bundleLoader;
      // An assets URI gets an asset loader; any other string is loaded as a file path.
      if (jsBundle.toLowerCase().startsWith("assets://")) {
        bundleLoader = JSBundleLoader.createAssetLoader(this, jsBundle, false);
      } else {
        bundleLoader = JSBundleLoader.createFileLoader(jsBundle);
      }

      // getDeclaredField looks only at fields declared by the manager's exact runtime class, not
      // its superclasses.
      Field bundleLoaderField = instanceManager.getClass().getDeclaredField("mBundleLoader");
      bundleLoaderField.setAccessible(true);
      bundleLoaderField.set(instanceManager, bundleLoader);

    } catch (Exception e) {
      Log.e(TAG, "" + e);
    }

    Handler handler = new Handler(Looper.getMainLooper());
    // Posting to the main looper makes the rebuild run on the UI thread, whatever thread
    // resetJSBundle was called from.
    handler.post(new Runnable() {
      @Override
      public void run() {
        try {
          instanceManager.recreateReactContextInBackground();
        } catch (Exception e) {
          Log.e(TAG, "" + e);
        }
      }
    });
  }


  /**
   * Empties each attached root view and clears its id, then writes the same list object back into
   * the manager.
   */
  private void resetReactRootViews(ReactInstanceManager instanceManager)
    throws NoSuchFieldException, IllegalAccessException {
    Field mAttachedRootViews = instanceManager.getClass().getDeclaredField("mAttachedRootViews");
    mAttachedRootViews.setAccessible(true);

    List<ReactRootView> reactRootViews = (List<ReactRootView>) mAttachedRootViews.get(instanceManager);
    for (ReactRootView reactRootView : reactRootViews) {
      reactRootView.removeAllViews();
      reactRootView.setId(View.NO_ID);
    }
    mAttachedRootViews.set(instanceManager, reactRootViews);
  }

  /**
   * Reads the named BuildConfig field for this app's package through ConfigUtil.
   */
  private Object getBuildConfigValue(String fieldName) {
    return ConfigUtil.getBuildConfigValue(getPackageName(), fieldName);
  }

  public void onActivityResumed(Activity activity) {
    applicationOnPause = "false";
    Intent intent = activity.getIntent();
    // Only VIEW intents that carry data are forwarded; other intents leave just the paused flag
    // updated.
    if (intent != null && intent.getAction() != null && intent.getAction().equals(Intent.ACTION_VIEW)) {
      Uri data = intent.getData();
      if (data != null) {
        WritableMap params = Arguments.createMap();
        params.putString("url", intent.getData().toString());
        // If no React context exists yet, the intent data is left in place, so a later resume
        // sends it.
        ReactContext ctx = this.mReactNativeHost.getReactInstanceManager().getCurrentReactContext();
        if (ctx != null) {
          ctx
            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
            .emit("RCTOpenURLNotification", params);
          // Clearing the data after emitting keeps the same URL from being sent again on the next
          // resume of this activity.
          intent.setData(null);
        }
      }
    }
  }

  public void onActivityStopped(Activity activity) {
    // Not Implemented
  }

  public void onActivityPaused(Activity activity) {
    applicationOnPause = "true";
  }

  public static String getRegionUrl() {
    // Returns "" when no region URL has been stored.
    SharedPreferences prefs = mContext.getSharedPreferences(PREFERENCE_NAME, MODE_PRIVATE);
    return prefs.getString("RegionUrl", "");
  }

  public static String setRegionUrl(String codePushUrl) {
    SharedPreferences prefs = mContext.getSharedPreferences(PREFERENCE_NAME, MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString("RegionUrl", codePushUrl);
    // commit writes synchronously before the argument is returned unchanged.
    editor.commit();
    return codePushUrl;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // mContext is set first so static helpers work during the rest of startup.
    mContext = getApplicationContext();
    // Native libraries must be initialized before React Native code that loads them runs.
    SoLoader.init(this, /* native exopackage */ false);
    adjustFontScale(getResources().getConfiguration());
    RaygunUtils.configure(this);
    registerActivityLifecycleCallbacks(this);
    // The first getReactInstanceManager call builds the manager, which runs the bundle selection
    // and its preference writes here.
    initializeFlipper(this, getReactNativeHost().getReactInstanceManager(), (boolean) getBuildConfigValue(buildConfigDebug));
  }

  /**
   * Loads Flipper in React Native templates.
   *
   * @param context
   * @param reactInstanceManager
   */
  private static void initializeFlipper(
    Context context, ReactInstanceManager reactInstanceManager, boolean debugEnabled) {
    // Reflection failures are only printed, so startup continues without Flipper.
    if (debugEnabled) {
      try {
        // We use reflection here to pick up the class that initializes Flipper,
        // since Flipper library is not available in release mode
        Class<?> aClass = Class.forName("com.rndiffapp.ReactNativeFlipper");
        aClass
          .getMethod("initializeFlipper", Context.class, ReactInstanceManager.class)
          .invoke(null, context, reactInstanceManager);
      } catch (ClassNotFoundException | InvocationTargetException
        | IllegalAccessException | NoSuchMethodException e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void onActivityCreated(
    Activity activity, Bundle savedInstanceState) {
    // Not Implemented
  }

  @Override
  public void onActivityStarted(Activity activity) {
    // Not Implemented
  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    // Not Implemented
  }

  @Override
  public void onActivityDestroyed(Activity activity) {
    // Not Implemented
  }
}

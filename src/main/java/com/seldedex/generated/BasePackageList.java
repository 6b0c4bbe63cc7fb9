/*
 * Supplies the fixed list of Expo unimodule packages, typed to the unimodules Package interface,
 * with fresh instances made on every call.
 */
package com.seldedex.generated;

import expo.modules.barcodescanner.BarCodeScannerPackage;
import expo.modules.calendar.CalendarPackage;
import expo.modules.cellular.CellularPackage;
import expo.modules.constants.ConstantsPackage;
import expo.modules.filesystem.FileSystemPackage;
import expo.modules.haptics.HapticsPackage;
import expo.modules.imageloader.ImageLoaderPackage;
import expo.modules.imagepicker.ImagePickerPackage;
import expo.modules.intentlauncher.IntentLauncherPackage;
import expo.modules.lineargradient.LinearGradientPackage;
import expo.modules.localization.LocalizationPackage;
import expo.modules.location.LocationPackage;
import expo.modules.permissions.PermissionsPackage;
import expo.modules.webbrowser.WebBrowserPackage;

import java.util.Arrays;
import java.util.List;

public class BasePackageList {

  /**
   * Returns the list of unimodule packages used by the app.
   */
  public List<org.unimodules.core.interfaces.Package> getPackageList() {
    // Arrays.asList returns a fixed-size list, so callers cannot add or remove entries. To include
    // another module, add an instance and its import here. The explicit type argument lets the
    // unrelated package classes share one element type. Each call builds new package objects, so
    // two calls never return the same instances.
    return Arrays.<org.unimodules.core.interfaces.Package>asList(
        new BarCodeScannerPackage(),
        new CalendarPackage(),
        new CellularPackage(),
        new ConstantsPackage(),
        new FileSystemPackage(),
        new HapticsPackage(),
        new ImageLoaderPackage(),
        new PermissionsPackage(),
        new ImagePickerPackage(),
        new IntentLauncherPackage(),
        new LinearGradientPackage(),
        new LocalizationPackage(),
        new LocationPackage(),
        new WebBrowserPackage()
    );
  }
}

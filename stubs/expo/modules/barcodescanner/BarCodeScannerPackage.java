// Stand-in for Expo's BarCodeScannerPackage, built only from its npm sources with Gradle.
package expo.modules.barcodescanner;

import org.unimodules.core.interfaces.Package;

public class BarCodeScannerPackage implements Package {
}

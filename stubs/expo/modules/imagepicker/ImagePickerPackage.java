// Stand-in for Expo's ImagePickerPackage, built only from its npm sources with Gradle.
package expo.modules.imagepicker;

import org.unimodules.core.interfaces.Package;

public class ImagePickerPackage implements Package {
}

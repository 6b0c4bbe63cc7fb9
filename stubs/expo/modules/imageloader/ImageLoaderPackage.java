// Stand-in for Expo's ImageLoaderPackage, built only from its npm sources with Gradle.
package expo.modules.imageloader;

import org.unimodules.core.interfaces.Package;

public class ImageLoaderPackage implements Package {
}

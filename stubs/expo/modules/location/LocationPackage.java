// Stand-in for Expo's LocationPackage, built only from its npm sources with Gradle.
package expo.modules.location;

import org.unimodules.core.interfaces.Package;

public class LocationPackage implements Package {
}

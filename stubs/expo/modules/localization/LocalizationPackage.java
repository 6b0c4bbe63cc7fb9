// Stand-in for Expo's LocalizationPackage, built only from its npm sources with Gradle.
package expo.modules.localization;

import org.unimodules.core.interfaces.Package;

public class LocalizationPackage implements Package {
}

// Stand-in for Expo's HapticsPackage, built only from its npm sources with Gradle.
package expo.modules.haptics;

import org.unimodules.core.interfaces.Package;

public class HapticsPackage implements Package {
}

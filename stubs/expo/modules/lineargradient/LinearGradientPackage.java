// Stand-in for Expo's LinearGradientPackage, built only from its npm sources with Gradle.
package expo.modules.lineargradient;

import org.unimodules.core.interfaces.Package;

public class LinearGradientPackage implements Package {
}

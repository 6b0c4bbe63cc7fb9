// Stand-in for Expo's ConstantsPackage, built only from its npm sources with Gradle.
package expo.modules.constants;

import org.unimodules.core.interfaces.Package;

public class ConstantsPackage implements Package {
}

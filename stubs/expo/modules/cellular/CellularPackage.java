// Stand-in for Expo's CellularPackage, built only from its npm sources with Gradle.
package expo.modules.cellular;

import org.unimodules.core.interfaces.Package;

public class CellularPackage implements Package {
}

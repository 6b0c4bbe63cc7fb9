// Stand-in for Expo's PermissionsPackage, built only from its npm sources with Gradle.
package expo.modules.permissions;

import org.unimodules.core.interfaces.Package;

public class PermissionsPackage implements Package {
}

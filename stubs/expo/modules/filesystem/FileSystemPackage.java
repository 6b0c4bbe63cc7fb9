// Stand-in for Expo's FileSystemPackage, built only from its npm sources with Gradle.
package expo.modules.filesystem;

import org.unimodules.core.interfaces.Package;

public class FileSystemPackage implements Package {
}

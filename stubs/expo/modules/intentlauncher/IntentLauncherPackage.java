// Stand-in for Expo's IntentLauncherPackage, built only from its npm sources with Gradle.
package expo.modules.intentlauncher;

import org.unimodules.core.interfaces.Package;

public class IntentLauncherPackage implements Package {
}

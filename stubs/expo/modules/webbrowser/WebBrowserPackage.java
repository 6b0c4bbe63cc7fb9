// Stand-in for Expo's WebBrowserPackage, built only from its npm sources with Gradle.
package expo.modules.webbrowser;

import org.unimodules.core.interfaces.Package;

public class WebBrowserPackage implements Package {
}

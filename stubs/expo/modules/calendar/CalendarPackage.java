// Stand-in for Expo's CalendarPackage, built only from its npm sources with Gradle.
package expo.modules.calendar;

import org.unimodules.core.interfaces.Package;

public class CalendarPackage implements Package {
}

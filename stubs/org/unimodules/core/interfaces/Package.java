// Stand-in for Expo's unimodules Package, built only from its npm sources with Gradle.
package org.unimodules.core.interfaces;

public interface Package {
}

// Stand-in for Expo's ReactModuleRegistryProvider, built only from its npm sources with Gradle.
package org.unimodules.adapters.react;

import org.unimodules.core.interfaces.Package;

import java.util.List;

public class ReactModuleRegistryProvider {

    public ReactModuleRegistryProvider(List<Package> packages, List<?> singletonModules) {
    }
}

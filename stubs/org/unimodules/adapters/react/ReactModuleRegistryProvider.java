// Stand-in for Expo's ReactModuleRegistryProvider, built only from its npm sources with Gradle.
package org.unimodules.adapters.react;

import org.unimodules.core.interfaces.Package;

import java.util.List;

public class ReactModuleRegistryProvider {
    private final List<Package> mPackages;

    public ReactModuleRegistryProvider(List<Package> packages, List<?> singletonModules) {
        mPackages = packages;
    }
}

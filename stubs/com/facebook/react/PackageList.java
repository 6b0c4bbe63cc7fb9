// Stand-in for the PackageList that React Native's CLI generates to list autolinked packages:
// none are autolinked here.
package com.facebook.react;

import java.util.ArrayList;
import java.util.List;

public class PackageList {

    public PackageList(ReactNativeHost reactNativeHost) {
    }

    public List<ReactPackage> getPackages() {
        return new ArrayList<>();
    }
}

// Stand-in for Expo's ModuleRegistryAdapter, built only from its npm sources with Gradle: a
// ReactPackage that adds nothing here.
package org.unimodules.adapters.react;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

public class ModuleRegistryAdapter implements ReactPackage {

    public ModuleRegistryAdapter(ReactModuleRegistryProvider moduleRegistryProvider) {
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return new ArrayList<>();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return new ArrayList<>();
    }
}

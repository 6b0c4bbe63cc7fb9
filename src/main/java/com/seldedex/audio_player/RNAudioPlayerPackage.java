/*
 * Registers the RNAudioPlayer native module with React Native: each call gives a one-element list
 * holding a new RNAudioPlayer bound to the given context, and view managers come back as an empty
 * list.
 */
package com.seldedex.audio_player;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RNAudioPlayerPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(
        ReactApplicationContext reactContext) {
        return Arrays.<NativeModule>asList(new RNAudioPlayer(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(
        ReactApplicationContext reactContext) {
        return new ArrayList<>();
    }
}

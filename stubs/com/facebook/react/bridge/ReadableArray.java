// Stand-in for React Native's ReadableArray: an array passed from or to the JavaScript side.
package com.facebook.react.bridge;

import java.util.ArrayList;

public interface ReadableArray {

    int size();

    ReadableMap getMap(int index);

    ArrayList<Object> toArrayList();
}

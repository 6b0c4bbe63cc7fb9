// Stand-in for React Native's WritableNativeArray, whose native array can't load on this JVM: the
// values are kept in a Java list.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

public class WritableNativeArray implements WritableArray {
    private final List<Object> mValues = new ArrayList<>();

    static Object toJava(Object value) {
        if (value instanceof ReadableMap) {
            return ((ReadableMap) value).toHashMap();
        }
        if (value instanceof ReadableArray) {
            return ((ReadableArray) value).toArrayList();
        }
        return value;
    }

    @Override
    public int size() {
        return mValues.size();
    }

    @Override
    public ReadableMap getMap(int index) {
        return (ReadableMap) mValues.get(index);
    }

    @Override
    public ArrayList<Object> toArrayList() {
        ArrayList<Object> arrayList = new ArrayList<>();
        for (Object value : mValues) {
            arrayList.add(toJava(value));
        }
        return arrayList;
    }

    @Override
    public void pushNull() {
        mValues.add(null);
    }

    @Override
    public void pushBoolean(boolean value) {
        mValues.add(value);
    }

    @Override
    public void pushDouble(double value) {
        mValues.add(value);
    }

    @Override
    public void pushInt(int value) {
        mValues.add(value);
    }

    @Override
    public void pushString(String value) {
        mValues.add(value);
    }

    @Override
    public void pushArray(WritableArray array) {
        // Any WritableArray is kept as given. React Native accepts only its native array type and
        // throws on another.
        mValues.add(array);
    }

    @Override
    public void pushMap(WritableMap map) {
        mValues.add(map);
    }

    @Override
    public String toString() {
        return toArrayList().toString();
    }
}

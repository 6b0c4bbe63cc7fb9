// Stand-in for React Native's WritableNativeMap, whose native map can't load on this JVM: the
// values are kept in a Java map. As in React Native, a getter throws for a key that is missing.
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class WritableNativeMap implements WritableMap {
    private final Map<String, Object> mValues = new LinkedHashMap<>();

    private Object getValue(String name) {
        if (!mValues.containsKey(name)) {
            // React Native throws NoSuchKeyException here. This stub throws
            // IllegalArgumentException, so a catch for the former misses it.
            throw new IllegalArgumentException("Could not find key " + name + " in map");
        }
        return mValues.get(name);
    }

    @Override
    public boolean hasKey(String name) {
        return mValues.containsKey(name);
    }

    @Override
    public boolean isNull(String name) {
        return getValue(name) == null;
    }

    @Override
    public boolean getBoolean(String name) {
        // A value of another type gives ClassCastException here, where React Native throws
        // UnexpectedNativeTypeException.
        return (Boolean) getValue(name);
    }

    @Override
    public double getDouble(String name) {
        return ((Number) getValue(name)).doubleValue();
    }

    @Override
    public int getInt(String name) {
        return ((Number) getValue(name)).intValue();
    }

    @Override
    public String getString(String name) {
        return (String) getValue(name);
    }

    @Override
    public ReadableArray getArray(String name) {
        return (ReadableArray) getValue(name);
    }

    @Override
    public ReadableMap getMap(String name) {
        return (ReadableMap) getValue(name);
    }

    @Override
    public ReadableMapKeySetIterator keySetIterator() {
        final Iterator<String> keys = mValues.keySet().iterator();
        return new ReadableMapKeySetIterator() {
            @Override
            public boolean hasNextKey() {
                return keys.hasNext();
            }

            @Override
            public String nextKey() {
                return keys.next();
            }
        };
    }

    @Override
    public HashMap<String, Object> toHashMap() {
        HashMap<String, Object> hashMap = new HashMap<>();
        for (Map.Entry<String, Object> entry : mValues.entrySet()) {
            hashMap.put(entry.getKey(), WritableNativeArray.toJava(entry.getValue()));
        }
        return hashMap;
    }

    @Override
    public void putNull(String key) {
        mValues.put(key, null);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        mValues.put(key, value);
    }

    @Override
    public void putDouble(String key, double value) {
        mValues.put(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        mValues.put(key, value);
    }

    @Override
    public void putString(String key, String value) {
        mValues.put(key, value);
    }

    @Override
    public void putArray(String key, WritableArray value) {
        mValues.put(key, value);
    }

    @Override
    public void putMap(String key, WritableMap value) {
        // Any WritableMap is kept as given. React Native takes only its native map type and throws
        // on another.
        mValues.put(key, value);
    }

    @Override
    public String toString() {
        return toHashMap().toString();
    }
}

/*
 * Converts an Android Bundle, and the lists and arrays nested in it, into React Native bridge maps
 * and arrays. fromBundle and fromList dispatch on each value's runtime type. For nested containers
 * they call each other and fromArray. Values of unsupported types are logged as warnings and left
 * out instead of failing the whole conversion.
 */
package com.seldedex.gcm;

import android.os.Bundle;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import java.util.List;

public class SafeArguments {
    static final String TAG = "SafeArguments";

    /**
     * Null elements are pushed as nulls so positions hold. An element of unknown type is skipped,
     * which shifts every later index down by one.
     */
    static WritableArray fromList(List list) {
        WritableArray array = Arguments.createArray();

        for (Object value : list) {
            if (value == null) {
                array.pushNull();
            } else if (value.getClass().isArray()) {
                array.pushArray(fromArray(value));
            } else if (value instanceof Bundle) {
                array.pushMap(fromBundle((Bundle)value));
            } else if (value instanceof List) {
                array.pushArray(fromList((List)value));
            } else if (value instanceof String) {
                array.pushString((String)value);
            } else if (value instanceof Integer) {
                array.pushInt((Integer)value);
            } else if (value instanceof Number) {
                array.pushDouble(((Number)value).doubleValue());
            } else if (value instanceof Boolean) {
                array.pushBoolean((Boolean)value);
            } else {
                Log.w(TAG, "Unknown value type " + value.getClass());
            }
        }

        return array;
    }

    /**
     * Only the six listed array types are handled; any other, such as long[] or Object[], yields
     * an empty array plus a warning.
     */
    static WritableArray fromArray(Object array) {
        WritableArray out = Arguments.createArray();
        if (array instanceof String[]) {
            for (String value : (String[]) array) {
                out.pushString(value);
            }
        } else if (array instanceof Bundle[]) {
            for (Bundle value : (Bundle[]) array) {
                out.pushMap(fromBundle(value));
            }
        } else if (array instanceof int[]) {
            for (int value : (int[]) array) {
                out.pushInt(value);
            }
        } else if (array instanceof float[]) {
            for (float value : (float[]) array) {
                // Floats widen to double, so 0.1f arrives as 0.10000000149011612.
                out.pushDouble(value);
            }
        } else if (array instanceof double[]) {
            for (double value : (double[]) array) {
                out.pushDouble(value);
            }
        } else if (array instanceof boolean[]) {
            for (boolean value : (boolean[]) array) {
                out.pushBoolean(value);
            }
        } else {
            Log.w(TAG, "Unknown value type " + array.getClass());
        }
        return out;
    }


    /**
     * Every key is visited. A key whose value type is unsupported is left out of the map rather
     * than set to null.
     */
    public static WritableMap fromBundle(Bundle bundle) {
        WritableMap map = Arguments.createMap();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value == null) {
                map.putNull(key);
            } else if (value.getClass().isArray()) {
                map.putArray(key, fromArray(value));
            } else if (value instanceof String) {
                map.putString(key, (String) value);
            } else if (value instanceof Number) {
                if (value instanceof Integer) {
                    map.putInt(key, (Integer) value);
                } else {
                    map.putDouble(key, ((Number) value).doubleValue());
                }
            } else if (value instanceof Boolean) {
                map.putBoolean(key, (Boolean) value);
            } else if (value instanceof Bundle) {
                map.putMap(key, fromBundle((Bundle) value));
            } else if (value instanceof List) {
                map.putArray(key, fromList((List) value));
            } else {
                Log.w(TAG, "Unknown value type " + value.getClass());
            }
        }
        return map;
    }
}

/*
 * Reads a public static field from an app's generated BuildConfig class by reflection, given the
 * package name. field.get(null) works because the field is static. Any failure, such as a missing
 * class or field, prints the stack trace and returns null, so callers must handle null.
 */
package com.seldedex.utils;

import java.lang.reflect.Field;

public class ConfigUtil {
    public static Object getBuildConfigValue(String packageName, String fieldName) {
        try {
            Class<?> clazz = Class.forName(packageName + ".BuildConfig");
            Field field = clazz.getField(fieldName);
            return field.get(null);
        } catch (Exception e) {
            e.printStackTrace();

            return null;
        }
    }
}

/*
 * Null fallbacks: the first non-null of two values, or an empty string for null.
 */
package com.pf.common.utility;

public final class ObjectUtils {
    public static <T> T firstNonNull(T a, T b) {
        return a != null ? a : b;
    }

    public static String nullToEmptyString(String string) {
        return firstNonNull(string, "");
    }
}

/*
 * Null-and-zero fallback helpers for choosing between two values.
 */
package com.dravevia.bithdayapp.model.utils;

public class ObjectUtils {
    /**
     * Returns b when a is null or a Number equal to zero, e.g. get(0L, 42L) is 42; other values
     * fall back only when null.
     */
    public static <T> T get(T a, T b) {
        if (a == null) {
            return b;
        }
        if ((a instanceof Number) && ((Number) a).longValue() == 0) {
            return b;
        }
        return a;
    }

    /**
     * Null counts as not positive.
     */
    public static <T extends Number> boolean biggerThanZero(T value) {
        return (value != null) && (value.longValue() > 0);
    }
}

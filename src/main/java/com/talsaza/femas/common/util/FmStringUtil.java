/*
 * Null-safe emptiness checks: null and "" count as empty, while a string of spaces counts as not
 * empty.
 */
package com.talsaza.femas.common.util;

public final class FmStringUtil {

    private FmStringUtil() {
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNotEmpty(String value) {
        return !isNullOrEmpty(value);
    }
}

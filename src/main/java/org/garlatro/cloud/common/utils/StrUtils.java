/*
 * Null, empty and whitespace-only strings count as blank, so "  " gives false.
 */
package org.garlatro.cloud.common.utils;

public class StrUtils {

    public static boolean isNotBlank(String str) {
        return str != null && !str.trim().isEmpty();
    }
}

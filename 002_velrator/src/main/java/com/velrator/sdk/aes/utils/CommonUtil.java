/*
 * Treats only null or "" as empty; a string of spaces counts as not empty.
 */
package com.velrator.sdk.aes.utils;

public class CommonUtil {

    /** null or "" */
    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }
}

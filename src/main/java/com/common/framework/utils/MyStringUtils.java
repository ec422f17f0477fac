package com.common.framework.utils;

import org.apache.commons.lang.StringUtils;

/**
 * commons-lang's StringUtils (isBlank, null-safe substring, ...) plus toString of any object.
 */
public class MyStringUtils extends StringUtils {

    public static String toString(Object obj) {
        return obj == null ? null : obj.toString();
    }

    /**
     * Only null takes the default. An empty or blank string is returned as is.
     */
    public static String toString(Object obj, String defaultValue) {
        return obj == null ? defaultValue : obj.toString();
    }
}

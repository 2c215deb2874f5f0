package com.obvizo.v2.core.common.utils;

public final class Utils {

    private Utils() {
    }

    /** Not null and not blank. */
    public static boolean isStringValid(String s) {
        return s != null && !s.trim().isEmpty();
    }
}

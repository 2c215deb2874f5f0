package com.obvizo.v2;

public final class CommonConstants {

    /** The app's own link scheme. */
    public static final String DEEP_LINKING_CUSTOM_SCHEME = "veronanews://";

    private CommonConstants() {
    }
}

package com.obvizo.v2.data;

/**
 * The values that settings name; one that names no constant reads as null.
 */
public final class SettingsConstants {

    public enum ModuleType {
        LIVE
    }

    public enum CategoryTemplate {
        CIRCLEBAND,
        DROPDOWN
    }

    private SettingsConstants() {
    }
}

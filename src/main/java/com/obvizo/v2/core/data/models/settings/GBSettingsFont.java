package com.obvizo.v2.core.data.models.settings;

/**
 * A font of the settings: a text size (sp) and a colour.
 */
public class GBSettingsFont {

    private final int size;
    private final int color;

    public GBSettingsFont(int size, int color) {
        this.size = size;
        this.color = color;
    }

    public int getSize() {
        return size;
    }

    public int getColor() {
        return color;
    }
}

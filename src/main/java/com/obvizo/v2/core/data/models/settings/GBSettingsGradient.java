package com.obvizo.v2.core.data.models.settings;

/**
 * A colour gradient of the settings, from its start colour to its end colour.
 */
public class GBSettingsGradient {

    private final boolean enabled;
    private final int startColor;
    private final int endColor;

    public GBSettingsGradient(boolean enabled, int startColor, int endColor) {
        this.enabled = enabled;
        this.startColor = startColor;
        this.endColor = endColor;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getStartColor() {
        return startColor;
    }

    public int getEndColor() {
        return endColor;
    }
}

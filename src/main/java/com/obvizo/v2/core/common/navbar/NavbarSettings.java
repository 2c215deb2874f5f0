/*
 * Maps each navbar getter to a JSON path under the section's "navbar" object through the Settings
 * helpers, then converts the raw value. Colour text goes through Color.parseColor, font objects
 * become GBSettingsFont, and gradient objects become GBSettingsGradient. Missing values read as
 * colour 0, int 0, false, or a null string or font. A gradient is never null.
 */
package com.obvizo.v2.core.common.navbar;

import static com.obvizo.v2.data.Settings.opt;
import static com.obvizo.v2.data.Settings.optBoolean;
import static com.obvizo.v2.data.Settings.optInt;
import static com.obvizo.v2.data.Settings.optString;

import android.graphics.Color;

import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient;

import org.json.JSONObject;

/**
 * A section's navbar settings, read through Settings; a missing gradient reads as not enabled.
 */
public final class NavbarSettings {

    private NavbarSettings() {
    }

    public static int getGbsettingsSectionsNavbarBackgroundcolor(String sectionId) {
        // A missing colour is 0, whose alpha is 0, so isNavbarTranslucent then reports the navbar
        // as translucent.
        return color(optString(sectionId, "navbar", "backgroundcolor"));
    }

    public static GBSettingsGradient getGbsettingsSectionsNavbarBackgroundcolorgradient(String sectionId) {
        // Never null: a missing object gives a disabled gradient with both colours 0.
        return gradient(opt(sectionId, "navbar", "backgroundcolorgradient"));
    }

    public static int getGbsettingsSectionsNavbarEffect(String sectionId) {
        // 0 when the value is absent or is not a JSON number.
        return optInt(sectionId, "navbar", "effect");
    }

    public static GBSettingsFont getGbsettingsSectionsNavbarTitlefont(String sectionId) {
        return font(opt(sectionId, "navbar", "titlefont"));
    }

    public static GBSettingsGradient getGbsettingsSectionsNavbarTitlefontColorgradient(String sectionId) {
        // This colorgradient lies inside the titlefont object, not next to it.
        return gradient(opt(sectionId, "navbar", "titlefont", "colorgradient"));
    }

    public static String getGbsettingsSectionsNavbarTitleimageImageUrl(String sectionId) {
        return optString(sectionId, "navbar", "titleimage", "image", "url");
    }

    public static boolean getGbsettingsSectionsNavbarShowTitle(String sectionId) {
        // Only a JSON true counts; the string "true" reads as false.
        return optBoolean(sectionId, "navbar", "show", "title");
    }

    public static String getGbsettingsSectionsNavbarTitle(String sectionId) {
        return optString(sectionId, "navbar", "title");
    }

    public static String getGbsettingsSectionsNavbarBaseline(String sectionId) {
        return optString(sectionId, "navbar", "baseline", "text");
    }

    public static GBSettingsFont getGbsettingsSectionsNavbarBaselineFont(String sectionId) {
        return font(opt(sectionId, "navbar", "baseline", "font"));
    }

    public static String getGbsettingsSectionsNavbarActionbuttonTitle(String sectionId) {
        return optString(sectionId, "navbar", "actionbutton", "title");
    }

    public static GBSettingsFont getGbsettingsSectionsNavbarActionbuttonTitlefont(String sectionId) {
        return font(opt(sectionId, "navbar", "actionbutton", "titlefont"));
    }

    public static String getGbsettingsSectionsNavbarActionbuttonUrl(String sectionId) {
        return optString(sectionId, "navbar", "actionbutton", "url");
    }

    public static int getGbsettingsSectionsNavbarActionbuttonBackgroundcolor(String sectionId) {
        return color(optString(sectionId, "navbar", "actionbutton", "backgroundcolor"));
    }

    public static String getGbsettingsSectionsNavbarEffectbackgroundimageImageUrl(String sectionId) {
        return optString(sectionId, "navbar", "effectbackgroundimage", "image", "url");
    }

    public static int getGbsettingsSectionsNavbarBorderheight(String sectionId) {
        return optInt(sectionId, "navbar", "borderheight");
    }

    public static int getGbsettingsSectionsNavbarBorderColor(String sectionId) {
        return color(optString(sectionId, "navbar", "border", "color"));
    }

    /** A colour as #AARRGGBB or #RRGGBB text; 0 where there is none. */
    private static int color(String text) {
        // Text that Color.parseColor cannot parse throws IllegalArgumentException instead of
        // reading as 0. For example, "#80FF0000" gives alpha 128, which counts as translucent.
        return text == null ? 0 : Color.parseColor(text);
    }

    private static GBSettingsFont font(Object value) {
        // Anything other than a JSON object, including a missing value, gives null, and
        // GBTextView.applyFont skips a null font.
        if (!(value instanceof JSONObject)) {
            return null;
        }
        JSONObject font = (JSONObject) value;
        // A missing size reads as 0. The null fallback keeps a missing colour null, so color
        // returns 0 instead of parsing empty text.
        return new GBSettingsFont(font.optInt("size"), color(font.optString("color", null)));
    }

    private static GBSettingsGradient gradient(Object value) {
        // Using an empty JSONObject when the value is missing makes the gradient read as enabled
        // false with both colours 0.
        JSONObject gradient = value instanceof JSONObject ? (JSONObject) value : new JSONObject();
        return new GBSettingsGradient(gradient.optBoolean("enabled"),
                color(gradient.optString("startcolor", null)), color(gradient.optString("endcolor", null)));
    }
}

/*
 * Holds the parsed gbsettings.sections object in a static field that load fills from the assets at
 * application start, and answers lookups by section id and key path. opt walks the path through
 * nested JSONObjects. The typed helpers narrow the result and return null, 0 or false for a
 * missing key or a wrong type. The enum getters match the string against the constant names. Until
 * load has run, every lookup sees an empty object.
 */
package com.obvizo.v2.data;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.Iterator;
import java.util.Scanner;

/**
 * The app's settings (gbsettings), read from assets/settings.json. Each getter reads the value
 * that its name spells under gbsettings.sections.SECTION_ID; a section or value that is not there
 * reads as false, 0 or null.
 */
public final class Settings {

    /**
     * It starts empty, so a lookup made before load returns the defaults instead of failing.
     */
    private static JSONObject sSections = new JSONObject();

    private Settings() {
    }

    public static void load(Context context) {
        try (InputStream in = context.getAssets().open("settings.json")) {
            // The \A delimiter matches only at the start of the input, so next returns the whole
            // stream as one token. An empty file makes next throw, which is caught below.
            String json = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            sSections = new JSONObject(json).getJSONObject("gbsettings").getJSONObject("sections");
        } catch (Exception e) {
            // Any read or parse failure, including a missing gbsettings or sections key, stops the
            // application's startup.
            throw new IllegalStateException("Unreadable settings", e);
        }
    }

    /** The section that the app opens by default. */
    public static String getFirstSectionId() {
        Iterator<String> ids = sSections.keys();
        // Null when the sections object has no keys.
        return ids.hasNext() ? ids.next() : null;
    }

    /** The value at the path under the section, or null. */
    public static Object opt(String sectionId, String... path) {
        Object value = sSections.opt(sectionId);
        for (String key : path) {
            // Once a step is not an object, the value stays null to the end. For example, the path
            // navbar, title gives "X" on {navbar:{title:"X"}} but null on {navbar:"X"}.
            value = value instanceof JSONObject ? ((JSONObject) value).opt(key) : null;
        }
        return value;
    }

    public static String optString(String sectionId, String... path) {
        Object value = opt(sectionId, path);
        return value instanceof String ? (String) value : null;
    }

    public static int optInt(String sectionId, String... path) {
        Object value = opt(sectionId, path);
        // intValue truncates, so 2.9 reads as 2. A numeric string such as "3" is not a Number and
        // reads as 0.
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public static boolean optBoolean(String sectionId, String... path) {
        return Boolean.TRUE.equals(opt(sectionId, path));
    }

    public static boolean getGbsettingsSectionsDisablenotificationplayer(String sectionId) {
        return optBoolean(sectionId, "disablenotificationplayer");
    }

    public static boolean getGbsettingsSectionsLivenobufferwhenstopped(String sectionId) {
        return optBoolean(sectionId, "livenobufferwhenstopped");
    }

    public static SettingsConstants.ModuleType getGbsettingsSectionsType(String sectionId) {
        return constant(SettingsConstants.ModuleType.values(), optString(sectionId, "type"));
    }

    public static SettingsConstants.CategoryTemplate getGbsettingsSectionsCategoriesTemplate(String sectionId) {
        return constant(SettingsConstants.CategoryTemplate.values(), optString(sectionId, "categories", "template"));
    }

    public static boolean getGbsettingsSectionsSubsectionsEnabled(String sectionId) {
        return optBoolean(sectionId, "subsections", "enabled");
    }

    public static int getGbsettingsSectionsSubsectionsCount(String sectionId) {
        return optInt(sectionId, "subsections", "count");
    }

    /** The title of the subsection at that index of the section, or null. */
    public static String getGbsettingsSectionsSubsectionsTitle(String sectionId, int index) {
        Object titles = opt(sectionId, "subsections", "title");
        // The null fallback gives null for an index past the end of the array, and also when
        // subsections.title is not an array.
        return titles instanceof JSONArray ? ((JSONArray) titles).optString(index, null) : null;
    }

    private static <E extends Enum<E>> E constant(E[] constants, String name) {
        for (E constant : constants) {
            // The match is case-sensitive: "live" matches no constant and reads as null.
            if (constant.name().equals(name)) {
                return constant;
            }
        }
        return null;
    }
}

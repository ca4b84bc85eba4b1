/*
 * Static helpers that read and write booleans and strings in the preferences that
 * ResetApplication.getPreferences returns. Writes use apply, so a value can be read back at once
 * while the disk write finishes in the background.
 */
package util;

import com.obrodex.fuhaozhuawawaji.ResetApplication;

/** Settings kept in the app's preferences (ResetApplication.getPreferences). */
public final class SpUtils {

    private SpUtils() {
    }

    public static boolean getBoolean(String key, boolean def) {
        return ResetApplication.getPreferences().getBoolean(key, def);
    }

    /**
     * A missing key reads as false.
     */
    public static boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public static void putBoolean(String key, boolean value) {
        ResetApplication.getPreferences().edit().putBoolean(key, value).apply();
    }

    /**
     * A missing key reads as an empty string.
     */
    public static String getString(String key) {
        return ResetApplication.getPreferences().getString(key, "");
    }

    public static void putString(String key, String value) {
        ResetApplication.getPreferences().edit().putString(key, value).apply();
    }
}

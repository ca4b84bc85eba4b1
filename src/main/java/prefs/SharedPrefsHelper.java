package prefs;

import android.content.SharedPreferences;

/** Writes preference edits; ResetApplication hands every edit to it. */
public final class SharedPrefsHelper {

    private static final SharedPrefsHelper INSTANCE = new SharedPrefsHelper();

    private SharedPrefsHelper() {
    }

    public static SharedPrefsHelper getInstance() {
        return INSTANCE;
    }

    public void apply(SharedPreferences.Editor editor) {
        editor.apply();
    }
}

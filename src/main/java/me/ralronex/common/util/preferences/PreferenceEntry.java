/*
 * Wraps one key of the private "conf" SharedPreferences file; each getter fetches the file again
 * from the application context and uses a fixed default: false or the given boolean, null for
 * strings, -1 for longs and 0 for ints. Setters without an editor apply at once on their own edit,
 * while those taking an editor only stage the change for the caller to apply or commit.
 */
package me.ralronex.common.util.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import me.ralronex.common.gui.Free4GameApplication;

/**
 * One value kept in the app's SharedPreferences under its key. Written in Java so that callers
 * may read it both as getString() and as .string.
 */
public class PreferenceEntry {
    static final String PREFS_NAME = "conf";

    protected final String key;
    private final Boolean defaultBoolean;

    public PreferenceEntry(String key) {
        this(key, null);
    }

    public PreferenceEntry(String key, Boolean defaultBoolean) {
        this.key = key;
        this.defaultBoolean = defaultBoolean;
    }

    static SharedPreferences prefs() {
        return Free4GameApplication.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean getBoolean() {
        // A null default reads as false.
        return prefs().getBoolean(key, defaultBoolean != null && defaultBoolean);
    }

    /** The entry's default, null if it has none, while nothing is stored. */
    public Boolean getSafeBoolean() {
        // Tells an unset key from a stored false by checking contains first.
        return prefs().contains(key) ? (Boolean) getBoolean() : defaultBoolean;
    }

    public String getString() {
        return prefs().getString(key, null);
    }

    public long getLong() {
        // -1 marks an unset value, so a stored -1 reads the same as none.
        return prefs().getLong(key, -1L);
    }

    public int getInt() {
        return prefs().getInt(key, 0);
    }

    public void putBoolean(boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public void putBoolean(SharedPreferences.Editor editor, boolean value) {
        editor.putBoolean(key, value);
    }

    public void putString(String value) {
        prefs().edit().putString(key, value).apply();
    }

    public void putString(SharedPreferences.Editor editor, String value) {
        editor.putString(key, value);
    }

    public void putLong(long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public void putLong(SharedPreferences.Editor editor, long value) {
        editor.putLong(key, value);
    }

    public void putInt(int value) {
        prefs().edit().putInt(key, value).apply();
    }
}

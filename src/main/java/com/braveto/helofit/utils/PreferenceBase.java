/*
 * Provides typed read and write access to one SharedPreferences file: a subclass supplies the
 * context and the file name, and every accessor reopens that file in multi-process mode. Each
 * getter returns the caller's default when the key is missing. Each setter makes its own
 * single-key edit and commits it synchronously.
 */
package com.braveto.helofit.utils;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class PreferenceBase {
    /**
     * Used on every read and write, so it must be available whenever any accessor runs.
     */
    public abstract Context getContext();

    /**
     * Every accessor reopens the file by this name, so returning a different name later switches
     * to another file.
     */
    public abstract String prefName();

    /**
     * Returns the same file the typed accessors use, for callers that need SharedPreferences
     * directly.
     */
    public SharedPreferences getPref() {
        return getContext().getSharedPreferences(prefName(), Context.MODE_MULTI_PROCESS);
    }

    /**
     * The second argument is returned when the key is absent; all getters here follow that
     * pattern.
     */
    public int getInt(String key, int value) {
        SharedPreferences pref = getContext()
                .getSharedPreferences(prefName(), Context.MODE_MULTI_PROCESS);
        return pref.getInt(key, value);
    }

    public void setInt(String key, int value) {
        SharedPreferences preferences = getContext()
                .getSharedPreferences(prefName(), Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        // commit() writes synchronously before returning, so a get right after this call sees the
        // new value.
        editor.commit();
    }

    public float getFloat(String key, float value) {
        SharedPreferences pref = getContext()
                .getSharedPreferences(prefName(), Context.MODE_MULTI_PROCESS);
        return pref.getFloat(key, value);
    }

    public void setFloat(String key, float value) {
        SharedPreferences preferences = getContext()
                .getSharedPreferences(prefName(), Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putFloat(key, value);
        editor.commit();
    }

    public long getLong(String key, long value) {
        SharedPreferences pref = getContext()
                .getSharedPreferences(prefName(), Context.MODE_MULTI_PROCESS);
        return pref.getLong(key, value);
    }

    public void setLong(String key, long value) {
        SharedPreferences preferences = getContext()
                .getSharedPreferences(prefName(), Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public String getString(String key, String value) {
        SharedPreferences pref = getContext()
                .getSharedPreferences(prefName(), Context.MODE_MULTI_PROCESS);
        return pref.getString(key, value);
    }

    public void setString(String key, String value) {
        SharedPreferences preferences = getContext()
                .getSharedPreferences(prefName(), Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public boolean getBoolean(String key, boolean value) {
        SharedPreferences pref = getContext()
                .getSharedPreferences(prefName(), Context.MODE_MULTI_PROCESS);
        return pref.getBoolean(key, value);
    }

    public void setBoolean(String key, boolean value) {
        SharedPreferences preferences = getContext()
                .getSharedPreferences(prefName(), Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Deletes only this key; afterwards isKeySet returns false for it and getters fall back to
     * their defaults.
     */
    public void removePref(String key) {
        SharedPreferences preferences = getContext()
                .getSharedPreferences(prefName(), Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * Tells a stored value from a missing one, which the getters cannot: getBoolean(key, true)
     * returns true both for a stored true and for an absent key.
     */
    public boolean isKeySet(String key) {
        SharedPreferences pref = getContext()
                .getSharedPreferences(prefName(), Context.MODE_MULTI_PROCESS);
        return pref.contains(key);

    }

    /**
     * Erases every key in this file only; other preference files are untouched.
     */
    public void clear() {
        SharedPreferences preferences = getContext()
                .getSharedPreferences(prefName(), Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.commit();
    }
}

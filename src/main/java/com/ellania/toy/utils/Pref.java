/*
 * Wraps one private SharedPreferences file of the application: get() opens "default" and get(name)
 * opens the named file. Each call makes a new wrapper, but the system hands back the same
 * SharedPreferences for the same name, so all wrappers of one file see each other's writes.
 */
package com.ellania.toy.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ellania.toy.application.App;

/**
 * A SharedPreferences file: the app's default one, or one by name.
 */
public class Pref {

    private final SharedPreferences prefs;

    private Pref(String name) {
        prefs = App.get().getSharedPreferences(name == null ? "default" : name, Context.MODE_PRIVATE);
    }

    public static Pref get() {
        return new Pref(null);
    }

    public static Pref get(String name) {
        return new Pref(name);
    }

    /**
     * Every put opens its own editor and applies at once: the value is in memory immediately and
     * written to disk in the background. Several puts are several separate commits.
     */
    public void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void put(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void put(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void put(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    /**
     * Reading a key that was stored with another type throws ClassCastException.
     */
    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    public long getLong(String key, long def) {
        return prefs.getLong(key, def);
    }

    /**
     * Removes every key of this file only.
     */
    public void clear() {
        prefs.edit().clear().apply();
    }
}

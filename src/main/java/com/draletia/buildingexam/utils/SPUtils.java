/*
 * Wraps one SharedPreferences file: either the app's default file or a private file named by the
 * caller. Each put writes a single key through its own editor, and each get returns a fixed
 * default when the key is missing.
 */
package com.draletia.buildingexam.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.draletia.buildingexam.MyApplication;

/**
 * SharedPreferences by name; getInstance() is the app's default store, apart from "user_info".
 */
public class SPUtils {
    /**
     * Every read and write goes to this store.
     */
    private SharedPreferences sp;

    private SPUtils(SharedPreferences sp) {
        this.sp = sp;
    }

    /**
     * A new wrapper on each call, but the platform hands back the same preferences object for the
     * same file.
     */
    public static SPUtils getInstance() {
        return new SPUtils(PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance()));
    }

    public static SPUtils getInstance(String spName) {
        return new SPUtils(MyApplication.getInstance().getSharedPreferences(spName, Context.MODE_PRIVATE));
    }

    public void put(String key, String value) {
        // apply updates memory at once and writes to disk later, so separate puts form separate,
        // non-atomic edits.
        sp.edit().putString(key, value).apply();
    }

    public void put(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public void put(String key, long value) {
        sp.edit().putLong(key, value).apply();
    }

    public void put(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public String getString(String key) {
        // A missing key and a stored "" both read as "".
        return getString(key, "");
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public int getInt(String key) {
        // A stored -1 cannot be told apart from a missing key.
        return getInt(key, -1);
    }

    public int getInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return sp.getLong(key, defValue);
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public void remove(String key) {
        sp.edit().remove(key).apply();
    }

    public void clear() {
        // Removes every key, but only in this file.
        sp.edit().clear().apply();
    }
}

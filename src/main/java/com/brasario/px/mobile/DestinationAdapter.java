package com.brasario.px.mobile;

import android.content.SharedPreferences;

/**
 * One boolean kept in the SDK's preferences under a key, with a default (the files name it by
 * this name).
 */
class DestinationAdapter {

    private final SharedPreferences preferences;
    private final String key;
    private final boolean defaultValue;

    DestinationAdapter(SharedPreferences preferences, String key, boolean defaultValue) {
        this.preferences = preferences;
        this.key = key;
        this.defaultValue = defaultValue;
    }

    boolean get() {
        return preferences.getBoolean(key, defaultValue);
    }

    void set(boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}

/*
 * Keeps one process-wide SettingsStore whose Prefs wraps the private "settings_store" preferences
 * file. The file is opened lazily on the first getPrefs call, which is synchronized so concurrent
 * first calls share one Prefs. AppContext.context must be set before that call.
 */
package com.prilaren.texteditassist.common.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.prilaren.utils.AppContext;

/**
 * The app's settings store: one preferences file, read and written by key.
 */
public class SettingsStore {

    private static final SettingsStore instance = new SettingsStore();

    private Prefs prefs;

    public static SettingsStore getInstance() {
        return instance;
    }

    public synchronized Prefs getPrefs() {
        if (prefs == null) {
            prefs = new Prefs(AppContext.context.getSharedPreferences("settings_store", Context.MODE_PRIVATE));
        }
        return prefs;
    }

    public static class Prefs {
        private final SharedPreferences sp;

        Prefs(SharedPreferences sp) {
            this.sp = sp;
        }

        public boolean getBoolean(String key, boolean def) {
            return sp.getBoolean(key, def);
        }

        public void putBoolean(String key, boolean value) {
            // apply updates memory at once and writes to disk in the background, so a failed write
            // is not reported.
            sp.edit().putBoolean(key, value).apply();
        }
    }
}

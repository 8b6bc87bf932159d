package com.prilaren.texteditassist.bitmap.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.prilaren.utils.AppContext;

/**
 * The app's shared settings file.
 */
public class SettingsStore {

    private static final SettingsStore instance = new SettingsStore();

    public static SettingsStore getInstance() {
        return instance;
    }

    public SharedPreferences getPreferences() {
        return AppContext.context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }
}

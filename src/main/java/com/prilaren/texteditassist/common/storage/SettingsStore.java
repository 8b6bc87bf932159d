package com.prilaren.texteditassist.common.storage;

/**
 * The app's shared settings, read and written by key.
 */
public class SettingsStore {

    private static final SettingsStore instance = new SettingsStore();

    public static SettingsStore getInstance() {
        return instance;
    }

    public SettingsStore getPrefs() {
        return this;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return com.prilaren.texteditassist.bitmap.settings.SettingsStore.getInstance().getPreferences().getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        com.prilaren.texteditassist.bitmap.settings.SettingsStore.getInstance().getPreferences().edit().putBoolean(key, value).apply();
    }
}

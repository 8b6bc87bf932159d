package com.prilaren.pluggingartifacts.manager;

/**
 * MV templates and music settings, loaded once at app start.
 */
public class AppSettings {

    private static final AppSettings instance = new AppSettings();

    public static AppSettings getInstance() {
        return instance;
    }

    public void load() {
    }
}

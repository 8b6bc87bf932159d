/*
 * Stores the per-image display duration, in seconds, in the setting_data preferences, with a
 * default of 6. Preferences are opened lazily under a lock on first use, which requires
 * App.appContext to be set already by BaseApp.onCreate.
 */
package com.prilaren.xefx.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.prilaren.xefx.App;

public class ImageDurationPrefs {
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor prefsEditor;

    private synchronized static void ensureInit() {
        if (prefs != null) {
            return;
        }
        prefs = App.appContext.getSharedPreferences("setting_data", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
    }


    public static void setImageDuration(final float duration) {
        ensureInit();
        // apply() writes to disk asynchronously and reports no errors.
        prefsEditor.putFloat("image_duration", duration).apply();
    }

    public static float getImageDuration() {
        ensureInit();
        return prefs.getFloat("image_duration", 6f);
    }

}

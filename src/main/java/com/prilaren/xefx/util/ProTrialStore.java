package com.prilaren.xefx.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.prilaren.xefx.App;

/**
 * Rate-for-trial state of RateActivity, kept in the "pro_trial" preferences file: whether the user
 * rated, the trial length in ms and the trial start time (epoch ms).
 */
public class ProTrialStore {

    private static SharedPreferences prefs() {
        return App.appContext.getSharedPreferences("pro_trial", Context.MODE_PRIVATE);
    }

    public static void setRated() {
        prefs().edit().putBoolean("rated", true).apply();
    }

    public static void setTrialDuration(long durationMs) {
        prefs().edit().putLong("trial_duration", durationMs).apply();
    }

    public static void startTrial() {
        prefs().edit().putLong("trial_start", System.currentTimeMillis()).apply();
    }
}

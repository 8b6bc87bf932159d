package com.prilaren.xefx.analytics;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.prilaren.capturer.CapturerManager;

public class CrashReporter {

    public static void installCrashHandler() {
        CapturerManager.setTimeout(400L);
        CapturerManager.init(CrashReporter::recordException2);
    }

    /**
     * Forwards each throwable handed over by the capturer to Crashlytics as a non-fatal report.
     */
    private static void recordException2(Throwable e) {
        // Without a configured Firebase app getInstance throws; a throw here would come back to
        // the capturer as a new crash of the collection thread.
        try {
            FirebaseCrashlytics.getInstance().recordException(e);
        } catch (IllegalStateException ex) {
            Log.w("CrashReporter", "crash not reported: " + ex.getMessage());
        }
    }

}

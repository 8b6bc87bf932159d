/*
 * Sends captured crashes to Firebase Crashlytics: installCrashHandler gives CapturerManager a
 * timeout of 400 and registers recordException, which records each Throwable it is handed.
 */
package com.prilaren.xefx.analytics;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.prilaren.capturer.CapturerManager;

public class CrashReporter {

    public static void installCrashHandler() {
        CapturerManager.setTimeout(400L);
        CapturerManager.init(CrashReporter::recordException);
    }

    private static void recordException(Throwable e) {
        FirebaseCrashlytics.getInstance().recordException(e);
    }

}

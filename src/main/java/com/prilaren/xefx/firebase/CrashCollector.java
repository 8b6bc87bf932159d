package com.prilaren.xefx.firebase;

import com.prilaren.xefx.analytics.CrashReporter;

public class CrashCollector {


    /**
     * Installs the crash capturer with a 400 ms delay, reporting to Crashlytics.
     */
    public static void init() {
        CrashReporter.installCrashHandler();
    }


}

package com.prilaren.xefx.firebase;

import com.prilaren.capturer.CrashCapturer;
import com.prilaren.xefx.crash.CrashReporter;

public class CrashCollector {


    /**
     * Configures CrashCapturer with a 400 ms delay and a CrashReporter callback.
     */
    public static void init() {
        CrashCapturer.setDelayMillis(400L);
        // Forward every captured crash to the app's reporter
        CrashCapturer.setCallback(e -> CrashReporter.getInstance().report(e));
    }


}

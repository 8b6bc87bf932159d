package com.prilaren.textedit.manager;

import com.prilaren.xefx.analytics.AnalyticsHelper;

/**
 * Text editor events; handed on to the app's analytics.
 */
public class Analytics {

    public static void logEvent(String category, String event) {
        AnalyticsHelper.logEvent(category, event);
    }
}

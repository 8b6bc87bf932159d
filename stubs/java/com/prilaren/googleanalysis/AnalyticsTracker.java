package com.prilaren.googleanalysis;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the analytics tracker: nothing is sent anywhere. Each event is kept in a list, as
 * "name" or "name key=value" (parameters joined in the order given), and logged.
 */
public class AnalyticsTracker {

    private static final List<String> events = Collections.synchronizedList(new ArrayList<>());

    public static void logEvent(String event) {
        record(event);
    }

    public static void logCategoryEvent(String category, String event) {
        record(category + " " + event);
    }

    public static void logContentEvent(String contentType, String event, String param) {
        record(event + " " + contentType + "=" + param);
    }

    public static void logEventParam(String event, String param) {
        record(event + " " + param);
    }

    public static void logEventParams(String event, String key, String value) {
        record(event + " " + key + "=" + value);
    }

    /**
     * The events logged so far, oldest first.
     */
    public static List<String> getEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    private static void record(String entry) {
        events.add(entry);
        Log.i("AnalyticsTracker", entry);
    }
}

/*
 * Static front over AnalyticsTracker that keeps no state: each method forwards an event name,
 * sometimes with a category or parameters, to one tracker call. Some routes rewrite the name
 * first. sanitizeName swaps spaces for underscores and caps the name at 40 characters,
 * logMediaEvent adds a prefix by media type, and logResourceEvent picks a content type from the
 * event. Several overloads only delegate to logEventWithParams or logMediaEvent, so calls can come
 * in any order.
 */
package com.prilaren.xefx.analytics;

import com.prilaren.googleanalysis.AnalyticsTracker;
import com.prilaren.xefx.media.MediaType2;

public class AnalyticsHelper {

    public static void logSanitizedEvent(String prefix, String event) {
        // The prefix is joined before sanitizing, so it counts toward the 40-character cap.
        AnalyticsTracker.logEvent(sanitizeName(prefix + event));
    }

    /**
     * Spaces are replaced before the cut, so the limit applies to the replaced form: "p_Glitch Fx"
     * becomes "p_Glitch_Fx", and a 45-character name keeps only its first 40 characters.
     */
    public static String sanitizeName(String name) {
        String sanitized = name.replace(" ", "_");
        if (sanitized.length() > 40 ) {
            sanitized = sanitized.substring(0, 40);
        }
        return sanitized;
    }

    public static void logDomesticResource(String tag, String param) {
        AnalyticsTracker.logCategoryEvent("国内资源统计", param);
    }

    public static void logResourceEvent(String event, String param) {
        AnalyticsTracker.logContentEvent(contentTypeOf(event), event, param);
    }

    /**
     * Only the resource-center literal that CameraFxBean and Dispersion pass maps to
     * content_type2; every other event gets content_type.
     */
    private static String contentTypeOf(String event) {
        switch (event) {
            case "资源中心":
                return "content_type2";

            default:
                return "content_type";
        }
    }

    public static void logEvent(String event) {
        AnalyticsTracker.logEvent(event);
    }

    public static void logParamEvent(String event, String param) {
        AnalyticsTracker.logEventParam(event, param);
    }

    public static void logEventWithParams(String event, String param, String value) {
        AnalyticsTracker.logEventParams(event, param, value);
    }

    public static void logMediaEvent(MediaType2 mediaType, String event, String param) {
        // Anything other than IMAGE_VIDEO, null included, gets "v_": (VIDEO, "save", p) logs
        // "v_save" with parameter p.
        String prefix = mediaType == MediaType2.IMAGE_VIDEO ? "p_" : "v_";
        logParamEvent(prefix + event, param);
    }

    public static void logSimpleEvent(String event) {
        AnalyticsTracker.logEvent(event);
    }

    public static void logSimpleEvent(String category, String event) {
        AnalyticsTracker.logCategoryEvent(category, event);
    }

    public static void logEvent(String category, String event) {
        AnalyticsTracker.logCategoryEvent(category, event);
    }

    public static void logVersionEvent(String event, String param, String value) {
        logEventWithParams(event, param, value);
    }

    /**
     * This overload and the other MediaType2 overloads route to logMediaEvent, passing the third
     * argument as the event parameter.
     */
    public static void logVersionEvent(MediaType2 mediaType, String event, String version) {
        logMediaEvent(mediaType, event, version);
    }

    public static void logEventWithParams(MediaType2 mediaType, String event, String version) {
        logMediaEvent(mediaType, event, version);
    }

    public static void logTrimmedEvent(String key, String value) {
        AnalyticsTracker.logEvent(sanitizeName(key + value));
    }

    public static void logEventWithValues(String event, String key, String value) {
        AnalyticsTracker.logEventParams(event, key, value);
    }

    public static void logEventWithValues(MediaType2 mediaType, String event, String version) {
        logMediaEvent(mediaType, event, version);
    }
}

/*
 * Declares static logging entry points: one takes a tag and a message, and one also takes a
 * Throwable.
 */
package com.prilaren.utils;

public class LogUtils {

    public static void log(String tag, String message) {
    }

    public static void logError(String tag, String message, Throwable throwable) {
    }
}

package com.prilaren.capturer.core;

/**
 * Filled in by the native library and handed to NativeCapturer.onCrash. Field names are read
 * from native code, so they must not change.
 */
public class NativeCrash {
    public String threadName;
    public String message;
    // native backtrace, one frame per line
    public String stackTraces;
}

package com.prilaren.capturer.core;

/**
 * Told of a crash on the crashing thread (Java) or the handler thread (native).
 */
public interface CrashListener {
    void onCrash(Throwable e);
}

package com.prilaren.capturer;

/**
 * Receives every captured crash, Java or native, on a collection thread.
 */
public interface CrashCollector {
    void doCollect(Throwable e);
}

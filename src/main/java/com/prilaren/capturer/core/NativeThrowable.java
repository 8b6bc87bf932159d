package com.prilaren.capturer.core;

/**
 * A native crash as a Throwable: the native message and backtrace as its message, and the Java
 * stack of the crashed thread as its stack trace.
 */
public class NativeThrowable extends Throwable {

    public NativeThrowable(String message, String nativeStack, StackTraceElement[] javaStack) {
        super(nativeStack == null ? message : message + "\n" + nativeStack);
        if (javaStack != null) {
            setStackTrace(javaStack);
        }
    }
}

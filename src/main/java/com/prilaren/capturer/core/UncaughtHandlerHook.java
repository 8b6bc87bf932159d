/*
 * Replaces the process-wide default uncaught-exception handler with one that first calls the
 * registered CrashListener on the crashing thread and then ends the process. The listener call is
 * synchronous, so any waiting inside it delays the exit. With no listener set, the process exits
 * straight away.
 */
package com.prilaren.capturer.core;

public class UncaughtHandlerHook {

    public static void install() {
        installDefaultHandler();
    }

    private static void installDefaultHandler() {
        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                onUncaught(thread, ex);
            }
        });
    }

    private static void onUncaught(Thread thread, Throwable ex) {
        notifyListener(ex);
        killProcess();
    }

    private static void notifyListener(Throwable e) {
        if (listener != null) {
            listener.onCrash(e);
        }
    }

    /**
     * killProcess runs only if System.exit returns.
     */
    private static void killProcess() {
        System.exit(0);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private static CrashListener listener;

    public static void setListener(CrashListener listener) {
        UncaughtHandlerHook.listener = listener;
    }

}

/*
 * Routes both uncaught Java exceptions and native crashes to a single CrashCollector. init must
 * run first: it stores the collector, installs the uncaught-exception hook and the native
 * capturer, then points both at one forwarder. On a crash, the collector runs on a fresh thread
 * while the crashing thread waits timeoutMillis, which gives collection that long before control
 * returns to the hook.
 */
package com.prilaren.capturer;

import com.prilaren.capturer.core.CrashListener;
import com.prilaren.capturer.core.NativeCapturer;
import com.prilaren.capturer.core.UncaughtHandlerHook;

public class CapturerManager {

    private static CrashCollector listener;
    private static long timeoutMillis = 300;

    private CapturerManager() {
    }

    public static void init(CrashCollector collector) {
        listener = collector;
        UncaughtHandlerHook.install();
        NativeCapturer.getInstance().doInit();
        UncaughtHandlerHook.setListener(crashForwarder);
        NativeCapturer.getInstance().setNativeCrashListener(crashForwarder);
    }

    public static void setTimeout(long millis) {
        CapturerManager.timeoutMillis = millis;
    }

    private static final CrashListener crashForwarder = new CrashListener() {
        @Override
        public void onCrash(Throwable e) {
            onNativeCrash(e);
        }
    };

    /**
     * The sleep does not join the collector thread. After timeoutMillis (300 ms by default) it
     * returns whether or not collection has finished; for an uncaught Java exception the hook then
     * ends the process.
     */
    private static void onNativeCrash(final Throwable e) {
        if (listener == null) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                collect(e);
            }
        }).start();

        try {
            Thread.sleep(timeoutMillis);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }

    private static void collect(final Throwable e) {
        if (listener == null) {
            return;
        }
        listener.doCollect(e);
    }
}

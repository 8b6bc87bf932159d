package com.prilaren.xefx.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One background executor and one main-thread Handler. The callers name the same two jobs in
 * several ways; every name below goes to one of the two.
 */
public class ThreadUtil {

    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Runs the task on the background executor. */
    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    public static void runBackground(Runnable runnable) {
        execute(runnable);
    }

    public static void runInBackground(Runnable runnable) {
        execute(runnable);
    }

    public static void runOnBackground(Runnable runnable) {
        execute(runnable);
    }

    public static void runAsync(Runnable runnable) {
        execute(runnable);
    }

    /** Always queued on the main thread, even when called from it. */
    public static void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delay) {
        mainHandler.postDelayed(runnable, delay);
    }

    /** Runs at once when already on the main thread, otherwise queued there. */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public static void runOnMain(Runnable runnable) {
        runOnUiThread(runnable);
    }

    public static void runOnMainThread(Runnable runnable) {
        runOnUiThread(runnable);
    }
}

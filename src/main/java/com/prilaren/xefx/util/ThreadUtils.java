package com.prilaren.xefx.util;

/**
 * The names RateActivity uses; the work is done by ThreadUtil.
 */
public class ThreadUtils {

    public static void runOnUiThread(Runnable runnable) {
        ThreadUtil.runOnUiThread(runnable);
    }

    public static void runOnUiThreadDelayed(Runnable runnable, long delay) {
        ThreadUtil.postDelayed(runnable, delay);
    }
}

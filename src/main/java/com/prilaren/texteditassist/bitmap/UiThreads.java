package com.prilaren.texteditassist.bitmap;

import com.prilaren.xefx.util.ThreadUtil;

/**
 * Main-thread and background runners of the text editor; hands on to the app's ThreadUtil.
 */
public class UiThreads {

    public static void post(Runnable runnable) {
        ThreadUtil.runOnUiThread(runnable);
    }

    public static void runOnUiThread(Runnable runnable) {
        ThreadUtil.runOnUiThread(runnable);
    }

    public static void runOnMain(Runnable runnable) {
        ThreadUtil.runOnUiThread(runnable);
    }

    public static void runInBackground(Runnable runnable) {
        ThreadUtil.runBackground(runnable);
    }

    public static void runOnBackground(Runnable runnable) {
        ThreadUtil.runBackground(runnable);
    }
}

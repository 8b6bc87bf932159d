/*
 * Runs tasks on the Android main thread through one lazily created Handler bound to the main
 * Looper. runOnMain executes a task immediately when already on the main thread. Otherwise it
 * posts the task with zero delay through runOnMainDelayed.
 */
package com.prilaren.wx.wechatpay1;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtils {

    private static ExecutorService executor = Executors.newCachedThreadPool();
    private static Handler mainHandler;

    public static void runOnMainDelayed(Runnable task, long delay) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        // delay is in milliseconds; the task runs once it has elapsed and the main queue reaches
        // the task.
        mainHandler.postDelayed(task, delay);
    }

    /**
     * 切换到主线程 如果当前是主线程 则不切换了
     */
    public static void runOnMain(Runnable task) {
        Looper mainLooper = Looper.getMainLooper();
        if (Looper.myLooper() == mainLooper) {
            task.run();
        } else {
            runOnMainDelayed(task, 0);
        }

    }
}

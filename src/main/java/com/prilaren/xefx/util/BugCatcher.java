/*
 * Keeps the app running after throwables that isIgnorableBug accepts. keepLooperAlive runs a
 * nested Looper.loop inside a message on the main looper. An exception from any later main-thread
 * message unwinds to its catch: ignorable ones are printed and the loop restarts, and others are
 * rethrown. The default uncaught handler wraps whatever handler was set before and drops ignorable
 * throwables from other threads. isIgnorableBug matches a remote substring list from ConfigManager
 * first, then fixed rules on type and message, and reports several of the fixed matches to
 * AnalyticsHelper.
 */
package com.prilaren.xefx.util;

import android.os.Build;
import android.os.DeadSystemException;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.WindowManager;

import com.prilaren.xefx.analytics.AnalyticsHelper;
import com.prilaren.xefx.bean.IgnoreBugs;
import com.prilaren.xefx.util.cache.ConfigManager;

import java.util.concurrent.TimeoutException;

/**
 * 程序bug捕获拦截器
 */
public class BugCatcher {

    /**
     * The looper guard is posted first and the global handler installed second; both drop
     * throwables that isIgnorableBug accepts, the global handler only off the main thread.
     */
    public static void install() {
        startLooperGuard();
        installUncaughtHandler();
    }

    public static void startLooperGuard() {
        new Handler(Looper.getMainLooper()).post(BugCatcher::keepLooperAlive);
    }

    /**
     * 持续开启Looper
     */
    private static void keepLooperAlive() {
        // Looper.loop does not return while the looper runs; the outer while restarts it after
        // each ignored exception so main-thread messages keep being handled.
        while (true) {
            try {
                Looper.loop();
            } catch (Exception e) {
                e.printStackTrace();
                if (!isIgnorableBug(e)) {
                    // Leaving this posted message hands the exception to the outer main loop and
                    // on to the default handler, where the main thread always reaches the previous
                    // handler.
                    throw e;
                }
            }
        }
    }

    /**
     * 安装全局异常捕获
     */
    private static void installUncaughtHandler() {
        // The handler in place at install time is captured once and reused for every throwable
        // that is not dropped.
        Thread.UncaughtExceptionHandler originHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(
                (thread, throwable) -> handleUncaught(originHandler, thread, throwable)
        );
    }

    private static void handleUncaught(Thread.UncaughtExceptionHandler handler, Thread t, Throwable e) {
        // Ignorable throwables from other threads stop here: the thread still ends, but the
        // previous handler never sees them. The main thread cannot continue, so it always passes on.
        if (t != Looper.getMainLooper().getThread() && isIgnorableBug(e)) return;

        // When no handler existed before install, nothing more happens to the throwable here.
        if (handler != null) {
            handler.uncaughtException(t, e);
        }
    }

    /**
     * Matching goes by message substring. A null or empty message matches only a
     * DeadSystemException.
     */
    private static boolean isIgnorableBug(Throwable throwable) {
        String msg = throwable.getMessage();
        if (TextUtils.isEmpty(msg)) {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && throwable instanceof DeadSystemException;
        }

        // 配置忽略分析的bug
        IgnoreBugs bugs = ConfigManager.getIgnoreBugs();
        if (bugs != null && bugs.bugs != null) {
            for (String keyPattern : bugs.bugs) {
                if (msg.contains(keyPattern)) {
                    return true;
                }
            }
        }

        // 忽略安全异常bug
        if (throwable instanceof SecurityException && msg.contains("Permission Denial: starting Intent ")) {
            // This rule and the next three report the full message; later rules report a fixed
            // short text instead.
            AnalyticsHelper.logSanitizedEvent("bug捕获统计", throwable.getMessage());
            return true;
        }

        // 忽略超时异常bug
        if (throwable instanceof TimeoutException && msg.contains("AssetManager$AssetInputStream.finalize()")) {
            AnalyticsHelper.logSanitizedEvent("bug捕获统计", throwable.getMessage());
            return true;
        }

        // 忽略token异常
        if (throwable instanceof WindowManager.BadTokenException && msg.contains("is your activity running?")) {
            AnalyticsHelper.logSanitizedEvent("bug捕获统计", throwable.getMessage());
            return true;
        }

        // 忽略surface layer异常
        if (throwable instanceof IllegalArgumentException && msg.contains("The surface has been released")) {
            AnalyticsHelper.logSanitizedEvent("bug捕获统计", throwable.getMessage());
            return true;
        }

        // 忽略网络权限异常
        if (throwable instanceof SecurityException && msg.contains("missing INTERNET permission?")) {
            AnalyticsHelper.logSanitizedEvent("bug捕获统计", "missing INTERNET permission");
            return true;
        }

        // instanceof RuntimeException also covers its subclasses, so any unchecked exception whose
        // message contains either code is dropped, and neither match is reported.
        if (throwable instanceof RuntimeException) {
            if (msg.contains("failure code: -32")) {
                return true;
            }
            if (msg.contains("failure code: -38")) {
                return true;
            }
        }

        if (throwable instanceof IllegalStateException && msg.contains("did not set the measured dimension")) {
            AnalyticsHelper.logSanitizedEvent("bug捕获统计", "did not set the measured dimension");
            return true;
        }

        if (throwable instanceof ArrayIndexOutOfBoundsException && msg.contains("length=22; index=22")) {
            AnalyticsHelper.logSanitizedEvent("bug捕获统计", "dength=22; index=22");
            return true;
        }

        if (throwable instanceof IllegalArgumentException && msg.contains("The Path must start at (0,0)")) {
            AnalyticsHelper.logSanitizedEvent("bug捕获统计", "The Path must start");
            return true;
        }

        if (throwable instanceof IllegalStateException && msg.contains("has already been added to the window manager")) {
            return true;
        }

        // 忽略安卓7.0以上的DeadSystemException
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Reached only when the message is non-empty; the empty-message case was already
            // settled at the top.
            if (throwable instanceof DeadSystemException) {
                return true;
            }
        }

        if (throwable instanceof WindowManager.BadTokenException && msg.contains("has already been added")) {
            return true;
        }

        if (throwable instanceof IllegalArgumentException && msg.contains("Window type can not be changed after the window is added.")) {
            return true;
        }

        if (throwable instanceof RuntimeException && msg.contains("InputChannel is not initialized")) {
            AnalyticsHelper.logSanitizedEvent("bug捕获统计", "InputChannel is not initialized");
            return true;
        }

        // Drops any SecurityException whose message contains this substring anywhere, without
        // reporting it.
        if (throwable instanceof SecurityException && msg.contains("gms")) {
            return true;
        }

        return false;
    }
}

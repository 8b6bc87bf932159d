/*
 * Bridges a native crash library to Java. The library named capturer is loaded once when the class
 * initialises, and the outcome is kept in libLoadSuccess; doInit then calls the native init.
 * Native code reports a crash through onCrash on the singleton. onCrash wraps the native message
 * and frames, plus the current Java stack of the thread named in the report, into a
 * NativeThrowable and passes it to the listener set with setNativeCrashListener.
 */
package com.prilaren.capturer.core;

import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

public class NativeCapturer {
    private static final String TAG = "NativeCapturer";
    private static boolean libLoadSuccess;

    static {
        try {
            System.loadLibrary("capturer");
            libLoadSuccess = true;
        } catch (Error e) {
            e.printStackTrace();
            libLoadSuccess = false;
        }
    }

    private CrashListener nativeCrashListener;

    /**
     * The holder class defers creating the singleton until the first getInstance call, and class
     * initialisation makes that creation happen once.
     */
    private static final class InstanceHolder {
        private static NativeCapturer instance = new NativeCapturer();
    }

    public static NativeCapturer getInstance() {
        return InstanceHolder.instance;
    }

    private NativeCapturer() {

    }

    // 这个方法底层调用，不能随意修改
    public void onCrash(NativeCrash crash) {
        if (crash == null) {
            Log.e(TAG, "onCrash: no crash info");
            return;
        }

        Log.e(TAG, "crash: " +
                "\n####" +
                "\nhandleThread=" + Thread.currentThread().getName() +
                "\ncrashThread=" + crash.threadName +
                "\n####");
        // The Java stack is taken at the moment this runs, from the thread matched by name, so it
        // shows where that thread is while the native report is being handled.
        NativeThrowable throwable = new NativeThrowable(
                crash.message,
                crash.stackTraces,
                getJavaStackTrace(crash.threadName)
        );
        throwable.printStackTrace();

        if (nativeCrashListener != null) {
            nativeCrashListener.onCrash(throwable);
        }
    }

    /**
     * Returns the main thread for a null or empty name, or when no live thread matches. If several
     * threads share the name, the last one in the iteration wins.
     */
    public Thread getThreadByName(String threadName) {
        Thread mainThread = Looper.getMainLooper().getThread();
        if (TextUtils.isEmpty(threadName)) {
            return mainThread;
        }

        Thread thread = null;
        Thread[] threads = Thread.getAllStackTraces().keySet().toArray(new Thread[0]);
        for (Thread t : threads) {
            if (threadName.equals(t.getName())) {
                thread = t;
            }
        }
        return thread == null ? mainThread : thread;
    }

    private StackTraceElement[] getJavaStackTrace(String threadName) {
        Thread thread = getThreadByName(threadName);
        return thread.getStackTrace();
    }

    /**
     * 动态库是否加载成功
     */
    public static boolean isLibLoadSuccess() {
        return libLoadSuccess;
    }

    public void setNativeCrashListener(CrashListener nativeCrashListener) {
        this.nativeCrashListener = nativeCrashListener;
    }

    /**
     * An Error from the native init, such as an unresolved native method, is caught and sets
     * libLoadSuccess to false, so later checks treat the library as unusable.
     */
    public void doInit() {
        if (!libLoadSuccess) {
            Log.e(TAG, "capturer lib load failed!");
            return;
        }

        try {
            init();
        } catch (Error e) {
            e.printStackTrace();
            libLoadSuccess = false;
        }
    }

    public native void crash();

    private native void init();
}

/*
 * Turns on crash and stall recording when enabled. It looks up two classes by name, wraps a proxy
 * around the interface class, and passes the proxy to the other class's static init, so crashes
 * reported through that interface land in CrashRecorder. It also starts the AnrWatchdog thread and
 * tracks the last resumed activity, whose canonical class name AnrWatchdog attaches to stall
 * reports.
 */
package com.prilaren.crash;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class CrashDebugger {

    /**
     * Written on the main thread by the lifecycle callback and read on the watchdog thread, hence
     * volatile; null until an activity resumes.
     */
    private static volatile String currentActivity;

    static String getCurrentActivity() {
        return currentActivity;
    }

    public static void init(boolean enabled, Application application) {
        if (!enabled) {
            return;
        }

        installReflectiveHook();
        startAnrWatchdogAndTracking(application);
    }

    /**
     * Any failure in lookup or invocation, such as a missing class or method, is printed and
     * skipped. Crash recording then stays off while the watchdog still starts.
     */
    private static void installReflectiveHook() {
        try {
            InvocationHandler handler = new ReflectiveCrashHandler();
            Class<?> listener_c = Class.forName("com.prilaren.capturer.b");
            Object listener = Proxy.newProxyInstance(listener_c.getClassLoader(),
                    new Class[]{listener_c}, handler);
            Class<?> capturerManager_c = Class.forName("com.prilaren.capturer.a");
            Method init_m = capturerManager_c.getDeclaredMethod("init", listener_c);
            init_m.invoke(capturerManager_c, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void startAnrWatchdogAndTracking(Application application) {
        // 卡顿， ANR
        new Thread(new AnrWatchdog()).start();

        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = activity.getClass().getCanonicalName();
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * Handles every method called on the proxy the same way. If the first argument is a Throwable,
     * it is recorded as a crash; otherwise nothing is done. Either way the result is null. The 500
     * ms sleep holds the calling thread because recordCrash writes on CrashRecorder's executor, so
     * the save gets time to finish before the caller goes on.
     */
    private static class ReflectiveCrashHandler implements InvocationHandler {

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            if (args == null || args.length == 0) {
                Log.e("CrashDebugger", "invoke: args is null");
                return null;
            }

            if (args[0] instanceof Throwable) {
                Throwable throwable = (Throwable) args[0];
                CrashRecorder.getInstance().recordCrash(throwable, null);
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

    }

}

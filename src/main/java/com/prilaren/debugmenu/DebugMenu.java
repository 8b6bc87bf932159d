/*
 * Entry point for the debug tools. init records the enabled flag and initialises the event and
 * crash debuggers; bindTrigger makes a view open DebugMenuDialog after five quick taps; release
 * dismisses the dialog and forgets the view. Each public method except init does nothing while
 * disabled. The view and dialog are held only through WeakReference, so these static fields do not
 * keep them reachable.
 */
package com.prilaren.debugmenu;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.prilaren.crash.CrashDebugger;
import com.prilaren.googleanalysis.debug.EventDebugger;

import java.lang.ref.WeakReference;

public class DebugMenu {

    private static boolean enabled = false;
    private static long lastShakeTime;
    private static int shakeCount;
    private static WeakReference<View> triggerView;
    private static WeakReference<Dialog> debugDialog;

    /**
     * @param enabled 是否开启功能
     */
    public static void init(boolean enabled, Application application) {
        DebugMenu.enabled = enabled;
        EventDebugger.init(enabled);
        CrashDebugger.init(enabled, application);
    }

    /**
     * Counts taps that each come within 500 ms of the previous one, and a longer gap restarts the
     * count at 1. Taps at 0, 300, 600, 900 and 1200 ms reach 5 and open the dialog, after which
     * the count resets for the next round.
     */
    private static void onShake(Context context) {
        if (!enabled) {
            return;
        }

        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - lastShakeTime > 500) {
            shakeCount = 0;
        }
        lastShakeTime = currentTimeMillis;

        shakeCount++;
        if (shakeCount < 5) {
            return;
        }
        shakeCount = 0;

        showDialog(context);
    }

    public static void bindTrigger(View viewToBind) {
        if (!enabled) {
            return;
        }
        if (viewToBind == null) {
            return;
        }

        triggerView = new WeakReference<>(viewToBind);
        // The listener reads triggerView rather than the captured view, so after release it stops
        // reacting even though it stays attached.
        viewToBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (triggerView != null && triggerView.get() != null) {
                    onShake(triggerView.get().getContext());
                }
            }
        });
    }

    public static void release() {
        if (!enabled) {
            return;
        }
        dismissDialog();
        if (triggerView != null) {
            triggerView.clear();
            triggerView = null;
        }
    }

    private static void dismissDialog() {
        if (debugDialog != null && debugDialog.get() != null && debugDialog.get().isShowing()) {
            debugDialog.get().dismiss();
            debugDialog.clear();
        }
        debugDialog = null;
    }

    /**
     * Only themed contexts such as an Activity are accepted. Any earlier dialog is dismissed first
     * so at most one is tracked, and exceptions from show are printed and ignored.
     */
    private static void showDialog(Context context) {
        if (context == null || !(context instanceof ContextThemeWrapper)) {
            return;
        }
        dismissDialog();

        Dialog dialog = new DebugMenuDialog(context);
        debugDialog = new WeakReference<>(dialog);
        try {
            debugDialog.get().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

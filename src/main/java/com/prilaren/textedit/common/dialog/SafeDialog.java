/*
 * Wraps Dialog's show and dismiss so that repeated calls, or calls on a dialog whose Activity is
 * finishing or destroyed, do nothing. Any exception thrown by either call is logged instead of
 * propagated.
 */
package com.prilaren.textedit.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;

public class SafeDialog extends Dialog {
    /**
     * Kept from the constructor because the dialog's own getContext can be a theme wrapper rather
     * than the Activity, which would defeat the instanceof checks.
     */
    private Context context;

    public SafeDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    public void show() {
        try {
            // isShowing is virtual, so a subclass override decides what counts as already showing.
            if (isShowing()) {
                return;
            }
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (activity.isDestroyed() || activity.isFinishing()) {
                    return;
                }
            }
            super.show();
        } catch (Throwable t) {
            Log.e("出错了", "show: " + t);
        }
    }

    @Override
    public void dismiss() {
        try {
            if (!isShowing()) {
                return;
            }
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (activity.isDestroyed() || activity.isFinishing()) {
                    return;
                }
            }
            super.dismiss();
        } catch (Throwable t) {
            Log.e("出错了", "show: " + t);
        }
    }
}

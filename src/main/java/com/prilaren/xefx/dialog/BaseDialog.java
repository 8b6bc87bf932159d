/*
 * Base class for the other dialogs. It sets a default style and a black status bar, and its show
 * and dismiss print exceptions instead of throwing them. The cancel and dismiss listeners are kept
 * in soft references and never handed to the framework, so onBackPressed, cancel and dismiss call
 * them directly. The handlingBackPress flag ties onBackPressed to the cancel() call the framework
 * makes from it, so one back press reports a single cancel.
 */
package com.prilaren.xefx.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;

import com.ryzenrise.seffct.R;

import java.lang.ref.SoftReference;

public class BaseDialog extends Dialog {
    /**
     * A soft reference can be cleared by the collector under memory pressure if nothing else holds
     * the listener, so every call site checks get() for null and skips the callback in that case.
     */
    private SoftReference<DialogInterface.OnCancelListener> cancelListener;
    private SoftReference<DialogInterface.OnDismissListener> dismissListener;
    /**
     * True only while super.onBackPressed() runs, so cancel() can tell that the back press has
     * already notified the listener.
     */
    private boolean handlingBackPress;

    public BaseDialog(Context context) {
        this(context, R.style.Dialog);
    }

    public BaseDialog(Context context, int resId) {
        super(context, resId);
    }

    /**
     * 设置透明的window layout样式
     */
    protected void setTransparentWindow() {
        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(R.drawable.wx_transparent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getWindow() != null) {
            getWindow().setStatusBarColor(Color.BLACK);
        }
    }

    /**
     * Any exception from super.show() is printed and swallowed, so show() never throws to the
     * caller, even when the host window can no longer take the dialog.
     */
    @Override
    public void show() {
        try {
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void dismiss() {
        try {
            // The dismiss listener runs before super.dismiss() on every call, including a call on
            // a dialog that is already closed, and before any subclass callback that follows its
            // dismiss().
            if (dismissListener != null && dismissListener.get() != null) {
                dismissListener.get().onDismiss(this);
            }

            // An IllegalArgumentException here, for example when the window is no longer attached,
            // is printed and ignored.
            super.dismiss();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * The framework never gets this listener, so its own cancel message calls nothing;
     * notification happens only in onBackPressed and cancel below.
     */
    @Override
    public void setOnCancelListener(OnCancelListener listener) {
        this.cancelListener = new SoftReference<>(listener);
    }

    @Override
    public void setOnDismissListener(OnDismissListener listener) {
        this.dismissListener = new SoftReference<>(listener);
    }

    @Override
    public void onBackPressed() {
        // The listener is told first, even when the dialog is not cancelable and
        // super.onBackPressed() will not close it.
        if (cancelListener != null && cancelListener.get() != null) {
            cancelListener.get().onCancel(this);
        }

        // super.onBackPressed() calls cancel() when the dialog is cancelable, and the flag keeps
        // that inner call from notifying the listener a second time.
        handlingBackPress = true;
        try {
            super.onBackPressed();
        } finally {
            // Reset in finally so that a failing super call does not leave later cancel() calls
            // silenced.
            handlingBackPress = false;
        }
    }

    @Override
    public void cancel() {
        // Only cancel() calls made outside a back press notify here, such as a button that calls
        // cancel() directly.
        if (!handlingBackPress && cancelListener != null && cancelListener.get() != null) {
            cancelListener.get().onCancel(this);
        }

        super.cancel();
    }
}

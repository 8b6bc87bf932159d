/*
 * Base for the billing dialogs. The constructor stores the layout, size, outside-tap rule and
 * back-key rule, and onCreate inflates the layout into contentView, applies the size to the window
 * and installs the back-key filter. Subclasses look up their views only after calling
 * super.onCreate, because the content exists only from then on.
 */
package com.prilaren.wx.wxbillingdialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.ryzenrise.seffct.R;

public class BaseDialog extends Dialog {
    protected View contentView;
    private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    private boolean cancelable;
    private boolean dismissOnBack;
    private int layoutId;

    /**
     * styleId goes straight to Dialog as the theme; the other values are stored for onCreate.
     */
    public BaseDialog(Context context, int layoutId, int width, int height, boolean cancelable, boolean dismissOnBack, int styleId) {
        super(context, styleId);
        this.layoutId = layoutId;
        this.width = width;
        this.height = height;
        this.cancelable = cancelable;
        this.dismissOnBack = dismissOnBack;
    }

    public BaseDialog(Context context, int layoutId, int width, int height, boolean cancelable, boolean dismissOnBack) {
        // Falls back to the CommonDialog style when no style is given.
        this(context, layoutId, width, height, cancelable, dismissOnBack, R.style.CommonDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated only here, so findViewById in a subclass returns views only after
        // this super call.
        contentView = View.inflate(getContext(), layoutId, null);
        setContentView(contentView);
        // cancelable governs only taps outside the dialog; back-key behaviour is set separately
        // through dismissOnBack.
        setCanceledOnTouchOutside(cancelable);
        Window dialogWindow = getWindow();
        // Size is applied to the window attributes after setContentView, so a pixel width such as
        // 900 overrides the layout's own width.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.height = height;
        lp.width = width;
        dialogWindow.setAttributes(lp);

        // Consumes the back key release when the flag is not set
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the release is consumed, because Dialog's default back handling acts on key
                // up; returning true there keeps the dialog open, while every other key, and the
                // press itself, still goes to default handling.
                return !dismissOnBack && keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_UP;
            }
        });
    }
}

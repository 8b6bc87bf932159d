/*
 * Login offer dialog on layout dialog6 with a close button and a login button. Each button
 * dismisses the dialog, then runs its own listener, and both listeners are set through chained
 * setters before or after show. The class starts no login itself; the caller's login listener
 * decides what happens.
 */
package com.prilaren.wx.wxbillingdialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ryzenrise.seffct.R;

public class WxLoginCallbackDialog extends BaseDialog {
    private TextView closeButton;
    private LinearLayout wxLoginButton;

    private View.OnClickListener closeListener;
    private View.OnClickListener wxLoginListener;

    public WxLoginCallbackDialog(Context context) {
        super(context, R.layout.dialog6, (int) (context.getResources().getDisplayMetrics().widthPixels -
                context.getResources().getDisplayMetrics().density * 60), ViewGroup.LayoutParams.WRAP_CONTENT, false, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        closeButton = findViewById(R.id.btn_close);
        wxLoginButton = findViewById(R.id.btn_wxlogin);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means a listener that opens another dialog shows it after this
                // one starts closing.
                dismiss();
                if (closeListener != null) {
                    closeListener.onClick(v);
                }
            }
        });
        // wxLoginButton is a LinearLayout, so the whole row takes the click.
        wxLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (wxLoginListener != null) {
                    wxLoginListener.onClick(v);
                }
            }
        });
    }

    /**
     * Returns this so both setters and show can chain; a null listener just makes the button
     * dismiss only.
     */
    public WxLoginCallbackDialog setCloseListener(View.OnClickListener closeListener) {
        this.closeListener = closeListener;
        return this;
    }

    /**
     * Read at click time, so replacing it after show affects the next click.
     */
    public WxLoginCallbackDialog setWxLoginListener(View.OnClickListener wxLoginListener) {
        this.wxLoginListener = wxLoginListener;
        return this;
    }

    @Override
    public void show() {
        super.show();
    }
}

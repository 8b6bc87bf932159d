/*
 * Shows a loading dialog that the back key and outside taps cannot close, with an optional tip
 * line and an optional cancel button. Each setter stores its value in a field and applies it to
 * the view only if the view exists. Values set before onCreate are therefore applied when onCreate
 * replays them, and values set afterwards take effect at once.
 */
package com.prilaren.xefx.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ryzenrise.seffct.R;

public class LoadingCancelDialog extends BaseDialog {
    private TextView cancelButton;
    private TextView tipView;
    /**
     * Kept so a value set before the layout is inflated is not lost; onCreate reapplies it.
     */
    private boolean showCancel;
    private String message;

    public LoadingCancelDialog(@NonNull Context context) {
        super(context, R.style.Dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading_cancel);
        // Back presses and outside touches do not close it; callers must dismiss it themselves.
        setCancelable(false);
        cancelButton = findViewById(R.id.tv_cancel);
        tipView = findViewById(R.id.tv_tip);
        setCancelVisible(showCancel);
        setMessage(message);
    }

    public LoadingCancelDialog setMessage(String message) {
        this.message = message;
        if (tipView != null) {
            // A null or empty message hides the tip with GONE, so the tip takes no space.
            if (TextUtils.isEmpty(message)) {
                tipView.setVisibility(View.GONE);
            } else {
                tipView.setVisibility(View.VISIBLE);
                tipView.setText(this.message);
            }
        }
        return this;
    }

    public void setCancelVisible(boolean visible) {
        showCancel = visible;
        if (cancelButton != null) {
            cancelButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void showWithCancel(boolean cancelable) {
        // show() runs onCreate on the first show, which applies the older stored flag; the next
        // line then overrides it with the requested one.
        super.show();
        setCancelVisible(cancelable);
    }
}

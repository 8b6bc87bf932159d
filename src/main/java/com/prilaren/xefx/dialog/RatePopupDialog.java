/*
 * Two-button dialog that closes itself and reports the choice through Callback: true from tv_try,
 * false from tv_no. The callback is optional; with none set a tap only dismisses.
 */
package com.prilaren.xefx.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.ryzenrise.seffct.R;

/**
 * Offer shown when a purchase on RateActivity is cancelled. "Try" reports true, "no" reports
 * false; both dismiss first.
 */
public class RatePopupDialog extends BaseDialog {
    private Callback callback;

    public RatePopupDialog(Activity activity) {
        super(activity);
    }

    /**
     * Returns this so it chains, e.g. new RatePopupDialog(a).setCallback(cb).show().
     */
    public RatePopupDialog setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rate_popup);
        findViewById(R.id.tv_try).setOnClickListener(this::onTryClick);
        findViewById(R.id.tv_no).setOnClickListener(this::onNoClick);
    }

    private void onTryClick(View v) {
        // Dismissed before the callback, so the callback runs with this dialog already closed.
        dismiss();
        if (callback != null) callback.onResult(true);
    }

    private void onNoClick(View v) {
        dismiss();
        if (callback != null) callback.onResult(false);
    }

    public interface Callback {
        void onResult(boolean result);
    }
}

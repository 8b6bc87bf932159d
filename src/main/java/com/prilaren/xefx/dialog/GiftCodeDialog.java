/*
 * Reads a gift code, sends it to WxPayManager2.requestCodeGift and reacts to the callback. An
 * empty or blank code stops with a toast before any request. On success this dialog closes and a
 * GiftCovertDialog takes its place; no record and failure only show a toast and leave this dialog
 * open so the code can be changed, and a cancel does nothing.
 */
package com.prilaren.xefx.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.prilaren.wx.wechatpay1.WxPayManager2;
import com.prilaren.wx.wechatpay1.bean.WxCodeGiftResponse;
import com.prilaren.wx.wechatpay1.callback.GiftCallback;
import com.prilaren.xefx.util.ToastUtil;
import com.prilaren.xefx.wx.WxPayManager;
import com.ryzenrise.seffct.R;

/**
 * Gift code entry. The code goes to the pay service; a converted gift is shown in a
 * GiftCovertDialog (mode 0 when logged in, 1 otherwise) and reported to the listener.
 */
public class GiftCodeDialog extends BaseDialog {
    /**
     * Kept for reading strings and for checking, when the callback arrives, whether the screen is
     * still alive.
     */
    private final Activity activity;
    private GiftCodeListener listener;
    private EditText codeEt;

    public GiftCodeDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public void setGiftCodeListener(GiftCodeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_gift_code);
        codeEt = findViewById(R.id.et_gift_code);
        findViewById(R.id.tv_convert).setOnClickListener(this::onConvertClick);
        findViewById(R.id.iv_close).setOnClickListener(this::onCloseClick);
    }

    private void onCloseClick(View v) {
        dismiss();
        if (listener != null) listener.onClose();
    }

    private void onConvertClick(View v) {
        // Trimmed, so input made only of spaces counts as empty.
        String code = codeEt.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            ToastUtil.show(activity.getString(R.string.gift_code_empty));
            return;
        }
        WxPayManager2.getInstance().requestCodeGift(code, new GiftCallback() {
            @Override
            public void onSuccess(WxCodeGiftResponse response) {
                // The callback can arrive after the activity has closed; showing a new dialog on a
                // finishing or destroyed activity would fail, so the result is dropped then.
                if (activity.isFinishing() || activity.isDestroyed()) return;
                dismiss();
                // Login state is read when the result arrives, not when the code was sent.
                GiftCovertDialog dialog = new GiftCovertDialog(activity)
                        .setMode(WxPayManager.getInstance().isLoggedIn() ? 0 : 1)
                        .setGift(response);
                dialog.show();
                // The listener receives the dialog after it has been shown.
                if (listener != null) listener.onGiftConverted(dialog);
            }

            @Override
            public void onNoRecord() {
                // Unlike onSuccess, these toasts run without the activity state check.
                ToastUtil.show(activity.getString(R.string.gift_code_invalid));
            }

            @Override
            public void onFailure() {
                ToastUtil.show(activity.getString(R.string.gift_code_failed));
            }

            // A cancel leaves this dialog as it is.
            @Override
            public void onCancel() {
            }
        });
    }

    public interface GiftCodeListener {
        void onClose();

        void onGiftConverted(GiftCovertDialog dialog);
    }
}

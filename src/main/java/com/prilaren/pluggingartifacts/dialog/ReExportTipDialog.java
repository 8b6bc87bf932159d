/*
 * Two-button prompt built on LayoutDialog. It is the screen width minus 60 dp wide with wrapping
 * height. Each button dismisses the dialog and then reports the choice to the callback. The back
 * key closes it without calling either method.
 */
package com.prilaren.pluggingartifacts.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.ryzenrise.seffct.R;

/**
 * 重新合成提示
 */

public class ReExportTipDialog extends LayoutDialog {

    /**
     * One method is called per button click, after the dialog is dismissed.
     */
    public interface ReExportCallback {
        public void onReExport();
        public void onCancel();
    }

    private ReExportCallback listener;

    public ReExportTipDialog(Context context, ReExportCallback listener) {
        // For example, a 1080 px wide screen at density 3 gives 1080 − 180 = 900 px.
        super(context, R.layout.pulsely_dialog_reexport_tip,
                (int) (context.getResources().getDisplayMetrics().widthPixels - 60 * context.getResources().getDisplayMetrics().density),
                ViewGroup.LayoutParams.WRAP_CONTENT, false, true);
        // May be null; the buttons still dismiss the dialog.
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        findViewById(R.id.btn_reExport).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissal runs first, so any LayoutDialog dismiss listener fires before
                // onReExport.
                dismiss();
                if (listener != null) {
                    listener.onReExport();
                }
            }
        });

        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

}

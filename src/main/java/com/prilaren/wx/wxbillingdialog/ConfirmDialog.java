/*
 * Single-button notice on layout dialog2 whose OK button only dismisses it. It is as wide as the
 * screen less 60 dp, outside taps leave it open, and the back key closes it.
 */
package com.prilaren.wx.wxbillingdialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ryzenrise.seffct.R;

public class ConfirmDialog extends BaseDialog {
    private TextView okButton;

    public ConfirmDialog(Context context) {
        // For example, 720 px at density 2 gives 720 - 120 = 600 px of width.
        super(context, R.layout.dialog2, (int) (context.getResources().getDisplayMetrics().widthPixels -
                context.getResources().getDisplayMetrics().density * 60), ViewGroup.LayoutParams.WRAP_CONTENT, false, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        okButton = findViewById(R.id.btn_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No listener hook; the button's only effect is closing the dialog.
                dismiss();
            }
        });
    }
}

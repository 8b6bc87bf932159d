/*
 * Single-button dialog on layout dialog3; its OK button dismisses the dialog, then runs an
 * optional listener. Outside taps leave it open, and the back key closes it.
 */
package com.prilaren.wx.wxbillingdialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ryzenrise.seffct.R;

public class ConfirmCallbackDialog extends BaseDialog {

    private TextView okButton;

    private View.OnClickListener okListener;

    public ConfirmCallbackDialog(Context context) {
        // Width is the screen width minus 60 dp. For example, 1080 px at density 3 gives 1080 -
        // 180 = 900 px; the int cast drops any fraction.
        super(context, R.layout.dialog3, (int) (context.getResources().getDisplayMetrics().widthPixels -
                context.getResources().getDisplayMetrics().density * 60), ViewGroup.LayoutParams.WRAP_CONTENT, false, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        okButton = findViewById(R.id.btn_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, so the listener runs with the dialog already closing.
                dismiss();
                if (okListener != null) {
                    okListener.onClick(v);
                }
            }
        });
    }
}

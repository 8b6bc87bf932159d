/*
 * Tip dialog with one done button. The button dismisses the dialog and then calls the done
 * listener with this dialog and 0 as the which value.
 */
package com.prilaren.xefx.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.ryzenrise.seffct.R;

public class CollectTipDialog extends BaseDialog {
    /**
     * Called only from the done button; a back press or an outside touch closes the dialog without
     * calling it.
     */
    private DialogInterface.OnClickListener listener;


    public CollectTipDialog(Context context) {
        super(context, R.style.Dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_collect_tip);
        // 完成
        findViewById(R.id.tv_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 关闭弹窗
                dismiss();

                if (listener != null) {
                    // The which argument is always 0 because there is only one button.
                    listener.onClick(CollectTipDialog.this, 0);
                }
            }
        });
    }

    public void setOnDoneListener(DialogInterface.OnClickListener onDoneListener) {
        this.listener = onDoneListener;
    }
}

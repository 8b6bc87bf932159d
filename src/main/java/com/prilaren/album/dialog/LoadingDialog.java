/*
 * Shows a progress dialog with a percentage label and a tip line. onCreate copies the tip into its
 * view only once, so setTipText has to be called before the dialog is first shown.
 */
package com.prilaren.album.dialog;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.prilaren.album.R;
import com.prilaren.xefx.dialog.BaseDialog;

public class LoadingDialog extends BaseDialog {

    private TextView progressView;
    private String tipText = "";

    public LoadingDialog(Context context) {
        super(context, R.style.Dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);

        progressView = findViewById(R.id.tv_progress);
        TextView tvTip = findViewById(R.id.tv_tip);
        setCancelable(false);
        setProgress(0);
        tvTip.setText(tipText);
    }

    public LoadingDialog setTipText(String tipText) {
        this.tipText = tipText;
        return this;
    }

    /**
     * Before onCreate the label view is still null and calls are dropped; onCreate itself sets the
     * label to 0%.
     */
    public void setProgress(int progress) {
        if (progressView != null) {
            progressView.setText(progress + "%");
        }
    }

    @Override
    public void onBackPressed() {
        // Back still cancels the dialog here, even though onCreate turned cancelable off.
        cancel();
    }
}

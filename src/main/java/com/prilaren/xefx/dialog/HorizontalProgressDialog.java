/*
 * Progress bar dialog that the user cannot close: it is non-cancelable and back presses are
 * ignored. setProgress stores the value and pushes it to the bar once the bar exists, and onStart
 * reapplies the stored value, so progress set before the first show is kept.
 */
package com.prilaren.xefx.dialog;

import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;

import com.ryzenrise.seffct.R;

/**
 *
 *  横向进度条弹窗
 */

public class HorizontalProgressDialog extends BaseDialog {
    private int progress = 0;
    private ProgressBar progressBar;

    public HorizontalProgressDialog(Context context) {
        super(context, R.style.Dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_progress_horizontal);

        progressBar = findViewById(R.id.pb_progress);

        setCancelable(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The bar exists from onCreate on, which always runs before onStart.
        progressBar.setProgress(progress);
    }

    /**
     * The empty body also skips BaseDialog's cancel-listener call.
     */
    @Override
    public void onBackPressed(){

    }

    public void setProgress(int progress){
        this.progress = progress;

        // Before onCreate the bar is null, so only the field is updated.
        if (this.progressBar != null) {
            this.progressBar.setProgress(progress);
        }
    }

    @Override
    public void show(){
        try {
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Shows a progress value and a message in a dialog that the back key and outside taps cannot
 * close. Its cancel button forwards to a listener held through a SoftReference. Values set before
 * the views exist are stored and applied in onStart, and setProgress also updates the view
 * directly once it exists. Dismissing or detaching drops the listener, so a reused dialog needs
 * setCancelListener again before it is shown.
 */
package com.prilaren.xefx.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.prilaren.xefx.view.ProgressView;
import com.ryzenrise.seffct.R;

import java.lang.ref.SoftReference;

public class ProgressDialog extends BaseDialog {

    private int progress = 0;
    /**
     * A SoftReference can be cleared by the garbage collector under memory pressure, and then a
     * cancel click does nothing.
     */
    private SoftReference<CancelListener> cancelListener;
    private ProgressView progressView;
    private String message = "";
    private TextView tipView;

    public ProgressDialog(@NonNull Context context) {
        super(context, R.style.Dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_progress);
        progressView = findViewById(R.id.view_progress);
        tipView = findViewById(R.id.tv_tip);
        findViewById(R.id.tv_cancel).setOnClickListener(this::onCancelClick);
        setCancelable(false);
    }

    private void onCancelClick(View v) {
        // Both checks are needed: the wrapper can be null, and its referent can already be
        // cleared.
        if (null != cancelListener && null != cancelListener.get()) {
            // The dialog is not dismissed here; the listener is expected to do it.
            cancelListener.get().onCancel();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reapplies the stored values on every start, covering calls made before the views
        // existed.
        progressView.setProgress(progress);
        tipView.setText(message);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        if (null != progressView) {
            progressView.setProgress(progress);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void dismiss() {
        // Drops the listener so a click handled after dismissal cannot reach it.
        if (null != cancelListener) {
            cancelListener.clear();
            cancelListener = null;
        }
        super.dismiss();
    }

    @Override
    public void onDetachedFromWindow() {
        if (null != cancelListener) {
            cancelListener.clear();
            cancelListener = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * Only stored; the text reaches the view in the next onStart.
     */
    public ProgressDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public void setCancelListener(CancelListener cancelListener) {
        this.cancelListener = new SoftReference<>(cancelListener);
    }

    public interface CancelListener {
        void onCancel();
    }
}

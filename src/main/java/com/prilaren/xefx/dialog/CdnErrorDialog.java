/*
 * Non-cancelable error dialog with two buttons. OK closes it and then asks the listener to retry;
 * feedback tells the listener and leaves the dialog open. Views are looked up and clicks bound in
 * onCreate, so they exist only after the first show(); setListener can be called at any time
 * before a click.
 */
package com.prilaren.xefx.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ryzenrise.seffct.R;


/**
 * Error dialog offering retry and feedback. The listener lives as long as the dialog; callers
 * (FeedbackPrompt) hand over an anonymous one that nothing else holds.
 */
public class CdnErrorDialog extends BaseDialog {
    private TextView contentTv;
    private TextView okTv;


    /**
     * May stay null, in which case both buttons only act on the dialog itself.
     */
    private CdnErrorListener listener;

    public CdnErrorDialog(Context context) {
        this(context, 0);
    }

    public CdnErrorDialog(Context context, int themeResId) {
        // A theme of 0 falls back to R.style.Dialog, and the one-argument constructor always
        // passes 0.
        super(context, themeResId != 0 ? themeResId : R.style.Dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_cdn_error);
        initViews();
    }

    private void initViews() {
        contentTv = findViewById(R.id.tv_content);
        okTv = findViewById(R.id.tv_ok);
        // Back presses and outside touches do not close it, so OK is the only way it closes
        // itself.
        setCancelable(false);

        bindListeners();
    }


    @Override
    protected void onStart() {
        super.onStart();

    }


    private void bindListeners() {
        // 确定
        okTv.setOnClickListener(this::onOkClick);
        // 反馈
        findViewById(R.id.tv_feedback).setOnClickListener(this::onFeedbackClick);
    }

    private void onOkClick(View view) {
        // Dismisses first, so BaseDialog's dismiss listener fires before onRetry.
        dismiss();

        if (listener != null) {
            listener.onRetry();
        }
    }

    private void onFeedbackClick(View view) {
        // No dismiss here, so the dialog is still showing while the feedback callback runs.
        if (listener != null) {
            listener.onFeedback();
        }
    }

    // setters


    public CdnErrorDialog setListener(CdnErrorListener listener) {
        // Returns this so it can be chained after the constructor.
        this.listener = listener;
        return this;
    }

    public interface CdnErrorListener {

        void onRetry();

        void onFeedback();
    }
}

/*
 * Non-cancelable notice with a title, content and a confirm button that only dismisses it. The
 * setters store text and return this for chaining, and onStart copies the text into the views.
 * Text set while the dialog is showing therefore appears only on the next show.
 */
package com.prilaren.xefx.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ryzenrise.seffct.R;

/**
 * 说明弹窗
 */

public class ExplainDialog extends BaseDialog {
    private TextView titleTv;
    private TextView contentTv;
    private TextView confirmTv;

    private String title = "";
    private String content = "";
    /**
     * The button reads "ok" until setConfirmText is called; title and content start empty.
     */
    private String confirmText = "ok";


    public ExplainDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_explain);
        initViews();
    }

    private void initViews() {
        titleTv = findViewById(R.id.tv_title);
        contentTv = findViewById(R.id.tv_content);
        confirmTv = findViewById(R.id.tv_confirm);
        setCancelable(false);
        bindListeners();
    }

    private void fillViews() {
        titleTv.setText(title);
        contentTv.setText(content);
        confirmTv.setText(confirmText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every show, after the views were found in onCreate.
        fillViews();
    }

    private void bindListeners() {
        // 确定
        confirmTv.setOnClickListener(this::onConfirmClick);
    }

    private void onConfirmClick(View view) {
        dismiss();
    }


    // setters
    public ExplainDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public ExplainDialog setContent(String content) {
        this.content = content;
        return this;
    }

    public ExplainDialog setConfirmText(String confirmText) {
        this.confirmText = confirmText;
        return this;
    }
}

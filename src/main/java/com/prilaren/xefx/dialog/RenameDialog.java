/*
 * Asks for a name in a text field and reports the result to a listener after dismissing itself.
 * Done returns true with the typed text, or with the hint when the field is empty. Cancel returns
 * false with null.
 */
package com.prilaren.xefx.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ryzenrise.seffct.R;

public class RenameDialog extends BaseDialog {

    private OnResultListener listener;
    private EditText input;
    private String hint;
    private TextView cancelButton;
    private TextView doneButton;

    public RenameDialog(@NonNull Context context) {
        super(context, R.style.Dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_music_rename);
        initViews();
    }

    private void initViews() {
        input = findViewById(R.id.et_name);
        cancelButton = findViewById(R.id.tv_cancel);
        doneButton = findViewById(R.id.tv_done);
        // Sets 10px of padding on the left and right only, replacing the layout's padding.
        input.setPadding(10, 0, 10, 0);
        cancelButton.setOnClickListener(this::onCancelClick);
        doneButton.setOnClickListener(this::onDoneClick);
    }

    private void onCancelClick(View view) {
        dismiss();
        if (null != listener) {
            listener.onClick(false, null);
        }
    }

    private void onDoneClick(View view) {
        dismiss();
        if (null != listener) {
            String text = input.getText().toString();
            // Empty input falls back to the hint. With the hint "Track 1" and a blank field, the
            // result is "Track 1". With no hint set, onStart has already turned it into "", so the
            // result is "".
            if (TextUtils.isEmpty(text)) {
                text = hint;
            }
            listener.onClick(true, text);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A null hint becomes "" here, so done never reports null.
        if (null == hint) {
            hint = "";
        }
        input.setHint(hint);
    }

    public RenameDialog setListener(OnResultListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Only stored; it appears in the field in the next onStart.
     */
    public RenameDialog setHint(String hint) {
        this.hint = hint;
        return this;
    }

    public interface OnResultListener {
        void onClick(boolean done, String name);
    }
}

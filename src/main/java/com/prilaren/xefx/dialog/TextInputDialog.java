/*
 * A dialog for typing text and choosing left, center or right alignment, returning the result to a
 * TextInputListener on done or cancel. Callers chain setListener, setInitialText and
 * setInitialAlign before showing it. Each time the dialog starts, onStart loads the initial text,
 * opens the keyboard and clicks the matching alignment button. getAlign then reads the alignment
 * back from the buttons' selected state as 0, 1 or 2.
 */
package com.prilaren.xefx.dialog;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prilaren.xefx.util.UiUtils;
import com.ryzenrise.seffct.R;

public class TextInputDialog extends BaseDialog {

    public TextInputDialog(Context context) {
        super(context, R.style.Dialog);
    }

    /**
     * May stay null; both close handlers check for it before calling it.
     */
    private TextInputListener listener;

    public TextInputDialog setListener(TextInputListener listener) {
        this.listener = listener;
        return this;
    }

    private ImageView cancelButton;
    private ImageView doneButton;
    private EditText inputField;
    private LinearLayout alignLayout;
    private ImageView leftAlignButton, middleAlignButton, rightAlignButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_text_input);
        // Back key and outside taps do not close the dialog, so the cancel and done buttons are
        // the only ways out and the listener always hears which one was used.
        setCancelable(false);
        initViews();
    }

    private void initViews() {
        cancelButton = findViewById(R.id.iv_cancel);
        doneButton = findViewById(R.id.iv_done);
        inputField = findViewById(R.id.et_input);
        alignLayout = findViewById(R.id.ll_align_style);
        leftAlignButton = findViewById(R.id.iv_left_align);
        middleAlignButton = findViewById(R.id.iv_middle_align);
        rightAlignButton = findViewById(R.id.iv_right_align);

        cancelButton.setOnClickListener(this::onCancelClicked);
        doneButton.setOnClickListener(this::onDoneClicked);
        findViewById(R.id.view_input).setOnClickListener(this::onInputAreaClicked);

        // Below API 28 the alignment row is INVISIBLE rather than GONE, so it still takes up
        // layout space. Without a press, the alignment stays whatever applyInitialAlign set.
        alignLayout.setVisibility(Build.VERSION.SDK_INT < Build.VERSION_CODES.P ? View.INVISIBLE : View.VISIBLE);

        bindAlignListeners();
    }

    private void onCancelClicked(View view) {
        dismiss();
        // The field is cleared after dismissing, so text typed this time does not reappear the
        // next time the dialog is shown with no initial text.
        inputField.setText("");

        if (listener != null) {
            listener.onCancel();
        }
    }

    private void onDoneClicked(View view) {
        dismiss();
        // The text is read before the field is cleared, otherwise onDone would always receive an
        // empty string.
        String text = inputField.getText().toString();
        inputField.setText("");

        if (listener != null) {
            listener.onDone(text, getAlign());
        }
    }

    private void onInputAreaClicked(View view) {
        inputField.callOnClick();
        inputField.requestFocus();
        // Tapping anywhere in the surrounding input area focuses the field and opens the keyboard,
        // which enlarges the touch target beyond the EditText.
        UiUtils.showKeyboard(inputField);
    }

    private void bindAlignListeners() {
        leftAlignButton.setOnClickListener(this::onLeftAlignClicked);
        middleAlignButton.setOnClickListener(this::onMiddleAlignClicked);
        rightAlignButton.setOnClickListener(this::onRightAlignClicked);
    }

    private void onLeftAlignClicked(View view) {
        // Exactly one button is left selected after a click, and getAlign relies on that.
        clearAlignSelection();
        leftAlignButton.setSelected(true);
        if (inputField != null) {
            inputField.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }
    }

    private void onMiddleAlignClicked(View view) {
        clearAlignSelection();
        middleAlignButton.setSelected(true);
        if (inputField != null) {
            inputField.setGravity(Gravity.CENTER);
        }
    }

    private void onRightAlignClicked(View view) {
        clearAlignSelection();
        rightAlignButton.setSelected(true);
        if (inputField != null) {
            inputField.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        }
    }

    private void clearAlignSelection() {
        leftAlignButton.setSelected(false);
        middleAlignButton.setSelected(false);
        rightAlignButton.setSelected(false);
    }

    /**
     * Returns 0 when no button is selected, for example before onStart has run.
     */
    public int getAlign() {
        if (leftAlignButton.isSelected()) {
            return 0;
        } else if (middleAlignButton.isSelected()) {
            return 1;
        } else if (rightAlignButton.isSelected()) {
            return 2;
        }
        return 0;
    }

    private String initialText = "";
    public TextInputDialog setInitialText(String initialText) {
        this.initialText = initialText;
        return this;
    }

    private int initialAlign = 0;
    public TextInputDialog setInitialAlign(int initialAlign) {
        this.initialAlign = initialAlign;
        return this;
    }

    /**
     * Uses callOnClick so the selected state and the field's gravity are both set through the
     * click handlers. A value other than 0, 1 or 2 clicks nothing, which leaves no button selected
     * and the gravity unchanged.
     */
    private void applyInitialAlign() {
        if (initialAlign == 0) {
            leftAlignButton.callOnClick();
        } else if (initialAlign == 1) {
            middleAlignButton.callOnClick();
        } else if (initialAlign == 2) {
            rightAlignButton.callOnClick();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A null from setInitialText becomes empty text here, so setSelection below does not fail
        // on null.length().
        if (initialText == null) {
            initialText = "";
        }
        inputField.setText(initialText);
        // Places the cursor at the end of the preset text.
        inputField.setSelection(initialText.length());
        inputField.requestFocus();
        UiUtils.showKeyboard(inputField);
        applyInitialAlign();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void dismiss() {
        // The keyboard is hidden before the window goes away, while the field is still attached.
        UiUtils.hideKeyboard(inputField);
        super.dismiss();
    }

    public interface TextInputListener {
        void onCancel();
        void onDone(String text, int align);
    }

}

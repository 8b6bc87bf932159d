/*
 * Provides a full-screen overlay for editing the text of an HTTextItem. The caller calls
 * setTextItem and then attachTo, which adds the overlay to a container, raises the soft keyboard
 * and moves the bottom bar above it through a keyboard-height listener. Each edit is checked
 * against the item's line count and per-line length. Text over either limit is rewrapped in place;
 * otherwise it is reported to inputListener with type 0. Tapping the backdrop, tapping done, or
 * the keyboard closing after it was shown all go through finish, which reports the final text with
 * type 1 and detaches the overlay.
 */
package com.prilaren.textedit.text;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.prilaren.textedit.R;
import com.prilaren.textedit.R2;
import com.prilaren.textedit.common.HTTextUtils;
import com.prilaren.textedit.mainpage.MainPageFlags;
import com.prilaren.textedit.manager.Analytics;
import com.prilaren.textedit.text.data.HTTextItem;
import com.prilaren.texteditassist.bitmap.DisplayUtils;
import com.prilaren.texteditassist.bitmap.KeyboardHeightUtils;
import com.prilaren.texteditassist.bitmap.SoftInputUtils;
import com.prilaren.utils.LogUtils;

import java.util.Locale;

public class HTTextInputLayout extends RelativeLayout {
    @BindView(R2.id.iv_align)
    ImageView ivAlign;
    @BindView(R2.id.tv_input)
    EditText tvInput;
    @BindView(R2.id.tv_hint)
    TextView tvHint;
    @BindView(R2.id.iv_delete)
    ImageView ivDelete;
    @BindView(R2.id.iv_done)
    ImageView ivDone;
    @BindView(R2.id.bottom)
    RelativeLayout bottom;

    /**
     * Set by attachTo; finish removes this view from it and skips the removal while it is still
     * null.
     */
    private ViewGroup container;
    private HTTextItem textItem;
    public TextInputListener inputListener;
    /**
     * Snapshot of the item's text taken in setTextItem; finish reports it instead of an empty
     * input.
     */
    String initialText;
    /**
     * Becomes true on the first keyboard-shown callback and is cleared by finish, so a hide
     * callback closes the overlay only after the keyboard has actually appeared.
     */
    private boolean keyboardShown = false;

    public HTTextInputLayout(Context context) {
        this(context, null);
    }

    public HTTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Splitting with limit -1 keeps trailing empty pieces, so "ab\n" counts as two lines and a
     * newline at the end already uses up a line.
     */
    private int getCurrentTextLines(){
        String text = tvInput.getText().toString();
        return text.split("\n",-1).length;
    }

    /**
     * Requires setTextItem to have run, since textItem is read without a null check. Example with
     * maxLines 2 and maxLengthPerLine 5: "hello\nworld" passes, "hello!\nx" fails on the first
     * line's length, and "a\nb\n" fails because the trailing newline makes three pieces.
     */
    private boolean isOverLimit(String text) {
        String[] split = text.split("\n", -1);
        if (split.length > textItem.maxLines) {
            return true;
        }
        for (int i = 0; i < split.length; i++) {
            if (split[i].length() > textItem.maxLengthPerLine) {
                return true;
            }
        }

        return false;
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.ht_layout_text_input, this);
        ButterKnife.bind(this);

        tvInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes the Enter key event, which blocks another line once the
                // text already has maxLines lines. With no item set or no key event, the action is
                // left to the default handling.
                return (textItem != null && event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER &&
                        getCurrentTextLines() >= textItem.maxLines);
            }
        });
        tvInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                LogUtils.log("HTTextInputLayout", "beforeTextChanged: " + s);

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LogUtils.log("HTTextInputLayout", "onTextChanged: " + s);
            }

            @Override
            public void afterTextChanged(Editable s) {
                LogUtils.log("HTTextInputLayout", "afterTextChanged: " + s);
                String text = s.toString();
                // The setText below fires this watcher again with the wrapped text, so the
                // listener is notified only on that second pass if the result fits. The cursor is
                // then moved to the end.
                if (isOverLimit(text)) {
                    text = HTTextUtils.wrapText(text, textItem.maxLengthPerLine, textItem.maxLines);
                    tvInput.setText(text);
                    tvInput.setSelection(text.length());
                } else {
                    if (inputListener != null) {
                        inputListener.onTextInput(text, 0);
                    }
                }
            }
        });
        // Clicks on the overlay outside its child controls close it the same way the done button
        // does.
        setOnClickListener(view-> onSelfClick((View) view));
    }

    private void onSelfClick(View view) {
        finish(true);
    }

    public void setTextItem(HTTextItem textItem) {
        this.textItem = textItem;
        initialText = this.textItem.text;
        // Caps the total characters at every line full plus the newlines between them; for
        // maxLengthPerLine 20 and maxLines 2 that is 20 * 2 + 2 - 1 = 41.
        InputFilter[] filters = {new InputFilter.LengthFilter(this.textItem.maxLengthPerLine * this.textItem.maxLines + this.textItem.maxLines - 1)};
        tvInput.setFilters(filters);
        tvInput.setMaxLines(this.textItem.maxLines);

        // Runs the text watcher, so an initial text over the limits is rewrapped at once; textItem
        // is already assigned, which isOverLimit needs.
        tvInput.setText(this.textItem.text);
        tvInput.setSelection(tvInput.getText().length());

        ivAlign.setImageResource(R.drawable.icon_font_center);
        updateHint();
    }

    private void updateHint() {
        // Colors the two numbers in the formatted hint red and the text between and after them
        // black. It locates the per-line length by its first occurrence and the line count by its
        // last. If a number is not found, indexOf returns -1 and setSpan throws, so the catch
        // shows the plain formatted hint instead.
        String hintText = String.format(Locale.US, getContext().getString(R.string.Text_limit_hint), textItem.maxLengthPerLine, textItem.maxLines);
        try {
            SpannableString spannableString = new SpannableString(hintText);
            int firstStart = hintText.indexOf(textItem.maxLengthPerLine + "");
            int secStart = hintText.lastIndexOf(textItem.maxLines + "");
            int firstLen = (textItem.maxLengthPerLine + "").length();
            int secLen = (textItem.maxLines + "").length();
            spannableString.setSpan(new ForegroundColorSpan(0xffff0000), firstStart, firstStart + firstLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(0xff000000), firstStart + firstLen + 1, secStart, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(0xffff0000), secStart, secStart + secLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(0xff000000), secStart + secLen, hintText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvHint.setText(spannableString);
        } catch (Throwable e) {
            e.printStackTrace();
            tvHint.setText(hintText);
        }
    }

    /**
     * Adds the overlay at MATCH_PARENT size (-1). It parks the bottom bar one screen height up and
     * invisible, so the bar stays out of sight until the first keyboard callback places it. The
     * keyboard is requested 16 ms later through the container rather than inline.
     */
    public void attachTo(ViewGroup container) {
        // The static flag limits this analytics event to the first attach while the flag is unset.
        if (!MainPageFlags.textBoxClickLogged) {
            Analytics.logEvent("功能转化", "静态文字编辑_文本_文本框点击");
            MainPageFlags.textBoxClickLogged = true;
        }
        this.container = container;
        container.addView(this, new RelativeLayout.LayoutParams(-1, -1));
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) bottom.getLayoutParams();
        layoutParams.bottomMargin = DisplayUtils.getScreenHeight();
        bottom.setLayoutParams(layoutParams);
        bottom.setVisibility(View.INVISIBLE);
        container.postDelayed(this::showKeyboard, 16);
    }

    /**
     * Returns early if unbind has cleared the bindings. The context must be an Activity, since it
     * is cast for the keyboard listener.
     */
    private void showKeyboard() {
        if (bottom == null) {
            return;
        }
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) bottom.getLayoutParams();
        KeyboardHeightUtils.listenKeyboardHeight((Activity) this.getContext(), new KeyboardHeightUtils.KeyboardHeightListener() {
            @Override
            public void onKeyboardHeightChanged(int keyboardHeight, boolean show, View keyboardView) {
                LogUtils.log("HTTextInputLayout", "keyBoardHeightListener: " + show);
                bottom.setVisibility(View.VISIBLE);
                if (show) {
                    keyboardShown = true;
                    // keep the bottom bar just above the keyboard
                    int bottomMargin = DisplayUtils.getScreenHeight() - keyboardHeight;
                    // Example: a screen height of 2000 and a keyboard of 800 give 1200; with a
                    // navigation bar inset present and a bar height of 120, the margin becomes
                    // 1080.
                    int navigationBarInset = DisplayUtils.getNavigationBarInset();
                    if (navigationBarInset > 0) {
                        bottomMargin -= DisplayUtils.getNavigationBarHeight();
                    }
                    LogUtils.log("HTTextInputLayout", "keyBoardHeightListener: "
                            + bottomMargin + ", " + keyboardHeight + ", "
                            + DisplayUtils.getScreenHeight() + ","
                            + DisplayUtils.getStatusBarHeight() + ","
                            + DisplayUtils.getNavigationBarHeight() + ","
                            + navigationBarInset);
                    layoutParams.bottomMargin = bottomMargin;
                    bottom.setLayoutParams(layoutParams);
                } else {
                    layoutParams.bottomMargin = 0;
                    bottom.setLayoutParams(layoutParams);
                    // A hide callback can arrive before the keyboard has first appeared. Only a
                    // hide after a show closes the overlay, and it passes false because the
                    // keyboard is already down.
                    if (keyboardShown) {
                        finish(false);
                    }
                }
            }
        });
        tvInput.requestFocus();
        SoftInputUtils.showSoftInput(tvInput);
    }

    @OnClick({R2.id.iv_delete, R2.id.iv_done})
    public void onClick(View view) {
        // Both buttons share this handler through the binding class, so the view id selects the
        // action.
        int id = view.getId();
        if (id == R.id.iv_delete) {
            // Clearing fires the text watcher first, so the listener sees a type 0 empty text
            // before the type 2 clear notice.
            tvInput.setText("");
            if (inputListener != null) {
                inputListener.onTextInput("", 2);
            }
        } else if (id == R.id.iv_done) {
            if (!MainPageFlags.inputConfirmClickLogged) {
                Analytics.logEvent("功能转化", "静态文字编辑_文本_文本输入确认点击");
                MainPageFlags.inputConfirmClickLogged = true;
            }
            finish(true);
        }
    }

    /**
     * Reports the current text as type 1, or the initial text if the field is empty, even when no
     * container was attached. The soft keyboard is hidden only when show is true; the
     * keyboard-hide path passes false. Resetting keyboardShown first keeps a later hide callback
     * from calling finish again.
     */
    public void finish(boolean show) {
        keyboardShown = false;
        if (inputListener != null) {
            String text = tvInput.getText().toString();
            if (text.length() == 0) {
                text = initialText;
            }
            inputListener.onTextInput(text, 1);
        }
        if (show) {
            SoftInputUtils.hideSoftInput(tvInput);
        }
        if (container == null) {
            return;
        }
        container.removeView(this);
    }

    public interface TextInputListener {
        // type: 0 text changed, 1 input finished, 2 text cleared
        void onTextInput(String text, int type);
    }
}

/*
 * Configurable non-cancelable prompt. Builder-style setters store the title, message (plain or
 * spannable), text size, gravity, button texts, colours, tip and panel size. The dialog shows
 * either the OK button or an inactive/active pair. Views are found and listeners bound in
 * onCreate, and updateViews copies the settings into them on every onStart, so changes take effect
 * on the next show. Each button dismisses the dialog and then reports to the listener: onConfirm
 * for OK, onSelected(false) or onSelected(true) for the pair.
 */
package com.prilaren.xefx.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ryzenrise.seffct.R;

/**
 * 交互弹窗
 */

public class InteractDialog extends BaseDialog {
    private RelativeLayout panelLayout;

    private TextView contentTv;
    private LinearLayout contentLayout;
    private TextView titleTv;
    private TextView okTv;

    private LinearLayout buttonsLayout;
    private TextView inactiveTv;
    private TextView activeTv;
    private TextView tipTv;

    private InteractListener listener;

    private int width;
    private int height;
    private SpannableString spannableMessage;
    // 字体大小
    private float textSize;
    private String okText;
    private String titleText;

    // 为 true 时隐藏确定按钮，显示两个按钮
    private boolean singleButton = false;


    /**
     * Applied only to the active button, as its background and text colour.
     */
    public int backgroundColor = Color.TRANSPARENT;
    public int textColor = Color.parseColor("#538ddb");
    // 提示文字
    private String tipText = null;
    // 内容显示位置
    private int gravity = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;

    // 取消选择
    private String inactiveText;
    // 确定选择
    private String activeText;



    public InteractDialog(Context context) {
        this(context, 0);
    }

    public InteractDialog(Context context, int themeResId) {
        super(context, R.style.Dialog);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_interact);
        initViews();
    }

    private void initViews() {
        contentTv = findViewById(R.id.tv_content);
        // Gravity is applied here in onCreate, not in updateViews, so setGravity2 after the first
        // show has no effect.
        contentTv.setGravity(gravity);

        titleTv = findViewById(R.id.tv_title);
        okTv = findViewById(R.id.tv_ok);

        panelLayout = findViewById(R.id.rl_dialog_panel);
        contentLayout = findViewById(R.id.ll_content);

        buttonsLayout = findViewById(R.id.ll_two_button);
        inactiveTv = findViewById(R.id.tv_inactive);
        activeTv = findViewById(R.id.tv_active);
        tipTv = findViewById(R.id.tv_tip);

        setCancelable(false);

        bindListeners();
    }


    @Override
    protected void onStart() {
        super.onStart();

        updateViews();
    }

    private void updateViews() {
        if (TextUtils.isEmpty(titleText)) {
            titleTv.setVisibility(View.GONE);
        } else {
            titleTv.setText(titleText);
            titleTv.setVisibility(View.VISIBLE);
        }

        // The default 0 keeps the layout's size; a positive value goes through
        // TextView.setTextSize, which uses sp units.
        if (textSize > 0) {
            contentTv.setTextSize(textSize);
        }
        contentTv.setText(spannableMessage);
        // LinkMovementMethod lets ClickableSpans in a spannable message respond to taps.
        contentTv.setMovementMethod(LinkMovementMethod.getInstance());

        okTv.setVisibility(singleButton ? View.GONE : View.VISIBLE);
        // A null text is shown as an empty string on every button.
        okTv.setText(this.okText == null ? "" : this.okText);

        buttonsLayout.setVisibility(singleButton ? View.VISIBLE : View.GONE);
        inactiveTv.setText(this.inactiveText == null ? "" : this.inactiveText);
        activeTv.setText(this.activeText == null ? "" : this.activeText);

        activeTv.setBackgroundColor(backgroundColor);
        activeTv.setTextColor(textColor);

        // The tip is shown only when non-empty and is never hidden here, so otherwise its
        // visibility comes from the layout.
        if (!TextUtils.isEmpty(tipText)) {
            tipTv.setText(tipText);
            tipTv.setVisibility(View.VISIBLE);
        }
        // 设置尺寸
        if (width * height > 0 && width > 0) {
            // Only positive width and height pass: (300, -1) gives a negative product and (-1, -1)
            // fails the width check. The cast requires the panel's parent to be a LinearLayout,
            // and the values are pixels.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) panelLayout.getLayoutParams();
            params.width = width;
            params.height = height;
            panelLayout.setLayoutParams(params);
        }
    }

    // setter

    public InteractDialog setSize(int w, int h) {
        // Stored only; the size is applied in updateViews on the next show.
        this.width = w;
        this.height = h;
        return this;
    }

    public InteractDialog setMessage(String message) {
        this.spannableMessage = new SpannableString(message);
        return this;
    }

    public InteractDialog setTextSize(float textSize) {
        this.textSize = textSize;
        return this;
    }

    public InteractDialog setSpannableMessage(SpannableString message) {
        this.spannableMessage = message;
        return this;
    }

    public InteractDialog setGravity2(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public InteractDialog setOkText(String okText) {
        this.okText = okText;
        return this;
    }

    public InteractDialog setTitleText(String titleText) {
        this.titleText = titleText;
        return this;
    }

    public InteractDialog setSingleButton(boolean singleButton) {
        this.singleButton = singleButton;
        return this;
    }

    public InteractDialog setTipText(String tipText) {
        this.tipText = tipText;
        return this;
    }

    public InteractDialog setInactiveText(String inactiveText) {
        this.inactiveText = inactiveText;
        return this;
    }

    public InteractDialog setActiveText(String activeText) {
        this.activeText = activeText;
        return this;
    }

    public InteractDialog setBackgroundColor(int color) {
        this.backgroundColor = color;
        return this;
    }

    public InteractDialog setTextColor(int color) {
        this.textColor = color;
        return this;
    }

    // 监听器绑定
    private void bindListeners() {
        // 确定
        okTv.setOnClickListener(this::onOkClick);
        // 取消
        inactiveTv.setOnClickListener(this::onInactiveClick);
        // 确定
        activeTv.setOnClickListener(this::onActiveClick);
    }

    private void onOkClick(View view) {
        // Dismisses before the callback, so BaseDialog's dismiss listener runs first.
        dismiss();

        if (listener != null) {
            listener.onConfirm();
        }
    }

    private void onInactiveClick(View view) {
        dismiss();

        if (listener != null) {
            listener.onSelected(false);
        }
    }

    private void onActiveClick(View view) {
        dismiss();

        if (listener != null) {
            listener.onSelected(true);
        }
    }

    public InteractDialog setListener(InteractListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * onSelected(true) comes from the active button and false from the inactive one.
     */
    public interface InteractListener {
        void onConfirm();

        void onSelected(boolean active);
    }
}

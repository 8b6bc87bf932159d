/*
 * Shows a title with two tappable text choices and reports which one was tapped to a public
 * listener, which is left to close the dialog. Texts can be set before or after the dialog is
 * created: they are stored in fields and applied in onCreate once the views are bound.
 */
package com.prilaren.textedit.common.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prilaren.textedit.ResourceIds;

public class HTTipsLeftRightDialog extends SafeDialog {
    @BindView(ResourceIds.ViewIds.tvLeft)
    TextView tvLeft;
    @BindView(ResourceIds.ViewIds.tvRight)
    TextView tvRight;
    @BindView(ResourceIds.ViewIds.tvTitle)
    TextView tvTitle;
    private String title = "";
    private String leftText = "";
    private String rightText = "";
    public TipsClickListener listener;

    public HTTipsLeftRightDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.LayoutIds.ht_dialog_left_right_tips);
        ButterKnife.bind(this);
        refreshViews();
        // Set after refreshViews. A tap with no listener does nothing, and the dialog stays open
        // in either case.
        tvLeft.setOnClickListener(this::onLeftClick);
        tvRight.setOnClickListener(this::onRightClick);
    }

    private void onLeftClick(View view) {
        if (listener != null) {
            listener.onLeftClick(this);
        }
    }

    private void onRightClick(View view) {
        if (listener != null) {
            listener.onRightClick(this);
        }
    }

    private void refreshViews() {
        // Before onCreate the views are unbound, so the texts are only stored. tvTitle stands in
        // for all three views because they are bound together.
        if (tvTitle != null) {
            tvTitle.setText(title);
            tvLeft.setText(leftText);
            tvRight.setText(rightText);
        }
    }

    public void setTexts(String title, String leftText, String rightText) {
        // Nulls become empty strings so setText never receives null.
        this.title = title == null ? "" : title;
        this.leftText = leftText == null ? "" : leftText;
        this.rightText = rightText == null ? "" : rightText;
        refreshViews();
    }

    public static HTTipsLeftRightDialog create(Context context) {
        // Built non-cancelable, so back and outside touches leave it open until a listener
        // dismisses it.
        HTTipsLeftRightDialog dialog = new HTTipsLeftRightDialog(context, ResourceIds.StyleIds.Dialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public interface TipsClickListener {
        void onLeftClick(HTTipsLeftRightDialog dialog);

        void onRightClick(HTTipsLeftRightDialog dialog);
    }
}

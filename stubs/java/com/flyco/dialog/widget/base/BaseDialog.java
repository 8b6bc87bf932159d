package com.flyco.dialog.widget.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

/**
 * Stand-in for the FlycoDialog library's base dialog (not on a served registry): the subclass
 * builds its view in onCreateView(), which is put in a width-limiting container, and sets it up in
 * setUiBeforShow() before the dialog shows.
 */
public abstract class BaseDialog<T extends BaseDialog<T>> extends android.app.Dialog {
    protected Context mContext;
    protected LinearLayout mLlControlHeight;

    public BaseDialog(Context context) {
        super(context);
        mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mLlControlHeight = new LinearLayout(context);
        mLlControlHeight.setOrientation(LinearLayout.VERTICAL);
    }

    public abstract View onCreateView();

    public abstract void setUiBeforShow();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLlControlHeight.addView(onCreateView());
        setContentView(mLlControlHeight, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onStart() {
        super.onStart();
        setUiBeforShow();
    }
}

/*
 * Finds the top bar and back button in the source view, stores them in the activity's fields, and
 * wires three clicks to activity methods. The one-argument constructor uses the activity window's
 * decor view as the source. unbind clears the fields and the listeners; a second call throws.
 */
package com.prilaren.textedit.select;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilaren.textedit.R;

/**
 * Butter Knife binder for HTTextAnimSelectorActivity: the top bar, the back button and the clicks
 * of the VIP banner.
 */
public class HTTextAnimSelectorActivity_ViewBinding implements Unbinder {

    private HTTextAnimSelectorActivity target;
    private View closeVip;
    private View vipSus;
    private View backBtn;

    public HTTextAnimSelectorActivity_ViewBinding(HTTextAnimSelectorActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public HTTextAnimSelectorActivity_ViewBinding(final HTTextAnimSelectorActivity target, View source) {
        this.target = target;
        // The findRequired and castView helpers throw IllegalStateException, naming the field or
        // method, when the id is absent or the view has another type.
        target.topBar = Utils.findRequiredViewAsType(source, R.id.top_bar, "field 'topBar'", RelativeLayout.class);
        // The back button is found once, cast for the activity field, and kept here so unbind can
        // remove its listener.
        backBtn = Utils.findRequiredView(source, R.id.back_btn, "field 'backBtn' and method 'onClick'");
        target.backBtn = Utils.castView(backBtn, R.id.back_btn, "field 'backBtn'", ImageView.class);
        backBtn.setOnClickListener(target::onClick);
        closeVip = Utils.findRequiredView(source, R.id.close_vip, "method 'onClickCloseVip'");
        closeVip.setOnClickListener(v -> target.onClickCloseVip());
        vipSus = Utils.findRequiredView(source, R.id.vip_sus, "method 'onClickVipSus'");
        vipSus.setOnClickListener(v -> target.onClickVipSus());
    }

    @Override
    public void unbind() {
        HTTextAnimSelectorActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is nulled before anything else, so the check above fails on any repeated call.
        this.target = null;
        target.topBar = null;
        target.backBtn = null;
        backBtn.setOnClickListener(null);
        backBtn = null;
        closeVip.setOnClickListener(null);
        closeVip = null;
        vipSus.setOnClickListener(null);
        vipSus = null;
    }
}

/*
 * ButterKnife binder for SubInfoActivity that only wires the back button to clickBack through a
 * debounced listener and detaches it again in unbind.
 */
package com.prilaren.xefx.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ryzenrise.seffct.R;

public class SubInfoActivity_ViewBinding implements Unbinder {
    private SubInfoActivity target;

    public SubInfoActivity_ViewBinding(SubInfoActivity target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.iv_back, "method 'clickBack'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickBack();
            }
        });
    }

    @Override
    public void unbind() {
        // A null target means unbind already ran, so a second call throws IllegalStateException;
        // the listener is removed before the view reference is dropped.
        SubInfoActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        backView.setOnClickListener(null);
        backView = null;
    }

    private View backView;
}

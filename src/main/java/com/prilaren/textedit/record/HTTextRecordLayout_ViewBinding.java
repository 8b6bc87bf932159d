/*
 * Connects the two tab labels of an HTTextRecordLayout to its onClickTvRecentTab and
 * onClickTvFavoriteTab methods in the form ButterKnife uses. Each label is looked up with
 * findRequiredView and given a DebouncingOnClickListener; unbind removes both listeners.
 */
package com.prilaren.textedit.record;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prilaren.textedit.ResourceIds;

public class HTTextRecordLayout_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind; a null value marks the bindings as released.
     */
    private HTTextRecordLayout target;

    private View viewRecentTab;
    private View viewFavoriteTab;

    public HTTextRecordLayout_ViewBinding(final HTTextRecordLayout target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, ResourceIds.ViewIds.tv_recent_tab, "method 'onClickTvRecentTab'");
        viewRecentTab = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickTvRecentTab();
            }
        });
        view = Utils.findRequiredView(source, ResourceIds.ViewIds.tv_favorite_tab, "method 'onClickTvFavoriteTab'");
        viewFavoriteTab = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickTvFavoriteTab();
            }
        });
    }

    @Override
    public void unbind() {
        // A second unbind throws, because the first one has already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        viewRecentTab.setOnClickListener(null);
        viewRecentTab = null;
        viewFavoriteTab.setOnClickListener(null);
        viewFavoriteTab = null;
    }
}

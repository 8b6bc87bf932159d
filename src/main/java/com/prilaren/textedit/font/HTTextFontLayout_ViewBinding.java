/*
 * Connects HTTextFontLayout's scroll view, text container, recycler view and apply-to-all row to
 * views in a source view by id. Clicks on the row reach target.onApply2All through a debouncing
 * listener. unbind clears the fields and the click listener; it works once.
 */
package com.prilaren.textedit.font;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prilaren.textedit.ResourceIds;

public class HTTextFontLayout_ViewBinding implements Unbinder {
    private HTTextFontLayout target;

    /**
     * Held apart from target.llApply2All so that unbind can still remove the click listener after
     * clearing the target's fields.
     */
    private View applyView;

    public HTTextFontLayout_ViewBinding(final HTTextFontLayout target, View source) {
        this.target = target;

        target.scrollView = Utils.findRequiredViewAsType(source, ResourceIds.ViewIds.horizontal_scrollview, "field 'scrollView'", HorizontalScrollView.class);
        target.linearLayout = Utils.findRequiredViewAsType(source, ResourceIds.ViewIds.ll_text_container, "field 'linearLayout'", LinearLayout.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, ResourceIds.ViewIds.recycler_view, "field 'recyclerView'", RecyclerView.class);
        // Throws if the view is not in the source; the description text is used only in that error
        // message.
        View view = Utils.findRequiredView(source, ResourceIds.ViewIds.ll_apply_to_all, "field 'llApply2All' and method 'onApply2All'");
        target.llApply2All = Utils.castView(view, ResourceIds.ViewIds.ll_apply_to_all, "field 'llApply2All'", LinearLayout.class);
        applyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onApply2All();
            }
        });
    }

    @Override
    public void unbind() {
        HTTextFontLayout target = this.target;
        // A second unbind finds target already null and throws instead of clearing again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.scrollView = null;
        target.linearLayout = null;
        target.recyclerView = null;
        target.llApply2All = null;

        applyView.setOnClickListener(null);
        applyView = null;
    }
}

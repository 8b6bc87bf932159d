/*
 * Inflates ht_item_color_preset without a parent and wraps its root RelativeLayout and the child
 * whose id is container.
 */
package com.prilaren.textedit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.prilaren.textedit.R;

/**
 * Views of ht_item_color_preset: the swatches go into container.
 */
public final class HtItemColorPresetBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;
    @NonNull
    public final RelativeLayout container;

    private HtItemColorPresetBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout container) {
        this.rootView = rootView;
        this.container = container;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static HtItemColorPresetBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root's layout_ attributes are not turned into LayoutParams; the
        // caller attaches the view and supplies them.
        View root = inflater.inflate(R.layout.ht_item_color_preset, null, false);
        // Casting the root throws ClassCastException if the layout's root is not a RelativeLayout,
        // and findViewById gives null when no child has the container id.
        return new HtItemColorPresetBinding((RelativeLayout) root, root.findViewById(R.id.container));
    }
}

/*
 * Wraps a LinearLayout as a ViewBinding: getRoot returns the same rootLayout field that
 * getRootLayout exposes with its concrete type.
 */
package com.prilaren.textedit.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

public final class HtUserGuideEdit1Binding implements ViewBinding {
    private LinearLayout rootLayout;

    public LinearLayout getRootLayout() {
        return rootLayout;
    }

    @Override
    public View getRoot() {
        return getRootLayout();
    }

}

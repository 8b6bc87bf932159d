/*
 * Wraps a RelativeLayout as a ViewBinding: getRoot returns the same rootLayout field that
 * getRootLayout exposes with its concrete type.
 */
package com.prilaren.textedit.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;

public final class HtUserGuidePreview1Binding implements ViewBinding {
    private RelativeLayout rootLayout;

    public RelativeLayout getRootLayout() {
        return rootLayout;
    }

    @Override
    public View getRoot() {
        return getRootLayout();
    }

}

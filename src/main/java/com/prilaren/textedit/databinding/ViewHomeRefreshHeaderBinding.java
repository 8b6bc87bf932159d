/*
 * Binds a refresh-header layout whose root is a RelativeLayout holding a loading ImageView and a
 * hint TextView. bind looks up both children by id and builds the binding, or throws with the
 * resource name of the first child it cannot find.
 */
package com.prilaren.textedit.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.prilaren.textedit.ResourceIds;

public final class ViewHomeRefreshHeaderBinding implements ViewBinding {

    private final RelativeLayout rootLayout;

    public final ImageView ivLoading;

    public final RelativeLayout rootView;

    public final TextView tvRefreshHint;

    @Override
    public View getRoot() {
        return getRootLayout();
    }

    private ViewHomeRefreshHeaderBinding(RelativeLayout rootView, ImageView ivLoading,
                                         RelativeLayout rootLayout, TextView tvRefreshHint) {
        // bind passes the same root for both layout arguments, so rootLayout and the public
        // rootView field hold one object.
        this.rootLayout = rootView;
        this.ivLoading = ivLoading;
        this.rootView = rootLayout;
        this.tvRefreshHint = tvRefreshHint;
    }

    public RelativeLayout getRootLayout() {
        return rootLayout;
    }

    public static ViewHomeRefreshHeaderBinding bind(View rootView) {
        // id is reused so the exception below names the lookup that failed: the image id if the
        // first lookup fails, otherwise the hint id.
        int id = ResourceIds.ViewIds.iv_loading;
        ImageView imageView = rootView.findViewById(id);
        if (imageView != null) {
            // The passed view must itself be the RelativeLayout root; any other type throws
            // ClassCastException here.
            RelativeLayout root = (RelativeLayout) rootView;
            id = ResourceIds.ViewIds.tv_refresh_hint;
            TextView textView = rootView.findViewById(id);
            if (textView != null) {
                return new ViewHomeRefreshHeaderBinding(root, imageView, root, textView);
            }
        }

        throw new NullPointerException("Missing required view with ID: "
                .concat(rootView.getResources().getResourceName(id)));
    }

}

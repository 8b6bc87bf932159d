/*
 * Connects the views of a FragmentEditActivity layout to that activity's fields and releases them
 * again. The constructor resolves nine views from the given root and stores them on the target.
 * unbind clears the same nine fields and the held reference, and throws if it is called a second
 * time.
 */
package com.prilaren.pluggingartifacts.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilaren.pluggingartifacts.widget.VideoScrollView;
import com.ryzenrise.seffct.R;

public class FragmentEditActivity_ViewBinding implements Unbinder {
    private FragmentEditActivity target;

    public FragmentEditActivity_ViewBinding(FragmentEditActivity target, View source) {
        this.target = target;

        // A missing id or a view of the wrong class makes these lookups throw
        // IllegalStateException with the quoted field name in the message.
        target.backBtn = Utils.findRequiredViewAsType(source, R.id.btn_back, "field 'backBtn'", ImageView.class);
        target.doneBtn = Utils.findRequiredViewAsType(source, R.id.btn_done, "field 'doneBtn'", ImageView.class);
        target.btnDelete = Utils.findRequiredViewAsType(source, R.id.btn_delete, "field 'btnDelete'", ImageView.class);
        target.btnFit = Utils.findRequiredViewAsType(source, R.id.btn_fit, "field 'btnFit'", ImageView.class);
        target.btnRotate = Utils.findRequiredViewAsType(source, R.id.btn_rotate, "field 'btnRotate'", ImageView.class);
        target.thumbnailContainer = Utils.findRequiredViewAsType(source, R.id.progress_thumbnail_container, "field 'thumbnailContainer'", LinearLayout.class);
        target.contentView = Utils.findRequiredViewAsType(source, R.id.content_view, "field 'contentView'", RelativeLayout.class);
        target.totalText = Utils.findRequiredViewAsType(source, R.id.total_time_text, "field 'totalText'", TextView.class);
        // This id comes from the cn.jzvd package's R class rather than the app's own, so the
        // layout must hold a view with that id that is a VideoScrollView.
        target.scrollView = Utils.findRequiredViewAsType(source, cn.jzvd.R.id.scrollView, "field 'scrollView'", VideoScrollView.class);

    }

    @Override
    public void unbind() {
        // Clearing this.target before the fields makes any later unbind call fail fast.
        FragmentEditActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.backBtn = null;
        target.doneBtn = null;
        target.btnDelete = null;
        target.btnFit = null;
        target.btnRotate = null;
        target.thumbnailContainer = null;
        target.contentView = null;
        target.totalText = null;
        target.scrollView = null;

    }
}

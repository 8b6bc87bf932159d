/*
 * Binds the five views of SingleMediaSelectActivity's layout to its fields and releases them. Each
 * lookup throws IllegalStateException with the quoted field name if the id is missing or the view
 * is not of the stated class. unbind clears the fields and throws on a second call.
 */
package com.prilaren.pluggingartifacts.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ryzenrise.seffct.R;

public class SingleMediaSelectActivity_ViewBinding implements Unbinder {
    private SingleMediaSelectActivity target;

    public SingleMediaSelectActivity_ViewBinding(SingleMediaSelectActivity target, View source) {
        this.target = target;
        target.btnBack = Utils.findRequiredViewAsType(source, R.id.btn_back, "field 'btnBack'", ImageView.class);
        // btnNext is bound as a TextView, so the layout's btn_next must be a TextView or a
        // subclass of it.
        target.btnNext = Utils.findRequiredViewAsType(source, R.id.btn_next, "field 'btnNext'", TextView.class);

        target.mediaList = Utils.findRequiredViewAsType(source, R.id.media_list, "field 'mediaList'", RecyclerView.class);
        target.groupContainer = Utils.findRequiredViewAsType(source, R.id.group_container, "field 'groupContainer'", LinearLayout.class);
        target.groupLabel = Utils.findRequiredViewAsType(source, R.id.group_label, "field 'groupLabel'", TextView.class);

    }


    @Override
    public void unbind() {
        // Nulling this.target before the fields is what lets a repeated unbind be detected.
        SingleMediaSelectActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.btnBack = null;
        target.btnNext = null;

        target.mediaList = null;
        target.groupContainer = null;
        target.groupLabel = null;
    }
}

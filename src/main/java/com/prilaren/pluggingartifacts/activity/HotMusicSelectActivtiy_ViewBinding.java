/*
 * ButterKnife binder that looks up the activity's back button and list views by id when
 * constructed, and clears both fields on unbind. A missing or wrongly typed view makes the
 * constructor throw.
 */
package com.prilaren.pluggingartifacts.activity;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ryzenrise.seffct.R;

public class HotMusicSelectActivtiy_ViewBinding implements Unbinder {
    private HotMusicSelectActivtiy target;

    public HotMusicSelectActivtiy_ViewBinding(HotMusicSelectActivtiy target, View source) {
        this.target = target;

        target.btnBack = Utils.findRequiredViewAsType(source, R.id.btn_back, "field 'btnBack'", ImageView.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        HotMusicSelectActivtiy target = this.target;
        // A second unbind throws, because the first one already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.btnBack = null;
        target.recyclerView = null;
    }
}

/*
 * Assigns the back button and recycler view of HotMusicSelectActivity's layout to its fields,
 * throwing IllegalStateException if either id is missing or has the wrong view type. unbind clears
 * both fields and throws if the bindings were already cleared.
 */
package com.prilaren.pluggingartifacts.activity;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ryzenrise.seffct.R;

public class HotMusicSelectActivity_ViewBinding implements Unbinder {
    private HotMusicSelectActivity target;
    public HotMusicSelectActivity_ViewBinding(HotMusicSelectActivity target, View source) {
        this.target = target;
        target.btnBack = Utils.findRequiredViewAsType(source, R.id.btn_back, "field 'btnBack'", ImageView.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    }



    @Override
    public void unbind() {
        // this.target is nulled first so that a repeated unbind is detected.
        HotMusicSelectActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.btnBack = null;
        target.recyclerView = null;
    }
}

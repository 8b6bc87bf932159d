/*
 * Wires the views of a CardEditActivity layout into that activity's fields and later clears them.
 * The constructor looks up each view in the given root by its resource id and assigns it to the
 * matching target field. unbind nulls those same fields and drops the held activity, so it can
 * succeed only once per binding, after construction.
 */
package com.prilaren.pluggingartifacts.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilaren.pluggingartifacts.video.player.SimpleGLSurfaceView;
import com.ryzenrise.seffct.R;

public class CardEditActivity_ViewBinding implements Unbinder {
    /**
     * The activity whose fields are filled. unbind sets it to null, and that null is what marks
     * the bindings as already cleared.
     */
    private CardEditActivity target;

    public CardEditActivity_ViewBinding(CardEditActivity target, View source) {
        this.target = target;

        // Each ButterKnife Utils lookup throws IllegalStateException naming the quoted field if
        // the id is absent from source or the view is not of the given class, so a layout missing
        // any of these views fails here rather than at first use.
        target.pbVideo     = Utils.findRequiredViewAsType(source, R.id.pb_video, "field 'pbVideo'", ProgressBar.class);
        target.btnBack     = Utils.findRequiredViewAsType(source, R.id.btn_back, "field 'btnBack'", ImageView.class);
        target.btnNext     = Utils.findRequiredViewAsType(source, R.id.btn_done, "field 'btnNext'", ImageView.class);
        target.contentView = Utils.findRequiredViewAsType(source, R.id.content_view, "field 'contentView'", FrameLayout.class);

        target.surfaceView = Utils.findRequiredViewAsType(source, R.id.surfaceView, "field 'surfaceView'", SimpleGLSurfaceView.class);

        target.btnVideoCrop   = Utils.findRequiredViewAsType(source, R.id.btn_video_crop, "field 'btnVideoCrop'", ImageView.class);
        target.btnVideoMusic  = Utils.findRequiredViewAsType(source, R.id.btn_video_music, "field 'btnVideoMusic'", ImageView.class);
        target.fragmentList   = Utils.findRequiredViewAsType(source, R.id.fragmentList, "field 'fragmentList'", RecyclerView.class);
        target.musicList      = Utils.findRequiredViewAsType(source, R.id.musicList, "field 'musicList'", RecyclerView.class);
        target.flWatermark    = Utils.findRequiredViewAsType(source, R.id.fl_watermark, "field 'flWatermark'", FrameLayout.class);
        target.ivWatermark    = Utils.findRequiredViewAsType(source, R.id.iv_watermark, "field 'ivWatermark'", ImageView.class);
        target.vipFlag        = Utils.findRequiredViewAsType(source, R.id.vip_flg, "field 'vipFlag'", FrameLayout.class);
        target.flTmpVip       = Utils.findRequiredViewAsType(source, R.id.fl_tmp_vip, "field 'flTmpVip'", FrameLayout.class);
        target.tvAuthor       = Utils.findRequiredViewAsType(source, R.id.tv_author,"field 'tvAuthor'", TextView.class);
        // viewBg only has to exist and is kept as a plain View, so no type check applies to it.
        target.viewBg         = Utils.findRequiredView(source,R.id.view_bg,"field 'viewBg'");
    }


    @Override
    public void unbind() {
        // Copying to a local first lets this.target be cleared before the fields are, so a second
        // call sees null and throws instead of touching the activity again.
        CardEditActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.pbVideo      = null;
        target.btnBack      = null;
        target.btnNext      = null;
        target.contentView = null;

        target.surfaceView = null;


        target.btnVideoCrop = null;
        target.btnVideoMusic = null;
        target.fragmentList  = null;
        target.musicList     = null;
        target.flWatermark    = null;
        target.ivWatermark    = null;
        target.vipFlag        = null;
        target.flTmpVip       = null;
        target.tvAuthor       = null;
        target.viewBg         = null;
    }

}

/*
 * Connects SaveActivity to its layout by filling nine view fields and attaching debounced click
 * listeners to six views, each of which calls one target method. Some views are bound as fields
 * only, some as both field and click target, and two as click targets only. unbind must run once,
 * after the constructor: it nulls every field, then detaches every listener.
 */
package com.prilaren.xefx.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prilaren.xefx.view.MutedVideoView;
import com.prilaren.xefx.view.WatermarkView;
import com.ryzenrise.seffct.R;

public class SaveActivity_ViewBinding implements Unbinder {
  private SaveActivity target;

  private View viewSave;

  private View viewShare;

  private View viewBack;

  private View viewInsOfficial;

  private View viewMainShare;

  private View viewHome;

  public SaveActivity_ViewBinding(final SaveActivity target, View source) {
    this.target = target;

    View view;
    // Field-only lookups: findRequiredViewAsType throws IllegalStateException when the id is
    // missing or the view is not of the given type.
    target.rootView = Utils.findRequiredViewAsType(source, R.id.rl_root, "field 'rootView'", RelativeLayout.class);
    target.contentPanel = Utils.findRequiredViewAsType(source, R.id.rl_content, "field 'contentPanel'", RelativeLayout.class);
    target.videoView = Utils.findRequiredViewAsType(source, R.id.view_video, "field 'videoView'", MutedVideoView.class);
    target.bottomBarLl = Utils.findRequiredViewAsType(source, R.id.bottom_bar, "field 'bottomBarLl'", LinearLayout.class);
    // This view is both a field and a click target, so the same view is cast for the field and
    // saved for unbind.
    view = Utils.findRequiredView(source, R.id.ll_save, "field 'mLlSave' and method 'clickSave'");
    target.mLlSave = Utils.castView(view, R.id.ll_save, "field 'mLlSave'", LinearLayout.class);
    viewSave = view;
    // The debouncing listener ignores clicks until it has re-enabled after the previous one, so a
    // fast double tap calls clickSave once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickSave();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_share, "field 'mLlShare' and method 'clickShare'");
    target.mLlShare = Utils.castView(view, R.id.ll_share, "field 'mLlShare'", LinearLayout.class);
    viewShare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickShare();
      }
    });
    target.watermarkView = Utils.findRequiredViewAsType(source, R.id.view_watermark, "field 'watermarkView'", WatermarkView.class);
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'backIv' and method 'clickBack'");
    target.backIv = Utils.castView(view, R.id.iv_back, "field 'backIv'", ImageView.class);
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.cl_ins_official, "field 'tabInsOfficial' and method 'clickToInsOfficial'");
    // Assigned without a cast because the field takes the view as is.
    target.tabInsOfficial = view;
    viewInsOfficial = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickToInsOfficial();
      }
    });
    // Click-only bindings: no target field is set, and the view is kept only so unbind can detach
    // it.
    view = Utils.findRequiredView(source, R.id.ll_main_share, "method 'clickMainShare'");
    viewMainShare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickMainShare();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_home, "method 'clickHome'");
    viewHome = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickHome();
      }
    });
  }

  @Override
  public void unbind() {
    SaveActivity target = this.target;
    // A null target means unbind already ran; failing here stops the listener fields from being
    // dereferenced after they were cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to the unbound views.
    target.rootView = null;
    target.contentPanel = null;
    target.videoView = null;
    target.bottomBarLl = null;
    target.mLlSave = null;
    target.mLlShare = null;
    target.watermarkView = null;
    target.backIv = null;
    target.tabInsOfficial = null;

    // The listeners capture target, so they are removed to stop the views from holding the
    // activity.
    viewSave.setOnClickListener(null);
    viewSave = null;
    viewShare.setOnClickListener(null);
    viewShare = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewInsOfficial.setOnClickListener(null);
    viewInsOfficial = null;
    viewMainShare.setOnClickListener(null);
    viewMainShare = null;
    viewHome.setOnClickListener(null);
    viewHome = null;
  }
}

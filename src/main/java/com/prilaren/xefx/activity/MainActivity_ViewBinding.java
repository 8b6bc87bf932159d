/*
 * Connects MainActivity to its layout: the constructor finds each required view in source by id,
 * stores it in a target field and attaches debounced click listeners that call the matching target
 * method. unbind reverses this by nulling the target fields and detaching every listener. The
 * constructor must run before unbind, and unbind may run only once, because the cleared target
 * reference is the marker for that.
 */
package com.prilaren.xefx.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prilaren.xefx.view.SmartRecyclerView;
import com.ryzenrise.seffct.R;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, so a second unbind call finds it empty and throws instead of clearing
   * again.
   */
  private MainActivity target;

  /**
   * Kept only so unbind can detach this view's listener; the other view fields below exist for the
   * same reason.
   */
  private View viewGallery;

  private View viewSetting;

  private View viewToolbox;

  private View viewTemplate;

  private View viewVip;

  private View viewTest;

  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws IllegalStateException, quoting the description string, when the id
    // is absent from source, so the layout must contain every id used here; castView then checks
    // the view's type.
    view = Utils.findRequiredView(source, R.id.iv_gallery, "field 'galleryIv' and method 'clickGallery'");
    target.galleryIv = Utils.castView(view, R.id.iv_gallery, "field 'galleryIv'", ImageView.class);
    viewGallery = view;
    // DebouncingOnClickListener ignores a click that arrives before it has re-enabled after the
    // previous one, so a fast double tap runs clickGallery once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickGallery();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_setting, "field 'settingIv' and method 'clickSetting'");
    target.settingIv = Utils.castView(view, R.id.iv_setting, "field 'settingIv'", ImageView.class);
    viewSetting = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickSetting();
      }
    });
    // Field-only binding with no listener, so there is no saved view for unbind to detach.
    target.templateRv = Utils.findRequiredViewAsType(source, R.id.rv_template, "field 'templateRv'", SmartRecyclerView.class);
    view = Utils.findRequiredView(source, R.id.iv_nav_toolbox, "field 'toolboxIv' and method 'clickToolbox'");
    target.toolboxIv = Utils.castView(view, R.id.iv_nav_toolbox, "field 'toolboxIv'", ImageView.class);
    viewToolbox = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickToolbox();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_nav_template, "field 'templateIv' and method 'clickTemplate'");
    target.templateIv = Utils.castView(view, R.id.iv_nav_template, "field 'templateIv'", ImageView.class);
    viewTemplate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickTemplate();
      }
    });
    target.adLayout = Utils.findRequiredViewAsType(source, R.id.rl_ad, "field 'adLayout'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_vip, "field 'ivVip' and method 'clickVip'");
    // Assigned without a cast because the field takes the view as is.
    target.ivVip = view;
    viewVip = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickVip();
      }
    });
    // Click-only binding: no target field is set, so unbind only has to clear this listener.
    view = Utils.findRequiredView(source, R.id.tv_test, "method 'onClickTest'");
    viewTest = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTest();
      }
    });
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to views from the unbound layout.
    target.galleryIv = null;
    target.settingIv = null;
    target.templateRv = null;
    target.toolboxIv = null;
    target.templateIv = null;
    target.adLayout = null;
    target.ivVip = null;

    // The anonymous listeners capture target, so detaching them keeps the views from holding on to
    // the activity.
    viewGallery.setOnClickListener(null);
    viewGallery = null;
    viewSetting.setOnClickListener(null);
    viewSetting = null;
    viewToolbox.setOnClickListener(null);
    viewToolbox = null;
    viewTemplate.setOnClickListener(null);
    viewTemplate = null;
    viewVip.setOnClickListener(null);
    viewVip = null;
    viewTest.setOnClickListener(null);
    viewTest = null;
  }
}

/*
 * Attaches debounced click listeners for the three ProActivity purchase options and the back
 * button, calling the matching target method for each click. No target fields are bound, so unbind
 * only detaches the four listeners; it still nulls target, which makes a second unbind call throw.
 */
package com.prilaren.xefx.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ryzenrise.seffct.R;

public class ProActivity_ViewBinding implements Unbinder {
  private ProActivity target;

  private View viewVipMonthly;

  private View viewVipYearly;

  private View viewVipOneTime;

  private View viewBack;

  public ProActivity_ViewBinding(final ProActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws IllegalStateException, quoting the method description, if the layout
    // lacks this id.
    view = Utils.findRequiredView(source, R.id.ll_vip_monthly, "method 'clickVipMonthly'");
    viewVipMonthly = view;
    // Ignoring clicks that arrive before the listener re-enables keeps a fast double tap from
    // running clickVipMonthly twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickVipMonthly();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_vip_yearly, "method 'clickVipYearly'");
    viewVipYearly = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickVipYearly();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_vip_onetime, "method 'clickVipOneTime'");
    viewVipOneTime = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickVipOneTime();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'clickBack'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickBack();
      }
    });
  }

  @Override
  public void unbind() {
    // A null target means unbind already ran, so the call fails instead of touching the cleared
    // view fields.
    ProActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Detaching listeners drops the anonymous classes that capture target.
    viewVipMonthly.setOnClickListener(null);
    viewVipMonthly = null;
    viewVipYearly.setOnClickListener(null);
    viewVipYearly = null;
    viewVipOneTime.setOnClickListener(null);
    viewVipOneTime = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}

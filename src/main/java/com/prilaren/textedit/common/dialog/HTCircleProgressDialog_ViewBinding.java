/*
 * Connects HTCircleProgressDialog's annotated fields to views in its layout and routes
 * cancel-button clicks to clickCancel; unbind reverses every assignment and removes the click
 * listener.
 */
package com.prilaren.textedit.common.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prilaren.textedit.ResourceIds;

public class HTCircleProgressDialog_ViewBinding implements Unbinder {
  private HTCircleProgressDialog target;

  private View cancelView;

  public HTCircleProgressDialog_ViewBinding(HTCircleProgressDialog target, View source) {
    this.target = target;

    // Each lookup fails at bind time if the view is absent or of the wrong type.
    target.HTCircleProgressView = Utils.findRequiredViewAsType(source, ResourceIds.ViewIds.circleProgressView, "field 'HTCircleProgressView'", HTCircleProgressView.class);
    target.tvProgress = Utils.findRequiredViewAsType(source, ResourceIds.ViewIds.tvProgress, "field 'tvProgress'", TextView.class);
    target.tvTips = Utils.findRequiredViewAsType(source, ResourceIds.ViewIds.tvTips, "field 'tvTips'", TextView.class);
    target.tvSize = Utils.findRequiredViewAsType(source, ResourceIds.ViewIds.tvSize, "field 'tvSize'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, ResourceIds.ViewIds.btnCancel, "field 'btnCancel' and method 'clickCancel'");
    target.btnCancel = Utils.castView(view, ResourceIds.ViewIds.btnCancel, "field 'btnCancel'", TextView.class);
    // Kept so unbind can detach the click listener after the target field is cleared.
    cancelView = view;
    // The debouncing listener drops repeat clicks that arrive before it re-enables itself on the
    // main thread, so a fast double tap does not call clickCancel twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickCancel();
      }
    });
    target.adBanner = Utils.findRequiredView(source, ResourceIds.ViewIds.adBanner, "field 'adBanner'");
  }

  @Override
  public void unbind() {
    HTCircleProgressDialog target = this.target;
    // A second unbind throws rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.HTCircleProgressView = null;
    target.tvProgress = null;
    target.tvTips = null;
    target.tvSize = null;
    target.btnCancel = null;
    target.adBanner = null;

    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}

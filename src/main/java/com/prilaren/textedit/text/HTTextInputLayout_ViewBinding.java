/*
 * Connects an HTTextInputLayout to the views of its inflated layout. The constructor looks each
 * view up by id in source, stores it in the target's fields, and routes clicks on the delete and
 * done buttons to target.onClick. unbind reverses this by clearing the fields and listeners, and
 * it may be called only once.
 */
package com.prilaren.textedit.text;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prilaren.textedit.R;

public class HTTextInputLayout_ViewBinding implements Unbinder {
  private HTTextInputLayout target;

  private View ivDeleteView;
  private View ivDoneView;

  /**
   * Each required lookup throws when the id is missing from source or the view has the wrong type,
   * so a layout lacking any of these six views fails at binding time.
   */
  public HTTextInputLayout_ViewBinding(HTTextInputLayout target, View source) {
    this.target = target;

    target.ivAlign = Utils.findRequiredViewAsType(source, R.id.iv_align, "field 'ivAlign'", ImageView.class);
    target.tvInput = Utils.findRequiredViewAsType(source, R.id.tv_input, "field 'tvInput'", EditText.class);
    target.tvHint = Utils.findRequiredViewAsType(source, R.id.tv_hint, "field 'tvHint'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.iv_delete, "field 'ivDelete' and method 'onClick'");
    target.ivDelete = Utils.castView(view, R.id.iv_delete, "field 'ivDelete'", ImageView.class);
    ivDeleteView = view;
    // The debouncing listener drops a click that follows another too closely, so a fast double tap
    // on a button reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_done, "field 'ivDone' and method 'onClick'");
    target.ivDone = Utils.castView(view, R.id.iv_done, "field 'ivDone'", ImageView.class);
    ivDoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.bottom = Utils.findRequiredViewAsType(source, R.id.bottom, "field 'bottom'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    HTTextInputLayout target = this.target;
    // A second unbind throws because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivAlign = null;
    target.tvInput = null;
    target.tvHint = null;
    target.ivDelete = null;
    target.ivDone = null;
    target.bottom = null;

    // The button views are kept in this class so their listeners can be removed here after the
    // target's fields are already null.
    ivDeleteView.setOnClickListener(null);
    ivDeleteView = null;
    ivDoneView.setOnClickListener(null);
    ivDoneView = null;
  }
}

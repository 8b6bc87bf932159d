/*
 * Looks up the three text views of HTTipsLeftRightDialog's layout and assigns them to its fields,
 * failing if any is missing or of the wrong type; unbind clears them again.
 */
package com.prilaren.textedit.common.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilaren.textedit.ResourceIds;

public class HTTipsLeftRightDialog_ViewBinding implements Unbinder {
  private HTTipsLeftRightDialog target;

  public HTTipsLeftRightDialog_ViewBinding(HTTipsLeftRightDialog target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, ResourceIds.ViewIds.tvTitle, "field 'tvTitle'", TextView.class);
    target.tvLeft = Utils.findRequiredViewAsType(source, ResourceIds.ViewIds.tvLeft, "field 'tvLeft'", TextView.class);
    target.tvRight = Utils.findRequiredViewAsType(source, ResourceIds.ViewIds.tvRight, "field 'tvRight'", TextView.class);
  }

  @Override
  public void unbind() {
    HTTipsLeftRightDialog target = this.target;
    // Unbinding twice throws instead of being ignored.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvLeft = null;
    target.tvRight = null;
  }
}

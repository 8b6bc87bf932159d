/*
 * View binding that hands out its RelativeLayout root through getRoot.
 */
package com.prilaren.xefx.databinding;

import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;

public final class DialogLogoff1Binding implements ViewBinding {
  private RelativeLayout rootView;

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }
}

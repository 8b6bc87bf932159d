/*
 * Implements ViewBinding around a single root field, with no inflate or bind method; getRoot and
 * getRootLayout return it unchanged.
 */
package com.prilaren.textedit.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;

public final class HtDialogFeaturesProgressBinding implements ViewBinding {
  // Never assigned here, so the root stays null.
  private RelativeLayout rootLayout;

  @Override
  public View getRoot() {
    return rootLayout;
  }

  public RelativeLayout getRootLayout() {
    return rootLayout;
  }
}

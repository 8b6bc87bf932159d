/*
 * Implements ViewBinding with one root field and no inflate or bind method; getRoot and
 * getRootLayout both return that field.
 */
package com.prilaren.textedit.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;

public final class FragmentMainAnimationBinding implements ViewBinding {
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

/*
 * Exposes an androidx ConstraintLayout root through ViewBinding: getRoot simply forwards to
 * getRootLayout, so both accessors hand back the one rootLayout field.
 */
package com.prilaren.xefx.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class DialogGiftCovSuccNotLoginBinding implements ViewBinding {
  @NonNull
  private ConstraintLayout rootLayout;

  @Override
  @NonNull
  public View getRoot() {
    return getRootLayout();
  }

  @NonNull
  public ConstraintLayout getRootLayout() {
    return rootLayout;
  }
}

/*
 * Exposes a RelativeLayout root through ViewBinding: getRoot simply forwards to getRootLayout, so
 * both accessors hand back the one rootLayout field.
 */
package com.prilaren.xefx.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class Dialog4Binding implements ViewBinding {
  @NonNull
  private RelativeLayout rootLayout;

  @Override
  @NonNull
  public View getRoot() {
    return getRootLayout();
  }

  @NonNull
  public RelativeLayout getRootLayout() {
    return rootLayout;
  }
}

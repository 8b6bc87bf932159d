/*
 * Wraps a FrameLayout root behind the ViewBinding interface; getRoot delegates to getRootLayout,
 * so generic and typed callers receive the same rootLayout reference.
 */
package com.prilaren.xefx.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class DialogExplainBinding implements ViewBinding {
  @NonNull
  private FrameLayout rootLayout;

  @Override
  @NonNull
  public View getRoot() {
    return getRootLayout();
  }

  @NonNull
  public FrameLayout getRootLayout() {
    return rootLayout;
  }
}

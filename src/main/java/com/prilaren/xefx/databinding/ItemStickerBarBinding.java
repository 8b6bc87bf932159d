/*
 * Wraps a LinearLayout root behind the ViewBinding interface; getRoot delegates to getRootLayout,
 * so generic and typed callers receive the same rootLayout reference.
 */
package com.prilaren.xefx.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ItemStickerBarBinding implements ViewBinding {
  @NonNull
  private LinearLayout rootLayout;

  @Override
  @NonNull
  public View getRoot() {
    return getRootLayout();
  }

  @NonNull
  public LinearLayout getRootLayout() {
    return rootLayout;
  }
}

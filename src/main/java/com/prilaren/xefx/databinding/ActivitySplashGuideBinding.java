/*
 * Wraps the splash guide layout and keeps only its root view, with no child lookups, so bind
 * cannot fail on a missing id. inflate inflates the layout detached, adds it to the parent when
 * asked, and then binds.
 */
package com.prilaren.xefx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ryzenrise.seffct.R;

/**
 * Binding for R.layout.activity_splash_guide; the screen uses only its root.
 */
public final class ActivitySplashGuideBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  /**
   * Private; bind is the only way to create one.
   */
  private ActivitySplashGuideBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySplashGuideBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySplashGuideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent passed for layout params only; the root is attached by addView below when asked.
    View root = inflater.inflate(R.layout.activity_splash_guide, parent, false);
    // Passing true with a null parent throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySplashGuideBinding bind(@NonNull View rootView) {
    // Any view is wrapped as the root; nothing is checked.
    return new ActivitySplashGuideBinding(rootView);
  }
}

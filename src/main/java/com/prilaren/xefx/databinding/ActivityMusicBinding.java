/*
 * Wraps the music screen's layout without looking up any child view, so bind never fails on a
 * missing view and keeps only the root. inflate inflates the layout detached, adds it to the
 * parent when asked, then binds.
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
 * Binding for R.layout.activity_music; the views are bound by MusicActivity_ViewBinding, so
 * only the root is kept here.
 */
public final class ActivityMusicBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  /**
   * Private; instances come only through bind.
   */
  private ActivityMusicBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMusicBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMusicBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching happens through addView below.
    View root = inflater.inflate(R.layout.activity_music, parent, false);
    // Passing true with a null parent throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMusicBinding bind(@NonNull View rootView) {
    // Any view is accepted as the root; nothing is checked.
    return new ActivityMusicBinding(rootView);
  }
}

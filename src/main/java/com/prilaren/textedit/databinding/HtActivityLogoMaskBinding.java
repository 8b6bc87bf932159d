/*
 * Binds the layout ht_activity_logo_mask to typed references for its child views. Either inflate
 * overload inflates the layout and passes the root to bind. bind looks up each required child by
 * ID and either builds the binding or throws a NullPointerException naming the first view it could
 * not find. The constructor is private, so instances only come from bind, and every field is final
 * and set once from those lookups.
 */
package com.prilaren.textedit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.prilaren.textedit.ResourceIds;
import com.prilaren.texteditassist.view.HTTouchImageView;
import com.prilaren.texteditassist.view.MyImageView;

public final class HtActivityLogoMaskBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootLayout;

  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final MyImageView imageView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivDone;

  @NonNull
  public final MyImageView maskView;

  @NonNull
  public final RelativeLayout rlBottom;

  @NonNull
  public final RelativeLayout topBar;

  @NonNull
  public final HTTouchImageView touchView;

  @NonNull
  public final TextView tvHint;

  private HtActivityLogoMaskBinding(@NonNull RelativeLayout rootLayout,
      @NonNull RelativeLayout container, @NonNull MyImageView imageView, @NonNull ImageView ivBack,
      @NonNull ImageView ivDone, @NonNull MyImageView maskView, @NonNull RelativeLayout rlBottom,
      @NonNull RelativeLayout topBar, @NonNull HTTouchImageView touchView,
      @NonNull TextView tvHint) {
    this.rootLayout = rootLayout;
    this.container = container;
    this.imageView = imageView;
    this.ivBack = ivBack;
    this.ivDone = ivDone;
    this.maskView = maskView;
    this.rlBottom = rlBottom;
    this.topBar = topBar;
    this.touchView = touchView;
    this.tvHint = tvHint;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootLayout;
  }

  @NonNull
  public RelativeLayout getRootLayout() {
    return rootLayout;
  }

  @NonNull
  public static HtActivityLogoMaskBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true the parent must be non-null, because addView is called on it. The
   * inflater gets the parent with false, so the parent can supply layout params while the
   * attaching is done here.
   */
  @NonNull
  public static HtActivityLogoMaskBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(ResourceIds.LayoutIds.ht_activity_logo_mask, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HtActivityLogoMaskBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that after a break it still holds the ID whose lookup
    // failed.
    int id;
    missingId: {
      // Lookups run in this fixed order and the first null breaks out, so if both imageView and
      // tvHint are absent, only imageView is reported.
      id = ResourceIds.ViewIds.container;
      RelativeLayout container = rootView.findViewById(id);
      if (container == null) {
        break missingId;
      }

      id = ResourceIds.ViewIds.imageView;
      MyImageView imageView = rootView.findViewById(id);
      if (imageView == null) {
        break missingId;
      }

      id = ResourceIds.ViewIds.ivBack;
      ImageView ivBack = rootView.findViewById(id);
      if (ivBack == null) {
        break missingId;
      }

      id = ResourceIds.ViewIds.ivDone;
      ImageView ivDone = rootView.findViewById(id);
      if (ivDone == null) {
        break missingId;
      }

      id = ResourceIds.ViewIds.maskView;
      MyImageView maskView = rootView.findViewById(id);
      if (maskView == null) {
        break missingId;
      }

      id = ResourceIds.ViewIds.rlBottom;
      RelativeLayout rlBottom = rootView.findViewById(id);
      if (rlBottom == null) {
        break missingId;
      }

      id = ResourceIds.ViewIds.topBar;
      RelativeLayout topBar = rootView.findViewById(id);
      if (topBar == null) {
        break missingId;
      }

      id = ResourceIds.ViewIds.touchView;
      HTTouchImageView touchView = rootView.findViewById(id);
      if (touchView == null) {
        break missingId;
      }

      id = ResourceIds.ViewIds.tvHint;
      TextView tvHint = rootView.findViewById(id);
      if (tvHint == null) {
        break missingId;
      }

      // Casting the root means a layout whose top view is not a RelativeLayout fails here with a
      // ClassCastException, even after every child was found.
      return new HtActivityLogoMaskBinding((RelativeLayout) rootView, container, imageView, ivBack,
          ivDone, maskView, rlBottom, topBar, touchView, tvHint);
    }
    // Converts the numeric ID left by the failed step into its resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

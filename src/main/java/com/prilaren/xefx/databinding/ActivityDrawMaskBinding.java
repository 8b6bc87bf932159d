/*
 * Inflates or wraps the draw-mask layout and holds its views as final fields, so the screen can
 * use them without its own lookups. Both inflate overloads inflate the layout detached, add it to
 * the parent only when asked, and then go through bind. bind looks up each required view by id in
 * a fixed order and builds the binding only when all twelve are found; otherwise it throws an
 * exception naming the first id that was missing.
 */
package com.prilaren.xefx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ryzenrise.seffct.R;

/**
 * Binding for R.layout.activity_draw_mask; the layout ids are the field names.
 */
public final class ActivityDrawMaskBinding implements ViewBinding {
  /**
   * The view given to bind and returned by getRoot; it is not itself looked up by id.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final FrameLayout touchContainer;

  @NonNull
  public final View imageArea;

  @NonNull
  public final ImageView ivImage;

  @NonNull
  public final SeekBar sbRadius;

  @NonNull
  public final View ivUndo;

  @NonNull
  public final View ivRedo;

  @NonNull
  public final View previewContainer;

  @NonNull
  public final ImageView ivImagePreview;

  @NonNull
  public final ImageView ivMaskPreview;

  @NonNull
  public final View doneBtn;

  /**
   * brushBtn and restoreBtn are typed CompoundButton, so the views under those ids must be
   * CompoundButton subclasses or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final CompoundButton brushBtn;

  @NonNull
  public final CompoundButton restoreBtn;

  /**
   * Private, so instances come only from bind, which passes only views it has found.
   */
  private ActivityDrawMaskBinding(@NonNull View rootView, @NonNull FrameLayout touchContainer,
      @NonNull View imageArea, @NonNull ImageView ivImage, @NonNull SeekBar sbRadius,
      @NonNull View ivUndo, @NonNull View ivRedo, @NonNull View previewContainer,
      @NonNull ImageView ivImagePreview, @NonNull ImageView ivMaskPreview, @NonNull View doneBtn,
      @NonNull CompoundButton brushBtn, @NonNull CompoundButton restoreBtn) {
    this.rootView = rootView;
    this.touchContainer = touchContainer;
    this.imageArea = imageArea;
    this.ivImage = ivImage;
    this.sbRadius = sbRadius;
    this.ivUndo = ivUndo;
    this.ivRedo = ivRedo;
    this.previewContainer = previewContainer;
    this.ivImagePreview = ivImagePreview;
    this.ivMaskPreview = ivMaskPreview;
    this.doneBtn = doneBtn;
    this.brushBtn = brushBtn;
    this.restoreBtn = restoreBtn;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDrawMaskBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root gets no layout params from one and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDrawMaskBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always false here, so the inflater returns the layout's own root rather than the parent; the
    // parent only supplies layout params.
    View root = inflater.inflate(R.layout.activity_draw_mask, parent, false);
    // Passing true with a null parent throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDrawMaskBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so its value is still readable after the break.
    int id;
    // The first lookup that fails breaks out with id still holding its resource id, so the message
    // names that view.
    missingId: {
      id = R.id.touchContainer;
      FrameLayout touchContainer = rootView.findViewById(id);
      if (touchContainer == null) {
        break missingId;
      }

      id = R.id.imageArea;
      View imageArea = rootView.findViewById(id);
      if (imageArea == null) {
        break missingId;
      }

      id = R.id.ivImage;
      ImageView ivImage = rootView.findViewById(id);
      if (ivImage == null) {
        break missingId;
      }

      id = R.id.sbRadius;
      SeekBar sbRadius = rootView.findViewById(id);
      if (sbRadius == null) {
        break missingId;
      }

      id = R.id.ivUndo;
      View ivUndo = rootView.findViewById(id);
      if (ivUndo == null) {
        break missingId;
      }

      id = R.id.ivRedo;
      View ivRedo = rootView.findViewById(id);
      if (ivRedo == null) {
        break missingId;
      }

      id = R.id.previewContainer;
      View previewContainer = rootView.findViewById(id);
      if (previewContainer == null) {
        break missingId;
      }

      id = R.id.ivImagePreview;
      ImageView ivImagePreview = rootView.findViewById(id);
      if (ivImagePreview == null) {
        break missingId;
      }

      id = R.id.ivMaskPreview;
      ImageView ivMaskPreview = rootView.findViewById(id);
      if (ivMaskPreview == null) {
        break missingId;
      }

      id = R.id.doneBtn;
      View doneBtn = rootView.findViewById(id);
      if (doneBtn == null) {
        break missingId;
      }

      id = R.id.brushBtn;
      CompoundButton brushBtn = rootView.findViewById(id);
      if (brushBtn == null) {
        break missingId;
      }

      id = R.id.restoreBtn;
      CompoundButton restoreBtn = rootView.findViewById(id);
      if (restoreBtn == null) {
        break missingId;
      }

      // Reached only when every lookup found its view.
      return new ActivityDrawMaskBinding(rootView, touchContainer, imageArea, ivImage, sbRadius,
          ivUndo, ivRedo, previewContainer, ivImagePreview, ivMaskPreview, doneBtn, brushBtn,
          restoreBtn);
    }
    // getResourceName gives the full package, type and entry name, so the message points at the
    // exact view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Wraps the edit screen's layout and exposes five of its views: four tool rows and the dispersion
 * tag. bind looks them up in a fixed order and throws on the first missing one, naming its id;
 * inflate inflates the layout detached, adds it to the parent when asked, then binds.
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
 * Binding for R.layout.activity_edit. The tool buttons are the rl_nav_* rows that
 * EditActivity_ViewBinding wires, so callOnClick on them opens their panel.
 */
public final class ActivityEditBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  /**
   * Field names differ from the layout ids: filterBtn is rl_nav_filter, cameraFxBtn
   * rl_nav_camera_fx, dispersionBtn rl_nav_dispersion, waterBtn rl_nav_water_flow,
   * dispersionNewTag dispersion_new_tag.
   */
  @NonNull
  public final View filterBtn;

  @NonNull
  public final View cameraFxBtn;

  @NonNull
  public final View dispersionBtn;

  @NonNull
  public final View waterBtn;

  @NonNull
  public final View dispersionNewTag;

  /**
   * Private; bind is the only caller and passes only views it has found.
   */
  private ActivityEditBinding(@NonNull View rootView, @NonNull View filterBtn,
      @NonNull View cameraFxBtn, @NonNull View dispersionBtn, @NonNull View waterBtn,
      @NonNull View dispersionNewTag) {
    this.rootView = rootView;
    this.filterBtn = filterBtn;
    this.cameraFxBtn = cameraFxBtn;
    this.dispersionBtn = dispersionBtn;
    this.waterBtn = waterBtn;
    this.dispersionNewTag = dispersionNewTag;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not passed on; attaching is done by addView below, so the returned root is
    // always the layout's root.
    View root = inflater.inflate(R.layout.activity_edit, parent, false);
    // Passing true with a null parent throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEditBinding bind(@NonNull View rootView) {
    // Kept outside the labeled block so the failing id is still known after the break.
    int id;
    // The first lookup that fails breaks out with id still holding its resource id, so the message
    // names that view.
    missingId: {
      id = R.id.rl_nav_filter;
      View filterBtn = rootView.findViewById(id);
      if (filterBtn == null) {
        break missingId;
      }

      id = R.id.rl_nav_camera_fx;
      View cameraFxBtn = rootView.findViewById(id);
      if (cameraFxBtn == null) {
        break missingId;
      }

      id = R.id.rl_nav_dispersion;
      View dispersionBtn = rootView.findViewById(id);
      if (dispersionBtn == null) {
        break missingId;
      }

      id = R.id.rl_nav_water_flow;
      View waterBtn = rootView.findViewById(id);
      if (waterBtn == null) {
        break missingId;
      }

      id = R.id.dispersion_new_tag;
      View dispersionNewTag = rootView.findViewById(id);
      if (dispersionNewTag == null) {
        break missingId;
      }

      // Reached only when all five lookups found a view.
      return new ActivityEditBinding(rootView, filterBtn, cameraFxBtn, dispersionBtn, waterBtn,
          dispersionNewTag);
    }
    // Turns the id into its full resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

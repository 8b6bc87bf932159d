/*
 * Binds the layout ht_item_anim_category, whose root bind casts to RelativeLayout, to an ImageView
 * and a TextView field. inflate passes the inflated root to bind, which reads iv_new and then
 * tv_title. bind throws a NullPointerException with the resource name of the first one absent, and
 * otherwise returns a binding from the private constructor.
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

public final class HtItemAnimCategoryBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootLayout;

  @NonNull
  public final ImageView newIcon;

  @NonNull
  public final TextView titleText;

  private HtItemAnimCategoryBinding(@NonNull RelativeLayout rootLayout,
      @NonNull ImageView newIcon, @NonNull TextView titleText) {
    this.rootLayout = rootLayout;
    this.newIcon = newIcon;
    this.titleText = titleText;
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
  public static HtItemAnimCategoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A null parent with attachToParent true fails at addView. Binding runs after the attach, so a
   * missing child throws with the root already added.
   */
  @NonNull
  public static HtItemAnimCategoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(ResourceIds.LayoutIds.ht_item_anim_category, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HtItemAnimCategoryBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = ResourceIds.ViewIds.iv_new;
      ImageView newIcon = rootView.findViewById(id);
      if (newIcon == null) {
        break missingId;
      }

      id = ResourceIds.ViewIds.tv_title;
      TextView titleText = rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      // Reached only when both children exist; the root cast throws ClassCastException if the item
      // layout's top view is not a RelativeLayout.
      return new HtItemAnimCategoryBinding((RelativeLayout) rootView, newIcon, titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

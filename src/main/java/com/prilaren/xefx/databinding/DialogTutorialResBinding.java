/*
 * Holds typed references to the children of the dialog_tutorial_res layout under a RelativeLayout
 * root. These are a close ImageView, a VideoTextureBestView, the tab_content RelativeLayout and a
 * name TextView. Both inflate overloads end in bind, which resolves the four children in a fixed
 * order: btn_close, show_video, tab_content, tv_name. It builds the binding only when all four are
 * present. Otherwise it throws with the resource name of the first ID that was not found.
 */
package com.prilaren.xefx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.prilaren.xefx.view.VideoTextureBestView;
import com.ryzenrise.seffct.R;

public final class DialogTutorialResBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootLayout;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final VideoTextureBestView showVideo;

  @NonNull
  public final RelativeLayout tabContent;

  @NonNull
  public final TextView nameText;

  private DialogTutorialResBinding(@NonNull RelativeLayout rootLayout,
      @NonNull ImageView closeButton, @NonNull VideoTextureBestView showVideo,
      @NonNull RelativeLayout tabContent, @NonNull TextView nameText) {
    this.rootLayout = rootLayout;
    this.closeButton = closeButton;
    this.showVideo = showVideo;
    this.tabContent = tabContent;
    this.nameText = nameText;
  }

  @Override
  @NonNull
  public View getRoot() {
    return getRootLayout();
  }

  @NonNull
  public RelativeLayout getRootLayout() {
    return rootLayout;
  }

  @NonNull
  public static DialogTutorialResBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTutorialResBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so it can supply layout params. Attaching happens separately
    // below, so attachToParent true requires a non-null parent for addView.
    View root = inflater.inflate(R.layout.dialog_tutorial_res, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTutorialResBinding bind(@NonNull View rootView) {
    int id;
    // Each ID is stored in id just before its lookup, so a break leaves id on the failing view.
    // For example, if show_video is absent, the message names show_video even though btn_close was
    // found.
    missingId: {
      id = R.id.btn_close;
      ImageView closeButton = rootView.findViewById(id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.show_video;
      VideoTextureBestView showVideo = rootView.findViewById(id);
      if (showVideo == null) {
        break missingId;
      }

      id = R.id.tab_content;
      RelativeLayout tabContent = rootView.findViewById(id);
      if (tabContent == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView nameText = rootView.findViewById(id);
      if (nameText == null) {
        break missingId;
      }

      // The cast expects the bound root to be a RelativeLayout; a different root type throws
      // ClassCastException.
      return new DialogTutorialResBinding((RelativeLayout) rootView, closeButton, showVideo,
          tabContent, nameText);
    }
    // getResourceName turns the int ID into its package:type/entry name for a readable exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

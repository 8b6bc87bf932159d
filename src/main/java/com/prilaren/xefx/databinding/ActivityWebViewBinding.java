/*
 * Holds typed references to the back-button ImageView and the LollipopFixedWebView from the
 * activity_web_view layout, under a RelativeLayout root. Both inflate overloads pass the inflated
 * root to bind. bind looks up each child by ID and builds the binding only when every child is
 * found. Otherwise it throws with the resource name of the first missing ID. The private
 * constructor is reached only through bind.
 */
package com.prilaren.xefx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.prilaren.xefx.view.LollipopFixedWebView;
import com.ryzenrise.seffct.R;

public final class ActivityWebViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootLayout;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final LollipopFixedWebView webView;

  private ActivityWebViewBinding(@NonNull RelativeLayout rootLayout,
      @NonNull ImageView backButton, @NonNull LollipopFixedWebView webView) {
    this.rootLayout = rootLayout;
    this.backButton = backButton;
    this.webView = webView;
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
  public static ActivityWebViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWebViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the parent supply layout params without adding
    // the view yet. Attaching is done below, so attachToParent true needs a non-null parent for
    // addView.
    View root = inflater.inflate(R.layout.activity_web_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWebViewBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so a break leaves it naming the view that was not found. The
    // error message below uses that ID.
    missingId: {
      id = R.id.iv_back;
      ImageView backButton = rootView.findViewById(id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.view_web;
      LollipopFixedWebView webView = rootView.findViewById(id);
      if (webView == null) {
        break missingId;
      }

      // The cast expects the bound root to be a RelativeLayout; any other root type throws
      // ClassCastException here.
      return new ActivityWebViewBinding((RelativeLayout) rootView, backButton, webView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

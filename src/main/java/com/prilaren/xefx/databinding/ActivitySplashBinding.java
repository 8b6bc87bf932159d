package com.prilaren.xefx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ryzenrise.seffct.R;

/**
 * Binding for R.layout.activity_splash; splashView only carries the delayed start of the main
 * screen.
 */
public final class ActivitySplashBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final View splashView;

  private ActivitySplashBinding(@NonNull View rootView, @NonNull View splashView) {
    this.rootView = rootView;
    this.splashView = splashView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_splash, parent, false);
    // Passing true with a null parent throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySplashBinding bind(@NonNull View rootView) {
    int id;
    // The first lookup that fails breaks out with id still holding its resource id, so the message
    // names that view.
    missingId: {
      id = R.id.splash_view;
      View splashView = rootView.findViewById(id);
      if (splashView == null) {
        break missingId;
      }

      return new ActivitySplashBinding(rootView, splashView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the layout ht_activity_text_anim_selector, including a RecyclerView and a ViewPager, to
 * typed references for its child views. Inflation always goes through bind, which checks each
 * required ID in turn. It either returns a binding holding them all or throws, naming the first
 * missing one. Field names differ from the IDs they come from; for example, backButton is read
 * from back_btn and groupList from rv_group.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

import com.prilaren.textedit.ResourceIds;

/**
 * Instances are immutable: the private constructor is the only writer of these final fields, and
 * only bind calls it.
 */
public final class HtActivityTextAnimSelectorBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootLayout;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final ImageView closeProButton;

  @NonNull
  public final RelativeLayout proLayout;

  @NonNull
  public final RecyclerView groupList;

  @NonNull
  public final RelativeLayout topBar;

  @NonNull
  public final TextView proHint1;

  @NonNull
  public final TextView proHint2;

  @NonNull
  public final ViewPager viewPager;

  private HtActivityTextAnimSelectorBinding(@NonNull RelativeLayout rootLayout,
      @NonNull ImageView backButton, @NonNull ImageView closeProButton,
      @NonNull RelativeLayout proLayout, @NonNull RecyclerView groupList,
      @NonNull RelativeLayout topBar, @NonNull TextView proHint1, @NonNull TextView proHint2,
      @NonNull ViewPager viewPager) {
    this.rootLayout = rootLayout;
    this.backButton = backButton;
    this.closeProButton = closeProButton;
    this.proLayout = proLayout;
    this.groupList = groupList;
    this.topBar = topBar;
    this.proHint1 = proHint1;
    this.proHint2 = proHint2;
    this.viewPager = viewPager;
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
  public static HtActivityTextAnimSelectorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing attachToParent true with a null parent throws from addView. With false, the returned
   * root is left detached and the caller adds it.
   */
  @NonNull
  public static HtActivityTextAnimSelectorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(ResourceIds.LayoutIds.ht_activity_text_anim_selector, parent,
        false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HtActivityTextAnimSelectorBinding bind(@NonNull View rootView) {
    // Holds the current ID across the labeled block so the failure path after it can name the view
    // that was absent.
    int id;
    missingId: {
      id = ResourceIds.ViewIds.back_btn;
      ImageView backButton = rootView.findViewById(id);
      if (backButton == null) {
        break missingId;
      }

      // findViewById is generic, so if iv_close_pro exists but is not an ImageView, the assignment
      // throws ClassCastException instead of reaching the null check.
      id = ResourceIds.ViewIds.iv_close_pro;
      ImageView closeProButton = rootView.findViewById(id);
      if (closeProButton == null) {
        break missingId;
      }

      id = ResourceIds.ViewIds.rl_pro;
      RelativeLayout proLayout = rootView.findViewById(id);
      if (proLayout == null) {
        break missingId;
      }

      id = ResourceIds.ViewIds.rv_group;
      RecyclerView groupList = rootView.findViewById(id);
      if (groupList == null) {
        break missingId;
      }

      id = ResourceIds.ViewIds.top_bar;
      RelativeLayout topBar = rootView.findViewById(id);
      if (topBar == null) {
        break missingId;
      }

      id = ResourceIds.ViewIds.tv_pro_hint_1;
      TextView proHint1 = rootView.findViewById(id);
      if (proHint1 == null) {
        break missingId;
      }

      id = ResourceIds.ViewIds.tv_pro_hint_2;
      TextView proHint2 = rootView.findViewById(id);
      if (proHint2 == null) {
        break missingId;
      }

      id = ResourceIds.ViewIds.viewPager;
      ViewPager viewPager = rootView.findViewById(id);
      if (viewPager == null) {
        break missingId;
      }

      // Only reached when every lookup above returned non-null; the root is cast, so it must be a
      // RelativeLayout.
      return new HtActivityTextAnimSelectorBinding((RelativeLayout) rootView, backButton,
          closeProButton, proLayout, groupList, topBar, proHint1, proHint2, viewPager);
    }
    // getResourceName turns the ID into its full resource name, so the message identifies the
    // missing view by name rather than by number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

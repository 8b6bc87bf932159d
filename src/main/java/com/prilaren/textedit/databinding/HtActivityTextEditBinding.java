/*
 * Binds the layout ht_activity_text_edit, with its buttons, tool entries, a LottieAnimationView
 * and a VideoTextureView, to typed fields. Either inflate overload inflates the layout and calls
 * bind, which runs one ID lookup per field in a fixed order. At the first lookup that returns
 * null, bind breaks out of a labeled block and throws a NullPointerException carrying that view's
 * resource name. If all lookups succeed, bind casts the root to RelativeLayout and passes it, with
 * every looked-up view, to the private constructor, which stores each in a final field.
 */
package com.prilaren.textedit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.prilaren.textedit.ResourceIds;
import com.prilaren.texteditassist.gl.VideoTextureView;
import com.prilaren.texteditassist.view.MyImageView;

/**
 * Many fields come in sets sharing an ID suffix, such as iv_color, rl_color and tv_color feeding
 * colorIcon, colorLayout and colorText. The same holds for content, font, logo_mask, outline,
 * record, shadow and spacing.
 */
public final class HtActivityTextEditBinding implements ViewBinding {
  /**
   * Same object as the public rootView field, since bind passes one cast root into both
   * constructor slots.
   */
  @NonNull
  private final RelativeLayout rootLayout;

  @NonNull
  public final RelativeLayout animContainer;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final RelativeLayout bottom;

  @NonNull
  public final RelativeLayout bottomContainer;

  /**
   * The only HorizontalScrollView here, read from bottom_menu.
   */
  @NonNull
  public final HorizontalScrollView bottomMenu;

  @NonNull
  public final ImageView backgroundHideButton;

  /**
   * A TextView, unlike the ImageView back, done and preview buttons, because bind reads btn_export
   * with that type.
   */
  @NonNull
  public final TextView exportButton;

  @NonNull
  public final ImageView previewButton;

  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final ImageView doneButton;

  /**
   * The LottieAnimationView read from iv_anim; a view of another type under that ID makes bind
   * throw ClassCastException.
   */
  @NonNull
  public final LottieAnimationView animView;

  /**
   * The MyImageView read from iv_bg, the same view type the logo-mask binding uses for its image
   * and mask views.
   */
  @NonNull
  public final MyImageView backgroundView;

  @NonNull
  public final ImageView colorIcon;

  @NonNull
  public final ImageView contentIcon;

  @NonNull
  public final ImageView fontIcon;

  /**
   * Read from iv_front, which has no matching rl_ or tv_ view in this binding.
   */
  @NonNull
  public final ImageView frontIcon;

  @NonNull
  public final ImageView logoMaskIcon;

  /**
   * Read from iv_next; it pairs with tv_next but has no rl_next layout, unlike the sets that share
   * a suffix.
   */
  @NonNull
  public final ImageView nextIcon;

  @NonNull
  public final ImageView outlineIcon;

  @NonNull
  public final ImageView recordIcon;

  @NonNull
  public final ImageView shadowIcon;

  @NonNull
  public final ImageView spacingIcon;

  /**
   * One of the two LinearLayout fields, read from ll_change_anim and ll_debug; every other
   * container here is a RelativeLayout or the HorizontalScrollView bottomMenu.
   */
  @NonNull
  public final LinearLayout changeAnimLayout;

  @NonNull
  public final LinearLayout debugLayout;

  @NonNull
  public final RelativeLayout colorLayout;

  @NonNull
  public final RelativeLayout contentLayout;

  @NonNull
  public final RelativeLayout fontLayout;

  @NonNull
  public final RelativeLayout logoMaskLayout;

  @NonNull
  public final RelativeLayout outlineLayout;

  @NonNull
  public final RelativeLayout recordLayout;

  @NonNull
  public final RelativeLayout shadowLayout;

  @NonNull
  public final RelativeLayout spacingLayout;

  /**
   * Public alias of the private root. Inside bind the parameter already has this name, and the
   * cast root is held in rootView2.
   */
  @NonNull
  public final RelativeLayout rootView;

  /**
   * Read from top_bar, the first lookup after the root cast in bind.
   */
  @NonNull
  public final RelativeLayout topBar;

  @NonNull
  public final TextView colorText;

  @NonNull
  public final TextView contentText;

  @NonNull
  public final TextView fontText;

  /**
   * Read from tv_id_hint; like lastText from tv_last, it is a text view with no iv_ or rl_ partner
   * here.
   */
  @NonNull
  public final TextView idHintText;

  @NonNull
  public final TextView lastText;

  @NonNull
  public final TextView logoMaskText;

  @NonNull
  public final TextView nextText;

  @NonNull
  public final TextView outlineText;

  @NonNull
  public final TextView recordText;

  @NonNull
  public final TextView shadowText;

  @NonNull
  public final TextView spacingText;

  /**
   * Typed as plain View, so any kind of view under vDarkAlpha passes the lookup; only its presence
   * is checked.
   */
  @NonNull
  public final View darkAlphaView;

  /**
   * Read last in bind, from videoTextureView, so it is reported missing only when every other view
   * was found.
   */
  @NonNull
  public final VideoTextureView videoView;

  /**
   * Only bind calls this, passing the root as both rootLayout and rootView. Many neighbouring
   * parameters share a type, so reordering them here without matching the call in bind would still
   * compile but store views in the wrong fields.
   */
  private HtActivityTextEditBinding(@NonNull RelativeLayout rootLayout,
      @NonNull RelativeLayout animContainer, @NonNull ImageView backButton,
      @NonNull RelativeLayout bottom, @NonNull RelativeLayout bottomContainer,
      @NonNull HorizontalScrollView bottomMenu, @NonNull ImageView backgroundHideButton,
      @NonNull TextView exportButton, @NonNull ImageView previewButton,
      @NonNull RelativeLayout container, @NonNull ImageView doneButton,
      @NonNull LottieAnimationView animView, @NonNull MyImageView backgroundView,
      @NonNull ImageView colorIcon, @NonNull ImageView contentIcon, @NonNull ImageView fontIcon,
      @NonNull ImageView frontIcon, @NonNull ImageView logoMaskIcon, @NonNull ImageView nextIcon,
      @NonNull ImageView outlineIcon, @NonNull ImageView recordIcon, @NonNull ImageView shadowIcon,
      @NonNull ImageView spacingIcon, @NonNull LinearLayout changeAnimLayout,
      @NonNull LinearLayout debugLayout, @NonNull RelativeLayout colorLayout,
      @NonNull RelativeLayout contentLayout, @NonNull RelativeLayout fontLayout,
      @NonNull RelativeLayout logoMaskLayout, @NonNull RelativeLayout outlineLayout,
      @NonNull RelativeLayout recordLayout, @NonNull RelativeLayout shadowLayout,
      @NonNull RelativeLayout spacingLayout, @NonNull RelativeLayout rootView,
      @NonNull RelativeLayout topBar, @NonNull TextView colorText, @NonNull TextView contentText,
      @NonNull TextView fontText, @NonNull TextView idHintText, @NonNull TextView lastText,
      @NonNull TextView logoMaskText, @NonNull TextView nextText, @NonNull TextView outlineText,
      @NonNull TextView recordText, @NonNull TextView shadowText, @NonNull TextView spacingText,
      @NonNull View darkAlphaView, @NonNull VideoTextureView videoView) {
    this.rootLayout = rootLayout;
    this.animContainer = animContainer;
    this.backButton = backButton;
    this.bottom = bottom;
    this.bottomContainer = bottomContainer;
    this.bottomMenu = bottomMenu;
    this.backgroundHideButton = backgroundHideButton;
    this.exportButton = exportButton;
    this.previewButton = previewButton;
    this.container = container;
    this.doneButton = doneButton;
    this.animView = animView;
    this.backgroundView = backgroundView;
    this.colorIcon = colorIcon;
    this.contentIcon = contentIcon;
    this.fontIcon = fontIcon;
    this.frontIcon = frontIcon;
    this.logoMaskIcon = logoMaskIcon;
    this.nextIcon = nextIcon;
    this.outlineIcon = outlineIcon;
    this.recordIcon = recordIcon;
    this.shadowIcon = shadowIcon;
    this.spacingIcon = spacingIcon;
    this.changeAnimLayout = changeAnimLayout;
    this.debugLayout = debugLayout;
    this.colorLayout = colorLayout;
    this.contentLayout = contentLayout;
    this.fontLayout = fontLayout;
    this.logoMaskLayout = logoMaskLayout;
    this.outlineLayout = outlineLayout;
    this.recordLayout = recordLayout;
    this.shadowLayout = shadowLayout;
    this.spacingLayout = spacingLayout;
    this.rootView = rootView;
    this.topBar = topBar;
    this.colorText = colorText;
    this.contentText = contentText;
    this.fontText = fontText;
    this.idHintText = idHintText;
    this.lastText = lastText;
    this.logoMaskText = logoMaskText;
    this.nextText = nextText;
    this.outlineText = outlineText;
    this.recordText = recordText;
    this.shadowText = shadowText;
    this.spacingText = spacingText;
    this.darkAlphaView = darkAlphaView;
    this.videoView = videoView;
  }

  /**
   * Returns the cast root, the same object as the rootView field and getRootLayout, typed as View
   * for the ViewBinding interface.
   */
  @Override
  @NonNull
  public View getRoot() {
    return rootLayout;
  }

  /**
   * Same root as getRoot and the rootView field, but typed as RelativeLayout.
   */
  @NonNull
  public RelativeLayout getRootLayout() {
    return rootLayout;
  }

  @NonNull
  public static HtActivityTextEditBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no parent-derived layout params and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  /**
   * Requires a non-null parent when attachToParent is true, since addView is called on it. The
   * inflater always receives false, so the attaching happens in this method instead.
   */
  @NonNull
  public static HtActivityTextEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(ResourceIds.LayoutIds.ht_activity_text_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding happens after any attach, so a missing view throws after the root is already in the
    // parent.
    return bind(root);
  }

  @NonNull
  public static HtActivityTextEditBinding bind(@NonNull View rootView) {
    // Set before each lookup and read after the labeled block, so on a break it still names the
    // failed lookup.
    int id;
    missingId: {
      // Lookups go in this order and stop at the first null, so if animContainer and
      // videoTextureView are both absent, the exception names only animContainer.
      id = ResourceIds.ViewIds.animContainer;
      RelativeLayout animContainer = rootView.findViewById(id);
      if (animContainer == null) {
        break missingId;
      }

      // Reads back_btn, the same ID the text-anim-selector binding uses for its backButton.
      id = ResourceIds.ViewIds.back_btn;
      ImageView backButton = rootView.findViewById(id);
      if (backButton == null) {
        break missingId;
      }

      id = ResourceIds.ViewIds.bottom;
      RelativeLayout bottom = rootView.findViewById(id);
      if (bottom == null) {
        break missingId;
      }

      // bottom and bottom_container are separate IDs and separate fields, both RelativeLayout.
      id = ResourceIds.ViewIds.bottom_container;
      RelativeLayout bottomContainer = rootView.findViewById(id);
      if (bottomContainer == null) {
        break missingId;
      }

      id = ResourceIds.ViewIds.bottom_menu;
      HorizontalScrollView bottomMenu = rootView.findViewById(id);
      if (bottomMenu == null) {
        break missingId;
      }

      id = ResourceIds.ViewIds.btnBackgroundHide;
      ImageView backgroundHideButton = rootView.findViewById(id);
      if (backgroundHideButton == null) {
        break missingId;
      }

      id = ResourceIds.ViewIds.btn_export;
      // Read as a TextView; if btn_export resolved to a view that is not a TextView, the generic
      // findViewById assignment throws ClassCastException rather than reaching the null check.
      TextView exportButton = rootView.findViewById(id);
      if (exportButton == null) {
        break missingId;
      }

      id = ResourceIds.ViewIds.btnPreview;
      ImageView previewButton = rootView.findViewById(id);
      if (previewButton == null) {
        break missingId;
      }

      // container is also an ID in the logo-mask binding; each binding looks it up only under its
      // own root.
      id = ResourceIds.ViewIds.container;
      RelativeLayout container = rootView.findViewById(id);
      if (container == null) {
        break missingId;
      }

      id = ResourceIds.ViewIds.done_btn;
      ImageView doneButton = rootView.findViewById(id);
      if (doneButton == null) {
        break missingId;
      }

      id = ResourceIds.ViewIds.iv_anim;
      LottieAnimationView animView = rootView.findViewById(id);
      if (animView == null) {
        break missingId;
      }

      id = ResourceIds.ViewIds.iv_bg;
      MyImageView backgroundView = rootView.findViewById(id);
      if (backgroundView == null) {
        break missingId;
      }

      id = ResourceIds.ViewIds.iv_color;
      ImageView colorIcon = rootView.findViewById(id);
      if (colorIcon == null) {
        break missingId;
      }

      id = ResourceIds.ViewIds.iv_content;
      ImageView contentIcon = rootView.findViewById(id);
      if (contentIcon == null) {
        break missingId;
      }

      id = ResourceIds.ViewIds.iv_font;
      ImageView fontIcon = rootView.findViewById(id);
      if (fontIcon == null) {
        break missingId;
      }

      id = ResourceIds.ViewIds.iv_front;
      ImageView frontIcon = rootView.findViewById(id);
      if (frontIcon == null) {
        break missingId;
      }

      id = ResourceIds.ViewIds.iv_logo_mask;
      ImageView logoMaskIcon = rootView.findViewById(id);
      if (logoMaskIcon == null) {
        break missingId;
      }

      id = ResourceIds.ViewIds.iv_next;
      ImageView nextIcon = rootView.findViewById(id);
      if (nextIcon == null) {
        break missingId;
      }

      id = ResourceIds.ViewIds.iv_outline;
      ImageView outlineIcon = rootView.findViewById(id);
      if (outlineIcon == null) {
        break missingId;
      }

      id = ResourceIds.ViewIds.iv_record;
      ImageView recordIcon = rootView.findViewById(id);
      if (recordIcon == null) {
        break missingId;
      }

      id = ResourceIds.ViewIds.iv_shadow;
      ImageView shadowIcon = rootView.findViewById(id);
      if (shadowIcon == null) {
        break missingId;
      }

      id = ResourceIds.ViewIds.iv_spacing;
      ImageView spacingIcon = rootView.findViewById(id);
      if (spacingIcon == null) {
        break missingId;
      }

      id = ResourceIds.ViewIds.ll_change_anim;
      LinearLayout changeAnimLayout = rootView.findViewById(id);
      if (changeAnimLayout == null) {
        break missingId;
      }

      id = ResourceIds.ViewIds.ll_debug;
      LinearLayout debugLayout = rootView.findViewById(id);
      if (debugLayout == null) {
        break missingId;
      }

      id = ResourceIds.ViewIds.rl_color;
      RelativeLayout colorLayout = rootView.findViewById(id);
      if (colorLayout == null) {
        break missingId;
      }

      id = ResourceIds.ViewIds.rl_content;
      RelativeLayout contentLayout = rootView.findViewById(id);
      if (contentLayout == null) {
        break missingId;
      }

      id = ResourceIds.ViewIds.rl_font;
      RelativeLayout fontLayout = rootView.findViewById(id);
      if (fontLayout == null) {
        break missingId;
      }

      id = ResourceIds.ViewIds.rl_logo_mask;
      RelativeLayout logoMaskLayout = rootView.findViewById(id);
      if (logoMaskLayout == null) {
        break missingId;
      }

      id = ResourceIds.ViewIds.rl_outline;
      RelativeLayout outlineLayout = rootView.findViewById(id);
      if (outlineLayout == null) {
        break missingId;
      }

      id = ResourceIds.ViewIds.rl_record;
      RelativeLayout recordLayout = rootView.findViewById(id);
      if (recordLayout == null) {
        break missingId;
      }

      id = ResourceIds.ViewIds.rl_shadow;
      RelativeLayout shadowLayout = rootView.findViewById(id);
      if (shadowLayout == null) {
        break missingId;
      }

      id = ResourceIds.ViewIds.rl_spacing;
      RelativeLayout spacingLayout = rootView.findViewById(id);
      if (spacingLayout == null) {
        break missingId;
      }

      // The root is cast between the rl_spacing and top_bar lookups. A root that is not a
      // RelativeLayout therefore throws ClassCastException only after every earlier view was
      // found, while a missing earlier view is reported first as a NullPointerException.
      RelativeLayout rootView2 = (RelativeLayout) rootView;

      id = ResourceIds.ViewIds.top_bar;
      RelativeLayout topBar = rootView.findViewById(id);
      if (topBar == null) {
        break missingId;
      }

      id = ResourceIds.ViewIds.tv_color;
      TextView colorText = rootView.findViewById(id);
      if (colorText == null) {
        break missingId;
      }

      id = ResourceIds.ViewIds.tv_content;
      TextView contentText = rootView.findViewById(id);
      if (contentText == null) {
        break missingId;
      }

      id = ResourceIds.ViewIds.tv_font;
      TextView fontText = rootView.findViewById(id);
      if (fontText == null) {
        break missingId;
      }

      id = ResourceIds.ViewIds.tv_id_hint;
      TextView idHintText = rootView.findViewById(id);
      if (idHintText == null) {
        break missingId;
      }

      id = ResourceIds.ViewIds.tv_last;
      TextView lastText = rootView.findViewById(id);
      if (lastText == null) {
        break missingId;
      }

      id = ResourceIds.ViewIds.tv_logo_mask;
      TextView logoMaskText = rootView.findViewById(id);
      if (logoMaskText == null) {
        break missingId;
      }

      id = ResourceIds.ViewIds.tv_next;
      TextView nextText = rootView.findViewById(id);
      if (nextText == null) {
        break missingId;
      }

      id = ResourceIds.ViewIds.tv_outline;
      TextView outlineText = rootView.findViewById(id);
      if (outlineText == null) {
        break missingId;
      }

      id = ResourceIds.ViewIds.tv_record;
      TextView recordText = rootView.findViewById(id);
      if (recordText == null) {
        break missingId;
      }

      id = ResourceIds.ViewIds.tv_shadow;
      TextView shadowText = rootView.findViewById(id);
      if (shadowText == null) {
        break missingId;
      }

      id = ResourceIds.ViewIds.tv_spacing;
      TextView spacingText = rootView.findViewById(id);
      if (spacingText == null) {
        break missingId;
      }

      id = ResourceIds.ViewIds.vDarkAlpha;
      View darkAlphaView = rootView.findViewById(id);
      if (darkAlphaView == null) {
        break missingId;
      }

      // Final lookup; reaching the return below means every required view was present.
      id = ResourceIds.ViewIds.videoTextureView;
      VideoTextureView videoView = rootView.findViewById(id);
      if (videoView == null) {
        break missingId;
      }

      // rootView2 fills both the first argument and the rootView argument; all other arguments
      // follow the constructor order one for one.
      return new HtActivityTextEditBinding(rootView2, animContainer, backButton, bottom,
          bottomContainer, bottomMenu, backgroundHideButton, exportButton, previewButton, container,
          doneButton, animView, backgroundView, colorIcon, contentIcon, fontIcon, frontIcon,
          logoMaskIcon, nextIcon, outlineIcon, recordIcon, shadowIcon, spacingIcon, changeAnimLayout,
          debugLayout, colorLayout, contentLayout, fontLayout, logoMaskLayout, outlineLayout,
          recordLayout, shadowLayout, spacingLayout, rootView2, topBar, colorText, contentText,
          fontText, idHintText, lastText, logoMaskText, nextText, outlineText, recordText, shadowText,
          spacingText, darkAlphaView, videoView);
    }
    // getResourceName turns the ID left by the failed step into its package, type and entry name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

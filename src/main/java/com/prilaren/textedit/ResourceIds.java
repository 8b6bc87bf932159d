package com.prilaren.textedit;

/**
 * Names for the text editor's resource ids (constants, so annotations can use them).
 */
public final class ResourceIds {

    private ResourceIds() {
    }

    public static final class ViewIds {
        public static final int adBanner = R.id.adBanner;
        public static final int back_btn = R.id.back_btn;
        public static final int btnCancel = R.id.btnCancel;
        public static final int circleProgressView = R.id.circleProgressView;
        public static final int iv_close_pro = R.id.iv_close_pro;
        public static final int iv_loading = R.id.iv_loading;
        public static final int iv_new = R.id.iv_new;
        public static final int rl_pro = R.id.rl_pro;
        public static final int rv_group = R.id.rv_group;
        public static final int top_bar = R.id.top_bar;
        public static final int tvLeft = R.id.tvLeft;
        public static final int tvProgress = R.id.tvProgress;
        public static final int tvRight = R.id.tvRight;
        public static final int tvSize = R.id.tvSize;
        public static final int tvTips = R.id.tvTips;
        public static final int tvTitle = R.id.tvTitle;
        public static final int tv_pro_hint_1 = R.id.tv_pro_hint_1;
        public static final int tv_pro_hint_2 = R.id.tv_pro_hint_2;
        public static final int tv_refresh_hint = R.id.tv_refresh_hint;
        public static final int tv_title = R.id.tv_title;
        public static final int viewPager = R.id.viewPager;
    }

    public static final class LayoutIds {
        public static final int ht_activity_text_anim_selector = R.layout.ht_activity_text_anim_selector;
        public static final int ht_dialog_features_progress = R.layout.ht_dialog_features_progress;
        public static final int ht_dialog_left_right_tips = R.layout.ht_dialog_left_right_tips;
        public static final int ht_item_anim_category = R.layout.ht_item_anim_category;
    }

    public static final class DrawableIds {
        public static final int loading_2 = R.drawable.loading_2;
        public static final int rect_gradient = R.drawable.rect_gradient;
    }

    public static final class StyleIds {
        public static final int Dialog = R.style.Dialog;
        public static final int DialogHasPadding = R.style.DialogHasPadding;
    }
}

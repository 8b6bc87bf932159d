/*
 * Gathers the text editor's view, layout, string, drawable and style ids into one nested class per
 * resource kind. Each field copies the matching R value and holds no logic of its own. Because the
 * fields are plain static copies, a renamed or removed resource breaks compilation here rather
 * than where the id is used. Some view ids appear under two field names; both names resolve to the
 * same R entry, so either one finds the same view.
 */
package com.prilaren.textedit;

/**
 * Names for the text editor's resource ids (constants, so annotations can use them).
 */
public final class ResourceIds {

    /**
     * View ids. Fields down to recycler_view keep their R.id name exactly, so each reads the same
     * as the id in the layout XML.
     */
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
        /**
         * This id and the next three are also held by the scrollView, llApply2All, linearLayout
         * and recyclerView fields below. If the R target of one field in a pair changes without
         * the other, the two names will point at different views.
         */
        public static final int horizontal_scrollview = R.id.horizontal_scrollview;
        public static final int ll_apply_to_all = R.id.ll_apply_to_all;
        public static final int ll_text_container = R.id.ll_text_container;
        public static final int recycler_view = R.id.recycler_view;
        // The font panel's field names for the same views.
        public static final int scrollView = R.id.horizontal_scrollview;
        public static final int llApply2All = R.id.ll_apply_to_all;
        public static final int linearLayout = R.id.ll_text_container;
        public static final int recyclerView = R.id.recycler_view;
        /**
         * From here on, each id has only one field.
         */
        public static final int ivPreview = R.id.ivPreview;
        public static final int ivPro = R.id.ivPro;
        public static final int ivSelect = R.id.ivSelect;
        public static final int tvFont = R.id.tvFont;
        public static final int progressState = R.id.progressState;
        public static final int progress_view = R.id.progress_view;
    }

    /**
     * Layout ids, each under its layout file's own name.
     */
    public static final class LayoutIds {
        public static final int ht_activity_text_anim_selector = R.layout.ht_activity_text_anim_selector;
        public static final int ht_dialog_features_progress = R.layout.ht_dialog_features_progress;
        public static final int ht_dialog_left_right_tips = R.layout.ht_dialog_left_right_tips;
        public static final int ht_item_anim_category = R.layout.ht_item_anim_category;
        public static final int ht_item_text_advance_font = R.layout.ht_item_text_advance_font;
        public static final int ht_layout_text_font = R.layout.ht_layout_text_font;
    }

    /**
     * String ids keep the resource name's capitalisation, Text included, so each field matches its
     * R.string entry exactly.
     */
    public static final class StringIds {
        public static final int Text = R.string.Text;
        public static final int Apply_to_all_texts = R.string.Apply_to_all_texts;
        public static final int Network_error = R.string.Network_error;
    }

    /**
     * Drawable ids under their own resource names.
     */
    public static final class DrawableIds {
        public static final int loading_2 = R.drawable.loading_2;
        public static final int rect_gradient = R.drawable.rect_gradient;
    }

    /**
     * Dialog style ids for use as themes.
     */
    public static final class StyleIds {
        public static final int Dialog = R.style.Dialog;
        public static final int DialogHasPadding = R.style.DialogHasPadding;
    }
}

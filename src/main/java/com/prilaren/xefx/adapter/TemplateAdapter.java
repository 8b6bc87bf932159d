/*
 * Shows one looping video card per template plus a footer row at the end, and tracks a single
 * selected position whose card plays at full opacity while the other cards are dimmed under a
 * shadow. setItems copies the list and appends an empty bean, and getItemViewType and
 * onCreateViewHolder use that last index to choose the footer layout. Selection, pause state and
 * the skip-cache flag only take effect through rebinding, so the setters call notifyItemChanged
 * and bindData reads the shared fields. Taps on a card's edit, video or shadow views all go
 * through handleItemClick, which picks the normal or pro callback.
 */
package com.prilaren.xefx.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.jzvd.JZDataSource;
import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.bumptech.glide.load.resource.bitmap.VideoDecoder;
import com.bumptech.glide.request.RequestOptions;
import com.prilaren.utils.FileUtils;
import com.prilaren.xefx.bean.TemplateBean;
import com.prilaren.xefx.util.ProManager;
import com.prilaren.xefx.util.ScreenUtil;
import com.prilaren.xefx.util.cache.TemplateManager;
import com.prilaren.xefx.util.glide.GlideLoader;
import com.ryzenrise.seffct.R;

import java.util.ArrayList;
import java.util.List;

public class TemplateAdapter extends BaseAdapter<TemplateBean> {

    /**
     * Copy of the caller's list with an empty footer bean appended, so after setItems the last
     * index is always the footer.
     */
    protected List<TemplateBean> items;
    private OnItemActionListener itemActionListener;

    /**
     * Adapter position of the card that plays and is undimmed; it starts at 0, so the first card
     * is selected before any call.
     */
    private int selectedPosition2 = 0;
    /**
     * While true, bindData still highlights the selected card but does not start its video.
     */
    private boolean paused = false;
    /**
     * Passed to Glide's skipMemoryCache when poster frames load, so true makes cover frames load
     * again instead of coming from the memory cache.
     */
    private boolean skipCache = false;
    /**
     * Holders created since the last setItems. A new list replaces it on each setItems, so
     * releaseAllVideos only reaches holders created after that.
     */
    private List<ItemHolder> itemHolders;

    /**
     * onTemplateClick and onProTemplateClick receive the bean and its adapter position; onShare
     * receives the template's url.
     */
    public interface OnItemActionListener {
        void onTemplateClick(TemplateBean item, int pos);
        void onShare(String saveLink);
        void onProTemplateClick(TemplateBean item, int pos);
    }

    /**
     * A null or empty list is ignored and the previous rows stay. Otherwise, for example, three
     * templates become four rows, with index 3 as the footer.
     */
    public void setItems(List<TemplateBean> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        this.items = new ArrayList<>(items);
        this.items.add(new TemplateBean()); // add empty bean as footer
        // The size is only a capacity; the list starts empty and fills as onCreateViewHolder
        // creates template holders.
        itemHolders = new ArrayList<>(items.size());
        notifyDataSetChanged();
    }

    public void setItemClickListener(OnItemActionListener itemClickListener) {
        this.itemActionListener = itemClickListener;
    }

    public void setSkipCache(boolean skipCache) {
        this.skipCache = skipCache;
    }

    /**
     * Rebinds both rows, so the old card dims and shows its shadow while the new one lights up and
     * starts playing unless paused.
     */
    public void setSelectedPosition2(int pos) {
        int old = selectedPosition2;
        selectedPosition2 = pos;
        notifyItemChanged(old);
        notifyItemChanged(selectedPosition2);
    }

    /**
     * Pausing stops every Jzvd player at once; resuming only rebinds the selected row, and
     * bindData then restarts its video.
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
        if (paused) {
            Jzvd.releaseAllVideos();
        } else {
            refreshSelected();
        }
    }

    public int getSelectedPosition() {
        return selectedPosition2;
    }

    public void refreshSelected() {
        notifyItemChanged(selectedPosition2);
    }

    /**
     * Before the first setItems itemHolders is null, so holders created then are not tracked.
     */
    private void addHolder(ItemHolder holder) {
        if (itemHolders != null) {
            itemHolders.add(holder);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int position) {
        // The second argument is the view type, which getItemViewType makes equal to the position
        // for template rows. Any other type is the footer, and template rows are sized here from
        // their own bean and again on every bind.
        if (position < items.size() - 1) {
            // Inflated without a parent, so the row's size and margins come from the layout params
            // set in updateLayoutSize.
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_template, null);
            ItemHolder itemHolder = new ItemHolder(view);
            itemHolder.updateLayoutSize(position, items.get(position));
            addHolder(itemHolder);
            return itemHolder;
        } else {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_no_more, null);
            return new NoMoreHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemHolder) {
            ((ItemHolder) holder).updateLayoutSize(position, items.get(position));
            ((ItemHolder) holder).bindData(position, items.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each template position is its own view type and the footer has a type of its own, so a
        // footer holder is never reused for a template row. Template rows are resized on bind.
        return position == items.size() - 1 ? Integer.MAX_VALUE : position;
    }

    /**
     * Reports the click event, then routes the click. With pro unlocked, or when
     * TemplateManager.isEffectReady is false, it goes to onTemplateClick; otherwise it goes to
     * onProTemplateClick. bindData uses the same condition to show the pro badge, so badged cards
     * are the ones routed to the pro callback.
     */
    public void handleItemClick(TemplateBean item, int pos) {
        item.sendFirebaseResEvent("点击");
        if (ProManager.isProUnlocked() || !TemplateManager.isEffectReady(item)) {
            if (itemActionListener != null) {
                itemActionListener.onTemplateClick(item, pos);
            }
        } else {
            itemActionListener.onProTemplateClick(item, pos);
        }
    }

    public class ItemHolder extends RecyclerView.ViewHolder {
        public JzvdStd videoPlayer;
        public LinearLayout shareLayout;
        public LinearLayout editLayout;
        public ImageView proBadge;
        public View shadowView;

        public ItemHolder(View itemView) {
            super(itemView);

            shareLayout = itemView.findViewById(R.id.ll_share);
            editLayout = itemView.findViewById(R.id.ll_edit);
            proBadge = itemView.findViewById(R.id.iv_pro);
            videoPlayer = itemView.findViewById(R.id.vv_template);
            shadowView = itemView.findViewById(R.id.view_shadow);
        }

        public void updateLayoutSize(int pos, TemplateBean t) {
            // Fallback width and height used when the bean or its size string is missing.
            String[] whSize = {"690", "388"};
            if (t != null && t.getSize() != null) {
                // The size is read as width "x" height, for example "1080x1920".
                whSize = t.getSize().split("x");
            }
            // Aspect ratio: 690 / 388 ≈ 1.778. On a 1080 px screen where dpToPx(30) is 90, width
            // is 990 and height is 990 / 1.778 ≈ 556 plus the 40 dp extra for the row below the
            // video.
            float coefficient = Integer.valueOf(whSize[0]) * 1.0f / Integer.valueOf(whSize[1]);
            int width = ScreenUtil.getScreenWidth() - ScreenUtil.dpToPx(30f);
            int height = (int) (width / coefficient) + ScreenUtil.dpToPx(40f);
            RecyclerView.LayoutParams itemLayoutParams = new RecyclerView.LayoutParams(width, height);
            // Half of the horizontal slack, which centres the card; in the example above that is
            // (1080 - 990) / 2 = 45.
            itemLayoutParams.leftMargin = (int) ((ScreenUtil.getScreenWidth() - width) / 2f);
            itemLayoutParams.bottomMargin = ScreenUtil.dpToPx(10f);
            itemView.setLayoutParams(itemLayoutParams);
        }

        public void bindData(int pos, TemplateBean t) {
            // Beans without a url, such as the footer bean, leave the holder's views as they were.
            if (t == null || TextUtils.isEmpty(t.url)) {
                return;
            }
            t.sendFirebaseResEvent("展示");
            // This local path is both the player's source and the path checked for a downloaded
            // file.
            String filePath = TemplateManager.videoPath(t.url);
            videoPlayer.setClickable(true);
            JZDataSource dataSource = new JZDataSource(filePath);
            dataSource.looping = true;
            videoPlayer.setUp(dataSource, 1);
            // The shadow covers every unselected card, and taps on it also go through
            // handleItemClick.
            shadowView.setVisibility(selectedPosition2 != pos ? View.VISIBLE : View.GONE);

            // Checked once per bind and captured by the share listener, so a file that appears
            // later only enables sharing after the next rebind.
            boolean fileExists = FileUtils.exists(filePath);
            if (fileExists) {
                // Glide's frameOf takes the time in microseconds, so coverTime picks which video
                // frame becomes the poster.
                RequestOptions options = RequestOptions.frameOf(t.coverTime)
                        .set(VideoDecoder.FRAME_OPTION, 1)
                        .skipMemoryCache(skipCache)
                        .placeholder(R.drawable.home_video_default_image);
                GlideLoader.load(filePath).apply(options).into(videoPlayer.posterImageView);
            } else {
                // With no file yet, the default image is set directly without a Glide load.
                videoPlayer.posterImageView.setImageResource(R.drawable.home_video_default_image);
            }

            if (selectedPosition2 == pos) {
                itemView.setAlpha(1f);
                if (!paused) {
                    videoPlayer.startVideo();
                }
            } else {
                itemView.setAlpha(0.5f);
            }
            shareLayout.setAlpha(fileExists ? 1f : 0.6f);

            // Badge shown only when pro is locked and isEffectReady is true, matching the pro
            // branch of handleItemClick.
            if (!ProManager.isProUnlocked() && TemplateManager.isEffectReady(t)) {
                proBadge.setVisibility(View.VISIBLE);
            } else {
                proBadge.setVisibility(View.GONE);
            }

            // Listeners are rebuilt on every bind so they capture this bind's bean, position and
            // file state.
            shareLayout.setOnClickListener(view -> this.onShareClick(fileExists, t, view));
            editLayout.setOnClickListener(view -> this.onEditClick(t, pos, view));
            videoPlayer.setOnClickListener(view -> this.onVideoClick(t, pos, view));
            shadowView.setOnClickListener(view -> this.onShadowClick(t, pos, view));
        }

        private void onShareClick(boolean fileExists, TemplateBean t, View v) {
            // A tap on the dimmed share button does nothing while no local file exists.
            if (!fileExists) return;
            if (itemActionListener != null) {
                itemActionListener.onShare(t.getUrl());
            }
        }

        private void onEditClick(TemplateBean t, int pos, View v) {
            handleItemClick(t, pos);
        }

        private void onVideoClick(TemplateBean t, int pos, View v) {
            handleItemClick(t, pos);
        }

        private void onShadowClick(TemplateBean t, int pos, View v) {
            handleItemClick(t, pos);
        }
    }

    static class NoMoreHolder extends RecyclerView.ViewHolder {
        public NoMoreHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Resets each tracked player. Jzvd.releaseAllVideos in setPaused works on all players at once;
     * this method walks only the holders listed in itemHolders.
     */
    public void releaseAllVideos() {
        if (itemHolders == null) return;
        for (ItemHolder itemHolder : itemHolders) {
            if (itemHolder.videoPlayer != null) {
                itemHolder.videoPlayer.reset();
            }
        }
    }
}

/*
 * Lists text animations after a leading "none" row at position 0, so adapter position p shows
 * items[p - 1], and every lookup that returns a position adds 1. Items arrive grouped by groupId;
 * setItems tints each run of equal groupIds with the next palette colour, and
 * findPositionByGroupId lets a caller jump to a group's first item. Selection lives in the
 * inherited selectedPosition and listener. A free or unlocked animation that isn't downloaded
 * starts a download on tap and is only selected on a later tap; a locked one is reported with the
 * lock flag set. Download callbacks update a row only if its holder still shows that bean.
 */
package com.prilaren.xefx.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prilaren.textedit.manager.bean.HTTextAnimItem;
import com.prilaren.utils.LogUtils;
import com.prilaren.xefx.bean.MediaInfo;
import com.prilaren.xefx.bean.TextAnimBean;
import com.prilaren.xefx.util.ProManager;
import com.prilaren.xefx.util.ScreenUtil;
import com.prilaren.xefx.util.cache.AnimDownloadStatus;
import com.prilaren.xefx.util.cache.TextAnimDownloadManager;
import com.prilaren.xefx.view.CircleProgressBar;
import com.ryzenrise.seffct.R;

import java.util.List;

public class TextAnimAdapter extends BaseAdapter<TextAnimBean> {

    /**
     * Cycled once per group run; the last entry also serves as the fallback colour.
     */
    private final String[] colorPalette = {"#3FC4CA", "#FF8EB3", "#FFA39C", "#81684B"};
    private final String defaultColor = colorPalette[colorPalette.length - 1];
    private final MediaInfo mediaInfo;
    private List<TextAnimBean> items;

    public TextAnimAdapter(@NonNull MediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
    }

    /**
     * Colours are assigned before the notify so the first bind reads them. The list is kept by
     * reference, so colorString is written into the caller's beans.
     */
    public void setItems(List<TextAnimBean> items) {
        this.items = items;
        assignGroupColors();
        notifyDataSetChanged();
    }

    /**
     * Returns an adapter position: 0, the "none" row, for a blank name or no match, otherwise the
     * index of the first matching item plus one.
     */
    public int findPositionByName(String name) {
        if (name == null || name.trim().length() == 0) return 0;
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                TextAnimBean item = items.get(i);
                if (item.displayName.equals(name)) {
                    return i + 1;
                }
            }
        }
        return 0;
    }

    /**
     * Takes an index into items, not an adapter position; out-of-range indexes give null.
     */
    public TextAnimBean getItem(int index) {
        if (index >= 0 && index < items.size()) {
            return items.get(index);
        }
        return null;
    }

    /**
     * Adapter position of the first item in the group, or -1 when no item has that groupId.
     */
    public int findPositionByGroupId(int groupId) {
        for (int i = 0; i < items.size(); i++) {
            TextAnimBean item = items.get(i);
            if (item.groupId == groupId) {
                return i + 1;
            }
        }
        return -1;
    }

    /**
     * The colour index rises each time groupId changes from the previous item. For groupIds
     * 5,5,7,9,3,2 the indexes are 0,0,1,2,3,0 (wrapping after four). A group that reappears later
     * after another group gets a new colour.
     */
    private void assignGroupColors() {
        if (items == null || items.isEmpty()) return;
        int groupId = items.get(0).groupId;
        int count = 0;
        for (TextAnimBean item : items) {
            if (item.groupId != groupId) {
                groupId = item.groupId;
                count++;
            }
            item.colorString = colorPalette[count % colorPalette.length];
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // getItemViewType gives 1 for animation rows and 0 for the "none" row.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_animtext_view, parent, false);
            return new AnimItemHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_animtext_none, parent, false);
            return new AnimNoneHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Animation rows subtract 1 to skip the "none" row.
        if (holder instanceof AnimItemHolder) {
            ((AnimItemHolder) holder).bindData(position, items.get(position - 1));
        } else if (holder instanceof AnimNoneHolder) {
            ((AnimNoneHolder) holder).bindData(position);
        }
    }

    @Override
    public int getItemCount() {
        // The extra row is "none"; before setItems nothing is shown, not even that row.
        return items != null ? items.size() + 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    public void reset() {
    }

    class AnimNoneHolder extends RecyclerView.ViewHolder {
        private View selectedIcon;

        public AnimNoneHolder(@NonNull View itemView) {
            super(itemView);

            selectedIcon = itemView.findViewById(R.id.iv_selected);
        }

        /**
         * The check mark shows when the inherited selection is 0; pos is always 0 for this holder.
         */
        public void bindData(int pos) {
            selectedIcon.setVisibility(selectedPosition == 0 ? View.VISIBLE : View.GONE);
            itemView.setOnClickListener(v -> this.onItemClick(pos, v));
        }

        /**
         * Tapping "none" while it is already selected does nothing. Otherwise the selection moves
         * to 0 and the listener gets a null item with the lock flag false.
         */
        private void onItemClick(int pos, View v) {
            if (selectedPosition == 0)
                return;
            int old = selectedPosition;
            selectedPosition = pos;

            notifyItemChanged(old);
            notifyItemChanged(selectedPosition);

            if (listener != null) {
                listener.onItemClickWithLock(pos, null, false);
            }
        }
    }

    class AnimItemHolder extends RecyclerView.ViewHolder {

        private ImageView coverImage;
        private TextView vipLabel;

        private ImageView selectedIcon;

        private TextView nameText;

        private ImageView downloadIcon;
        private CircleProgressBar downloadProgress;
        private TextView debugText;

        public AnimItemHolder(@NonNull View itemView) {
            super(itemView);

            coverImage = itemView.findViewById(R.id.iv_show);
            vipLabel = itemView.findViewById(R.id.tv_vip);
            selectedIcon = itemView.findViewById(R.id.iv_selected);
            nameText = itemView.findViewById(R.id.tv_name);
            downloadIcon = itemView.findViewById(R.id.iv_download);
            downloadProgress = itemView.findViewById(R.id.pb_download);
            debugText = itemView.findViewById(R.id.tv_debug);
        }

        /**
         * Reports the show event on every bind, so rebinding the same row reports it again.
         */
        public void bindData(int pos, TextAnimBean t) {
            t.sendFirebaseResEvent(mediaInfo.mediaType, "展示");
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            // Only the last row gets a 10 dp right margin; others are reset to 0 because holders
            // are recycled.
            params.rightMargin = pos == getItemCount() - 1 ? ScreenUtil.dpToPx(10f) : 0;
            itemView.setLayoutParams(params);
            // The VIP label is hidden for free items and when pro is unlocked.
            vipLabel.setVisibility(t.isFree() || ProManager.isProUnlocked() ? View.GONE : View.VISIBLE);
            selectedIcon.setVisibility(pos == selectedPosition ? View.VISIBLE : View.INVISIBLE);
            nameText.setText(t.displayName);
            // Falls back to the last palette colour when the bean has no colour.
            nameText.setBackgroundColor(Color.parseColor(TextUtils.isEmpty(t.colorString) ? defaultColor : t.colorString));
            if (t.showItem != null) {
                if (t.showItem.hasWebp()) {
                    // Integer.MIN_VALUE is Glide's Target.SIZE_ORIGINAL, so the preview loads at
                    // its own size.
                    Glide.with(coverImage)
                            .load(t.showItem.getPreviewWebpUrl())
                            .override(Integer.MIN_VALUE, Integer.MIN_VALUE)
                            .into(coverImage);
                } else {
                    LogUtils.log("TextAnimAdapter", "bindData no Webp: " + t.displayName);
                    // Clearing stops a recycled holder from keeping the previous item's cover.
                    Glide.with(coverImage).clear(coverImage);
                }
            } else {
                Glide.with(coverImage).clear(coverImage);
            }
            updateDownloadState(t, TextAnimDownloadManager.getInstance().isDownloaded(t));

            debugText.setVisibility(View.GONE);
            setClickListener(pos, t);
        }

        /**
         * There are three states: downloaded hides both indicators, downloading shows the progress
         * ring, and not started shows the download icon.
         */
        private void updateDownloadState(TextAnimBean t, boolean downloaded) {
            if (downloaded) {
                downloadIcon.setVisibility(View.INVISIBLE);
                downloadProgress.setVisibility(View.INVISIBLE);
            } else {
                if (TextAnimDownloadManager.getInstance().isDownloading(t)) {
                    downloadIcon.setVisibility(View.INVISIBLE);
                    downloadProgress.setVisibility(View.VISIBLE);
                } else {
                    downloadIcon.setVisibility(View.VISIBLE);
                    downloadProgress.setVisibility(View.INVISIBLE);
                }
            }
        }

        /**
         * Download callbacks arrive after the tap, by which time this holder may show another
         * bean. This checks that the holder's current position still maps to the same bean object.
         */
        private boolean isShowing(TextAnimBean t) {
            int p = getAdapterPosition();
            return p > 0 && items != null && p - 1 < items.size() && items.get(p - 1) == t;
        }

        private void setClickListener(int pos, TextAnimBean t) {
            itemView.setOnClickListener(v -> this.onItemClick(t, pos, v));
        }

        /**
         * Reports the click event before any check, so taps on the selected row are reported too.
         */
        private void onItemClick(TextAnimBean t, int pos, View view) {
            t.sendFirebaseResEvent(mediaInfo.mediaType, "点击");
            if (selectedPosition == pos) {
                return;
            }
            if (t.isFree() || ProManager.isProUnlocked()) {
                if (!TextAnimDownloadManager.getInstance().isDownloaded(t)) {
                    // A second tap during a download is ignored.
                    if (TextAnimDownloadManager.getInstance().isDownloading(t)) {
                        return;
                    }
                    // The progress ring appears at once, before the first progress callback.
                    downloadIcon.setVisibility(View.INVISIBLE);
                    downloadProgress.setVisibility(View.VISIBLE);
                    TextAnimDownloadManager.getInstance().download(t, new TextAnimDownloadManager.TextAnimDownloadListener() {

                        private void showProgress(int p) {
                            if (!isShowing(t)) return;
                            downloadProgress.setProgress(p);
                        }

                        @Override
                        public void onProgress(HTTextAnimItem item, int p) {
                            // Callbacks are posted to the view, so UI updates run on the main
                            // thread.
                            itemView.post(() -> showProgress(p));
                        }

                        @Override
                        public void onEnd(HTTextAnimItem item, AnimDownloadStatus status) {
                            // A state of 1 takes the success path; any other state refreshes the
                            // row as not downloaded.
                            if (status.state == 1) {
                                itemView.post(() -> onDownloadSucceeded(t));
                            } else {
                                // Download failed.
                                LogUtils.log("TextAnimAdapter", "onEnd: " + t.id);
                                itemView.post(() -> onDownloadFailed(t));
                            }
                        }

                        private void onDownloadFailed(TextAnimBean t) {
                            if (!isShowing(t)) return;
                            updateDownloadState(t, false);
                        }

                        private void onDownloadSucceeded(TextAnimBean t) {
                            if (!isShowing(t)) return;
                            updateDownloadState(t, true);
                        }
                    });
                    // The row is not selected after starting a download; a later tap selects it
                    // once isDownloaded is true.
                    return;
                }

                // The listener is told before the selection moves and the two rows are rebound.
                if (listener != null) {
                    listener.onItemClickWithLock(pos, t, false);
                }

                int old = selectedPosition;
                selectedPosition = pos;

                notifyItemChanged(old);
                notifyItemChanged(selectedPosition);
            } else {
                // For locked items only the listener is told, with the lock flag true; the
                // selection stays where it was.
                if (listener != null) {
                    listener.onItemClickWithLock(pos, t, true);
                }
            }
        }
    }

}

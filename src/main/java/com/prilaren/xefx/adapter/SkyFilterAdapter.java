/*
 * Shows a "no sky" entry at adapter position 0 and list item i at position i + 1, so every lookup
 * shifts by one. A tap is checked in order: locked skies go to the listener with the lock flag,
 * skies still downloading are ignored, and missing ones start a download. Only a ready sky, or the
 * none entry, is selected and reported. setSelectedItem redraws both the old and new rows.
 * Download progress flows back through downloadPro and rebinds on the main thread.
 */
package com.prilaren.xefx.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.xefx.bean.MediaInfo;
import com.prilaren.xefx.bean.SkyFilterBean;
import com.prilaren.xefx.util.ProManager;
import com.prilaren.xefx.util.ThreadUtil;
import com.prilaren.xefx.util.cache.SkyConfigUtil;
import com.prilaren.xefx.util.download.DownloadState;
import com.prilaren.xefx.util.glide.GlideLoader;
import com.prilaren.xefx.view.CircleProgressBar;
import com.ryzenrise.seffct.R;

import java.util.List;

/**
 * Position 0 is the "no sky" entry; sky i of the list is shown at position i + 1. A sky not on the
 * device is downloaded on its first tap; a locked (not free, not pro) sky is reported with the lock
 * flag and not selected.
 */
public class SkyFilterAdapter extends BaseAdapter<SkyFilterBean> {

    /**
     * Label colours cycled per category run.
     */
    private final String[] colors = new String[]{"#3FC4CA", "#FF8EB3", "#FFA39C", "#81684B"};

    private final MediaInfo mediaInfo;
    private List<SkyFilterBean> filters;
    private SkyFilterBean selectedItem;

    public SkyFilterAdapter(MediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
    }

    public void setData(List<SkyFilterBean> filters) {
        this.filters = filters;
        assignColors();
        notifyDataSetChanged();
    }

    // The label colour changes with each category.
    private void assignColors() {
        if (filters == null) {
            return;
        }
        // colorIndex advances on each change of category between neighbours. For categories A, A,
        // B, C, D, E the indices are 0, 0, 1, 2, 3, 4, and 4 % 4 wraps E back to the first colour.
        // A category that appears again later gets a new colour.
        int colorIndex = -1;
        String category = null;
        for (SkyFilterBean item : filters) {
            if (colorIndex == -1 || !TextUtils.equals(category, item.category)) {
                category = item.category;
                colorIndex++;
            }
            item.colorString = colors[colorIndex % colors.length];
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the none entry, and every other position is a sky row.
        return position == 0 ? 0 : 1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == 0) {
            return new NoneViewHolder(inflater.inflate(R.layout.item_filter_none, parent, false));
        }
        return new ItemViewHolder(inflater.inflate(R.layout.item_filter, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Sky rows read list index position - 1 to skip the none entry.
        if (holder instanceof ItemViewHolder) {
            ((ItemViewHolder) holder).bind(position, filters.get(position - 1));
        } else {
            ((NoneViewHolder) holder).bind();
        }
    }

    @Override
    public int getItemCount() {
        // With no data there are no rows at all, not even the none entry.
        return filters == null ? 0 : filters.size() + 1;
    }

    /** The sky at list index (adapter position - 1), or null. */
    public SkyFilterBean getItem(int index) {
        // Takes a list index, not an adapter position; out-of-range values give null instead of
        // throwing.
        if (filters == null || index < 0 || index >= filters.size()) {
            return null;
        }
        return filters.get(index);
    }

    /** Adapter position of the category's first sky, or -1. */
    public int indexOfCategory(String category) {
        if (filters == null || category == null) {
            return -1;
        }
        for (int i = 0; i < filters.size(); i++) {
            if (category.equals(filters.get(i).category)) {
                return i + 1;
            }
        }
        return -1;
    }

    /** Adapter position of the sky (by reference), 0 for null, -1 when absent. */
    public int indexOf(SkyFilterBean item) {
        if (item == null) {
            return 0;
        }
        if (filters == null) {
            return -1;
        }
        for (int i = 0; i < filters.size(); i++) {
            // Compares references, so an equal but separate bean is not found.
            if (filters.get(i) == item) {
                return i + 1;
            }
        }
        return -1;
    }

    /** Highlights the sky without telling the listener. */
    public void setSelectedItem(SkyFilterBean item) {
        // The old position is read before selectedItem changes, so both the old and new rows are
        // redrawn; -1 for either is skipped.
        int old = indexOf(selectedItem);
        selectedItem = item;
        if (old >= 0) notifyItemChanged(old);
        int position = indexOf(item);
        if (position >= 0) notifyItemChanged(position);
    }

    public void selectItem(SkyFilterBean item) {
        setSelectedItem(item);
    }

    public void onFavoriteRemoved(int position) {
        // Expects filters to be changed already. Position 0 is the none entry and is never
        // removed.
        if (position > 0) {
            notifyItemRemoved(position);
        }
        // All rows are rebound because positions shift and each row's divider depends on the item
        // after it.
        notifyItemRangeChanged(0, getItemCount());
    }

    public void onFavoriteAdded(SkyFilterBean favorite) {
        int position = indexOf(favorite);
        if (position > 0) {
            notifyItemInserted(position);
        }
        notifyItemRangeChanged(0, getItemCount());
    }

    private void onClick(int position, SkyFilterBean item) {
        if (item != null) {
            item.sendFirebaseResEvent(mediaInfo.mediaType, "点击");
        }
        // A null item (the none entry) is never locked.
        boolean locked = item != null && !item.free && !ProManager.isProUnlocked();
        if (locked) {
            if (listener != null) {
                listener.onItemClickWithLock(position, item, true);
            }
            return;
        }
        if (item != null) {
            DownloadState state = SkyConfigUtil.resolveResourceState(item);
            // A tap during a download does nothing.
            if (state == DownloadState.ING) {
                return;
            }
            if (state == DownloadState.FAIL) {
                // A sky not on the device downloads instead of being selected; the user taps again
                // once it is ready.
                download(item);
                return;
            }
        }
        setSelectedItem(item);
        if (listener != null) {
            // Reports the position recomputed from the item, not the tapped position.
            listener.onItemClickWithLock(indexOf(item), item, false);
        }
    }

    private void download(SkyFilterBean item) {
        // Progress restarts at 0 so a retry does not show the last attempt's value.
        item.downloadPro = 0;
        SkyConfigUtil.downloadFilter(item, (tag, current, total, state) -> {
            // A zero total would divide by zero, so progress holds until the size is known. 512 of
            // 1024 gives 50.
            if (total > 0) {
                item.downloadPro = (int) (current * 100f / total);
            }
            // Rebinding happens on the main thread, since the callback may arrive on another one.
            // The row is found again by reference in case positions have moved.
            ThreadUtil.runOnMain(() -> notifyItemChanged(indexOf(item)));
        });
        // Rebinds at once so the row switches to its progress state before the first callback.
        notifyItemChanged(indexOf(item));
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        private final ImageView coverView;
        private final TextView vipView;
        private final TextView nameView;
        private final ImageView downloadIcon;
        private final CircleProgressBar progressView;
        private final View selectedView;
        private final LinearLayout divideLayout;
        private final ImageView favoriteIcon;

        ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.iv_show);
            vipView = itemView.findViewById(R.id.tv_vip);
            nameView = itemView.findViewById(R.id.tv_name);
            downloadIcon = itemView.findViewById(R.id.iv_download);
            progressView = itemView.findViewById(R.id.pb_download);
            selectedView = itemView.findViewById(R.id.view_selected);
            divideLayout = itemView.findViewById(R.id.ll_divide);
            favoriteIcon = itemView.findViewById(R.id.iv_favorite);
        }

        void bind(int position, SkyFilterBean item) {
            GlideLoader.load(SkyConfigUtil.hasCover(item) ? SkyConfigUtil.getCoverPath(item)
                    : SkyConfigUtil.getCoverUrl(item)).into(coverView);
            boolean locked = !item.free && !ProManager.isProUnlocked();
            vipView.setVisibility(locked ? View.VISIBLE : View.GONE);
            nameView.setText(item.showName);
            nameView.setBackgroundColor(Color.parseColor(TextUtils.isEmpty(item.colorString) ? colors[0] : item.colorString));
            selectedView.setVisibility(item == selectedItem ? View.VISIBLE : View.GONE);
            // position is the adapter position, so as a list index it names the next sky. The
            // divider shows after the last favourite in a run.
            SkyFilterBean next = getItem(position);
            divideLayout.setVisibility(item.favorite && (next == null || !next.favorite) ? View.VISIBLE : View.GONE);
            // The favourite mark is hidden on locked skies, where the vip label shows instead.
            favoriteIcon.setVisibility(item.favorite && !locked ? View.VISIBLE : View.GONE);
            DownloadState state = SkyConfigUtil.resolveResourceState(item);
            downloadIcon.setVisibility(state == DownloadState.FAIL ? View.VISIBLE : View.GONE);
            progressView.setVisibility(state == DownloadState.ING ? View.VISIBLE : View.GONE);
            progressView.setProgress(item.downloadPro);
            // The position is read at tap time because this row may have moved since it was bound.
            itemView.setOnClickListener(v -> onClick(getAdapterPosition(), item));
        }
    }

    class NoneViewHolder extends RecyclerView.ViewHolder {
        private final View selectedIcon;
        private final TextView nameView;

        NoneViewHolder(@NonNull View itemView) {
            super(itemView);
            selectedIcon = itemView.findViewById(R.id.iv_selected);
            nameView = itemView.findViewById(R.id.tv_name);
        }

        void bind() {
            // The none entry shows as selected whenever no sky is.
            selectedIcon.setVisibility(selectedItem == null ? View.VISIBLE : View.GONE);
            nameView.setSelected(selectedItem == null);
            itemView.setOnClickListener(v -> onClick(0, null));
        }
    }
}

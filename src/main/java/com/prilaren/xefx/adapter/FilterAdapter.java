/*
 * Lists filters behind a leading "none" row: adapter position 0 is that row, and position p shows
 * filters.get(p - 1), which is why positionOf and indexOfCategory add 1. The selection is held as
 * the FilterBean itself and compared by identity, with null meaning the none row. Binding a filter
 * row loads its cover, tags it as locked when it is not free and pro is not unlocked, shows its
 * download state and colours its name by category. A tap goes through handleClick, which either
 * reports a locked item, starts the LUT download, or selects and reports the filter.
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

import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.xefx.bean.FilterBean;
import com.prilaren.xefx.bean.MediaInfo;
import com.prilaren.xefx.util.ProManager;
import com.prilaren.xefx.util.ScreenUtil;
import com.prilaren.xefx.util.ThreadUtil;
import com.prilaren.xefx.util.download.DownloadManager;
import com.prilaren.xefx.util.download.DownloadState;
import com.prilaren.xefx.util.cache.FilterManager;
import com.prilaren.xefx.util.glide.GlideLoader;
import com.prilaren.xefx.view.CircleProgressBar;
import com.ryzenrise.seffct.R;

import java.io.File;
import java.util.List;

public class FilterAdapter extends BaseAdapter<FilterBean> {

    private List<FilterBean> filters;
    private FilterBean selectedFilter;

    /**
     * Category label colours, cycled in order by assignColors. The last one is also the fallback
     * for a bean without a colour.
     */
    private final String[] colors = new String[]{ "#3FC4CA", "#FF8EB3", "#FFA39C", "#81684B",};
    private final String defaultColor = colors[colors.length - 1];

    /**
     * Holds the pro state seen at the last setFilters, so refreshVipState redraws only if pro
     * becomes unlocked later.
     */
    private boolean vipChecked = false;
    private final MediaInfo mediaInfo;

    public FilterAdapter(MediaInfo mediaInfo){
        this.mediaInfo = mediaInfo;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Matches getItemViewType: type 1 for filter rows, and the none row at position 0 for
        // anything else.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter, parent, false);
            return new FilterItemViewHolder(view);
        }
        View noneView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter_none, parent, false);
        return new NoneViewHolder(noneView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Filter rows read position - 1 because the none row takes position 0.
        if (holder instanceof FilterItemViewHolder) {
            ((FilterItemViewHolder) holder).bind(position, filters.get(position - 1));
        } else if (holder instanceof NoneViewHolder) {
            ((NoneViewHolder) holder).bindNone(position);
        }
    }

    @Override
    public int getItemCount() {
        // Adds one for the none row. With no list at all, the none row is not shown either.
        return filters == null ? 0 : filters.size() + 1;
    }

    public void setFilters(List<FilterBean> filters) {
        this.filters = filters;
        // Colours are assigned before the redraw so each bind reads the new colorString.
        assignColors();
        vipChecked = ProManager.isProUnlocked();
        notifyDataSetChanged();
    }

    public void refreshVipState(){
        // Redraws once, on the first change to unlocked, so lock badges disappear; later calls do
        // nothing.
        if(!vipChecked && ProManager.isProUnlocked()){
            notifyDataSetChanged();
            vipChecked = true;
        }
    }

    private void assignColors() {
        if (filters == null || filters.isEmpty()) {
            return;
        }
        // The colour index starts at the first bean's category and steps by one each time a
        // non-favorite bean's category differs from the previous one. Categories A, A, B, C, D, E
        // get colours 0, 0, 1, 2, 3, 0. Favorites are skipped and keep any colorString they
        // already had.
        int index = 0;
        String category = filters.get(0).category;
        for (FilterBean bean : filters) {
            if (bean.favorite) {
                continue;
            }
            if (bean.category != null && !bean.category.equals(category)) {
                category = bean.category;
                index += 1;
            }
            bean.colorString = colors[index % colors.length];
        }
    }

    public FilterBean getFilter(int position) {
        // Takes an index into the filter list, not an adapter position, so no offset is applied.
        if (position < 0 || position >= filters.size()) {
            return null;
        }
        return filters.get(position);
    }

    public int indexOfCategory(String category) {
        for (int i = 0; i < filters.size(); i++) {
            // Returns the first match plus one, which is an adapter position.
            if (filters.get(i).category.equals(category)) {
                return i + 1;
            }
        }
        return -1;
    }

    public void selectFilter(FilterBean filterBean) {
        updateSelection(filterBean);
    }

    public int positionOf(FilterBean filterBean) {
        if (filters == null) {
            return -1;
        }
        if (filterBean == null) {
            // A null bean maps to position 0, the none row.
            return 0;
        }
        for (int i = 0; i < filters.size(); i++) {
            // Compares by identity, so an equal but distinct bean is not found and gives -1.
            if (filterBean == filters.get(i)) {
                return i + 1;
            }
        }
        return -1;
    }

    public void notifyFilterChanged(FilterBean filterBean) {
        if (filterBean == null || filters == null) {
            return;
        }
        // When the bean is found at p, row p is announced as inserted and the rows after it are
        // rebound. With 5 filters and p = 2, that is 3 rows starting at 3. If the bean is not
        // found, p is -1 and then 0, so all size + 1 rows are rebound.
        int position = positionOf(filterBean);
        if (position > 0) {
            notifyItemInserted(position);
        }
        position++;
        int rangeCount = filters.size() + 1 - position;
        if (rangeCount > 0) {
            notifyItemRangeChanged(position, rangeCount);
        }
    }

    public void notifyPositionRemoved(int pos) {
        if (pos > 0) {
            notifyItemRemoved(pos);
        }
        if (filters == null) {
            return;
        }
        // The rows on both sides of pos are rebound because each holder captured its position in
        // its click listener and right margin.
        if (pos > 0) {
            notifyItemRangeChanged(0, pos);
        }
        int rangeCount = filters.size() + 1 - pos;
        if (rangeCount > 0) {
            notifyItemRangeChanged(pos, rangeCount);
        }
    }

    public void selectAndNotify(FilterBean filterBean) {
        int pos = updateSelection(filterBean);
        // The click counts as locked when the filter is paid and pro is not unlocked, the same
        // test bind uses for the badge.
        boolean vip = filterBean != null && !filterBean.free && !ProManager.isProUnlocked();
        if (listener != null) {
            listener.onItemClickWithLock(pos, filterBean, vip);
        }
    }

    class NoneViewHolder extends RecyclerView.ViewHolder {

        private View selectedIcon;
        private TextView nameView;

        NoneViewHolder(View itemView) {
            super(itemView);
            selectedIcon = itemView.findViewById(R.id.iv_selected);
            nameView = itemView.findViewById(R.id.tv_name);
        }

        public void bindNone(int pos) {
            // The none row counts as selected while selectedFilter is null.
            boolean selected = isSelected(null);
            selectedIcon.setVisibility(selected ? View.VISIBLE : View.GONE);
            nameView.setSelected(selected);
            itemView.setOnClickListener(v -> onNoneClicked(pos, v));
        }

        private void onNoneClicked(int pos, View v) {
            updateSelection(null);
            if (listener != null) {
                listener.onItemClickWithLock(pos, null, false);
            }
        }
    }

    private int updateSelection(FilterBean filterBean){
        // The old position is found before selectedFilter changes, and both rows rebind so the
        // highlight moves. The result is -1 when the bean is not in the list.
        int oldPos = positionOf(selectedFilter);
        int pos = positionOf(filterBean);
        selectedFilter = filterBean;
        notifyItemChanged(oldPos);
        notifyItemChanged(pos);
        return pos;
    }

    class FilterItemViewHolder extends RecyclerView.ViewHolder {

        private ImageView showImage;
        private TextView vipView;
        private TextView nameView;

        private ImageView downloadIcon;
        private CircleProgressBar progressBar;

        private View selectedView;

        private LinearLayout divideLayout;
        private ImageView favoriteIcon;

        FilterItemViewHolder(View itemView) {
            super(itemView);
            showImage = itemView.findViewById(R.id.iv_show);
            vipView = itemView.findViewById(R.id.tv_vip);
            nameView = itemView.findViewById(R.id.tv_name);

            downloadIcon = itemView.findViewById(R.id.iv_download);
            progressBar = itemView.findViewById(R.id.pb_download);

            selectedView = itemView.findViewById(R.id.view_selected);

            divideLayout = itemView.findViewById(R.id.ll_divide);
            favoriteIcon = itemView.findViewById(R.id.iv_favorite);
        }

        void bind(int pos, FilterBean bean) {
            if (bean == null) {
                return;
            }
            // Calls the bean's event method with the media type each time the row is bound.
            bean.sendFirebaseResEvent(mediaInfo.mediaType, "展示");
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            // The last row gets a 10 dp right margin and the others 3 dp.
            lp.rightMargin = ScreenUtil.dpToPx(pos == getItemCount() - 1 ? 10.0f : 3.0f);
            itemView.setLayoutParams(lp);

            // A stored cover image is used before the remote URL.
            String coverPath = FilterManager.hasCoverImage(bean) ?
                    FilterManager.getCoverPath(bean) : FilterManager.getCoverUrl(bean);
            GlideLoader.load(coverPath).into(showImage);
            boolean vip = !bean.free && !ProManager.isProUnlocked();
            vipView.setVisibility(vip ? View.VISIBLE : View.GONE);
            nameView.setText(bean.showName);
            nameView.setBackgroundColor(Color.parseColor(TextUtils.isEmpty(bean.colorString) ?
                    defaultColor : bean.colorString));
            boolean selected = isSelected(bean);
            selectedView.setVisibility(selected ? View.VISIBLE : View.GONE);
            divideLayout.setVisibility(isLastFavorite(bean) ? View.VISIBLE : View.GONE);
            favoriteIcon.setVisibility(bean.favorite && !vip ? View.VISIBLE : View.GONE);
            // A LUT already on disk counts as SUCCESS whatever the download manager reports;
            // otherwise the state is looked up by the LUT URL. The click handler captures this
            // value, so it holds until the row is rebound.
            DownloadState state = FilterManager.hasLutImage(bean) ? DownloadState.SUCCESS :
                    DownloadManager.getInstance().getState(FilterManager.getLutUrl(bean));
            updateDownloadState(state);
            progressBar.setProgress(bean.downloadPro);

            itemView.setOnClickListener(v -> handleClick(bean, vip, pos, state, v));
        }

        private void handleClick(FilterBean bean, boolean vip, int pos, DownloadState state, View v) {
            bean.sendFirebaseResEvent(mediaInfo.mediaType, "点击");
            // A tap on the current selection does nothing beyond the event call.
            if (isSelected(bean)) {
                return;
            }
            if (vip) {
                // A locked filter is reported with the lock flag true and is not selected.
                if (listener != null) {
                    listener.onItemClickWithLock(pos, bean, true);
                }
                return;
            }
            if (state == DownloadState.ING) {
                return;
            }
            // On FAIL, the tap starts the LUT download and returns without selecting. Selection
            // needs a later tap, once the row has rebound with another state.
            if (state == DownloadState.FAIL) {
                String url = FilterManager.getLutUrl(bean);
                File file = FilterManager.getLutFile(bean);
                DownloadManager.getInstance().download(url, url, file, new DownloadManager.DownloadListener() {
                    private long lastUpdateTime;
                    @Override
                    public void update(String urlKey, long currentLength, long totalSize, DownloadState downloadState) {
                        // Progress is a percentage: 512 of 2048 bytes gives 25.
                        bean.downloadPro = (int) (100f * currentLength / totalSize);
                        long now = System.currentTimeMillis();
                        // throttle progress refreshes while downloading
                        if (now - lastUpdateTime < 200 && downloadState == DownloadState.ING) {
                            return;
                        }
                        lastUpdateTime = now;
                        // Only updates in the ING state are dropped within 200 ms, so a final
                        // state always rebinds the row. The rebind reads downloadPro and looks up
                        // the state again.
                        ThreadUtil.runOnMainThread(() -> refreshItem(pos));
                    }

                    private void refreshItem(int pos) {
                        notifyItemChanged(pos);
                    }
                });
                // Shows the progress view at once, before the first callback arrives.
                updateDownloadState(DownloadState.ING);
                return;
            }
            updateSelection(bean);
            if (listener != null) {
                listener.onItemClickWithLock(pos, bean, false);
            }
        }

        /**
         * Any other state leaves both views as they were.
         */
        private void updateDownloadState(DownloadState downloadState) {
            if (downloadState == DownloadState.SUCCESS) {
                downloadIcon.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            } else if (downloadState == DownloadState.FAIL) {
                downloadIcon.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            } else if (downloadState == DownloadState.ING) {
                downloadIcon.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    private boolean isSelected(FilterBean bean) {
        return this.selectedFilter == bean;
    }

    private boolean isLastFavorite(FilterBean bean) {
        if (filters == null) {
            return false;
        }
        FilterBean lastFav = null;
        // Non-favorites before the first favorite are skipped. The scan then keeps the latest
        // favorite and stops at the next non-favorite. For N, F1, F2, N, F3, lastFav is F2, so
        // only F2 shows the divider.
        for (FilterBean fb : filters) {
            if (fb.favorite || lastFav == null) {
                if (fb.favorite) {
                    lastFav = fb;
                }
            } else {
                break;
            }
        }
        return bean == lastFav;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the none row (type 0), and every later position is a filter row (type 1).
        return position == 0 ? 0 : 1;
    }

}

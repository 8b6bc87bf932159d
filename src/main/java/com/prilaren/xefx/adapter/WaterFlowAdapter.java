/*
 * Drives a list of effect items in which row 0 is a fixed "none" entry and rows 1 to n show
 * beanList[position - 1]. setItems stores the list, gives each non-favorite bean a category color
 * and redraws. The selection is kept as a bean reference, where null means the none row, and
 * positionOf turns that reference into an adapter row. Tapping an item does one of three things:
 * it reports a locked item, starts a failed download again, or selects the bean. Selections and
 * locked taps are reported through the inherited listener's onItemClickWithLock. The insert and
 * remove hooks rebind rows because each holder captures its row number at bind time.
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
import com.prilaren.xefx.bean.WaterFlowBean;
import com.prilaren.xefx.util.ProManager;
import com.prilaren.xefx.util.ScreenUtil;
import com.prilaren.xefx.util.ThreadUtil;
import com.prilaren.xefx.util.download.DownloadState;
import com.prilaren.xefx.util.cache.WaterFlowConfigUtil;
import com.prilaren.xefx.util.glide.GlideLoader;
import com.prilaren.xefx.view.CircleProgressBar;
import com.ryzenrise.seffct.R;

import java.util.List;

public class WaterFlowAdapter extends BaseAdapter<WaterFlowBean> {

    /**
     * Category colors are used in cycle order; the last entry also serves as the fallback when a
     * bean has no colorString.
     */
    private final String[] colors = new String[]{"#3FC4CA", "#FF8EB3", "#FFA39C", "#81684B"};
    private final String defaultColor = colors[colors.length - 1];

    private final MediaInfo mediaInfo;
    private List<WaterFlowBean> beanList;
    /**
     * Compared by identity, not equals; null stands for the none row at position 0.
     */
    private WaterFlowBean selectedBean;

    private boolean isPro = false;

    public WaterFlowAdapter(MediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
        selectedPosition = 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // getItemViewType returns 1 for every row after 0, so only row 0 gets the none layout.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter, parent, false);
            return new ItemViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter_none, parent, false);
            return new NoneViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Subtract 1 because row 0 is the none entry and has no bean.
        if (holder instanceof ItemViewHolder){
            ((ItemViewHolder) holder).bind(position, beanList.get(position - 1));
        } else if (holder instanceof NoneViewHolder) {
            ((NoneViewHolder) holder).bind(position);
        }
    }

    @Override
    public int getItemCount() {
        // The extra 1 is the none row; while no list has been set the count is 0, so even the none
        // row is hidden.
        return beanList == null ? 0 : beanList.size() + 1;
    }

    public void setItems(List<WaterFlowBean> beans) {
        beanList = beans;
        // Colors must be written onto the beans before notifyDataSetChanged, because bind reads
        // colorString.
        assignColors();
        isPro = ProManager.isProUnlocked();
        notifyDataSetChanged();
    }

    /**
     * Walks the beans in order, skipping null and favorite beans, and moves to the next color
     * whenever a bean's category differs from the previous one counted; for categories
     * A,A,B,C,C,D,E the indexes are 0,0,1,2,2,3 and then 4 % 4 = 0, which wraps back to the first
     * color.
     */
    private void assignColors() {
        if (beanList == null || beanList.isEmpty()) {
            return;
        }
        int colorIndex = 0;
        String category = beanList.get(0).category;
        for (WaterFlowBean bean : beanList) {
            if (bean == null){
                continue;
            }
            // Favorites are skipped so they neither take a color nor break a category run; they
            // keep whatever colorString they already carry.
            if (bean.favorite){
                continue;
            }
            if (!bean.category.equals(category)){
                category = bean.category;
                ++colorIndex;
            }
            bean.colorString = colors[colorIndex % colors.length];
        }
    }

    public void selectBean(WaterFlowBean bean) {
        updateSelection(bean);
    }

    /**
     * Returns the adapter row of the bean by identity, that is its list index + 1; null maps to
     * the none row 0, and -1 means no list is set or the bean is not found.
     */
    public int positionOf(WaterFlowBean bean){
        if (beanList == null){
            return -1;
        }
        if (bean == null){
            return 0;
        }
        for (int i = 0; i < beanList.size(); ++i){
            if (bean == beanList.get(i)){
                return i + 1;
            }
        }
        return -1;
    }

    public void onBeanInserted(WaterFlowBean bean){
        if (bean == null || beanList == null){
            return;
        }

        int position = positionOf(bean);
        if (position > 0){
            notifyItemInserted(position);
        }
        // Every row after the inserted one shifts by one, so those rows are rebound to refresh the
        // positions and the last-row margin captured in bind; if the bean was not found (-1) this
        // becomes 0 and every row is refreshed.
        position += 1;
        if (getItemCount() - position > 0){
            notifyItemRangeChanged(position, getItemCount() - position);
        }
    }

    /**
     * Rows both before and after the removed one are rebound, because each holder's click handler
     * and margin depend on the position it was bound with.
     */
    public void onItemRemoved(int position){
        if (position > 0){
            notifyItemRemoved(position);
        }
        if (beanList == null){
            return;
        }
        if (position > 0){
            notifyItemRangeChanged(0, position);
        }
        if (getItemCount() - position > 0){
            notifyItemRangeChanged(position, getItemCount() - position);
        }
    }

    public void onItemSelected(WaterFlowBean bean){
        int position = updateSelection(bean);
        // This local lock flag shadows the field and is recomputed from the current pro state for
        // this one report.
        boolean isPro = bean != null && bean.proItem() && !ProManager.isProUnlocked();
        if (listener != null){
            listener.onItemClickWithLock(position, bean, isPro);
        }
    }

    /**
     * @return 返回选择的bean的新的position
     */
    private int updateSelection(WaterFlowBean bean){
        // The old row must be resolved before selectedBean is overwritten; both rows are then
        // rebound, so the old one loses its highlight and the new one gains it.
        int oldPosition = positionOf(selectedBean);
        int position = positionOf(bean);
        selectedBean = bean;
        notifyItemChanged(oldPosition);
        notifyItemChanged(position);
        return position;
    }

    private boolean isSelected(WaterFlowBean bean){
        return selectedBean == bean;
    }

    /**
     * Scans from the start and stops at the first non-favorite after a favorite has been seen, so
     * it finds the last favorite of the first run of favorites; for [plain, fav, fav, plain, fav]
     * only index 2 matches, and with no favorites the answer is false for any non-null bean.
     */
    private boolean isLastFavorite(WaterFlowBean bean){
        if (beanList == null){
            return false;
        }
        WaterFlowBean lastFavorite = null;
        for (WaterFlowBean item : beanList){
            if (item.favorite || lastFavorite == null){
                if (item.favorite){
                    lastFavorite = item;
                }
                continue;
            }
            break;
        }
        return bean == lastFavorite;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    class ItemViewHolder extends RecyclerView.ViewHolder{
        private ImageView coverView;
        private TextView vipView;
        private TextView nameView;
        private CircleProgressBar progressView;
        private ImageView downloadIcon;
        private View selectedView;
        private LinearLayout divideLayout;
        private ImageView favoriteIcon;

        ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.iv_show);
            vipView = itemView.findViewById(R.id.tv_vip);
            nameView = itemView.findViewById(R.id.tv_name);
            progressView = itemView.findViewById(R.id.pb_download);
            downloadIcon = itemView.findViewById(R.id.iv_download);
            selectedView = itemView.findViewById(R.id.view_selected);
            divideLayout = itemView.findViewById(R.id.ll_divide);
            favoriteIcon = itemView.findViewById(R.id.iv_favorite);
        }

        void bind(int position, WaterFlowBean bean){
            if (bean == null){
                return;
            }
            bean.sendFirebaseResEvent(mediaInfo.mediaType, "展示");

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            // The last row gets 10dp on its right instead of 3dp, so the end of the list has extra
            // space.
            params.rightMargin = ScreenUtil.dpToPx(position == getItemCount() - 1 ? 10.0f : 3.0f);
            itemView.setLayoutParams(params);

            String coverUrl;
            // A locally cached cover path is used when present; otherwise the cover is loaded from
            // its remote URL.
            if (WaterFlowConfigUtil.hasCover(bean)){
                coverUrl = WaterFlowConfigUtil.getCoverPath(bean);
            } else {
                coverUrl = WaterFlowConfigUtil.getCoverUrl(bean);
            }
            GlideLoader.load(coverUrl).into(coverView);

            boolean locked = bean.proItem() && !ProManager.isProUnlocked();
            vipView.setVisibility(locked ? View.VISIBLE : View.GONE);

            nameView.setText(bean.displayName);
            nameView.setBackgroundColor(Color.parseColor(TextUtils.isEmpty(bean.colorString) ? defaultColor : bean.colorString));
            selectedView.setVisibility(isSelected(bean) ? View.VISIBLE : View.GONE);

            divideLayout.setVisibility(isLastFavorite(bean) ? View.VISIBLE : View.GONE);
            // The favorite icon is hidden on locked items, where the vip badge shows instead.
            favoriteIcon.setVisibility(bean.favorite && !locked ? View.VISIBLE : View.GONE);

            // Only SUCCESS hides both indicators and only ING shows progress; every other state
            // shows the download icon.
            DownloadState downloadState = WaterFlowConfigUtil.getMaterialState(bean);
            if (downloadState == DownloadState.SUCCESS){
                downloadIcon.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);
            } else if (downloadState == DownloadState.ING){
                downloadIcon.setVisibility(View.GONE);
                progressView.setVisibility(View.VISIBLE);
                progressView.setProgress(bean.downloadPro);
            } else {
                downloadIcon.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.GONE);
            }
            // position and downloadState are captured now, so a later list change needs a rebind
            // for clicks to use fresh values.
            itemView.setOnClickListener(v -> onItemClicked(bean, locked, position, downloadState, v));
        }

        private void onItemClicked(WaterFlowBean bean, boolean locked, int position, DownloadState downloadState, View v) {
            bean.sendFirebaseResEvent(mediaInfo.mediaType, "点击");
            // Tapping the item that is already selected does nothing beyond the event.
            if (isSelected(bean)){
                // 同一个就不处理了
                return;
            }

            // A locked tap is reported with the lock flag and leaves the selection unchanged.
            if (locked) {
                if (listener != null){
                    listener.onItemClickWithLock(position, bean, true);
                }
            } else {
                if (downloadState == DownloadState.ING){
                    return;
                }
                // A failed download is started again instead of selecting the item; the rebind
                // shows the new state, and the user must tap again once it has finished.
                if (downloadState == DownloadState.FAIL){
                    WaterFlowConfigUtil.downloadMaterial(bean, (materialName, curBytes, total, responseResult) ->
                            onDownloadProgress(bean, position, materialName, curBytes, total, responseResult)
                    );
                    notifyItemChanged(position);
                    return;
                }
                updateSelection(bean);
                if (listener != null){
                    listener.onItemClickWithLock(position, bean, false);
                }
            }
        }

        private void onDownloadProgress(WaterFlowBean bean, int position, String materialName, long curBytes, long total, DownloadState responseResult) {
            // The percentage uses float division, so 512 of 2048 bytes gives 25.
            bean.downloadPro = (int) (curBytes * 100f / total);
            // RecyclerView change notifications belong on the main thread, and the download
            // callback is not assumed to arrive there.
            ThreadUtil.runOnMain(() ->
                    refreshItem(position)
            );
        }

        private void refreshItem(int position) {
            notifyItemChanged(position);
        }
    }

    class NoneViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private View selectedIcon;

        NoneViewHolder(@NonNull View itemView) {
            super(itemView);
            selectedIcon = itemView.findViewById(R.id.iv_selected);
            nameView = itemView.findViewById(R.id.tv_name);
        }

        public void bind(int position) {
            // The none row counts as selected exactly when no bean is selected.
            boolean selected = isSelected(null);
            selectedIcon.setVisibility(selected ? View.VISIBLE : View.GONE);
            nameView.setSelected(selected);
            itemView.setOnClickListener(view -> onNoneClicked(position, view));
        }

        private void onNoneClicked(int position, View view) {
            // Passing null moves the highlight to row 0 through positionOf(null).
            updateSelection(null);
            if (listener != null) {
                listener.onItemClickWithLock(position, null, false);
            }
        }
    }

}

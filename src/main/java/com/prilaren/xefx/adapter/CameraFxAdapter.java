/*
 * Adapter for a list of camera effects with a fixed "none" row at adapter position 0, so the
 * effect at list index k sits at adapter position k+1. setData stores the list and gives each
 * non-favorite effect a label color by category. Each bound row shows a cover, a name on its
 * color, a lock tag, a favorite icon, and a divider after the leading favorites. The selection is
 * held as the bean itself, compared by identity, with null meaning the "none" row. Taps and
 * selectAndNotify report through the inherited listener with a locked flag. After changing fxList
 * in place, callers must call onItemInserted or onItemRemoved so rows rebind with fresh positions.
 */
package com.prilaren.xefx.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.xefx.bean.CameraFxBean;
import com.prilaren.xefx.bean.MediaInfo;
import com.prilaren.xefx.util.ProManager;
import com.prilaren.xefx.util.ScreenUtil;
import com.prilaren.xefx.util.cache.CameraFxManager;
import com.prilaren.xefx.util.glide.GlideLoader;
import com.ryzenrise.seffct.R;

import java.util.List;

/*
 * 特效列表适配器
 *
 */
public class CameraFxAdapter extends BaseAdapter<CameraFxBean> {

    private List<CameraFxBean> fxList;

    private CameraFxBean selectedBean;

    /**
     * Category colors cycle through these four in order. lastColor also serves as the fallback for
     * any effect left without a color by assignColors.
     */
    private final String[] colorPalette = {
            "#3FC4CA",
            "#FF8EB3",
            "#FFA39C",
            "#81684B",
    };

    private final String lastColor = colorPalette[colorPalette.length - 1];
    private final MediaInfo mediaInfo;

    private boolean proUnlocked = false;

    public CameraFxAdapter(MediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType 1 is an effect row and 0 is the "none" row, matching getItemViewType.
        if (viewType == 1) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter, parent, false);
            return new FxItemHolder(itemView);
        }
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter_none, parent, false);
        return new NoneItemHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FxItemHolder) {
            FxItemHolder fxItemHolder = (FxItemHolder) holder;
            // The list index is one less than the adapter position because the "none" row occupies
            // position 0.
            fxItemHolder.bind(position, fxList.get(position - 1));
        } else if (holder instanceof NoneItemHolder) {
            NoneItemHolder noneItemHolder = (NoneItemHolder) holder;
            noneItemHolder.bind(position);
        }
    }

    @Override
    public int getItemCount() {
        // With no data, the "none" row is hidden too; otherwise there is one extra row.
        if (fxList == null) {
            return 0;
        }
        return fxList.size() + 1;
    }

    public void setData(List<CameraFxBean> dataSet) {
        this.fxList = dataSet;
        assignColors();
        proUnlocked = ProManager.isProUnlocked();
        notifyDataSetChanged();
    }

    /**
     * Walks the list, skipping nulls and favorites, and moves to the next palette color whenever
     * the category differs from the last one seen. The starting category is the first entry's. For
     * example, [A favorite, B, B, C] gives both B rows index 1 (#FF8EB3) and C index 2 (#FFA39C);
     * index 4 wraps back to the first color.
     */
    private void assignColors() {
        if (fxList == null || fxList.isEmpty()) {
            return;
        }
        String category = fxList.get(0).category;
        int index = 0;
        for (CameraFxBean bean : fxList) {
            if (bean == null) {
                continue;
            }
            if (bean.favorite) {
                //跳过收藏
                continue;
            }
            if (!bean.category.equals(category)) {
                category = bean.category;
                index += 1;
            }
            bean.colorString = colorPalette[index % colorPalette.length];
        }
    }

    /**
     * 获取项目
     *
     * @param position 项目位置
     * @return 项目
     */
    public CameraFxBean getItem(int position) {
        // Takes a list index, not an adapter position; an out-of-range index returns null.
        if (position >= 0 && position < fxList.size()) {
            return fxList.get(position);
        }
        return null;
    }

    /**
     * 获取类别首次出项的位置
     *
     * @param category 类别
     * @return 位置
     */
    public int findCategoryPosition(String category) {
        // Returns the adapter position (list index + 1) of the first effect in the category, or -1
        // when none matches.
        for (int i = 0; i < fxList.size(); i++) {
            CameraFxBean bean = fxList.get(i);
            if (!bean.category.equals(category)) {
                continue;
            }
            return i + 1;
        }
        return -1;
    }

    public void select(CameraFxBean bean) {
        updateSelection(bean);
    }

    /**
     * Maps a bean to its adapter position by identity. null maps to the "none" row at 0. An equal
     * but distinct instance returns -1, and so does any bean when no list is set.
     */
    public int positionOf(CameraFxBean bean) {
        if (fxList == null) {
            return -1;
        }
        if (bean == null) {
            return 0;
        }
        for (int i = 0; i < fxList.size(); i++) {
            if (bean == fxList.get(i)) {
                return i + 1;
            }
        }
        return -1;
    }

    /**
     * 项目插入数据
     *
     * @param cameraFxBean
     */
    public void onItemInserted(CameraFxBean cameraFxBean) {
        // The bean must already be in fxList. After the insert notice, every later row is rebound
        // because its click handler captured an old position. For example, 5 effects with the new
        // one at index 1 gives position 2, then the range (3, 3), covering rows 3 to 5. When the
        // new bean is last, no range remains, so row size-1 is rebound instead and its end margin
        // drops from 10dp to 3dp.
        if (cameraFxBean == null || fxList == null) {
            return;
        }
        int position = positionOf(cameraFxBean);
        if (position > 0) {
            notifyItemInserted(position);
        }
        position++;
        if (fxList.size() - position + 1 > 0) {
            notifyItemRangeChanged(position, fxList.size() - position + 1);
        } else if (position - 2 > 0) {
            notifyItemChanged(position - 2);
        }
    }

    /**
     * item移除后通知
     *
     * @param position item被移除的位置
     */
    public void onItemRemoved(int position) {
        // position is the adapter position of an effect already removed from fxList. Besides the
        // removal notice, every row before and after it is rebound. For example, 4 effects left
        // after removing row 2 gives ranges (0, 2) and (2, 3), covering rows 0 to 4.
        if (position > 0) {
            notifyItemRemoved(position);
        }
        if (fxList == null) {
            return;
        }
        if (position > 0) {
            notifyItemRangeChanged(0, position);
        }
        position++;
        if (fxList.size() - position + 2 > 0) {
            notifyItemRangeChanged(position - 1, fxList.size() - position + 2);
        }
    }

    /**
     * 选择并通知
     *
     * @param bean 选择的特效
     */
    public void selectAndNotify(CameraFxBean bean) {
        // Unlike a tap, this moves the selection even to a locked pro effect, then reports the
        // lock state to the listener; a null bean selects the "none" row.
        int position = updateSelection(bean);
        boolean lockHit = bean != null && bean.proItem() && !ProManager.isProUnlocked();
        if (listener != null) {
            listener.onItemClickWithLock(position, bean, lockHit);
        }
    }

    private int updateSelection(CameraFxBean bean) {
        // Both the old and the new row are rebound, so one loses and the other gains the selected
        // mark; returns the new adapter position.
        int prePos = positionOf(selectedBean);
        int position = positionOf(bean);
        selectedBean = bean;
        notifyItemChanged(prePos);
        notifyItemChanged(position);
        return position;
    }

    private boolean isSelected(CameraFxBean bean) {
        return selectedBean == bean;
    }

    /**
     * Finds the last favorite of the first run of favorites, because the scan stops at the first
     * non-favorite seen after a favorite. For example, [F1, F2, N1, F3] makes F2 the last
     * favorite, so only F2 shows the divider.
     */
    private boolean isLastFavorite(CameraFxBean bean) {
        if (fxList == null) {
            return false;
        }
        CameraFxBean lastFavorite = null;
        for (CameraFxBean item : fxList) {
            if (!item.favorite && lastFavorite != null) {
                //已经不是收藏项
                return bean == lastFavorite;
            }
            if (item.favorite) {
                lastFavorite = item;
            }
        }
        return bean == lastFavorite;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }


    /* ╔═════════════╦══════════════════════════════════════════╗
     * ║ 类          ║ NoneItemHolder
     * ╟─────────────╨──────────────────────────────────────────╗
     * ║ 功能: 不选
     * ╚════════════════════════════════════════════════════════╝
     */
    class NoneItemHolder extends RecyclerView.ViewHolder {
        private View selectedMark;
        private TextView nameView;

        NoneItemHolder(View itemView) {
            super(itemView);
            selectedMark = itemView.findViewById(R.id.iv_selected);
            nameView = itemView.findViewById(R.id.tv_name);
        }

        public void bind(int position) {
            boolean selected = isSelected(null);
            selectedMark.setVisibility(selected ? View.VISIBLE : View.GONE);
            nameView.setSelected(selected);
            itemView.setOnClickListener(v -> onClick(position, v));
        }

        /**
         * Selects the "none" row and always reports it as unlocked.
         */
        private void onClick(int position, View v) {
            updateSelection(null);
            if (listener != null) {
                listener.onItemClickWithLock(position, null, false);
            }
        }
    }


    /* ╔═════════════╦══════════════════════════════════════════╗
     * ║ 类          ║ FxItemHolder
     * ╟─────────────╨──────────────────────────────────────────╗
     * ║ 功能: 特效项目
     * ╚════════════════════════════════════════════════════════╝
     */
    class FxItemHolder extends RecyclerView.ViewHolder {

        private ImageView thumbnail;
        private ImageView downloadIcon;
        private ProgressBar downloadProgress;
        private TextView vipTag;
        private TextView nameView;
        private View selectedMark;
        private ImageView favoriteIcon;
        private LinearLayout divider;

        FxItemHolder(View itemView) {
            super(itemView);

            thumbnail = itemView.findViewById(R.id.iv_show);
            vipTag = itemView.findViewById(R.id.tv_vip);
            nameView = itemView.findViewById(R.id.tv_name);
            downloadProgress = itemView.findViewById(R.id.pb_download);
            downloadIcon = itemView.findViewById(R.id.iv_download);
            selectedMark = itemView.findViewById(R.id.view_selected);
            favoriteIcon = itemView.findViewById(R.id.iv_favorite);
            divider = itemView.findViewById(R.id.ll_divide);
        }

        /**
         * 绑定数据
         *
         * @param position
         * @param cameraFxBean
         */
        void bind(int position, CameraFxBean cameraFxBean) {
            if (cameraFxBean == null) {
                return;
            }
            // A display event is sent on every bind, so rebinding after inserts, removals or
            // selection changes sends it again.
            cameraFxBean.sendFirebaseResEvent(mediaInfo.mediaType, "展示");
            RecyclerView.LayoutParams itemLp = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            // The last row gets a 10dp end margin; all others get 3dp.
            int rm = getItemCount() - 1 == position ? 10 : 3;
            itemLp.rightMargin = ScreenUtil.dpToPx(rm);
            itemView.setLayoutParams(itemLp);

            String path = CameraFxManager.getCoverPath(cameraFxBean);
            GlideLoader.load(path).into(thumbnail);
            boolean locked = false;
            // A row is locked when it is a pro effect and pro is not unlocked. Locked rows show
            // the VIP tag and hide the favorite icon.
            if (cameraFxBean.proItem() && !ProManager.isProUnlocked()) {
                vipTag.setVisibility(View.VISIBLE);
                locked = true;
            } else {
                vipTag.setVisibility(View.GONE);
            }
            nameView.setText(cameraFxBean.name);
            String colorString = TextUtils.isEmpty(cameraFxBean.colorString) ? lastColor : cameraFxBean.colorString;
            nameView.setBackgroundColor(Color.parseColor(colorString));
            selectedMark.setVisibility(isSelected(cameraFxBean) ? View.VISIBLE : View.GONE);
            divider.setVisibility(isLastFavorite(cameraFxBean) ? View.VISIBLE : View.GONE);

            this.favoriteIcon.setVisibility(cameraFxBean.favorite && !locked ? View.VISIBLE : View.GONE);

            downloadIcon.setVisibility(View.GONE);
            downloadProgress.setVisibility(View.GONE);
            boolean finalLocked = locked;
            // The handler captures position and lock state at bind time, which is why the insert
            // and remove notices rebind neighbouring rows.
            itemView.setOnClickListener(v -> onItemClick(cameraFxBean, finalLocked, position, v));
        }

        private void onItemClick(CameraFxBean cameraFxBean, boolean finalLocked, int position, View v) {
            // The click event is sent before the selected check, so re-tapping the selected effect
            // still logs it but changes nothing else.
            cameraFxBean.sendFirebaseResEvent(mediaInfo.mediaType, "点击");
            if (isSelected(cameraFxBean)) {
                return;
            }
            // A locked tap reports to the listener without moving the selection.
            if (finalLocked) {
                if (listener != null) {
                    listener.onItemClickWithLock(position, cameraFxBean, true);
                }
            } else {
                updateSelection(cameraFxBean);
                if (listener != null) {
                    listener.onItemClickWithLock(position, cameraFxBean, false);
                }
            }
        }


    }
}

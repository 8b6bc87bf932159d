/*
 * Feeds a RecyclerView with EffectBean items that sit behind a "none" row at adapter position 0.
 * It colors name labels by category runs and tracks the selection by item reference, with null
 * standing for the none row. Each item row also shows the download state reported by
 * EffectConfigUtil.checkResources. A tap on an item in the FAIL state starts a download, whose
 * progress callback stores a percentage in downloadPro and posts a row refresh to the main thread.
 * Taps in the ING state are ignored, and any other state selects the item and reports it to the
 * inherited listener.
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

import com.prilaren.xefx.bean.EffectBean;
import com.prilaren.xefx.bean.MediaInfo;
import com.prilaren.xefx.util.ProManager;
import com.prilaren.xefx.util.ScreenUtil;
import com.prilaren.xefx.util.ThreadUtil;
import com.prilaren.xefx.util.download.DownloadState;
import com.prilaren.xefx.util.cache.EffectConfigUtil;
import com.prilaren.xefx.util.glide.GlideLoader;
import com.prilaren.xefx.view.CircleProgressBar;
import com.ryzenrise.seffct.R;

import java.util.List;

public class EffectAdapter extends BaseAdapter<EffectBean> {

    /**
     * Label palette used in turn for each category run; its last entry is also the fallback color.
     */
    private final String[] colors = {
            "#3FC4CA", "#FF8EB3", "#FFA39C",
            "#81684B",
    };
    private final String defaultColor = colors[colors.length - 1];

    private List<EffectBean> effects;
    /**
     * Null means the none row is selected, matching positionOf(null) == 0.
     */
    private EffectBean selectedEffect;
    private boolean vipUser = false;

    private final MediaInfo mediaInfo;

    /**
     * selectedPosition is inherited, but the selection in this class is tracked through
     * selectedEffect.
     */
    public EffectAdapter(MediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
        selectedPosition = 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter, parent, false);
            return new EffectItemHolder(view);
        }

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter_none, parent, false);
        return new EffectNoneHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Position 1 binds effects.get(0), because row 0 is the none entry.
        if (holder instanceof EffectItemHolder) {
            ((EffectItemHolder) holder).bindItem(position, effects.get(position - 1));
        } else if (holder instanceof EffectNoneHolder) {
            ((EffectNoneHolder) holder).bind(position);
        }
    }

    @Override
    public int getItemCount() {
        // Gives no rows until setEffects is called; an empty list yields just the none row.
        return effects == null ? 0 : effects.size() + 1;
    }

    /**
     * The list is kept by reference, so later changes to it must go through notifyEffectAdded or
     * notifyEffectRemoved.
     */
    public void setEffects(List<EffectBean> effects) {
        this.effects = effects;
        assignColors();
        vipUser = ProManager.isProUnlocked();
        notifyDataSetChanged();
    }

    /**
     * The color index starts at 0 and goes up each time a non-favorite's category differs from the
     * previous one seen, wrapping by modulo. For example, categories A, B, B, C give colors 0, 1,
     * 1, 2.
     */
    private void assignColors() {
        if (effects == null || effects.isEmpty()) {
            return;
        }

        String cate = effects.get(0).category;
        int index = 0;
        for (EffectBean effect : effects) {
            // Favorites and nulls get no color and don't advance the index.
            if (effect == null || effect.favorite) {
                continue;
            }
            if (!effect.category.equals(cate)) {
                cate = effect.category;
                index++;
            }
            effect.colorString = colors[index % colors.length];
        }
    }

    /**
     * Takes a list index, not an adapter position, so getEffect(0) returns the item shown at row
     * 1. Any index outside the list returns null.
     */
    public EffectBean getEffect(int position) {
        if (position < 0 || position >= effects.size()) {
            return null;
        }
        return effects.get(position);
    }

    /**
     * Returns the adapter row of the first effect in the category, so a first match at list index
     * 3 gives 4. Without a match it returns -1.
     */
    public int indexOfCategory(String category) {
        for (int i = 0; i < effects.size(); i++) {
            if (effects.get(i).category.equals(category)) {
                return i + 1;
            }
        }
        return -1;
    }

    public void selectEffect(EffectBean eb) {
        updateSelection(eb);
    }

    /**
     * Matches by reference. Null gives 0, a contained item gives its index plus one, and an item
     * that is not found, or any item when no list is set, gives -1.
     */
    public int positionOf(EffectBean eb) {
        if (effects == null) {
            return -1;
        }
        if (eb == null) {
            return 0;
        }
        for (int i = 0; i < effects.size(); i++) {
            if (eb == effects.get(i)) {
                return i + 1;
            }
        }
        return -1;
    }

    /**
     * Call this after the item is in the list. Example: with 5 effects and the new one at index 4,
     * row 5 is inserted, pos becomes 6, and last is 0, so no range refresh is needed.
     */
    public void notifyEffectAdded(EffectBean eb) {
        if (eb == null || this.effects == null) {
            return;
        }

        int pos = positionOf(eb);
        if (pos > 0) {
            notifyItemInserted(pos);
        }

        pos += 1;
        int last = effects.size() + 1 - pos;
        if (last > 0) {
            notifyItemRangeChanged(pos, last);
        }
    }

    /**
     * position is an adapter row that has already been removed from the list. The rows before it
     * and all rows from it to the end are marked changed, so captured positions and the last-row
     * margin are rebound.
     */
    public void notifyEffectRemoved(int position) {
        if (position > 0) {
            notifyItemRemoved(position);
        }

        if (effects == null) {
            return;
        }

        if (position > 0) {
            notifyItemRangeChanged(0, position);
        }

        int last = effects.size() + 1 - position;
        if (last > 0) {
            notifyItemRangeChanged(position, last);
        }
    }

    /**
     * The lock flag is true only for a non-free effect while pro is not unlocked, and null is
     * never locked.
     */
    public void dispatchSelection(EffectBean effectBean) {
        int newPos = updateSelection(effectBean);

        boolean vip = effectBean != null && !effectBean.free && !ProManager.isProUnlocked();
        if (listener != null) {
            listener.onItemClickWithLock(newPos, effectBean, vip);
        }
    }

    /**
     * Old and new positions are taken before selectedEffect changes, so both rows redraw with the
     * right highlight. The method returns -1 when the item is not listed.
     */
    private int updateSelection(EffectBean newEb) {
        int oldPos = positionOf(selectedEffect);
        int newPos = positionOf(newEb);

        selectedEffect = newEb;
        notifyItemChanged(oldPos);
        notifyItemChanged(newPos);

        return newPos;
    }

    private boolean isSelected(EffectBean eb) {
        return selectedEffect == eb;
    }

    /**
     * Looks only at the leading run of favorites and stops at the first non-favorite after one is
     * found. The divider goes under the last favorite of that run.
     */
    private boolean isLastFavorite(EffectBean eb) {
        if (effects == null) {
            return false;
        }

        EffectBean lastFavorite = null;
        for (EffectBean b : effects) {
            if (!b.favorite && lastFavorite != null) {
                break;
            }
            if (b.favorite) {
                lastFavorite = b;
            }
        }
        return eb == lastFavorite;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the "none" entry
        return position == 0 ? 0 : 1;
    }

    /**
     * Item row, which adds a download icon and a circular progress bar to the thumbnail, badge,
     * name and selection views.
     */
    class EffectItemHolder extends RecyclerView.ViewHolder {
        private ImageView thumbView;
        private TextView vipView;
        private TextView nameView;
        private CircleProgressBar progressBar;
        private ImageView downloadIcon;
        private View selectedView;
        private LinearLayout divider;
        private ImageView favoriteView;

        EffectItemHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.iv_show);
            vipView = itemView.findViewById(R.id.tv_vip);
            nameView = itemView.findViewById(R.id.tv_name);
            progressBar = itemView.findViewById(R.id.pb_download);
            downloadIcon = itemView.findViewById(R.id.iv_download);
            selectedView = itemView.findViewById(R.id.view_selected);
            divider = itemView.findViewById(R.id.ll_divide);
            favoriteView = itemView.findViewById(R.id.iv_favorite);
        }

        void bindItem(int position, EffectBean effect) {
            if (effect == null) {
                return;
            }
            // Logs a resource event with the media type on every bind.
            effect.sendFirebaseResEvent(mediaInfo.mediaType, "展示");

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            // Only the last row gets the wider 10dp right margin, while the others get 3dp.
            float dp = position == getItemCount() - 1 ? 10.0f : 3.0f;
            params.rightMargin = ScreenUtil.dpToPx(dp);
            itemView.setLayoutParams(params);

            // A locally cached cover path is used when one exists; otherwise the remote cover URL
            // is loaded.
            String path = EffectConfigUtil.hasCover(effect) ? EffectConfigUtil.getCoverPath(effect) : EffectConfigUtil.getCoverUrl(effect);
            GlideLoader.load(path).into(thumbView);

            // Computed at bind time from ProManager, not from the vipUser field.
            boolean vip =  !effect.free && !ProManager.isProUnlocked();
            vipView.setVisibility(vip ? View.VISIBLE : View.GONE);

            nameView.setText(effect.getDisplayNameByLanguage());
            String colorStr = TextUtils.isEmpty(effect.colorString) ? defaultColor : effect.colorString;
            nameView.setBackgroundColor(Color.parseColor(colorStr));

            selectedView.setVisibility(isSelected(effect) ? View.VISIBLE : View.GONE);
            divider.setVisibility(isLastFavorite(effect) ? View.VISIBLE : View.GONE);

            favoriteView.setVisibility(effect.favorite && !vip ? View.VISIBLE : View.GONE);

            // SUCCESS hides both the icon and the progress bar, and ING shows progress from
            // downloadPro. Every other state shows the download icon.
            DownloadState downloadState = EffectConfigUtil.checkResources(effect);
            if (downloadState == DownloadState.SUCCESS) {
                downloadIcon.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            } else if (downloadState == DownloadState.ING) {
                downloadIcon.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(effect.downloadPro);
            } else {
                downloadIcon.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }

            // The handler captures vip, position and downloadState as of this bind, so the row
            // must be rebound before a tap sees a newer state.
            itemView.setOnClickListener(v -> onItemClick(effect, vip, position, downloadState, v));
        }

        /**
         * Checks run in order: tapping the selected effect does nothing, and a locked effect is
         * reported with lock true. An effect in the ING state is ignored, while one in the FAIL
         * state starts a download. Anything else becomes selected and is reported with lock false.
         */
        private void onItemClick(EffectBean effect, boolean vip, int position, DownloadState downloadState, View view) {
            effect.sendFirebaseResEvent(mediaInfo.mediaType, "点击");
            if (isSelected(effect)) {
                return;
            }

            if (vip) {
                if (listener != null) {
                    listener.onItemClickWithLock(position, effect, true);
                }
                return;
            }

            if (downloadState == DownloadState.ING) {
                return;
            }

            if (downloadState == DownloadState.FAIL) {
                EffectConfigUtil.downloadEffectResources(effect, (s, current, total, state) -> onDownloadProgress(effect, position, s, current, total, state));
                // Rebinds the row so that it reads its download state again right after the
                // download starts.
                notifyItemChanged(position);
                return;
            }

            updateSelection(effect);
            if (listener != null) {
                listener.onItemClickWithLock(position, effect, false);
            }
        }

        /**
         * Stores an integer percentage, so current 512 of total 2048 gives 25. The redraw is
         * posted to the main thread, because RecyclerView notifications must run there.
         */
        private void onDownloadProgress(EffectBean effectBean, int position, String s, long current, long total, DownloadState state) {
            effectBean.downloadPro = (int) (current * 100f / total);
            ThreadUtil.runOnMainThread(() -> refreshItem(position));
        }

        private void refreshItem(int position) {
            notifyItemChanged(position);
        }
    }

    /**
     * Row 0, which represents no effect and shows as selected while selectedEffect is null.
     */
    class EffectNoneHolder extends RecyclerView.ViewHolder {
        private View selectedIcon;
        private TextView nameView;

        EffectNoneHolder(View itemView) {
            super(itemView);
            selectedIcon = itemView.findViewById(R.id.iv_selected);
            nameView = itemView.findViewById(R.id.tv_name);
        }

        public void bind(int position) {
            boolean selected = isSelected(null);
            selectedIcon.setVisibility(selected ? View.VISIBLE : View.GONE);
            nameView.setSelected(selected);
            itemView.setOnClickListener(v -> onNoneClick(position, v));
        }

        /**
         * Clears the selection by selecting null and reports a null item with lock false.
         */
        private void onNoneClick(int position, View view) {
            updateSelection(null);
            if (listener != null) {
                listener.onItemClickWithLock(position, null, false);
            }
        }
    }
}

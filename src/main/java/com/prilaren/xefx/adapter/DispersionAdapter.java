/*
 * Feeds a RecyclerView with Dispersion items that sit behind a fixed "none" row at adapter
 * position 0, so list index i appears at position i + 1. setDispersions keeps the caller's list
 * and writes a label color into each non-favorite item, advancing the color each time the category
 * changes; binding reads that color back. The selection is held as a reference to the chosen item,
 * with null meaning the none row. updateSelection maps the old and new items to rows with
 * positionOf and redraws both rows, and it is reached from taps, selectDispersion and
 * dispatchSelection. Taps report to the inherited listener and flag pro items while pro is not
 * unlocked.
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

import com.prilaren.xefx.bean.Dispersion;
import com.prilaren.xefx.bean.MediaInfo;
import com.prilaren.xefx.util.ProManager;
import com.prilaren.xefx.util.ScreenUtil;
import com.ryzenrise.seffct.R;

import java.util.List;

public class DispersionAdapter extends BaseAdapter<Dispersion> {

    /**
     * Label palette used in turn for each category run; its last entry also serves as the fallback
     * color.
     */
    private final String[] colors = {
            "#3FC4CA", "#FF8EB3", "#FFA39C",
            "#81684B",
    };
    private final String defaultColor = colors[colors.length - 1];

    private List<Dispersion> dispersions;
    /**
     * Null means the none row is selected, because positionOf(null) returns 0 and the none row
     * draws itself as selected when isSelected(null) is true.
     */
    private Dispersion selectedDispersion;
    private boolean vipUser = false;

    private final MediaInfo mediaInfo;

    /**
     * selectedPosition is inherited and starts at the none row, but this class tracks the
     * selection through selectedDispersion.
     */
    public DispersionAdapter(MediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
        selectedPosition = 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType 1 is returned by getItemViewType for every position after 0.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dispersion, parent, false);
            return new DispersionItemHolder(view);
        }

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter_none, parent, false);
        return new DispersionNoneHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Rows are shifted by one for the none entry, so position 1 binds dispersions.get(0).
        if (holder instanceof DispersionItemHolder) {
            ((DispersionItemHolder) holder).bindItem(position, dispersions.get(position - 1));
        } else if (holder instanceof DispersionNoneHolder) {
            ((DispersionNoneHolder) holder).bind(position);
        }
    }

    @Override
    public int getItemCount() {
        // Gives no rows until a list is set; an empty list still yields the single none row.
        return dispersions == null ? 0 : dispersions.size() + 1;
    }

    /**
     * The list is kept by reference, so a later change to it must be reported through
     * notifyDispersionAdded or notifyDispersionRemoved.
     */
    public void setDispersions(List<Dispersion> dispersions) {
        this.dispersions = dispersions;
        assignColors();
        vipUser = ProManager.isProUnlocked();
        notifyDataSetChanged();
    }

    /**
     * The color index starts at 0 for the first item's category and goes up by one whenever an
     * item's category differs from the last one seen, wrapping by modulo. For example, categories
     * A, A, B, C, D, E get colors 0, 0, 1, 2, 3, 0.
     */
    private void assignColors() {
        if (dispersions == null || dispersions.isEmpty()) {
            return;
        }

        String cate = dispersions.get(0).category;
        int index = 0;
        for (Dispersion d : dispersions) {
            // Favorites and nulls neither receive a color nor move the index, so a favorite keeps
            // whatever colorString it already had.
            if (d == null || d.favorite) {
                continue;
            }
            if (!d.category.equals(cate)) {
                cate = d.category;
                index++;
            }
            d.colorString = colors[index % colors.length];
        }
    }

    public void selectDispersion(Dispersion dp) {
        updateSelection(dp);
    }

    /**
     * Matches by reference, not equals. Null gives 0 for the none row, a contained item gives its
     * index plus one, and an item not in the list, or any item when no list is set, gives -1.
     */
    public int positionOf(Dispersion dp) {
        if (dispersions == null) {
            return -1;
        }
        if (dp == null) {
            return 0;
        }
        for (int i = 0; i < dispersions.size(); i++) {
            if (dp == dispersions.get(i)) {
                return i + 1;
            }
        }
        return -1;
    }

    /**
     * Call this after the item is already in the shared list. Example: with 5 items and the new
     * one at index 2, position 3 is inserted and rows 4 and 5 are marked changed, so their
     * captured positions and margins are rebound.
     */
    public void notifyDispersionAdded(Dispersion dp) {
        if (dp == null || this.dispersions == null) {
            return;
        }

        int pos = positionOf(dp);
        if (pos > 0) {
            notifyItemInserted(pos);
        }

        // An item that is not found leaves pos at -1, which becomes 0 here, so every row is
        // refreshed.
        pos += 1;
        int last = getItemCount() - pos;
        if (last > 0) {
            notifyItemRangeChanged(pos, last);
        }
    }

    /**
     * position is an adapter row, and the item should already be gone from the list. Example:
     * removing row 3 of 6 leaves 5 rows, and rows 0 to 2 and rows 3 to 4 are all marked changed.
     */
    public void notifyDispersionRemoved(int position) {
        if (position > 0) {
            notifyItemRemoved(position);
        }

        if (dispersions == null) {
            return;
        }

        if (position > 0) {
            notifyItemRangeChanged(0, position);
        }

        int last = getItemCount() - position;
        if (last > 0) {
            notifyItemRangeChanged(position, last);
        }
    }

    /**
     * Selects the item in code and then tells the listener. The lock flag is true only for a pro
     * item while pro is not unlocked, and it is never true for null.
     */
    public void dispatchSelection(Dispersion dispersion) {
        int newPos = updateSelection(dispersion);

        boolean vip = dispersion != null && dispersion.proItem() && !ProManager.isProUnlocked();
        if (listener != null) {
            listener.onItemClickWithLock(newPos, dispersion, vip);
        }
    }

    /**
     * Both positions are computed before the field is replaced, so the old row redraws without its
     * highlight. The returned position is -1 when the item is not in the list.
     */
    private int updateSelection(Dispersion newDp) {
        int oldPos = positionOf(selectedDispersion);
        int newPos = positionOf(newDp);

        selectedDispersion = newDp;
        notifyItemChanged(oldPos);
        notifyItemChanged(newPos);

        return newPos;
    }

    private boolean isSelected(Dispersion dp) {
        return selectedDispersion == dp;
    }

    /**
     * Finds the last favorite in the leading run of favorites, because the scan stops at the first
     * non-favorite seen after a favorite. For F, F, N, F it is the second item, which gets the
     * divider.
     */
    private boolean isLastFavorite(Dispersion dp) {
        if (dispersions == null) {
            return false;
        }

        Dispersion lastFavorite = null;
        for (Dispersion d : dispersions) {
            if (!d.favorite && lastFavorite != null) {
                break;
            }
            if (d.favorite) {
                lastFavorite = d;
            }
        }
        return dp == lastFavorite;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the "none" entry
        return position == 0 ? 0 : 1;
    }

    /**
     * Row for one dispersion, showing thumbnail, pro badge, colored name, selection mark,
     * favorites divider and favorite icon.
     */
    class DispersionItemHolder extends RecyclerView.ViewHolder {
        private ImageView thumbView;
        private TextView vipView;
        private TextView nameView;
        private View selectedView;
        private LinearLayout divider;
        private ImageView favoriteView;

        DispersionItemHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.iv_show);
            vipView = itemView.findViewById(R.id.tv_vip);
            nameView = itemView.findViewById(R.id.tv_name);
            selectedView = itemView.findViewById(R.id.view_selected);
            divider = itemView.findViewById(R.id.ll_divide);
            favoriteView = itemView.findViewById(R.id.iv_favorite);
        }

        void bindItem(int position, Dispersion dispersion) {
            if (dispersion == null) {
                return;
            }
            // Logs a resource event with the media type each time the row is bound, including when
            // it is bound again after scrolling.
            dispersion.sendFirebaseResEvent(mediaInfo.mediaType, "展示");

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            // Only the last row gets a 10dp right margin, while every other row gets 3dp. Rows
            // therefore have to be rebound whenever the last position moves.
            float dp = position == getItemCount() - 1 ? 10.0f : 3.0f;
            params.rightMargin = ScreenUtil.dpToPx(dp);
            itemView.setLayoutParams(params);

            dispersion.loadThumbnail(thumbView);

            // Read fresh from ProManager at every bind rather than from the vipUser field.
            boolean vip = dispersion.proItem() && !ProManager.isProUnlocked();
            vipView.setVisibility(vip ? View.VISIBLE : View.GONE);

            nameView.setText(dispersion.name);
            // Items with no color string, such as favorites that assignColors skipped, fall back
            // to the last palette color.
            String colorStr = TextUtils.isEmpty(dispersion.colorString) ? defaultColor : dispersion.colorString;
            nameView.setBackgroundColor(Color.parseColor(colorStr));

            selectedView.setVisibility(isSelected(dispersion) ? View.VISIBLE : View.GONE);
            divider.setVisibility(isLastFavorite(dispersion) ? View.VISIBLE : View.GONE);
            favoriteView.setVisibility(dispersion.favorite && !vip ? View.VISIBLE : View.GONE);
            // The click handler captures position and vip at bind time, so rows whose position
            // shifts must be rebound.
            itemView.setOnClickListener(v -> onItemClick(dispersion, position, vip, v));
        }

        /**
         * Tapping the selected item reports onItemClick and leaves the selection as it is. A
         * locked item reports with lock true and also leaves the selection unchanged. Any other
         * item becomes selected and is reported with lock false.
         */
        private void onItemClick(Dispersion dispersion, int position, boolean vip, View view) {
            dispersion.sendFirebaseResEvent(mediaInfo.mediaType, "点击");
            if (isSelected(dispersion)) {
                if (listener != null) {
                    listener.onItemClick(position, dispersion);
                }
                return;
            } else if (vip) {
                if (listener != null) {
                    listener.onItemClickWithLock(position, dispersion, true);
                }
                return;
            }

            updateSelection(dispersion);
            if (listener != null) {
                listener.onItemClickWithLock(position, dispersion, false);
            }
        }
    }

    /**
     * Row 0, which stands for no dispersion and is highlighted while the selection is null.
     */
    class DispersionNoneHolder extends RecyclerView.ViewHolder {
        private View selectedIcon;
        private TextView nameView;

        DispersionNoneHolder(View itemView) {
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
         * Selecting null redraws this row as selected, and the listener receives a null item with
         * lock false.
         */
        private void onNoneClick(int position, View view) {
            updateSelection(null);
            if (listener != null) {
                listener.onItemClickWithLock(position, null, false);
            }
        }
    }
}

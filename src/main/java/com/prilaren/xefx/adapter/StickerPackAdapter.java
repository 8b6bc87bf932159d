/*
 * Shows a list of sticker packs, each with its cover, localized name, pro badge, "new" badge and a
 * selection marker. The selected pack is held by reference. A tap selects the pack, marks it used
 * and tells the listener with fromAdapterClick true, then refreshes every row. selectPack makes
 * the same selection from code, with fromAdapterClick false and no refresh.
 */
package com.prilaren.xefx.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.xefx.bean.PackBean;
import com.prilaren.xefx.util.ProManager;
import com.prilaren.xefx.util.ScreenUtil;
import com.prilaren.xefx.util.cache.NewResManager;
import com.prilaren.xefx.util.cache.StickerPackManager;
import com.prilaren.xefx.util.glide.GlideLoader;
import com.ryzenrise.seffct.R;

import java.util.List;

public class StickerPackAdapter extends BaseAdapter<PackBean> {

    private List<PackBean> packs;
    private PackSelectListener selectListener;
    private PackBean selectedPack;


    /**
     * Keeps the given list itself; a null list shows no rows.
     */
    public void setPacks(List<PackBean> packs) {
        this.packs = packs;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View v = LayoutInflater.from(context).inflate(R.layout.item_sticker_pack, parent, false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Holder h = (Holder) holder;
        h.bind(position, packs.get(position));
    }

    public boolean isSelected(PackBean pack) {
        return selectedPack == pack;
    }

    public PackBean getSelectedPack() {
        return selectedPack;
    }

    /**
     * Positions outside the list are ignored. The adapter is not notified, so the marker moves
     * only on the next rebind.
     */
    public void selectPack(int selectedPackPosition) {
        if (packs != null && packs.size() > selectedPackPosition) {
            if (selectedPackPosition < 0) return;
            selectedPack = packs.get(selectedPackPosition);
            if (selectListener != null) {
                selectListener.onSelectItem(selectedPackPosition, packs.get(selectedPackPosition), false, false);
            }
        }
    }

    /**
     * Returns 0 for an empty name, a missing list or no match, which is the same answer as for the
     * first pack.
     */
    public int indexOfPackName(String selectedPackName) {
        if (packs != null && !TextUtils.isEmpty(selectedPackName)) {
            for (int i = 0; i < packs.size(); i++) {
                PackBean pack = packs.get(i);
                if (selectedPackName.equals(pack.pack_name)) {
                    return i;
                }
            }
        }
        return 0;
    }


    /**
     * For example, inserting at 1 with 5 packs now present notifies the insertion and rebinds
     * positions 2–4.
     */
    public void onItemInserted(int position) {
        if (position >= 0) notifyItemInserted(position);
        int countAfter = this.getItemCount() - position - 1;
        if (countAfter > 0) {
            notifyItemRangeChanged(position + 1, countAfter);
        }
    }


    /**
     * The later rows are notified as changed before the removal notice is sent.
     */
    public void onItemRemoved(int position) {
        int countAfter = this.getItemCount() - position;
        if (countAfter > 0) {
            notifyItemRangeChanged(position + 1, countAfter);
        }
        if (position >= 0) notifyItemRemoved(position);
    }

    public void setItemClickListener(PackSelectListener listener) {
        selectListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return packs != null ? packs.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an id does not follow a pack when packs move.
        return position;
    }

    public class Holder extends RecyclerView.ViewHolder {
        private ImageView iconView, angleView, newBadge;
        private TextView nameText;
        private LinearLayout proLayout;

        public Holder(@NonNull View v) {
            super(v);
            iconView = itemView.findViewById(R.id.iv_pack_icon);
            nameText = itemView.findViewById(R.id.tv_pack);
            angleView = itemView.findViewById(R.id.iv_angle);
            proLayout = itemView.findViewById(R.id.ll_pro);
            newBadge = itemView.findViewById(R.id.iv_new);
        }

        /**
         * Only the first pack gets the 20dp left margin and only the last gets the 20dp right
         * margin. The selection marker uses INVISIBLE rather than GONE, so every row keeps the
         * same layout.
         */
        public void bind(int position, PackBean item) {
            int left = 0, right = 0;
            if (position == 0) {
                left = ScreenUtil.dpToPx(20f);
            }

            if (position == getItemCount() - 1) {
                right = ScreenUtil.dpToPx(20f);
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            params.leftMargin = left;
            params.rightMargin = right;
            itemView.setLayoutParams(params);

            String packIconPath = StickerPackManager.coverPath(item);
            GlideLoader.load(packIconPath).into(iconView);
            nameText.setText(item.getCategoryByLanguage());
            proLayout.setVisibility(item.pro && !ProManager.isProUnlocked() ? View.VISIBLE : View.GONE);
            angleView.setVisibility(isSelected(item) ? View.VISIBLE : View.INVISIBLE);
            // The "new" badge needs NewResManager to list the pack name and the pack not to be
            // used yet, so a tap clears it on the refresh that follows.
            newBadge.setVisibility(NewResManager.isStickerPack(item.pack_name) && !item.isUsed ? View.VISIBLE : View.GONE);

            itemView.setOnClickListener(v -> onItemClick(item, position, v));
        }

        /**
         * Refreshes every row, because the previously selected pack's marker has to be hidden too.
         */
        private void onItemClick(PackBean item, int position, View v) {
            selectedPack = item;
            item.isUsed = true;
            if (selectListener != null) {
                selectListener.onSelectItem(position, item, false, true);
            }
            notifyDataSetChanged();
        }
    }

    public interface PackSelectListener {
        /**
         * fromAdapterClick is true for taps and false for selectPack; this adapter passes isPurple
         * as false in both cases.
         */
        void onSelectItem(int position, PackBean item, boolean isPurple, boolean fromAdapterClick);
    }
}

/*
 * Binds each animation to a cell with its name, a PRO label, and a preview loaded through Glide.
 * The label shows when the animation is pro and BillingManager reports no pro status. The public
 * playing flag picks the webp or the thumbnail at bind time, and a caller can switch visible
 * holders directly with play and stop. A tap reaches both the HTBaseAdapter listener and the
 * separate item click listener.
 */
package com.prilaren.textedit.select;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prilaren.textedit.R;
import com.prilaren.textedit.common.adapter.HTBaseAdapter;
import com.prilaren.textedit.manager.bean.HTTextAnimItem;
import com.prilaren.texteditassist.billing.BillingManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the animation picker: one cell per animation with its preview (the still thumbnail,
 * the moving webp while the page plays), its name and a PRO mark for locked ones.
 */
public class HTTextAnimListAdapter extends HTBaseAdapter<HTTextAnimItem> {
    private final Context context;
    private final int type;
    private List<HTTextAnimItem> data = new ArrayList<>();
    private OnSelectListener<HTTextAnimItem> itemClickListener;
    /**
     * Only read in bind, so a change affects rows bound later. Visible rows keep their current
     * image until play or stop is called on their holder or they are rebound.
     */
    public boolean playing;

    public HTTextAnimListAdapter(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    /**
     * Null becomes an empty list, and the adapter is notified at once.
     */
    public void setData(List<HTTextAnimItem> data) {
        this.data = data != null ? data : new ArrayList<>();
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnSelectListener<HTTextAnimItem> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_animtext_view, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder) holder).bind(position, data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView coverImage;
        private final TextView nameText;
        private final TextView vipLabel;
        /**
         * The item from the last bind, kept so play and stop can run later from outside the
         * adapter.
         */
        private HTTextAnimItem item;

        ViewHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.iv_show);
            nameText = itemView.findViewById(R.id.tv_name);
            vipLabel = itemView.findViewById(R.id.tv_vip);
        }

        void bind(int position, HTTextAnimItem animItem) {
            item = animItem;
            nameText.setText(animItem.displayName);
            // The label needs all three conditions: a showItem, pro == 1, and no pro status. A
            // missing showItem never shows the label.
            boolean locked = animItem.showItem != null && animItem.showItem.pro == 1 && !BillingManager.getInstance().isPro();
            vipLabel.setVisibility(locked ? View.VISIBLE : View.GONE);
            if (playing) {
                play();
            } else {
                stop();
            }
            // Both listeners may be set; the base class listener fires first.
            itemView.setOnClickListener(v -> {
                if (selectListener != null) {
                    selectListener.onSelect(position, animItem);
                }
                if (itemClickListener != null) {
                    itemClickListener.onSelect(position, animItem);
                }
            });
        }

        public void play() {
            // Without a webp, the cell falls back to stop, so it shows the still thumbnail rather
            // than nothing.
            if (item != null && item.showItem != null && item.showItem.hasWebp()) {
                Glide.with(coverImage).load(item.showItem.getPreviewWebpUrl()).into(coverImage);
            } else {
                stop();
            }
        }

        public void stop() {
            if (item != null && item.showItem != null && item.showItem.hasThumbnail()) {
                Glide.with(coverImage).load(item.showItem.getPreviewThumbnailUrl()).into(coverImage);
            } else {
                // Clearing cancels any pending Glide load, so a recycled cell cannot receive its
                // previous item's image; the drawable is then emptied.
                Glide.with(coverImage).clear(coverImage);
                coverImage.setImageDrawable(null);
            }
        }
    }
}

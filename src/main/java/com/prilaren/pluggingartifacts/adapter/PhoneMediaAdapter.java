/*
 * Grid adapter for picking media in order. The selected list records the order of taps, and each
 * bound cell shows its 1-based place in that list or nothing. Taps go through the holder, which
 * resolves its current adapter position before acting. The preview tap is forwarded only to a
 * context that implements OnItemActionListener.
 */
package com.prilaren.pluggingartifacts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prilaren.pluggingartifacts.loader.ClipInfo;
import com.ryzenrise.seffct.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Picker grid: a tap adds the item to the picked list (its number shows) or takes it out; the
 * preview button hands the item to the context, an OnItemActionListener.
 */
public class PhoneMediaAdapter extends RecyclerView.Adapter<PhoneMediaAdapter.Holder> {

    public interface OnItemActionListener {
        void onItemEvent(Object event);
    }

    private final Context context;
    private final List<ClipInfo> medias;
    /**
     * Holds the picks in tap order. getSelectedMedias returns this list itself, not a copy, so
     * callers share it.
     */
    private final List<ClipInfo> selected = new ArrayList<>();

    public PhoneMediaAdapter(Context context, List<ClipInfo> medias) {
        this.context = context;
        this.medias = medias;
    }

    public List<ClipInfo> getSelectedMedias() {
        return selected;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.pulsely_item_phone_media, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        ClipInfo media = medias.get(position);
        Glide.with(context).load(media.path).into(holder.thumb);
        // indexOf matches by equals, which ClipInfo does not override, so it finds this very
        // object. With picks A, B and C, the cell for C shows "3".
        int index = selected.indexOf(media);
        holder.index.setText(index == -1 ? "" : String.valueOf(index + 1));
    }

    @Override
    public int getItemCount() {
        return medias.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        final ImageView thumb;
        final TextView index;

        Holder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.iv_thumb);
            index = itemView.findViewById(R.id.tv_index);
            itemView.setOnClickListener(v -> toggle());
            itemView.findViewById(R.id.btn_preview).setOnClickListener(v -> preview());
        }

        private ClipInfo media() {
            // The position is NO_POSITION while the item is being removed or the data has just
            // changed, and taps then do nothing.
            int pos = getAdapterPosition();
            return pos == RecyclerView.NO_POSITION ? null : medias.get(pos);
        }

        private void toggle() {
            ClipInfo media = media();
            if (media == null) {
                return;
            }
            // remove returns false when the item was not picked, so one call both takes out a pick
            // and detects a new one. A new pick goes to the end of the list.
            if (!selected.remove(media)) {
                selected.add(media);
            }
            // The whole grid is rebound because dropping a pick renumbers every later one: taking
            // A out of A, B and C turns B into 1 and C into 2.
            notifyDataSetChanged();
        }

        private void preview() {
            ClipInfo media = media();
            // If the context does not implement the listener interface, the preview tap is
            // ignored.
            if (media != null && context instanceof OnItemActionListener) {
                ((OnItemActionListener) context).onItemEvent(media);
            }
        }
    }
}

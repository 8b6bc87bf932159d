/*
 * Shows one tab per animation group. The selection lives in selectedPosition, and each bind
 * compares against it to set the title's selected state. A tap first moves the selection, which
 * rebinds every row, and then reports the group to the listener inherited from HTBaseAdapter.
 */
package com.prilaren.textedit.select;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.textedit.common.adapter.HTBaseAdapter;
import com.prilaren.textedit.databinding.HtItemAnimCategoryBinding;
import com.prilaren.textedit.manager.bean.HTTextAnimGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The group tabs of the animation picker: a title each, a dot while the group has new animations,
 * the selected tab marked.
 */
public class HTTextAnimGroupAdapter extends HTBaseAdapter<HTTextAnimGroup> {
    private final Context context;
    private List<HTTextAnimGroup> data = new ArrayList<>();
    private int selectedPosition;

    public HTTextAnimGroupAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<HTTextAnimGroup> data) {
        // Null becomes an empty list. This method does not notify the adapter, so refresh must be
        // called afterwards for the rows to change.
        this.data = data != null ? data : new ArrayList<>();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Rebinds all rows so both the old and the new tab update their selected state. There is no
     * range check; a position outside the list simply leaves no tab marked.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(HtItemAnimCategoryBinding.inflate(LayoutInflater.from(context), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder) holder).bind(position, data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private final HtItemAnimCategoryBinding binding;

        ViewHolder(HtItemAnimCategoryBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        void bind(int position, HTTextAnimGroup group) {
            binding.titleText.setText(group.title);
            // Selected state is recomputed on every bind, so recycled rows never keep a stale
            // mark.
            binding.titleText.setSelected(position == selectedPosition);
            // hasNew decides whether the dot shows; INVISIBLE keeps the dot's space so titles do
            // not shift.
            binding.newIcon.setVisibility(group.hasNew() ? View.VISIBLE : View.INVISIBLE);
            // The listener captures the position and group from this bind. If items move without a
            // refresh, it reports the old values.
            itemView.setOnClickListener(v -> {
                setSelectedPosition(position);
                if (selectListener != null) {
                    selectListener.onSelect(position, group);
                }
            });
        }
    }
}

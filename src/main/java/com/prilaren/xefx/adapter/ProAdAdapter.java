/*
 * Shows the pro page's privilege strip, one icon and title per item, in the order addItem was
 * called. Items can only be added; nothing removes or clears them.
 */
package com.prilaren.xefx.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ryzenrise.seffct.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The pro page's strip of privileges: an icon and a title per item, in the order they were added.
 */
public class ProAdAdapter extends RecyclerView.Adapter<ProAdAdapter.ViewHolder> {
    /**
     * Parallel lists indexed by position; addItem grows both together so they keep the same
     * length.
     */
    private final List<Integer> icons = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public void addItem(int drawableRes, String title) {
        icons.add(drawableRes);
        titles.add(title);
        // Only the new last position is announced, so earlier rows are not rebound.
        notifyItemInserted(icons.size() - 1);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pro_ad, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.ivIcon.setImageResource(icons.get(position));
        holder.tvTitle.setText(titles.get(position));
    }

    @Override
    public int getItemCount() {
        return icons.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivIcon;
        TextView tvTitle;

        ViewHolder(View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.iv_pro_ad);
            tvTitle = itemView.findViewById(R.id.tv_pro_ad);
        }
    }
}

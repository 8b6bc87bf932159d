/*
 * Shows one row per folder as "name (count)", for example "Camera (12)". All rows share the one
 * click listener given at construction, which finds the folder by reading the row's tag.
 */
package com.prilaren.pluggingartifacts.loader;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ryzenrise.seffct.R;

import java.util.List;

/**
 * Folder list of the picker's popup: each row carries its position as tag for the click listener.
 */
public class PhoneMediaGroupAdapter extends RecyclerView.Adapter<PhoneMediaGroupAdapter.Holder> {
    private final View.OnClickListener listener;
    /**
     * Null until setGroups is called, and until then the list shows no rows. The list is kept as
     * given, not copied.
     */
    private List<PhoneMediaGroup> groups;

    public PhoneMediaGroupAdapter(View.OnClickListener listener) {
        this.listener = listener;
    }

    public void setGroups(List<PhoneMediaGroup> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pulsely_item_media_group, parent, false);
        view.setOnClickListener(listener);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        PhoneMediaGroup group = groups.get(position);
        holder.label.setText(group.getName() + " (" + group.getMedias().size() + ")");
        // The tag is reset on every bind, as an Integer, so a recycled row reports its current
        // position.
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return groups == null ? 0 : groups.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView label;

        Holder(View itemView) {
            super(itemView);
            // The root view of the row layout must itself be a TextView, or this cast fails.
            label = (TextView) itemView;
        }
    }
}

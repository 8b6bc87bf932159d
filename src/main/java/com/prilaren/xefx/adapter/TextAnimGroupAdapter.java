/*
 * Shows text-animation group titles and highlights the one at selectedPosition3, which starts at
 * 0. A tap moves the highlight and reports the group through the inherited listener with the lock
 * flag false. selectGroupById moves the highlight from outside without calling the listener. Both
 * paths rebind the old and new rows so bindData redraws which title is selected.
 */
package com.prilaren.xefx.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.textedit.manager.bean.HTTextAnimGroup;
import com.ryzenrise.seffct.R;

import java.util.List;

public class TextAnimGroupAdapter extends BaseAdapter<HTTextAnimGroup> {

    private List<HTTextAnimGroup> groups;
    private int selectedPosition3;

    public void setGroups(List<HTTextAnimGroup> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_filter_group, parent, false);
        return new GroupHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((GroupHolder) holder).bindData(position, groups.get(position));
    }

    @Override
    public int getItemCount() {
        return groups == null ? 0 : groups.size();
    }

    /**
     * Returns the matched index, or -1 with the highlight left unchanged when no group has that
     * id.
     */
    public int selectGroupById(Integer groupId) {
        for (int i = 0; i < groups.size(); i++) {
            HTTextAnimGroup group = groups.get(i);
            if (group.id == groupId.intValue()) {
                int old = selectedPosition3;
                selectedPosition3 = i;
                notifyItemChanged(old);
                notifyItemChanged(selectedPosition3);
                return i;
            }
        }
        return -1;
    }

    class GroupHolder extends RecyclerView.ViewHolder {

        private TextView nameText;

        GroupHolder(@NonNull View itemView) {
            super(itemView);

            nameText = itemView.findViewById(R.id.tv_name);
        }

        /**
         * A null group leaves the recycled row's title, background and listener as they were.
         */
        void bindData(int position, HTTextAnimGroup group) {
            if (group == null)
                return;

            nameText.setText(group.title);
            if (position == selectedPosition3) {
                nameText.setSelected(true);
                nameText.setBackgroundResource(R.drawable.shape_item_group_bg);
            } else {
                nameText.setSelected(false);
                nameText.setBackgroundResource(0);
            }

            itemView.setOnClickListener(v -> this.onItemClick(position, group, v));
        }

        /**
         * Tapping the highlighted group again still reports it to the listener.
         */
        private void onItemClick(int position, HTTextAnimGroup group, View v) {
            int old = selectedPosition3;
            selectedPosition3 = position;
            notifyItemChanged(old);
            notifyItemChanged(position);

            if (listener != null) {
                listener.onItemClickWithLock(position, group, false);
            }
        }
    }
}

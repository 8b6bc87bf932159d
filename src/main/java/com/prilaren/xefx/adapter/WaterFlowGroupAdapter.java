/*
 * Shows a row of category groups with one highlighted entry, tracked by index in
 * selectedGroupPosition. The highlight can be moved by a tap, by selectPosition or by
 * selectCategory, and each of these reports through the inherited listener. The insert and remove
 * hooks rebind rows after the caller changes the group list.
 */
package com.prilaren.xefx.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.xefx.bean.WaterFlowGroupBean;
import com.ryzenrise.seffct.R;

import java.util.List;

public class WaterFlowGroupAdapter extends BaseAdapter<WaterFlowGroupBean> {

    private List<WaterFlowGroupBean> groups;
    /**
     * Starts at 0, so the first group is highlighted until another is chosen.
     */
    private int selectedGroupPosition;

    public WaterFlowGroupAdapter() {
    }

    public void setGroups(List<WaterFlowGroupBean> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter_group, parent, false);
        return new GroupViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((GroupViewHolder) holder).bind(position, groups.get(position));
    }

    @Override
    public int getItemCount() {
        return groups == null ? 0 : groups.size();
    }

    public int indexOfCategory(String category){
        if (TextUtils.isEmpty(category)){
            return -1;
        }
        // The loop does not stop at the first match, so if names repeat the last matching index
        // wins; -1 means an empty category or no match.
        int index = -1;
        for (int i = 0; i < groups.size(); ++i){
            if (category.equals(groups.get(i).category)){
                index = i;
            }
        }
        return index;
    }

    public void selectCategory(String category){
        if (groups == null){
            return;
        }
        // groups is checked first because indexOfCategory reads it without a null check.
        int targetIndex = indexOfCategory(category);
        if (targetIndex != -1){
            selectPosition(targetIndex);
        }
    }

    /**
     * Moves the highlight and reports the group, then returns the index of its last item, for
     * example 4 for a group with 5 items and 0 when items is null; an out-of-range position
     * changes nothing and returns 0.
     */
    public int selectPosition(int position) {
        if (position >= getItemCount() || position < 0) {
            return 0;
        }
        int previousPosition = selectedGroupPosition;
        selectedGroupPosition = position;
        notifyItemChanged(previousPosition);
        notifyItemChanged(selectedGroupPosition);
        WaterFlowGroupBean bean = groups.get(position);
        int targetIndex = bean.items == null ? 0 : bean.items.size() - 1;
        if (listener != null){
            listener.onItemClickWithLock(position, bean, false);
        }
        return targetIndex;
    }

    public void onGroupInserted(int position){
        // An insert at or before the highlighted index pushes it down by one; with index 2
        // selected, an insert at 1 makes it 3.
        if (position <= selectedGroupPosition){
            ++selectedGroupPosition;
        }
        notifyItemInserted(position);
    }

    public void onGroupRemoved(int position) {
        notifyItemRemoved(position);
        // selectedGroupPosition is not adjusted here; the row now at that index is simply rebound.
        notifyItemChanged(selectedGroupPosition);
    }

    class GroupViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;

        GroupViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
        }

        void bind(int position, WaterFlowGroupBean bean) {
            if (bean == null) {
                return;
            }
            nameView.setText(bean.getCategoryByLanguage());
            if (position == selectedGroupPosition){
                nameView.setSelected(true);
                nameView.setBackgroundResource(R.drawable.shape_item_group_bg);
            } else {
                nameView.setSelected(false);
                nameView.setBackgroundResource(0);
            }
            itemView.setOnClickListener(view -> onGroupClicked(position, bean, view));
        }

        /**
         * Unlike selectPosition, the listener here is told before the highlight moves, and it gets
         * the position captured at bind time.
         */
        private void onGroupClicked(int position, WaterFlowGroupBean bean, View view) {
            if (listener != null){
                listener.onItemClickWithLock(position, bean, false);
            }
            int previousPosition = selectedGroupPosition;
            selectedGroupPosition = position;
            notifyItemChanged(previousPosition);
            notifyItemChanged(position);
        }
    }

}

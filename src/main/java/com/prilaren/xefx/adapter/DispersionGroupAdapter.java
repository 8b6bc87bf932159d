/*
 * Shows DispersionGroup category tabs in a RecyclerView and highlights one by its index in
 * selectedIndex. The highlight moves when a tab is tapped, when selectGroup is called with a
 * position, or when selectCategory is called with a name and resolved through indexOfCategory.
 * Each of these redraws the old and new rows and tells the listener with lock false.
 * notifyGroupInserted moves selectedIndex when a group is inserted at or before it, so the same
 * group stays highlighted.
 */
package com.prilaren.xefx.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.xefx.bean.DispersionGroup;
import com.prilaren.xefx.bean.WaterFlowGroupBean;
import com.ryzenrise.seffct.R;

import java.util.List;

public class DispersionGroupAdapter extends BaseAdapter<DispersionGroup> {

    private List<DispersionGroup> groups;
    /**
     * Index into groups, which starts at 0 as the int default, so the first group is highlighted
     * before any selection is made.
     */
    private int selectedIndex;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter_group, parent, false);
        return new DispersionGroupAdapter.DispersionGroupHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((DispersionGroupAdapter.DispersionGroupHolder) holder).bind(position, groups.get(position));
    }

    @Override
    public int getItemCount() {
        return groups == null ? 0 : groups.size();
    }

    public void setGroups(List<DispersionGroup> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    /**
     * Returns the last matching index, because the loop keeps overwriting target instead of
     * stopping at the first match. A null or empty category gives -1, as does no match.
     */
    public int indexOfCategory(String category) {
        if (TextUtils.isEmpty(category)) {
            return -1;
        }

        int target = -1;
        for (int i = 0; i < groups.size(); i++) {
            if (category.equals(groups.get(i).category)) {
                target = i;
            }
        }
        return target;
    }

    public void selectCategory(String category) {
        if (groups == null) {
            return;
        }

        int index = indexOfCategory(category);
        if (index != -1) {
            selectGroup(index);
        }
    }

    /**
     * An out-of-range position returns 0 and changes nothing. Otherwise the method returns the
     * group's dispersion count minus one, which is 0 for a null list and -1 for an empty one. For
     * example, a group with 5 dispersions returns 4.
     */
    public int selectGroup(int position) {
        if (position >= getItemCount() || position < 0) {
            return 0;
        }

        int last = selectedIndex;
        selectedIndex = position;
        notifyItemChanged(last);
        notifyItemChanged(selectedIndex);

        DispersionGroup group = groups.get(position);
        int dp = group.dispersions == null ? 0 : group.dispersions.size() - 1;

        if (listener != null) {
            listener.onItemClickWithLock(position, group, false);
        }

        return dp;
    }

    /**
     * Example: if selectedIndex is 2, inserting at 1 moves it to 3, while inserting at 4 leaves it
     * at 2.
     */
    public void notifyGroupInserted(int position) {
        selectedIndex = position <= selectedIndex ? selectedIndex + 1 : selectedIndex;
        notifyItemInserted(position);
    }

    /**
     * selectedIndex is not shifted here, so whichever row now holds that index is the one redrawn
     * as selected.
     */
    public void notifyGroupRemoved(int position) {
        notifyItemRemoved(position);
        notifyItemChanged(selectedIndex);
    }

    class DispersionGroupHolder extends RecyclerView.ViewHolder {
        TextView nameView;

        DispersionGroupHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
        }

        /**
         * Only the row at selectedIndex is marked selected and gets the group background, and
         * every other row has its background cleared with resource 0.
         */
        void bind(int position, DispersionGroup group) {
            if (group == null) {
                return;
            }

            nameView.setText(group.getLocalizedName());

            if (position == selectedIndex) {
                nameView.setSelected(true);
                nameView.setBackgroundResource(R.drawable.shape_item_group_bg);
            } else {
                nameView.setSelected(false);
                nameView.setBackgroundResource(0);
            }
            itemView.setOnClickListener(v -> onGroupClick(position, group, v));
        }

        /**
         * The listener is told before the selection moves, which is the reverse of selectGroup.
         * Tapping the tab that is already selected still reports.
         */
        private void onGroupClick(int position, DispersionGroup group, View view) {
            if (listener != null) {
                listener.onItemClickWithLock(position, group, false);
            }

            int oldSelected = selectedIndex;
            selectedIndex = position;
            notifyItemChanged(oldSelected);
            notifyItemChanged(selectedIndex);
        }
    }
}

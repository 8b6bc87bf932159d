/*
 * Shows a list of SkyGroupBean rows in a RecyclerView and tracks one selected position in
 * selectedIndex, which bind compares against to highlight a row. Taps, clickGroup and
 * selectCategory all turn a category string into its first matching index and move the selection
 * there; only taps and clickGroup go on to call the listener. Callers that insert or remove a
 * group in the shared list must then call notifyGroupAdded or notifyGroupRemoved so the stored
 * index keeps pointing at the same group.
 */
package com.prilaren.xefx.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.xefx.bean.SkyGroupBean;
import com.ryzenrise.seffct.R;

import java.util.List;

/**
 * One row per sky group; the selected row is highlighted. Tapping a row (or clickGroup) selects it
 * and tells the listener.
 */
public class SkyGroupAdapter extends BaseAdapter<SkyGroupBean> {

    /**
     * Held by reference, so edits the caller makes to the list show up here once one of the notify
     * methods runs.
     */
    private List<SkyGroupBean> groups;
    /**
     * Starts at 0, so the first row is highlighted before any selection is made.
     */
    private int selectedIndex;

    public void setData(List<SkyGroupBean> groups) {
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
        // Before setData the list is null and the adapter shows no rows.
        return groups == null ? 0 : groups.size();
    }

    /** First group of the category, or -1. */
    public int indexOfCategory(String category) {
        if (groups == null || TextUtils.isEmpty(category)) {
            return -1;
        }
        for (int i = 0; i < groups.size(); i++) {
            if (category.equals(groups.get(i).category)) {
                return i;
            }
        }
        return -1;
    }

    /** Highlights the category's group without telling the listener; -1 when it is absent. */
    public int selectCategory(String category) {
        int index = indexOfCategory(category);
        // An unchanged index is skipped; otherwise only the old and the new row are rebound, since
        // they are the only rows whose highlight changes.
        if (index != -1 && index != selectedIndex) {
            int old = selectedIndex;
            selectedIndex = index;
            notifyItemChanged(old);
            notifyItemChanged(index);
        }
        return index;
    }

    /** Selects the category's group as a tap would. */
    public void clickGroup(String category) {
        int index = selectCategory(category);
        // A category with no group does nothing, not even the listener call.
        if (index != -1 && listener != null) {
            listener.onItemClickWithLock(index, groups.get(index), false);
        }
    }

    // The favourites group is added or removed at the front of the list.
    public void notifyGroupRemoved(int index) {
        if (index < 0) {
            return;
        }
        // Only a selection after the removed row moves down; e.g. selected 3, removing 0 gives 2,
        // so the same group stays highlighted.
        if (selectedIndex > index) {
            selectedIndex--;
        }
        notifyItemRemoved(index);
        // Rebinds every remaining row so each holder's position and highlight match the shifted
        // list.
        notifyItemRangeChanged(0, getItemCount());
    }

    public void notifyGroupAdded(int index) {
        if (index < 0) {
            // A negative index is treated as an insertion at the front.
            index = 0;
        }
        // A selection at or after the insertion point moves up one; e.g. selected 0 with a group
        // added at 0 gives 1.
        if (selectedIndex >= index) {
            selectedIndex++;
        }
        notifyItemInserted(index);
        notifyItemRangeChanged(0, getItemCount());
    }

    class GroupViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameView;

        GroupViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
        }

        void bind(int position, SkyGroupBean bean) {
            nameView.setText(bean.getCategoryByLanguage());
            boolean selected = position == selectedIndex;
            nameView.setSelected(selected);
            // Resource 0 clears the background, which recycled holders need after showing a
            // selected row.
            nameView.setBackgroundResource(selected ? R.drawable.shape_item_group_bg : 0);
            // The click resolves the row through the category, so when two groups share a category
            // it selects the first of them.
            itemView.setOnClickListener(v -> clickGroup(bean.category));
        }
    }
}

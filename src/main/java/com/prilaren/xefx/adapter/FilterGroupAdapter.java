/*
 * Shows a row of filter group names with one selected index, which gets a background drawable.
 * Each row's holder reads its group from the list by position. A tap and selectPosition move the
 * selection and report the group to the listener with the lock flag false. selectCategory only
 * moves the highlight, and selectByCategory goes through selectPosition. onItemInserted and
 * onItemRemoved keep the index on the same group when rows shift.
 */
package com.prilaren.xefx.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.xefx.bean.FilterGroupBean;
import com.ryzenrise.seffct.R;

import java.util.List;

public class FilterGroupAdapter extends BaseAdapter<FilterGroupBean> {

    /**
     * Starts at 0, so the first group is highlighted until the selection moves; setGroups does not
     * reset it.
     */
    private int selectedIndex;
    private List<FilterGroupBean> groups;

    public void setGroups(List<FilterGroupBean> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter_group, parent, false);
        return new FilterGroupViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FilterGroupViewHolder viewHolder = (FilterGroupViewHolder) holder;
        viewHolder.bind(position);
    }

    @Override
    public int getItemCount() {
        return groups == null ? 0 : groups.size();
    }

    public int selectCategory(String category) {
        for (int i = 0; i < groups.size(); i++) {
            // The first match wins here, and the listener is not told.
            if(groups.get(i).category.equals(category)){

                int oldPos = selectedIndex;
                selectedIndex = i;
                notifyItemChanged(oldPos);
                notifyItemChanged(selectedIndex);
                return i;
            }
        }
        return -1;
    }

    public int indexOfCategory(String category) {
        if(TextUtils.isEmpty(category)){
            return -1;
        }
        int index = -1;
        // No early exit, so with duplicate categories the last matching index is returned.
        for (int i = 0; i < groups.size(); i++) {
            if(category.equals(groups.get(i).category)){
                index = i;
            }
        }
        return index;
    }

    public void selectByCategory(String category) {
        if (groups == null) {
            return;
        }
        int index = indexOfCategory(category);
        if (index != -1) {
            selectPosition(index);
        }
    }

    /**
     * @return index of the group's last filter, or 0
     */
    public int selectPosition(int pos) {
        // An out-of-range position leaves the selection as it was. For a group with 6 filters the
        // result is 5, and an empty filter list gives -1.
        if (pos >= getItemCount() || pos < 0) {
            return 0;
        }

        int old = selectedIndex;
        selectedIndex = pos;
        notifyItemChanged(old);
        notifyItemChanged(selectedIndex);

        FilterGroupBean bean = groups.get(pos);
        int index = bean.filters != null ? bean.filters.size() - 1 : 0;
        if (listener != null) {
            listener.onItemClickWithLock(pos, bean, false);
        }
        return index;
    }

    public void onItemInserted(int pos) {
        // With 1 selected, an insert at 0 or 1 makes it 2, so it stays on the same group.
        selectedIndex = pos <= selectedIndex ? selectedIndex + 1 : selectedIndex;
        notifyItemInserted(pos);
        notifyItemChanged(selectedIndex);
    }

    public void onItemRemoved(int pos) {
        // Removing the selected row itself keeps the index, which then points at the next group.
        selectedIndex = pos < selectedIndex ? selectedIndex - 1 : selectedIndex;
        notifyItemRemoved(pos);
        notifyItemChanged(selectedIndex);
    }

    class FilterGroupViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;

        FilterGroupViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
        }

        void bind(int pos) {
            FilterGroupBean bean = groups.get(pos);
            if (bean == null) {
                return;
            }
            nameView.setText(bean.getCategoryByLanguage());
            if (pos == selectedIndex) {
                nameView.setSelected(true);
                nameView.setBackgroundResource(R.drawable.shape_item_group_bg);
            } else {
                nameView.setSelected(false);
                nameView.setBackgroundResource(0);
            }
            // pos is captured at bind time, so a row whose position changes must be rebound to
            // report the right position.
            itemView.setOnClickListener(view -> onItemClicked(pos, bean, view));
        }

        private void onItemClicked(int pos, FilterGroupBean filterGroup, View view) {
            if (listener != null) {
                // The listener runs before selectedIndex changes, so it still sees the old
                // selection.
                listener.onItemClickWithLock(pos, filterGroup, false);
            }

            int old = selectedIndex;
            selectedIndex = pos;
            notifyItemChanged(old);
            notifyItemChanged(pos);
        }
    }

}

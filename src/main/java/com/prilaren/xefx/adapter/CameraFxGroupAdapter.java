/*
 * Adapter for the list of effect category groups, highlighting the group at selectedIndex, which
 * starts at 0. A group can be chosen by tap, by index through selectGroup, or by category name.
 * onItemInserted and onItemRemoved shift selectedIndex so the highlight follows the list changes.
 * Taps and selectGroup report the group to the inherited listener, while selectByCategory only
 * moves the highlight.
 */
package com.prilaren.xefx.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.xefx.bean.CameraFxGroupBean;
import com.ryzenrise.seffct.R;

import java.util.List;

/**
 * 特效分组列表适配器
 *
 */
public class CameraFxGroupAdapter extends BaseAdapter<CameraFxGroupBean> {

    private List<CameraFxGroupBean> groups;
    private int selectedIndex;

    public void setGroups(List<CameraFxGroupBean> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_filter_group, parent, false);
        return new GroupItemHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GroupItemHolder itemHolder = (GroupItemHolder) holder;
        itemHolder.bind(position, groups.get(position));
    }

    @Override
    public int getItemCount() {
        return groups == null ? 0 : groups.size();
    }

    /**
     * 选择分组
     *
     * @param position 分组位置
     * @return 项目位置
     */
    public int selectGroup(int position) {
        // An out-of-range position returns 0 and changes nothing. Otherwise the highlight moves,
        // the listener is told, and the group's item count minus one is returned; 5 items give 4,
        // and an empty item list gives -1.
        if (position >= getItemCount() || position < 0) {
            return 0;
        }
        int preIndex = selectedIndex;
        selectedIndex = position;
        notifyItemChanged(preIndex);
        notifyItemChanged(selectedIndex);
        CameraFxGroupBean groupBean = groups.get(position);
        int select = groupBean.items != null ? groupBean.items.size() - 1 : 0;
        if (listener != null) {
            listener.onItemClickWithLock(position, groupBean, false);
        }
        return select;
    }

    public void selectCategory(String category) {
        if (groups == null) {
            return;
        }
        // Uses the last group with that category, while selectByCategory uses the first.
        int index = indexOfCategory(category);
        if (index != -1) {
            selectGroup(index);
        }
    }

    public int indexOfCategory(String category) {
        // An empty or null category returns -1 without looking at the groups.
        if (TextUtils.isEmpty(category)) {
            return -1;
        }
        int index = -1;
        for (int i = 0; i < groups.size(); i++) {
            if (category.equals(groups.get(i).category)) {
                //选择最后一个匹配的
                index = i;
            }
        }
        return index;
    }

    /**
     * @param category 类型
     * @return 分组的位置
     */
    public int selectByCategory(String category) {
        // Moves the highlight to the first matching group without notifying the listener; returns
        // -1 when none match.
        for (int i = 0; i < groups.size(); i++) {
            CameraFxGroupBean group = groups.get(i);
            if (!group.category.equals(category)) {
                continue;
            }
            int preIndex = selectedIndex;
            selectedIndex = i;
            notifyItemChanged(preIndex);
            notifyItemChanged(selectedIndex);
            return selectedIndex;
        }
        return -1;
    }

    public void onItemInserted(int position) {
        // An insert at or before the highlighted group shifts the index by one so the same group
        // stays highlighted. For example, with 3 selected, an insert at 3 gives 4, while an insert
        // at 5 keeps 3.
        selectedIndex = position > selectedIndex ? selectedIndex : selectedIndex + 1;
        notifyItemInserted(position);
        notifyItemChanged(selectedIndex);
    }

    public void onItemRemoved(int position) {
        // Removing a group before the highlighted one shifts the index back. Removing the
        // highlighted group leaves the index unchanged, so the group that moves into that slot
        // becomes highlighted.
        selectedIndex = position < selectedIndex ? selectedIndex - 1 : selectedIndex;
        notifyItemRemoved(position);
        notifyItemChanged(selectedIndex);
    }

    /* ╔═════════════╦══════════════════════════════════════════╗
     * ║ 类          ║ GroupItemHolder
     * ╟─────────────╨──────────────────────────────────────────╗
     * ║ 功能: 滤镜分组
     * ╚════════════════════════════════════════════════════════╝
     */
    class GroupItemHolder extends RecyclerView.ViewHolder {
        TextView nameView;

        GroupItemHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
        }

        void bind(int position, CameraFxGroupBean groupBean) {
            if (groupBean == null) {
                return;
            }
            nameView.setText(groupBean.getCategoryByLanguage());
            // Resource 0 clears the background on rows that are not selected.
            if (position == selectedIndex) {
                nameView.setSelected(true);
                nameView.setBackgroundResource(R.drawable.shape_item_group_bg);
            } else {
                nameView.setSelected(false);
                nameView.setBackgroundResource(0);
            }
            itemView.setOnClickListener(v -> onClick(position, groupBean, v));
        }

        private void onClick(int position, CameraFxGroupBean groupBean, View v) {
            // The listener runs before selectedIndex changes, so it still sees the previous
            // selection; position is the value captured at bind time.
            if (listener != null) {
                listener.onItemClickWithLock(position, groupBean, false);
            }
            int preIndex = selectedIndex;
            selectedIndex = position;
            notifyItemChanged(preIndex);
            notifyItemChanged(position);
        }

    }
}

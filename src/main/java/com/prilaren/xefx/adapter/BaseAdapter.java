package com.prilaren.xefx.adapter;

import androidx.recyclerview.widget.RecyclerView;

/* ╔═════════════╦══════════════════════════════════════════╗
 * ║ 文件        ║ BaseAdapter.java
 * ╚═════════════╩══════════════════════════════════════════╝
 */
public abstract class BaseAdapter<T> extends RecyclerView.Adapter {

    protected OnItemClickListener<T> listener;
    protected int selectedPosition = -1;


    /**
     * 设置选择项
     *
     * @param position
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * 设置监听
     *
     * @param listener
     */
    public void setItemClickListener(OnItemClickListener<T> listener) {
        this.listener = listener;
    }


    /* ╔═════════════╦══════════════════════════════════════════╗
     * ║ 类          ║ OnItemClickListener
     * ║
     * ╟─────────────╨──────────────────────────────────────────╗
     * ║ 功能: 选择监听
     * ╚════════════════════════════════════════════════════════╝
     */
    public interface OnItemClickListener<T> {

        // a tap on the item that is already selected
        void onItemClick(int position, T objects);

        // a tap on an item; locked is true for a pro item the user has not unlocked
        void onItemClickWithLock(int position, T objects, boolean locked);
    }


    /**
     * onItemClick is already a no-op here, so subclasses only implement onItemClickWithLock.
     */
    public static abstract class SimpleItemClickListener<T> implements OnItemClickListener<T> {

        @Override
        public void onItemClick(int position, T objects) {

        }
    }
}

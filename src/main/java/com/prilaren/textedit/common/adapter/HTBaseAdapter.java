package com.prilaren.textedit.common.adapter;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list adapter of the text editor that reports the item the user picks.
 */
public abstract class HTBaseAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnSelectListener<T> {
        void onSelect(int position, T item);
    }

    protected OnSelectListener<T> selectListener;

    public void setOnSelectListener(OnSelectListener<T> selectListener) {
        this.selectListener = selectListener;
    }
}

/*
 * Shows media folders in a RecyclerView, each row with a Glide-loaded cover and a name, and tracks
 * one selected row. selectedPosition is the shared state. callSelectItem and callSelectFirstItem
 * pick a row from code and report it to FolderSelectListener with manuallyClick false. A row click
 * goes through changeSelectPosition and reports true. Each change refreshes only the old and new
 * rows, and bindData shows the marker by comparing its position with selectedPosition. Both select
 * calls do nothing until setData has supplied a non-empty list.
 */
package com.prilaren.album.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.prilaren.album.R;
import com.prilaren.album.bean.MediaFolder;

import java.util.List;

/**
 * 文件夹列表适配器
 */
public class FoldersAdapter extends RecyclerView.Adapter {
    private List<MediaFolder> data;
    /**
     * -1 means no row is selected yet, so no bound row matches it and no marker shows until a
     * select call or a click sets it.
     */
    private int selectedPosition = -1;
    /**
     * Picks what bindData hands to Glide: the first image's URI when true, its file path when
     * false. It is read at bind time, so rows already bound keep their old source until they are
     * rebound.
     */
    private boolean useAndroidQ;

    private RequestOptions options;

    public FoldersAdapter() {
        // Every cover load applies these options, so covers bypass Glide's memory cache.
        options = new RequestOptions().skipMemoryCache(true);
    }

    public void setData(List<MediaFolder> data) {
        this.data = data;
        // Replaces the whole list and redraws every row; selectedPosition is kept as it is and is
        // not checked against the new size.
        notifyDataSetChanged();
    }

    public void setUseAndroidQ(boolean useAndroidQ) {
        this.useAndroidQ = useAndroidQ;
    }

    private FolderSelectListener selectListener;

    public void setSelectListener(FolderSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * Matches folderName against each folder's name and selects the first match; a null name or no
     * match falls back to row 0. For example, names [All, Camera, Screens] with "Camera" select
     * row 1, and with "Downloads" select row 0.
     */
    public void callSelectItem(String folderName) {
        if (data != null && data.size() > 0) {
            final int oldPosition = selectedPosition;
            int newPosition = 0;
            if (folderName != null) {
                // 找到相应的文件夹
                for (int i = 0; i < data.size(); i++) {
                    if (folderName.equals(data.get(i).getName())) {
                        newPosition = i;
                        break;
                    }
                }
            }
            this.selectedPosition = newPosition;
            if (selectListener != null) {
                MediaFolder mediaFolder = data.get(newPosition);
                selectListener.onSelected(newPosition, mediaFolder, false);
            }
            // 通知更新新旧的item
            notifyItemChanged(oldPosition);
            // Both rows are refreshed so the old one hides its marker and the new one shows it;
            // when old and new are the same row it is simply refreshed twice.
            notifyItemChanged(this.selectedPosition);
        }
    }

    /**
     * Same as callSelectItem with no name: selects row 0 whenever the list is non-empty and
     * reports it as not clicked.
     */
    public void callSelectFirstItem() {
        if (data != null && data.size() > 0) {
            final int oldPosition = selectedPosition;
            this.selectedPosition = 0;
            if (selectListener != null) {
                MediaFolder mediaFolder = data.get(0);
                selectListener.onSelected(0, mediaFolder, false);
            }
            // 通知更新新旧的item
            notifyItemChanged(oldPosition);
            notifyItemChanged(this.selectedPosition);
        }
    }

    /**
     * Called only from a row click; unlike the call methods it does not notify the listener, and
     * the click handler reports the click after the rows are refreshed.
     */
    private void changeSelectPosition(int newSelectedPosition) {
        final int oldPosition = selectedPosition;
        this.selectedPosition = newSelectedPosition;
        // 通知更新新旧的item
        notifyItemChanged(oldPosition);
        notifyItemChanged(selectedPosition);
    }

    public boolean isFirstItem(MediaFolder m) {
        // Compares by folder id, not by reference, so a different MediaFolder object with the same
        // id as row 0 counts as first; it is false for a null folder or a null or empty list.
        return m != null && data != null && data.size() > 0 && data.get(0).getId() == m.getId();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.album_item_folder, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ItemHolder itemHolder = (ItemHolder) holder;
        itemHolder.bindData(position, data.get(position));
    }

    @Override
    public int getItemCount() {
        return data != null ? data.size() : 0;
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        private ImageView coverIv;
        private TextView nameTv;
        private View selectView;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);
            coverIv = itemView.findViewById(R.id.iv_cover);
            nameTv = itemView.findViewById(R.id.tv_name);
            selectView = itemView.findViewById(R.id.view_selected);
        }

        public void bindData(int position, MediaFolder folder) {
            if (useAndroidQ) {
                Glide.with(itemView.getContext())
                        .load(folder.getFirstImageUri())
                        .apply(options)
                        .into(coverIv);
            } else {
                Glide.with(itemView.getContext())
                        .load(folder.getFirstImagePath())
                        .apply(options)
                        .into(coverIv);
            }
            // The marker depends on position alone, so it stays correct only because every
            // selection change notifies both the old and the new row.
            selectView.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
            nameTv.setText(folder.getName());
            // The handler keeps the position and folder given at this bind; it moves the selection
            // first, then reports a manual click.
            itemView.setOnClickListener(view -> {
                changeSelectPosition(position);
                if (selectListener != null) {
                    selectListener.onSelected(position, folder, true);
                }
            });
        }
    }

    public interface FolderSelectListener {
        /**
         * @param manuallyClick 是否是主动点击的，false表示是程序自动选中的
         */
        void onSelected(int position, MediaFolder folder, boolean manuallyClick);
    }
}

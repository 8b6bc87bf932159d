/*
 * Shows the chosen media as a strip of tiles. Each tile has a thumbnail, a video duration when the
 * media is a video, and a delete button that reports to PhotoClickListener. The list is created
 * lazily by addData or getNotEmptyData, and the add, remove and get methods are synchronized on
 * the adapter. Each change redraws the whole strip, which also recomputes the edge margins that
 * depend on which tile is first and which is last.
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
import com.prilaren.album.R;
import com.prilaren.album.bean.GalleryMedia;
import com.prilaren.album.util.PxUtil;
import com.prilaren.album.util.TimeUtil;

import java.util.ArrayList;

/**
 * 选中资源列表适配器
 */
public class SelectedAdapter extends RecyclerView.Adapter {
    private ArrayList<GalleryMedia> data;
    private boolean useAndroidQ;

    public void setUseAndroidQ(boolean useAndroidQ) {
        this.useAndroidQ = useAndroidQ;
    }

    /**
     * Appends to the end and redraws all rows, so the tile that was last before loses its right
     * margin.
     */
    public synchronized void addData(GalleryMedia media) {
        if (data == null) {
            data = new ArrayList<>();
        }
        data.add(media);
        notifyDataSetChanged();
    }

    public synchronized void removeData(int position) {
        // An out-of-range position is ignored; with 3 items, position 3 or higher does nothing.
        if (data != null && data.size() > 0 && data.size() > position) {
            data.remove(position);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the adapter's own list and never null, so a caller that changes it changes what the
     * adapter shows without any notify call.
     */
    public synchronized ArrayList<GalleryMedia> getNotEmptyData() {
        if (data == null) {
            data = new ArrayList<>();
        }
        return data;
    }

    private PhotoClickListener clickListener;

    public void setClickListener(PhotoClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.album_item_select, parent, false);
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
        private ImageView photoIv;
        private ImageView deleteIv;
        private TextView durationTv;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);
            photoIv = itemView.findViewById(R.id.iv_photo);
            deleteIv = itemView.findViewById(R.id.iv_delete);
            durationTv = itemView.findViewById(R.id.rv_duration);
        }

        public void bindData(int position, GalleryMedia photo) {
            // Thumbnails bypass Glide's memory cache; the source is the media URI when useAndroidQ
            // is set, otherwise the file path.
            if (useAndroidQ) {
                Glide.with(itemView.getContext())
                        .load(photo.buildUri())
                        .skipMemoryCache(true)
                        .into(photoIv);
            } else {
                Glide.with(itemView.getContext())
                        .load(photo.getPath())
                        .skipMemoryCache(true)
                        .into(photoIv);
            }

            // 时长显示
            if (photo.isVideo()) {
                durationTv.setText(TimeUtil.parseDurationMS(photo.getDuration()));
                durationTv.setVisibility(View.VISIBLE);
            } else {
                durationTv.setVisibility(View.GONE);
            }

            // 间距设置
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            // Only the outer edges get a 2dp margin. With 3 items, position 0 gets a 2dp left
            // margin, position 2 a 2dp right margin, and position 1 none; a single item gets both.
            // Other tiles are set to 0 because holders are reused.
            params.leftMargin = PxUtil.dp2px(itemView.getContext(), position == 0 ? 2 : 0);
            params.rightMargin = PxUtil.dp2px(itemView.getContext(), isLastItem(position) ? 2 : 0);
            itemView.setLayoutParams(params);

            // Delete reports the position from this bind; the adapter removes nothing itself and
            // leaves that to the listener, for example through removeData.
            deleteIv.setOnClickListener(v -> {
                if (clickListener != null) {
                    clickListener.onDelete(position, photo);
                }
            });
        }
    }

    private boolean isLastItem(int position) {
        // True only for the final index of a non-empty list, e.g. index 4 of 5 items.
        return data != null && data.size() > 0 && data.size() - 1 == position;
    }

    public interface PhotoClickListener {
        void onDelete(int position, GalleryMedia media);
    }
}

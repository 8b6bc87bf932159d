/*
 * Shows the album grid: an optional camera tile at adapter position 0, then one tile per
 * GalleryMedia, with images loaded by Glide and videos given a thumbnail by a VideoThumbnailTask.
 * When showCamera is true, each media index is the adapter position minus one, and getItemCount,
 * getItemViewType and onBindViewHolder all keep that offset. Video tasks are stored in the tasks
 * map by adapter position and also tagged onto the ImageView. This lets onViewRecycled cancel the
 * task of a recycled tile, while releaseVideoThumbnailTasks cancels all that remain. Clicks reach
 * PhotoSelectListener as either a camera click or a media selection.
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
import com.prilaren.album.util.TimeUtil;
import com.prilaren.album.util.VideoThumbnailTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册资源列表适配器
 */
public class PhotosAdapter extends RecyclerView.Adapter {
    private List<GalleryMedia> data;
    private boolean showCamera;
    private PhotoSelectListener selectListener;
    private boolean useAndroidQ;
    private boolean skipCache;
    /**
     * Thumbnail tasks by adapter position; rebinding a position already present reuses its task
     * instead of starting another.
     */
    private Map<Integer, VideoThumbnailTask> tasks = new HashMap<>(32);

    /**
     * Keys for View.setTag(int, Object), letting a recycled ImageView find the task and the map
     * key it was bound with.
     */
    private static final int KEY_THUMB_TASK_TAG = -1;
    private static final int KEY_THUMB_POSITION_TAG = -2;

    public PhotosAdapter() {
    }

    public void setData(List<GalleryMedia> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void setUseAndroidQ(boolean useAndroidQ) {
        this.useAndroidQ = useAndroidQ;
    }

    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    public void setSelectListener(PhotoSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * Reports row 0 as selected only when its path equals firstMediaPath; nothing happens on a
     * null path, an empty or null list, a mismatch, or a missing listener.
     */
    public void callSelectFirstItem(String firstMediaPath) {
        if (data == null || data.size() <= 0 || firstMediaPath == null) {
            return;
        }

        // 第一项和刚刚选中的图一样
        if (firstMediaPath.equals(data.get(0).getPath()) && selectListener != null) {
            selectListener.onSelected(0, data.get(0));
        }
    }

    public void setSkipCache(boolean skipCache) {
        this.skipCache = skipCache;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // The layout resource id doubles as the view type, so getItemViewType and this check need
        // no separate constants.
        if (viewType == R.layout.album_item_camera) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.album_item_camera, parent, false);
            holder = new CameraHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.album_item_photo, parent, false);
            holder = new ItemHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemHolder) {
            ItemHolder itemHolder = (ItemHolder) holder;
            // With the camera tile shown, adapter position 3 maps to data index 2; position 0
            // never reaches here because its holder is a CameraHolder.
            itemHolder.bindData(position, data.get(showCamera ? position - 1 : position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        return showCamera && position == 0 ? R.layout.album_item_camera : R.layout.album_item_photo;
    }

    @Override
    public int getItemCount() {
        if (data == null) {
            // A null list still yields the camera tile when showCamera is set, so the camera can
            // be clicked before any media is loaded.
            return showCamera ? 1 : 0;
        }
        return showCamera ? data.size() + 1 : data.size();
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Cancels and forgets the video task of a photo tile leaving the screen, so off-screen
        // tiles stop their thumbnail work.
        if (holder instanceof ItemHolder) {
            ItemHolder itemHolder = (ItemHolder) holder;
            itemHolder.removeTask();
        }
    }

    /**
     * Cancels every stored task with interruption allowed and empties the map. onViewRecycled only
     * reaches tiles that get recycled, so tasks for tiles still bound are cancelled here.
     */
    public void releaseVideoThumbnailTasks() {
        for (VideoThumbnailTask task : tasks.values()) {
            task.cancel(true);
        }
        tasks.clear();
    }

    class CameraHolder extends RecyclerView.ViewHolder {
        public CameraHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(v -> {
                if (selectListener != null) {
                    selectListener.onClickCamera();
                }
            });
        }
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        private ImageView photoIv;
        private TextView durationTv;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);
            photoIv = itemView.findViewById(R.id.iv_photo);
            durationTv = itemView.findViewById(R.id.rv_duration);
        }

        public void bindData(int position, GalleryMedia photo) {
            if (photo.isVideo()) {
                // Clears any Glide request on this view first, so an image load from the holder's
                // earlier binding cannot overwrite the video thumbnail.
                Glide.with(itemView.getContext()).clear(photoIv);
                // A new position starts a task that skips the cache from position 16 onward, or at
                // any position when skipCache is set. A position already in the map only re-tags
                // the view with its stored task, so scrolling back does not start a second one.
                if (!tasks.containsKey(position)) {
                    VideoThumbnailTask task = new VideoThumbnailTask(photoIv, photo.id);
                    // 后面的不加载缓存了
                    task.setSkipCache(position > 15 || skipCache);
                    photoIv.setTag(KEY_THUMB_TASK_TAG, task);
                    photoIv.setTag(KEY_THUMB_POSITION_TAG, position);
                    tasks.put(position, task);
                    task.execute();
                } else {
                    VideoThumbnailTask task = tasks.get(position);
                    photoIv.setTag(KEY_THUMB_TASK_TAG, task);
                    photoIv.setTag(KEY_THUMB_POSITION_TAG, position);
                }
            } else {
                // Image tiles clear both tags, so removeTask finds nothing to cancel when this
                // view is recycled.
                photoIv.setTag(KEY_THUMB_TASK_TAG, null);
                photoIv.setTag(KEY_THUMB_POSITION_TAG, null);
                if (useAndroidQ) {
                    Glide.with(itemView.getContext())
                            .load(photo.buildUri())
                            .into(photoIv);
                } else {
                    Glide.with(itemView.getContext())
                            .load(photo.getPath())
                            .into(photoIv);
                }
            }

            // 时长显示
            if (photo.isVideo()) {
                durationTv.setText(TimeUtil.parseDurationMS(photo.getDuration()));
                durationTv.setVisibility(View.VISIBLE);
            } else {
                durationTv.setVisibility(View.GONE);
            }

            // The listener gets the adapter position, which is one more than the data index when
            // the camera tile is shown.
            itemView.setOnClickListener(v -> {
                if (selectListener != null) {
                    selectListener.onSelected(position, photo);
                }
            });
        }

        public void removeTask() {
            // Clears the image so a recycled view shows nothing from its previous media until it
            // is rebound.
            photoIv.setImageDrawable(null);
            Object taskObject = photoIv.getTag(KEY_THUMB_TASK_TAG);
            Object positionKey = photoIv.getTag(KEY_THUMB_POSITION_TAG);
            if (taskObject instanceof VideoThumbnailTask) {
                VideoThumbnailTask task = (VideoThumbnailTask) taskObject;
                task.cancel(true);
                tasks.remove(task);
            }

            // The position tag is the map key, so removing by it drops that position's entry and
            // lets the next bind there start a fresh task.
            if (positionKey instanceof Integer) {
                tasks.remove(positionKey);
            }
        }
    }

    public interface PhotoSelectListener {
        void onClickCamera();

        void onSelected(int position, GalleryMedia photo);
    }
}

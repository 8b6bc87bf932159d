/*
 * Loads the MediaStore mini thumbnail for a video id off the main thread and hands the bitmap to
 * Glide to show in an ImageView. The view is held only weakly. Both the background step and the
 * result step give up when the view has been collected or its Activity is destroyed. setSkipCache
 * decides whether Glide skips its memory cache; it is read only when the result arrives.
 */
package com.prilaren.album.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.lang.ref.WeakReference;

public class VideoThumbnailTask extends AsyncTask<Void, Void, Bitmap> {

    /**
     * A weak reference lets a pending task outlive its view without keeping the view or its
     * Activity alive.
     */
    private WeakReference<ImageView> weakImageView;
    private boolean skipCache;
    /**
     * MediaStore id of the video, passed directly to the thumbnail lookup.
     */
    private int id;

    public VideoThumbnailTask(final ImageView imageView, int id) {
        weakImageView = new WeakReference<>(imageView);
        this.id = id;
    }

    public void setSkipCache(boolean skipCache) {
        this.skipCache = skipCache;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        // Each early exit returns null, and onPostExecute shows nothing for a null bitmap.
        if (isCancelled()) {
            return null;
        }
        final ImageView imageView = weakImageView.get();
        if (imageView == null) {
            return null;
        }
        // Default options, so no downsampling is requested beyond the mini kind.
        BitmapFactory.Options options = new BitmapFactory.Options();
        Context context = imageView.getContext();
        if (context instanceof Activity && ((Activity) context).isDestroyed()) {
            return null;
        }
        try {
            // Any exception from the lookup is logged and results in a null bitmap.
            Bitmap thumb = MediaStore.Video.Thumbnails.getThumbnail(imageView.getContext().getContentResolver(), id,
                    MediaStore.Video.Thumbnails.MINI_KIND, options);
            return thumb;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (isCancelled()) {
            // A bitmap that arrives after cancellation is recycled instead of being shown.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            return;
        }
        if (bitmap != null) {
            final ImageView imageView = weakImageView.get();
            if (imageView != null) {
                Context context = imageView.getContext();
                // only load into views hosted by a live Activity
                if (context instanceof Activity && !((Activity) context).isDestroyed()) {
                    // Glide takes the bitmap object itself, and skipCache controls only its memory
                    // cache for this request.
                    Glide.with(imageView)
                            .load(bitmap)
                            .skipMemoryCache(skipCache)
                            .into(imageView);
                }
            }
        }
    }
}

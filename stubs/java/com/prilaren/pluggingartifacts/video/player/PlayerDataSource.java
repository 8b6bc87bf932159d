package com.prilaren.pluggingartifacts.video.player;

import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import com.prilaren.pluggingartifacts.bean.VideoSegment;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Stand-in for the MV editor's media decoder (hardware codec / GL texture source, which the host
 * lacks): it opens the segment's source, reports its real size (and reads a video's duration) and
 * decodes nothing.
 */
public class PlayerDataSource {
    public final String path;
    public final VideoSegment segment;
    private int width;
    private int height;
    /**
     * Microseconds; 0 for a picture.
     */
    private long duration;
    private boolean released;

    public PlayerDataSource(String path, VideoSegment segment) throws Exception {
        this.path = path;
        this.segment = segment;
        if (path == null || !new File(path).exists()) {
            throw new FileNotFoundException("no media: " + path);
        }
        reload();
    }

    public void reload() {
        released = false;
        if (segment != null && segment.mediaType == 0) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                width = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                height = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                duration = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000L;
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            width = options.outWidth;
            height = options.outHeight;
        }
    }

    private static int parse(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void release() {
        released = true;
    }
}

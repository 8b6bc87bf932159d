/*
 * Builds folder groups of ClipInfo items from one MediaStore query over all files that are images
 * or videos. loadGroups posts the query through ThreadUtils and calls the listener inside that
 * task with the finished list. Rows come newest-modified first, and each row is added to the group
 * named after its folder, so both the groups and their items keep that order.
 */
package com.prilaren.pluggingartifacts.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.prilaren.pluggingartifacts.util.ThreadUtils;
import com.prilaren.xefx.bean.PhoneMediaType;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the device's pictures and videos from the media store on a background thread, newest
 * first, grouped by folder in the order the folders' newest items come.
 */
public class PhoneMediaGroupLoader {

    public interface OnGroupsLoadedListener {
        void onGroupsLoaded(List<PhoneMediaGroup> groups);
    }

    /**
     * The column order matters: query reads the columns by index 0 to 6, so any change here must
     * be matched below.
     */
    private static final String[] PROJECTION = {
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Files.FileColumns.MEDIA_TYPE,
            MediaStore.MediaColumns.BUCKET_DISPLAY_NAME,
            MediaStore.MediaColumns.WIDTH,
            MediaStore.MediaColumns.HEIGHT,
            MediaStore.MediaColumns.DURATION,
    };

    private final Context context;

    public PhoneMediaGroupLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    public void loadGroups(OnGroupsLoadedListener listener) {
        ThreadUtils.post(() -> listener.onGroupsLoaded(query()));
    }

    private List<PhoneMediaGroup> query() {
        Map<String, PhoneMediaGroup> groups = new LinkedHashMap<>();
        Uri uri = MediaStore.Files.getContentUri("external");
        String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=? OR "
                + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?";
        String[] args = {String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
                String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)};
        try (Cursor cursor = context.getContentResolver().query(uri, PROJECTION, selection, args,
                MediaStore.MediaColumns.DATE_MODIFIED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows whose file is gone from disk are skipped, so stale media-store entries
                // never reach the picker.
                if (path == null || !new File(path).exists()) {
                    continue;
                }
                ClipInfo media = new ClipInfo();
                media.path = path;
                media.mimeType = cursor.getString(1);
                // Any media type other than video is treated as a picture; with this selection,
                // that means images.
                media.type = cursor.getInt(2) == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                        ? PhoneMediaType.Video : PhoneMediaType.Image;
                media.sourceWidth = cursor.getInt(4);
                media.sourceHeight = cursor.getInt(5);
                media.duration = cursor.getLong(6);
                // Groups are keyed by folder name alone, so two directories with the same name
                // merge into one group. When the bucket name is missing, the parent directory's
                // name is used instead.
                String name = cursor.getString(3);
                if (name == null) {
                    name = new File(path).getParentFile().getName();
                }
                PhoneMediaGroup group = groups.get(name);
                if (group == null) {
                    group = new PhoneMediaGroup(name);
                    groups.put(name, group);
                }
                group.getMedias().add(media);
            }
        } catch (RuntimeException e) {
            // If the query fails partway, the groups read so far are kept. A null cursor yields an
            // empty list.
            e.printStackTrace();
        }
        return new ArrayList<>(groups.values());
    }
}

/*
 * Queries the MediaStore files table for images without GIFs, for videos, or for both, with higher
 * ids first. It groups the rows into folders by parent directory name and adds an "all" folder
 * that holds every grouped item. loadAsync runs the same load on a new thread and calls the
 * listener on that thread; loadSyn runs it on the caller's thread. Folder ids come from a
 * per-instance counter, so they keep rising across loads on one loader.
 */
package com.prilaren.album.util;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.prilaren.album.bean.GalleryMedia;
import com.prilaren.album.bean.MediaFolder;
import com.prilaren.album.bean.MediaType;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MediaLoader {
    /**
     * Appended right after the MIME_TYPE column name to form a SQL inequality.
     */
    private static final String NOT_GIF = "!='image/gif'";
    private static final Uri QUERY_URI = MediaStore.Files.getContentUri("external");
    private static final String[] PROJECTION = {
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Files.FileColumns.WIDTH,
            MediaStore.Files.FileColumns.HEIGHT,
            MediaStore.Files.FileColumns.DURATION,
    };
    /**
     * Selects rows whose media type is video and whose size is above zero.
     */
    private static final String SELECT_VIDEO = MediaStore.Files.FileColumns.MEDIA_TYPE + "="
            + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO + " AND " + MediaStore.Files.FileColumns.SIZE + ">0";
    /**
     * Combined selection for IMAGE_AND_VIDEO. As in the image-only selection, GIF images and empty
     * files are left out.
     */
    private static final String SELECT_IMAGE_VIDEO = "((" + MediaStore.Files.FileColumns.MEDIA_TYPE + "="
            + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE + " AND " + MediaStore.Files.FileColumns.MIME_TYPE + NOT_GIF + ") OR "
            + MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO + ") AND "
            + MediaStore.Files.FileColumns.SIZE + ">0";
    /**
     * Image-only selection; it also serves as the fallback for any type other than VIDEO or
     * IMAGE_AND_VIDEO.
     */
    private static final String SELECTION_NOT_GIF = MediaStore.Files.FileColumns.MEDIA_TYPE + "="
            + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE + " AND " + MediaStore.Files.FileColumns.MIME_TYPE + NOT_GIF + " AND "
            + MediaStore.Files.FileColumns.SIZE + ">0";
    /**
     * Higher ids come first, and the first row seen in a directory becomes that folder's cover.
     */
    private static final String ORDER_BY = MediaStore.Files.FileColumns._ID + " DESC";

    /**
     * Name given to the aggregate folder; it must be set before a load to take effect.
     */
    private String allFolderName = "All";
    /**
     * Incremented before use, so the first id handed out is 1.
     */
    private int folderId = 0;

    public interface MediaLoadListener {
        void onLoaded(List<MediaFolder> mediaFolderList);
    }

    public void setAllFolderName(String allFolderName) {
        this.allFolderName = allFolderName;
    }

    /**
     * 异步加载的媒体图片数据
     *
     * @param activity activity
     * @param mediaType 媒体类型
     * @param listener 监听器
     */
    public void loadAsync(final Activity activity, final MediaType mediaType, final MediaLoadListener listener) {
        // A null activity or media type returns silently and the listener is never called.
        if (activity == null || mediaType == null) {
            return;
        }
        // Each call starts its own thread, and the listener runs on it, not on the main thread.
        new Thread(() -> {
            if (listener != null) {
                listener.onLoaded(doLoad(activity, mediaType));
            }
        }).start();
    }

    public List<MediaFolder> loadSyn(final Activity activity, final MediaType mediaType) {
        return doLoad(activity, mediaType);
    }

    private List<MediaFolder> doLoad(final Context context, MediaType mediaType) {
        Cursor cursor = null;
        try {
            // If the query throws, cursor stays null and an empty list is returned.
            cursor = context.getContentResolver().query(QUERY_URI,
                    PROJECTION,
                    mediaType == MediaType.IMAGE_AND_VIDEO ? SELECT_IMAGE_VIDEO : mediaType == MediaType.VIDEO ? SELECT_VIDEO : SELECTION_NOT_GIF,
                    null, ORDER_BY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor == null)
            return new ArrayList<>(0);

        List<MediaFolder> mediaFolderList = new ArrayList<>();
        MediaFolder mediaFolder = null;
        try {
            // The aggregate folder collects every item that also lands in a directory folder.
            mediaFolder = new MediaFolder();
            while (cursor.moveToNext()) {
                GalleryMedia media;
                try {
                    // A row whose columns cannot be read is logged and skipped.
                    int id = cursor.getInt(cursor.getColumnIndexOrThrow(PROJECTION[0]));
                    String path = cursor.getString(cursor.getColumnIndexOrThrow(PROJECTION[1]));
                    // The row id is appended as the last path segment of the external files URI.
                    String uri = Uri.withAppendedPath(QUERY_URI, "" + id).toString();
                    String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(PROJECTION[2]));
                    int width = cursor.getInt(cursor.getColumnIndexOrThrow(PROJECTION[3]));
                    int height = cursor.getInt(cursor.getColumnIndexOrThrow(PROJECTION[4]));
                    int duration = cursor.getInt(cursor.getColumnIndexOrThrow(PROJECTION[5]));

                    media = new GalleryMedia(id, path, uri, duration, mimeType, width, height);
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }

                // Rows with a null path or no parent directory are skipped and left out of the
                // aggregate folder as well.
                MediaFolder traverseMediaFolder = getImageFolder(media.getPath(), media.getUri(), mediaFolderList);
                if (traverseMediaFolder == null)
                    continue;
                traverseMediaFolder.addImage(media);
                mediaFolder.addImage(media);
            }
            // The aggregate folder is added only when it has items. Its cover is the highest-id
            // item, and it takes the last id generated in this load.
            if (mediaFolder.getImages().size() > 0) {
                mediaFolder.setFirstImagePath(mediaFolder.getImages().get(0).getPath());
                mediaFolder.setFirstImageUri(mediaFolder.getImages().get(0).getUri());
                mediaFolder.setId(genFolderId());
                mediaFolder.setName(allFolderName);
                mediaFolderList.add(mediaFolder);
            }

            // With folders Camera 5, Download 2 and All 7, the order becomes All, Camera,
            // Download. The sort is stable, so on a tie in count All stays after the directory
            // folder, because it was appended last.
            sortFolder(mediaFolderList);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed even when grouping throws midway; the list built so far is then
            // returned.
            if (!cursor.isClosed())
                cursor.close();
        }
        return mediaFolderList;
    }

    private int genFolderId() {
        return ++folderId;
    }

    private void sortFolder(List<MediaFolder> imageFolders) {
        // Sorts in descending order by item count, computed as rSize minus lSize; a folder with a
        // null image list compares equal to any other.
        Collections.sort(imageFolders, (lhs, rhs) -> {
            if (lhs.getImages() == null || rhs.getImages() == null) {
                return 0;
            }
            int lSize = lhs.getImages().size();
            int rSize = rhs.getImages().size();
            return rSize - lSize;
        });
    }

    /**
     * Folders are matched by directory name only, so /a/Camera and /b/Camera share one folder
     * whose path is that of the first directory seen.
     */
    private MediaFolder getImageFolder(String path, String firstImageUri, List<MediaFolder> imageFolders) {
        if (path == null)
            return null;
        File imageFile = new File(path);
        File folderFile = imageFile.getParentFile();
        if (folderFile == null)
            return null;

        for (MediaFolder folder : imageFolders) {
            if (folder == null)
                continue;
            if (folder.getName().equals(folderFile.getName())) {
                return folder;
            }
        }
        // A new folder takes the item that created it as its cover.
        MediaFolder newFolder = new MediaFolder();
        newFolder.setId(genFolderId());
        newFolder.setName(folderFile.getName());
        newFolder.setPath(folderFile.getAbsolutePath());
        newFolder.setFirstImagePath(path);
        newFolder.setFirstImageUri(firstImageUri);
        imageFolders.add(newFolder);
        return newFolder;
    }
}

/*
 * Queries the device MediaStore for images, videos or both, and groups each row into a MediaFolder
 * keyed by its parent directory name. It returns those folders plus one combined folder holding
 * every grouped item, sorted by item count. loadAsyn does the same work as loadSyn on a new thread
 * and hands the result to the listener on that thread, while loadSyn blocks its caller. Folder ids
 * come from a counter owned by the loader instance, so they keep rising across loads made through
 * the same loader.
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

public class AlbumMediaLoader {
    private static final Uri QUERY_URI = MediaStore.Files.getContentUri("external");
    /**
     * Image rows only, excluding GIFs and rows whose size is zero or less; doLoad falls back to
     * this for any mediaType other than IMAGE_AND_VIDEO or VIDEO, including null.
     */
    private static final String SELECTION_NOT_GIF = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" +
            MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE + " AND " +
            MediaStore.Images.Media.MIME_TYPE + "!='image/gif' AND " +
            MediaStore.Images.Media.SIZE + ">0";
    /**
     * SQL AND binds tighter than OR, so this reads as (non-GIF image OR video), and the size check
     * then applies to both kinds.
     */
    private static final String SELECT_IMAGE_VIDEO = "(" +
            MediaStore.Files.FileColumns.MEDIA_TYPE + "=" +
            MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE + " AND " +
            MediaStore.Images.Media.MIME_TYPE + "!='image/gif' OR " +
            MediaStore.Files.FileColumns.MEDIA_TYPE + "=" +
            MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO + ") AND " +
            MediaStore.Images.Media.SIZE + ">0";
    //视频
    private static final String SELECT_VIDEO = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" +
            MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO + " AND " +
            MediaStore.Images.Media.SIZE + ">0";
    private static final String NOT_GIF = "!='image/gif'";
    /**
     * Highest _ID first, so each folder's first item and cover path come from its highest-id row.
     */
    private static final String ORDER_BY = MediaStore.Files.FileColumns._ID + " DESC";
    /**
     * doLoad reads columns through these array positions, so reordering the array changes which
     * value feeds each GalleryMedia constructor argument.
     */
    private static final String[] PROJECTION = {
            MediaStore.Files.FileColumns._ID,
            MediaStore.MediaColumns.DATA,
            MediaStore.Images.ImageColumns.MIME_TYPE,
            MediaStore.Images.ImageColumns.WIDTH,
            MediaStore.Images.ImageColumns.HEIGHT,
            MediaStore.Images.ImageColumns.DURATION
    };

    // 显示全部图片
    private String allFolderName = "All";

    /**
     * Shared by every folder this loader creates; genFolderId pre-increments it, so the first id
     * handed out is 1.
     */
    private int folderId = 0;

    /**
     * Only affects loads started after the call, since the name is read when the combined folder
     * is built.
     */
    public void setAllFolderName(String allName) {
        this.allFolderName = allName;
    }

    public interface MediaLoadListener {
        void onLoaded(List<MediaFolder> mediaFolders);
    }

    /**
     * Nothing happens when activity or mediaType is null, and with a null listener the query is
     * skipped, so no callback ever arrives in those cases; onLoaded runs on the worker thread, not
     * the UI thread.
     */
    public void loadAsyn(final Activity activity,
                         final MediaType mediaType,
                         final MediaLoadListener listener) {
        if (activity != null && mediaType != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onLoaded(doLoad(activity, mediaType));
                    }
                }
            }).start();
        }
    }

    /**
     * 读取本地媒体资源
     * 要在子线程中同步调用
     */
    public List<MediaFolder> loadSyn(Activity activity,
                                     MediaType mediaType) {
        return doLoad(activity, mediaType);
    }

    /**
     * 扫描扫描系统图库，读出全部图片资源，包括图片和视频
     */
    private List<MediaFolder> doLoad(Context context,
                                     MediaType mediaType) {
        Cursor cursor = null;
        try {
            // IMAGE_AND_VIDEO selects SELECT_IMAGE_VIDEO, VIDEO selects SELECT_VIDEO, and every
            // other value uses SELECTION_NOT_GIF.
            cursor = context.getContentResolver().query(QUERY_URI, PROJECTION,
                    mediaType == MediaType.IMAGE_AND_VIDEO ? SELECT_IMAGE_VIDEO :
                            mediaType == MediaType.VIDEO ? SELECT_VIDEO : SELECTION_NOT_GIF, null, ORDER_BY);
        } catch (Exception e) {
            // A failed query leaves cursor null, which leads to the empty-list return below.
            e.printStackTrace();
        }

        // cursor为空直接返回空集合
        if (cursor == null) {
            return new ArrayList<>(0);
        }

        List<MediaFolder> mediaFolders = new ArrayList<>();

        try {
            // 包含全部媒体的文件夹对象
            MediaFolder allMediaFolder = new MediaFolder();
            while (cursor.moveToNext()) {
                GalleryMedia media;
                // A row whose columns cannot be read is logged and skipped before it touches any
                // folder.
                try {
                    long id = cursor.getInt(cursor.getColumnIndexOrThrow(PROJECTION[0]));
                    // The uri is built from the row id, not from the file path.
                    String uri = getMediaUri(id);
                    String path = cursor.getString(cursor.getColumnIndexOrThrow(PROJECTION[1]));
                    String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(PROJECTION[2]));
                    int width = cursor.getInt(cursor.getColumnIndexOrThrow(PROJECTION[3]));
                    int height = cursor.getInt(cursor.getColumnIndexOrThrow(PROJECTION[4]));
                    int duration = cursor.getInt(cursor.getColumnIndexOrThrow(PROJECTION[5]));
                    media = new GalleryMedia(id, path, uri, duration, mimeType, width, height);
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }

                // Media with a null path or no parent directory get no folder and are also left
                // out of the combined folder.
                MediaFolder mediaFolder = getImageFolder(media.getPath(), mediaFolders);
                if (mediaFolder == null) {
                    continue;
                }
                mediaFolder.addImage(media);

                // 将每个照片都存到全部图片文件夹中去
                allMediaFolder.addImage(media);
            }

            // The combined folder exists only if at least one item was grouped; it receives its id
            // after every real folder, so its id is the largest of this load.
            if (allMediaFolder.getImages().size() > 0) {
                allMediaFolder.setFirstImagePath(allMediaFolder.getImages().get(0).getPath());
                allMediaFolder.setId(genFolderId());
                allMediaFolder.setName(allFolderName);
                mediaFolders.add(allMediaFolder);
            }

            // 根据每个文件集合的图片数量多少排名
            sortFolder(mediaFolders);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed even when the loop throws, and whatever folders were built up
            // to that point are still returned.
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }

        return mediaFolders;
    }

    private int genFolderId() {
        return ++folderId;
    }

    /**
     * 根据每个文件集合的图片数量多少排名
     */
    private void sortFolder(List<MediaFolder> mediaFolders) {
        // Larger folders first; for example, folders of 5 and 2 items plus the combined folder of
        // 7 sort as 7, 5, 2. With a single folder of 3, the counts tie and the stable sort keeps
        // that folder ahead of the combined one appended after it.
        Collections.sort(mediaFolders, (lhs, rhs) -> {
            if (lhs.getImages() == null || rhs.getImages() == null) {
                return 0;
            }
            int lsize = lhs.getImages().size();
            int rsize = rhs.getImages().size();
            return rsize - lsize;
        });
    }

    // 根据图片路径，获取该图片的文件夹对象，图片不属于任何一个文件夹则返回null
    private MediaFolder getImageFolder(String imagePath, List<MediaFolder> mediaFolders) {
        if (imagePath == null) {
            return null;
        }
        File imageFile = new File(imagePath);
        File folderFile = imageFile.getParentFile();
        if (folderFile == null) {
            return null;
        }

        for (MediaFolder mediaFolder : mediaFolders) {
            if (mediaFolder == null) {
                continue;
            }
            // Folders are matched by directory name alone, so same-named directories under
            // different parents share one folder that keeps the path of the first one seen.
            if (mediaFolder.getName().equals(folderFile.getName())) {
                return mediaFolder;
            }
        }

        // 生成新的文件夹对象
        MediaFolder newFolder = new MediaFolder();
        newFolder.setId(genFolderId());
        newFolder.setName(folderFile.getName());
        newFolder.setPath(folderFile.getAbsolutePath());
        // Because rows arrive highest id first, the cover is the highest-id item in that folder.
        newFolder.setFirstImagePath(imagePath);
        mediaFolders.add(newFolder);
        return newFolder;
    }

    private String getMediaUri(long id) {
        // Appends the id as the last path segment, so id 42 yields the external files content URI
        // ending in /42.
        return QUERY_URI.buildUpon().appendPath(id + "").build().toString();
    }


}

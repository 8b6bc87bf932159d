package com.prilaren.album.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Where camera captures go: a new MediaStore entry (scoped storage) or a new file in DCIM/Camera,
 * and the media-store upkeep around them.
 */
public class FileUtil {

    public static Uri createJpgByMediaStore(Context context) {
        return insertMedia(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, newName("IMG_", ".jpg"), "image/jpeg");
    }

    public static Uri createMp4ByMediaStore(Context context) {
        return insertMedia(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, newName("VID_", ".mp4"), "video/mp4");
    }

    /**
     * Null when the entry cannot be made.
     */
    private static Uri insertMedia(Context context, Uri collection, String name, String mimeType) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/Camera");
        }
        try {
            return context.getContentResolver().insert(collection, values);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static File createAlbumJPG() {
        return newAlbumFile(newName("IMG_", ".jpg"));
    }

    public static File createAlbumMP4() {
        return newAlbumFile(newName("VID_", ".mp4"));
    }

    /**
     * The file itself is written by the camera app. Null when the folder cannot be made.
     */
    private static File newAlbumFile(String name) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return new File(dir, name);
    }

    private static String newName(String prefix, String extension) {
        return prefix + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + extension;
    }

    /**
     * A URI another app may write to: from Android 7 through the app's FileProvider
     * (authority "<package>.fileprovider"), null when none covers the file.
     */
    public static Uri parseUri(Context context, File file) {
        if (file == null) {
            return null;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return Uri.fromFile(file);
        }
        try {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The file path of a media-store entry, or null.
     */
    public static String queryUriPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Adds the file to the media store; the callback runs when the scan is done (on the scanner's
     * thread), or at once for a null path.
     */
    public static void scanPath(Context context, String path, Runnable callback) {
        if (path == null) {
            callback.run();
            return;
        }
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null,
                (scannedPath, uri) -> callback.run());
    }

    public static void deleteFileByMediaStore(Context context, String path) {
        try {
            context.getContentResolver().delete(MediaStore.Files.getContentUri("external"),
                    MediaStore.MediaColumns.DATA + "=?", new String[]{path});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

package com.prilaren.stub.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Stand-in for the device's media provider (MediaStore, authority "media"), which the host lacks:
 * one in-memory SQLite "files" table behind the files, images, video and audio collections, with
 * query (the caller's own selection), insert (a new camera entry under DCIM/Camera), delete and
 * openFile of an entry's file. Insert fills the columns taken from the file: display name, title
 * (the name without extension), album and bucket (the parent folder), date_modified (seconds),
 * media_type and is_music (from the MIME type). Register it in the host with
 * Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY) and add the
 * device's media with {@link #add}.
 */
public class MediaStoreProvider extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
                + " mime_type TEXT, media_type INTEGER, width INTEGER, height INTEGER, duration INTEGER,"
                + " _size INTEGER, relative_path TEXT, title TEXT, album TEXT, bucket_display_name TEXT,"
                + " date_modified INTEGER, is_music INTEGER)");
        return true;
    }

    /** Adds a media file of the device; returns its content URI in the files collection. */
    public static Uri add(android.content.Context context, File file, String mimeType, int width, int height, long durationMs) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.MediaColumns.WIDTH, width);
        values.put(MediaStore.MediaColumns.HEIGHT, height);
        values.put(MediaStore.MediaColumns.DURATION, durationMs);
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        return context.getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
    }

    private static int mediaType(Uri uri, String mimeType) {
        String path = uri.getPath() + "/" + mimeType;
        if (path.contains("/images/") || path.contains("/image/")) return MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
        if (path.contains("/video")) return MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
        if (path.contains("/audio")) return MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;
        return MediaStore.Files.FileColumns.MEDIA_TYPE_NONE;
    }

    /** The collection's rows (images / video / audio / all files), or the one row a URI ending in an id names. */
    private String where(Uri uri, String selection) {
        StringBuilder sb = new StringBuilder("1");
        String path = uri.getPath();
        if (path.contains("/images/")) sb.append(" AND media_type=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        if (path.contains("/video/")) sb.append(" AND media_type=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
        if (path.contains("/audio/")) sb.append(" AND media_type=" + MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO);
        String last = uri.getLastPathSegment();
        if (last != null && last.matches("\\d+")) sb.append(" AND _id=" + Long.parseLong(last));
        if (selection != null) sb.append(" AND (").append(selection).append(")");
        return sb.toString();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query("files", projection, where(uri, selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        String mimeType = row.getAsString(MediaStore.MediaColumns.MIME_TYPE);
        row.put(MediaStore.Files.FileColumns.MEDIA_TYPE, mediaType(uri, mimeType));
        if (!row.containsKey(MediaStore.MediaColumns.DATA)) {
            // a new entry: the file the camera app will write
            File dir = new File(Environment.getExternalStorageDirectory(),
                    row.containsKey(MediaStore.MediaColumns.RELATIVE_PATH) ? row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH) : Environment.DIRECTORY_DCIM);
            dir.mkdirs();
            row.put(MediaStore.MediaColumns.DATA, new File(dir, row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)).getAbsolutePath());
        }
        File file = new File(row.getAsString(MediaStore.MediaColumns.DATA));
        if (!row.containsKey(MediaStore.MediaColumns.DISPLAY_NAME)) row.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        row.put(MediaStore.MediaColumns.TITLE, file.getName().replaceFirst("\\.[^.]*$", ""));
        row.put(MediaStore.Audio.AudioColumns.ALBUM, file.getParentFile().getName());
        row.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, file.getParentFile().getName());
        row.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
        row.put(MediaStore.Audio.AudioColumns.IS_MUSIC,
                row.getAsInteger(MediaStore.Files.FileColumns.MEDIA_TYPE) == MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO ? 1 : 0);
        long id = db.insert("files", null, row);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("files", where(uri, selection), selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("files", values, where(uri, selection), selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        try (Cursor c = query(uri, new String[]{MediaStore.MediaColumns.MIME_TYPE}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path = null;
        try (Cursor c = query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (c.moveToFirst()) path = c.getString(0);
        }
        if (path == null) throw new FileNotFoundException(uri.toString());
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
    }
}

package com.prilaren.xefx.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Shares a media file through the system chooser. The file is entered in the media store so the
 * receiving app gets a content URI; if that fails the file URI is used.
 */
public class ShareHelper {

    public static final int TYPE_VIDEO = 0;
    public static final int TYPE_IMAGE = 1;

    private final Activity activity;

    public ShareHelper(Activity activity) {
        this.activity = activity;
    }

    public void shareFile(String path, int type) {
        String mime = type == TYPE_IMAGE ? "image/*" : "video/*";
        Uri uri = null;
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, path);
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, new File(path).getName());
            values.put(MediaStore.MediaColumns.MIME_TYPE, type == TYPE_IMAGE ? "image/jpeg" : "video/mp4");
            uri = activity.getContentResolver().insert(type == TYPE_IMAGE
                    ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (uri == null) {
            uri = Uri.fromFile(new File(path));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mime);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, null));
    }
}

package com.prilaren.xefx.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Shares a media file through the system chooser. The receiving app gets a content URI from the
 * app's FileProvider; for a file outside its paths the file URI is used.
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
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(path));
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

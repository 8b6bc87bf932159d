/*
 * Resolves a folder named after the app's name resource under the shared DCIM directory, creating
 * it if needed, and hands out timestamp-named .mp4 files inside it; one lazily created instance
 * holds the folder.
 */
package com.prilaren.pluggingartifacts.manager;

import android.os.Environment;

import com.prilaren.pluggingartifacts.loader.ClipInfo;
import com.prilaren.xefx.App;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;

import com.ryzenrise.seffct.R;

public class DcimVideoFiles {
    private static DcimVideoFiles instance;
    public List<ClipInfo> loaders;
    public File dir;

    public static DcimVideoFiles getInstance() {
        if (instance == null) {
            instance = new DcimVideoFiles();
        }
        return instance;
    }

    private DcimVideoFiles() {
        dir = new File(Environment.getExternalStorageDirectory()
                + "/DCIM/", App.appContext.getString(R.string.app_name));
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * Re-creates the folder if it has vanished since construction. The long is formatted as epoch
     * milliseconds in the default time zone, so two calls within the same second get the same file
     * name.
     */
    public File newVideoFile(long date) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        return new File(dir, sdf.format(date) + ".mp4");
    }
}

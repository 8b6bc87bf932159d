package com.prilaren.xefx.util;

import android.os.Environment;

import com.prilaren.utils.AppContext;

import java.io.File;

/**
 * Temp files (export output, scaled images) live in <cacheDir>/temp and are cleared at start-up
 * and before a new media is picked. Template videos to share go to the public Movies folder.
 */
public class StorageUtil {

    public static File getTempDir() {
        File dir = new File(AppContext.context.getCacheDir(), "temp");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static void clearTempDir() {
        File[] files = getTempDir().listFiles();
        if (files == null) return;
        for (File file : files) {
            deleteRecursive(file);
        }
    }

    private static void deleteRecursive(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        file.delete();
    }

    public static String newTempVideoPath() {
        return new File(getTempDir(), System.currentTimeMillis() + ".mp4").getPath();
    }

    public static String newTempJpgPath() {
        return new File(getTempDir(), System.currentTimeMillis() + ".jpg").getPath();
    }

    public static File getVideoFile(String filename) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, filename);
    }
}

package com.prilaren.xefx.media.util;

public class MediaPathHelper {

    /** True for "content://..." paths (media picked by URI on Android Q and later). */
    public static boolean isContentUri(String path) {
        return path != null && path.startsWith("content://");
    }

    public static boolean isUri(String path) {
        return isContentUri(path);
    }
}

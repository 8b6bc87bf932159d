package com.prilaren.feedback.util;

import android.graphics.BitmapFactory;

/**
 * Stand-in for the feedback SDK's bitmap helper.
 */
public class BitmapUtil {

    /**
     * Reads only the image's size and type into the options.
     */
    public static BitmapFactory.Options decodeBounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }
}

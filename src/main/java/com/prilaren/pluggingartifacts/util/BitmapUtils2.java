/*
 * Creates bitmaps while absorbing allocation failures, returning null instead of throwing when the
 * size is invalid, memory runs out or creation rejects its arguments.
 */
package com.prilaren.pluggingartifacts.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class BitmapUtils2 {

    private static final String TAG = BitmapUtils2.class.getSimpleName();

    private static final Canvas canvas = new Canvas();

    /**
     * Bitmap.createBitmap
     * 内存不足时按 retryCount 重试
     *
     * @return 对应大小的bitmap
     */
    public static Bitmap createBitmapSafely(int width, int height, Bitmap.Config config, int retryCount) {
        // Zero or negative sizes return null before any allocation is tried.
        if(width <= 0 || height <= 0) {
            return null;
        }
        try {
            return Bitmap.createBitmap(width, height, config);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            // Each retry runs a GC first and lowers the count, so retryCount 2 allows three
            // attempts in total.
            if (retryCount > 0) {
                System.gc();
                return createBitmapSafely(width, height, config, retryCount - 1);
            }
            return null;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }
}

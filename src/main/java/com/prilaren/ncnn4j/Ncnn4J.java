/*
 * Declares instance native methods for sky and water segmentation and style transfer on bitmaps,
 * backed by a library loaded once in a static initializer.
 */
package com.prilaren.ncnn4j;

import android.graphics.Bitmap;

public class Ncnn4J {
    public native boolean Init();

    public native void Release();

    public native Bitmap SkySeg(Bitmap bitmap, byte[] param, byte[] bin, int useGPU, int[] mads);

    public native Bitmap waterSeg(Bitmap bitmap, byte[] param, byte[] bin, int useGPU, int[] mads, int[] result);

    public native Bitmap TransferStyle(Bitmap bitmap, byte[] param, byte[] bin, float degree, int useMemCache);

    static {
        try {
            System.loadLibrary("ncnn4j");
        } catch (Error e) {
            e.printStackTrace();
        }
    }
}

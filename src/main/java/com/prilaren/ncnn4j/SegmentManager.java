/*
 * Loads segmentation models from asset bytes on demand and runs them on scaled copies of bitmaps,
 * returning mask bitmaps. Three static flags record which model group is loaded. Processing
 * methods call init when their flag is false, and release disposes the native model and clears the
 * flag. Every public method is synchronized on the class, so loading, processing and disposal
 * never interleave. Sky masks use model type 5, water type 4 and common type 1.
 */
package com.prilaren.ncnn4j;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.Log;

import com.prilaren.jni.segment.SegmentHelper;
import com.prilaren.utils.EncryptShaderUtil;
import com.prilaren.xefx.util.BitmapUtils;

public class SegmentManager {
    private final static String TAG = "SegmentManager";
    /**
     * Each flag is set once both asset arrays were read and initModel was called, whatever that
     * call returned.
     */
    private static boolean isCommonInit = false;
    /**
     * Shared by sky types 3 and 5, so either type being loaded makes skySegBm skip init.
     */
    private static boolean isSkyInit = false;
    private static boolean isWaterInit = false;

    // model types: 1 common, 3 sky, 4 water, 5 sky (448)
    private static synchronized void init(int  type) {
        byte[] paramBytes = null, binBytes = null;
        // Types other than 1, 3, 4 and 5 load nothing. If either asset read returns null the flag
        // stays false, so the next processing call tries again.
        switch (type){
            case 1:
                paramBytes = EncryptShaderUtil.instance.getBinFromAsset("dispersion/bin/segsim_fp16.param.bin");
                binBytes = EncryptShaderUtil.instance.getBinFromAsset("dispersion/bin/segsim_fp16.bin");
                if (paramBytes != null && binBytes != null) {
                    SegmentHelper.initModel(paramBytes, binBytes, 1);
                    isCommonInit = true;
                }
                break;
            case 4:
                paramBytes = EncryptShaderUtil.instance.getBinFromAsset( "waterflow/bin/waterseg.param.bin");
                binBytes = EncryptShaderUtil.instance.getBinFromAsset("waterflow/bin/waterseg.bin");
                if (paramBytes != null && binBytes != null) {
                    SegmentHelper.initModel(paramBytes, binBytes, 4);
                    isWaterInit = true;
                }
                break;
            case 3:
                paramBytes = EncryptShaderUtil.instance.getBinFromAsset( "sky/bin/seg_sky.param.bin");
                binBytes = EncryptShaderUtil.instance.getBinFromAsset("sky/bin/seg_sky.bin");
                if (paramBytes != null && binBytes != null) {
                    SegmentHelper.initModel(paramBytes, binBytes, 3);
                    isSkyInit = true;
                }
                break;
            case 5:
                paramBytes = EncryptShaderUtil.instance.getBinFromAsset( "sky/bin/seg_sky_448.param.bin");
                binBytes = EncryptShaderUtil.instance.getBinFromAsset("sky/bin/seg_sky_448.bin");
                if (paramBytes != null && binBytes != null) {
                    SegmentHelper.initModel(paramBytes, binBytes, 5);
                    isSkyInit = true;
                }
                break;
        }
    }

    public static synchronized void releaseCommon() {
        release(1);
    }

    public static synchronized void releaseSky() {
        // Disposes the 448 sky type; release clears the same sky flag for 3 and 5.
        release(5);
    }

    public static synchronized void releaseWater() {
        release(4);
    }

    public static synchronized void release(int type) {
        switch (type) {
            // -1 is passed to native as is and clears all three flags at once.
            case -1:
                SegmentHelper.nativeDispose(type);
                isCommonInit = false;
                isSkyInit = false;
                isWaterInit = false;
                break;
            case 1:
                SegmentHelper.nativeDispose(type);
                isCommonInit = false;
                break;
            case 3:
            case 5:
                SegmentHelper.nativeDispose(type);
                isSkyInit = false;
                break;
            case 4:
                SegmentHelper.nativeDispose(type);
                isWaterInit = false;
                break;
        }
    }

    public static synchronized Bitmap commonSegBm(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        try {
            if (!isCommonInit) {
                init(1);
            }
            // The identity check below keeps the caller's own bitmap from being recycled if
            // scaleBitmap returns the same object.
            Bitmap smallBitmap = BitmapUtils.scaleBitmap(bitmap, 512, 512, false);
            Bitmap segBitmap = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);

            SegmentHelper.nativeProcessCommon(smallBitmap, smallBitmap.getWidth(), smallBitmap.getHeight(),
                    segBitmap, segBitmap.getWidth(), segBitmap.getHeight(), 1);
            // 清理内存
            if (smallBitmap != bitmap) {
                smallBitmap.recycle();
            }
            // The mask stays 512x512 whatever the input size; callers must scale it themselves.
            return segBitmap;
        } catch (Throwable e) {
            Log.e(TAG, "getCommonSegBm: ", e);
        }
        return null;
    }

    public static synchronized Bitmap skySegBm(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        try {
            if (!isSkyInit) {
                init(5);
            }
            Bitmap smallBitmap = BitmapUtils.scaleBitmap(bitmap, 512, 512, false);
            Bitmap segBitmap = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
            // The native call fills five ints; only index 4 is read here, as an acceptance score.
            int[] result = new int[5];
            SegmentHelper.nativeProcessSkyLite(smallBitmap, smallBitmap.getWidth(), smallBitmap.getHeight(),
                    segBitmap, segBitmap.getWidth(), segBitmap.getHeight(), 448, 0, result, 1);
            // A score under 200 discards the mask, so null means either no usable sky or a
            // failure.
            if (result[4] < 200) {
                segBitmap.recycle();
                segBitmap = null;
            }
            return segBitmap;
        } catch (Throwable e) {
            Log.e(TAG, "getSkySegBm: ", e);
        }

        return null;
    }

    public static synchronized Bitmap waterSeg(Bitmap bitmap, Rect rect) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        int bmW = bitmap.getWidth();
        int bmH = bitmap.getHeight();
        try {
            if (!isWaterInit) {
                init(4);
            }
            // Water runs on a 640x640 input and mask, and the same value is passed as imgSize.
            int segType = 640;

            Bitmap smallBitmap = BitmapUtils.scaleBitmap(bitmap, segType, segType, false);
            Bitmap segBitmap = Bitmap.createBitmap(segType, segType, Bitmap.Config.ARGB_8888);
            int[] result = new int[5];

            SegmentHelper.nativeProcessWater(smallBitmap, smallBitmap.getWidth(), smallBitmap.getHeight(),
                    segBitmap, segBitmap.getWidth(), segBitmap.getHeight(), segType, 0, result, 1);
            // 清理内存
            if (smallBitmap != bitmap) {
                smallBitmap.recycle();
            }
            int re = result[4];
            // The native array holds left, right, top, bottom in that order, so indices 0, 2, 1, 3
            // feed Rect's left, top, right, bottom.
            Rect areaRect = new Rect(result[0], result[2], result[1], result[3]);
            if (re >= 200) {
                // A null rect is replaced by a local Rect, so a caller only receives bounds when
                // it passes its own instance.
                if (rect == null) {
                    rect = new Rect();
                }
                rect.left = areaRect.left;
                rect.top = areaRect.top;
                rect.right = areaRect.right;
                rect.bottom = areaRect.bottom;

                if (segBitmap != null && !segBitmap.isRecycled()) {
                    int segBmW = segBitmap.getWidth();
                    int segBmH = segBitmap.getHeight();
                    // Example: a 1280x960 input gives scaleX 2.0 and scaleY 1.5.
                    float scaleX = (float) bmW / segBmW;
                    float scaleY = (float) bmH / segBmH;

                    // Only a 640x640 input skips resizing; its rect is already in input
                    // coordinates.
                    if (segBmW == bmW && segBmH == bmH) {
                        return segBitmap;
                    } else {
                        Matrix matrix = new Matrix();
                        matrix.postScale(scaleX, scaleY);
                        // Scales the mask to exactly bmW by bmH with filtering; the 640 mask is
                        // then recycled.
                        Bitmap newSegBitmap = Bitmap.createBitmap(segBitmap,
                                0, 0,
                                segBitmap.getWidth(),
                                segBitmap.getHeight(),
                                matrix, true);
                        segBitmap.recycle();
                        // Maps rect from mask to input pixels. With the 1280x960 example, left 100
                        // becomes 200 and top 100 becomes 150, truncated toward zero.
                        rect.left = (int) (rect.left * bmW / (float) segBmW);
                        rect.top = (int) (rect.top * bmH / (float) segBmH);
                        rect.right = (int) (rect.right * bmW / (float) segBmW);
                        rect.bottom = (int) (rect.bottom * bmH / (float) segBmH);
                        return newSegBitmap;
                    }
                }
                return segBitmap;
            }
            // 推测没有认出水面，回收segbitmap
            segBitmap.recycle();
        } catch (Throwable e) {
            Log.e(TAG, "waterSeg: ", e);
        }

        // Reached when result[4] is under 200, where rect is left untouched, or after a logged
        // Throwable.
        return null;
    }


}

/*
 * Static bridge to a native segmentation library that is loaded when the class initializes.
 * Callers pass model param and weight bytes with a model type to initialize. They then call a
 * process method that fills an output bitmap, plus a result array for sky and water. They release
 * a model by type through nativeDispose.
 */
package com.prilaren.jni.segment;

public class SegmentHelper {

    static {
        // System.loadLibrary throws UnsatisfiedLinkError if the library is absent, and nothing
        // here catches it, so the failure surfaces on first use of the class.
        System.loadLibrary("gzysegment");
    }

    public static boolean initModel(byte[] param, byte[] model, int type) {
        // Always asks the native side for one thread; use nativeInit directly to pick another
        // count.
        return nativeInit(param, model, type, 1);
    }

    public static native boolean nativeInit(byte[] param, byte[] model, int type, int numThread);

    public static native void nativeProcessSkyLite(Object inBitmap, int inW, int inH,
                                                   Object outBitmap, int outW, int outH,
                                                   int imgSize, int isWide, int[] result, int colorSimplify);


    public static native void nativeProcessWater(Object inBitmap, int inW, int inH,
                                                 Object outBitmap, int outW, int outH,
                                                 int imgSize, int isWide, int[] result, int colorSimplify);

    public static native void nativeProcessCommon(Object inBitmap, int inW, int inH,
                                                  Object outBitmap, int outW, int outH, int colorSchema);

    public static native void nativeDispose(int type);

}

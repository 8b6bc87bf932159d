package com.prilaren.xefx.media.shader.util;

import android.graphics.Bitmap;

/**
 * Stand-in for the renderer's shader helpers (mask textures and the dispersion density uniform are
 * uploaded by the GL renderer, which the host lacks): the strength is kept; scaling is done for real.
 */
public class ShaderUtils {

    public static volatile float strength;

    public static void prepareMask(Bitmap source, Bitmap mask) {
    }

    public static void applyStrength(Bitmap source, Bitmap mask, float value) {
        strength = value;
    }

    /** A width or height of 0 keeps the aspect ratio; recycle drops the source when a copy is made. */
    public static Bitmap scaleBitmap(Bitmap src, int width, int height, boolean recycle) {
        if (src == null) return null;
        if (height <= 0) height = Math.max(1, Math.round(width * src.getHeight() / (float) src.getWidth()));
        if (width <= 0) width = Math.max(1, Math.round(height * src.getWidth() / (float) src.getHeight()));
        Bitmap out = Bitmap.createScaledBitmap(src, width, height, true);
        if (recycle && out != src) src.recycle();
        return out;
    }
}

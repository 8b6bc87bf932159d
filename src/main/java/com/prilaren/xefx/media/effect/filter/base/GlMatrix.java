package com.prilaren.xefx.media.effect.filter.base;

/**
 * 4x4 matrices in GL's column-major layout.
 */
public class GlMatrix {

    public static final float[] IDENTITY = {
            1f, 0f, 0f, 0f,
            0f, 1f, 0f, 0f,
            0f, 0f, 1f, 0f,
            0f, 0f, 0f, 1f
    };
}

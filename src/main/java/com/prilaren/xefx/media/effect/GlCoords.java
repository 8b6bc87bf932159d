package com.prilaren.xefx.media.effect;

/**
 * Quad coordinates in triangle-strip order: bottom-left, bottom-right, top-left, top-right.
 */
public class GlCoords {

    private static final float[] VERTICES = {
            -1f, -1f,
            1f, -1f,
            -1f, 1f,
            1f, 1f
    };

    private static final float[] TEXTURE = {
            0f, 0f,
            1f, 0f,
            0f, 1f,
            1f, 1f
    };

    /**
     * A fresh copy each call, so callers may change it.
     */
    public static float[] vertexCoords() {
        return VERTICES.clone();
    }

    public static float[] textureCoords() {
        return TEXTURE.clone();
    }
}

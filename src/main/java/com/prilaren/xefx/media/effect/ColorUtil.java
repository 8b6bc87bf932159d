package com.prilaren.xefx.media.effect;

import android.graphics.Color;

/**
 * Colour helpers for shader uniforms.
 */
public class ColorUtil {

    /**
     * Writes the colour's red, green and blue, each scaled to 0..1, at offset, offset+1 and
     * offset+2; alpha is dropped.
     */
    public static void putColor(float[] array, int offset, String color) {
        int c = Color.parseColor(color);
        array[offset] = Color.red(c) / 255.0f;
        array[offset + 1] = Color.green(c) / 255.0f;
        array[offset + 2] = Color.blue(c) / 255.0f;
    }
}

/*
 * Animates a two-colour tint by feeding the duoTone shader a light and a dark colour that change
 * over time. Each setTime call picks two neighbouring entries from each palette by the whole part
 * of the time, blends between them using the fractional part eased through smoothstep, and uploads
 * the results as the lightColor and darkColor uniforms. The two palettes are read with the same
 * index, so they must keep the same length. The constructor calls setTime(0) so both uniforms hold
 * palette entry 0 before any frame is drawn.
 */
package com.prilaren.xefx.media.effect.filter.shadertoy.color;

import android.graphics.Color;

import com.prilaren.xefx.media.effect.filter.base.ChainedFilterGroup;
import com.prilaren.xefx.media.effect.filter.shadertoy.mosh.MoshShaders;

public class DuoToneEffect extends ChainedFilterGroup.TimedFilter {
    /**
     * Light tones, indexed in step with DARK_PALETTE; its length sets the cycle length used for
     * wrapping in setTime.
     */
    private static String[] LIGHT_PALETTE = new String[]{
            "#cca0a5",
            "#b6a0cc",
            "#aab2d1",
            "#aac9ad",
            "#c6c69a"
    };

    private static String[] DARK_PALETTE = new String[]{
            "#87031b",
            "#740387",
            "#3431db",
            "#144c13",
            "#5e5a06"
    };

    /**
     * Reused on every setTime call to hold the blended colours as 0–1 RGB triples.
     */
    private final float[] lightOut = new float[3];
    private final float[] darkOut = new float[3];

    public DuoToneEffect() {
        super(MoshShaders.getMoshShader("duoTone"));
        this.setTime(0.0F);
    }

    @Override
    public void setTime(float time) {
        super.setTime(time);
        // Example: time 2.3 gives from 2 and to 3; at a whole number such as 2.0 both are 2, so no
        // blending occurs.
        int from = (int)Math.floor(time);
        int to = (int)Math.ceil(time);
        // Wraps the index so the cycle repeats; with five entries, time 4.5 blends entry 4 into
        // entry 0.
        from = from % LIGHT_PALETTE.length;
        to = to % LIGHT_PALETTE.length;

        float[] lightFrom = new float[3];
        float[] lightTo = new float[3];
        float[] darkFrom = new float[3];
        float[] darkTo = new float[3];

        loadColor(lightFrom, LIGHT_PALETTE[from]);
        loadColor(lightTo, LIGHT_PALETTE[to]);
        loadColor(darkFrom, DARK_PALETTE[from]);
        loadColor(darkTo, DARK_PALETTE[to]);

        // Keeps only the fractional second: time 2.3 gives 2300 % 1000 / 1000 = 0.3, which
        // smoothstep maps to 0.09 * 2.4 = 0.216, so the output is 78.4% from and 21.6% to.
        float y = this.smoothstep(0, 1, (long)(time * 1000.0f) % 1000L / 1000.0f);
        this.mixColors(this.lightOut, lightFrom, lightTo, y);
        this.mixColors(this.darkOut, darkFrom, darkTo, y);

        this.setFloatVec3("lightColor", this.lightOut);
        this.setFloatVec3("darkColor", this.darkOut);
    }

    private void loadColor(float[] array, String color) {
        int c = Color.parseColor(color);
        // parseColor returns a packed ARGB int; the masks pick out red, green and blue, and
        // dividing by 255 scales each to 0–1, so "#cca0a5" gives red 204 / 255 = 0.8.
        array[0] = ((c & 0xFF0000) >> 16) / 255.0f;
        array[1] = ((c & 0xFF00) >> 8) / 255.0f;
        array[2] = (c & 0xFF) / 255.0f;
    }

    private void mixColors(float[] color, float[] from, float[] to, float y) {
        color[0] = (float)(from[0] * (1.0 - y) + to[0] * y);
        color[1] = (float)(from[1] * (1.0 - y) + to[1] * y);
        color[2] = (float)(from[2] * (1.0 - y) + to[2] * y);
    }

    /**
     * Clamps x outside [left, right], then applies 3x² − 2x³, which eases the blend in and out
     * with zero slope at both ends.
     */
    private float smoothstep(float left, float right, float x) {
        if (x < left) {
            return 0.0f;
        }
        if (x > right) {
            return 1.0f;
        }
        x = (x - left) / (right - left);
        return (float)(x * x * (3.0 - 2.0 * x));
    }
}

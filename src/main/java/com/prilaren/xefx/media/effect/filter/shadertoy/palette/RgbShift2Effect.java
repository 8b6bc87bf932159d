/*
 * Loads the RGBShift2 shader and uploads a fixed nine-value saturations array.
 */
package com.prilaren.xefx.media.effect.filter.shadertoy.palette;

import com.prilaren.xefx.media.effect.filter.base.ShaderEffect;
import com.prilaren.xefx.media.effect.filter.shadertoy.mosh.MoshShaders;

public class RgbShift2Effect extends ShaderEffect {
    public RgbShift2Effect() {
        super(MoshShaders.getShaderSource("HGYShaderToy/sixth/" + "kGPUImageRGBShift2FragmentShaderString"));
        // Five positive values rising to 1.0, then four negative values that mirror the first
        // four.
        float[] f = new float[] {
                0.3f, 0.5f, 0.7f, 0.9f, 1.0f,
                -0.3f, -0.5f, -0.7f, -0.9f
        };
        this.setFloatArray("saturations", f);
    }
}

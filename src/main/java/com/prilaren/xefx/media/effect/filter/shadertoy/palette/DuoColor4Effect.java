/*
 * Sets up the DuoColor4 shader with four fixed pairs of light and dark colours, uploaded as two
 * vec3 array uniforms.
 */
package com.prilaren.xefx.media.effect.filter.shadertoy.palette;

import com.prilaren.xefx.media.effect.ColorUtil;
import com.prilaren.xefx.media.effect.filter.base.ShaderEffect;
import com.prilaren.xefx.media.effect.filter.shadertoy.mosh.MoshShaders;

public class DuoColor4Effect extends ShaderEffect {
    public DuoColor4Effect() {
        super(MoshShaders.getShaderSource("HGYShaderToy/sixth/" + "kGPUImageDuoColor4FragmentShaderString"));
        // The arrays hold 4 colours × 3 components = 12 floats, and the count of 4 passed to
        // setVec3Array must match that.
        float[] light = new float[12];
        float[] dark = new float[12];
        // Pair i is written at offset i * 3 (0, 3, 6, 9), so each light entry lines up with the
        // dark entry at the same offset.
        ColorUtil.putColor(light, 0, "#f20d28");
        ColorUtil.putColor(dark, 0, "#1b1b26");
        ColorUtil.putColor(light, 3, "#dff20d");
        ColorUtil.putColor(dark, 3, "#0b0b47");
        ColorUtil.putColor(light, 6, "#30dfea");
        ColorUtil.putColor(dark, 6, "#151522");
        ColorUtil.putColor(light, 9, "#ea43d9");
        ColorUtil.putColor(dark, 9, "#291f2b");
        this.setVec3Array("lightColors", 4, light);
        this.setVec3Array("darkColors", 4, dark);
    }
}

/*
 * Sets up the DuoColor9 shader with nine light colours, each paired with a dark colour, and
 * uploads them as two vec3 array uniforms of length 9.
 */
package com.prilaren.xefx.media.effect.filter.shadertoy.palette;

import com.prilaren.xefx.media.effect.ColorUtil;
import com.prilaren.xefx.media.effect.filter.base.ShaderEffect;
import com.prilaren.xefx.media.effect.filter.shadertoy.mosh.MoshShaders;

public class DuoColor9Effect extends ShaderEffect {
    public DuoColor9Effect() {
        super(MoshShaders.getShaderSource("HGYShaderToy/sixth/" + "kGPUImageDuoColor9FragmentShaderString"));
        // 9 colours × 3 components = 27 floats per array; the count 9 given to setVec3Array has to
        // agree with this size.
        float[] light = new float[27];
        float[] dark = new float[27];
        // Slot i sits at offset i * 3, from 0 up to 24. Every dark slot uses the same colour, so
        // only the light colours differ between slots.
        ColorUtil.putColor(light, 0, "#ea4141");
        ColorUtil.putColor(dark, 0, "#181419");
        ColorUtil.putColor(light, 3, "#ea41b0");
        ColorUtil.putColor(dark, 3, "#181419");
        ColorUtil.putColor(light, 6, "#41cbea");
        ColorUtil.putColor(dark, 6, "#181419");
        ColorUtil.putColor(light, 9, "#41eaad");
        ColorUtil.putColor(dark, 9, "#181419");
        ColorUtil.putColor(light, 12, "#e6ea41");
        ColorUtil.putColor(dark, 12, "#181419");
        // Slot 5 repeats the light colour of slot 1.
        ColorUtil.putColor(light, 15, "#ea41b0");
        ColorUtil.putColor(dark, 15, "#181419");
        ColorUtil.putColor(light, 18, "#c841ea");
        ColorUtil.putColor(dark, 18, "#181419");
        ColorUtil.putColor(light, 21, "#41ea70");
        ColorUtil.putColor(dark, 21, "#181419");
        ColorUtil.putColor(light, 24, "#eaa641");
        ColorUtil.putColor(dark, 24, "#181419");
        this.setVec3Array("lightColors", 9, light);
        this.setVec3Array("darkColors", 9, dark);
    }
}

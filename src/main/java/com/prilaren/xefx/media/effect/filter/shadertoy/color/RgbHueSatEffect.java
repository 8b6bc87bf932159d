/*
 * Builds a two-stage shader chain in which an RGB shift with amount 0.0021 comes first, followed
 * by a hue/saturation shader set to saturation 0.7. The hue/saturation stage is the chain's
 * output.
 */
package com.prilaren.xefx.media.effect.filter.shadertoy.color;

import com.prilaren.xefx.media.effect.filter.base.EffectChain;
import com.prilaren.xefx.media.effect.filter.base.ShaderEffect;
import com.prilaren.xefx.media.effect.filter.shadertoy.mosh.MoshShaders;

public class RgbHueSatEffect extends EffectChain<ShaderEffect> {
    public RgbHueSatEffect() {
        ShaderEffect rgbShift = new ShaderEffect(MoshShaders.getMoshShader("rgb"));
        rgbShift.setFloat("amount", 0.0021f);

        ShaderEffect hueSat = new ShaderEffect(MoshShaders.getMoshShader("huesat"));
        hueSat.setFloat("saturation", 0.7f);
        // Linking hueSat after rgbShift sets the processing order: the image is shifted first and
        // then desaturated.
        rgbShift.addNext(hueSat);

        this.addFilter(rgbShift);
        this.addFilter(hueSat);

        this.addFilters(new ShaderEffect[]{rgbShift});

        setOutputFilter(hueSat);
    }
}

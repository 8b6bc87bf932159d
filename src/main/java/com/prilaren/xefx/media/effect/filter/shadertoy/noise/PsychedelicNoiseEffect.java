/*
 * Single-stage chain that runs the psychedelic shader through an ImageOverlayEffect, which is
 * given a small RGBA noise image from assets as its overlay. The same stage is registered and set
 * as the chain's output.
 */
package com.prilaren.xefx.media.effect.filter.shadertoy.noise;

import com.prilaren.xefx.media.effect.filter.base.EffectChain;
import com.prilaren.xefx.media.effect.filter.base.ImageOverlayEffect;
import com.prilaren.xefx.media.effect.filter.base.Renderable;
import com.prilaren.xefx.media.effect.filter.base.ShaderSource;
import com.prilaren.xefx.media.effect.filter.shadertoy.mosh.MoshShaders;

public class PsychedelicNoiseEffect extends EffectChain<Renderable> {
    public PsychedelicNoiseEffect() {
        ImageOverlayEffect noise = new ImageOverlayEffect(new PsychedelicLondonShader(), "effects/HGYShaderToy/seventh/rgba_noise_small.png");

        this.addFilter(noise);

        this.addFilters(new Renderable[]{noise});

        setOutputFilter(noise);
    }

    /**
     * Its source resolves to
     * effects/HGYShaderToy/seventh/kGPUImagePsychedelicLondon2FragmentShaderString, because
     * getShaderSource prepends effects/.
     */
    private static class PsychedelicLondonShader extends ShaderSource {
        PsychedelicLondonShader() {
            super(MoshShaders.getShaderSource("HGYShaderToy/seventh/" + "kGPUImagePsychedelicLondon2FragmentShaderString"));
        }
    }
}

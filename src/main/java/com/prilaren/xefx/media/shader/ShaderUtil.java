package com.prilaren.xefx.media.shader;

/**
 * Shader kinds the effect beans hand to the renderer.
 */
public class ShaderUtil {

    public enum ShaderType {
        VHS, VHS2, RADIAL_BLUR, AROUND_BLUR, FILM, BLUR
    }
}

/*
 * Resolves shader and lookup assets for the effect classes. getMoshShader turns a short effect key
 * into an asset path through the SHADER_NAMES table, while getShaderSource takes a path relative
 * to the effects folder. Both load the text through EncryptShaderUtil.instance and put the same
 * #define prelude in front of it, so shaders written with Shadertoy-style names compile against
 * this pipeline's uniforms. getLookupEffect builds a LookupEffect for a file in the lookup folder
 * next to the glsl folder.
 */
package com.prilaren.xefx.media.effect.filter.shadertoy.mosh;

import com.prilaren.utils.EncryptShaderUtil;

import java.util.HashMap;
import java.util.Map;

public class MoshShaders {
    // Maps effect keys to the shader asset file names under the mosh glsl folder
    private static final Map<String, String> SHADER_NAMES;
    static {
        Map<String, String> map = new HashMap<>();
        map.put("pixelate", "kMoshPixelate");
        map.put("slices", "kMoshSlices");
        map.put("noiseDisplace", "kMoshMelt");
        map.put("shake", "kMoshShake");
        map.put("solarize", "kMoshSolarize");
        map.put("posterize", "kMoshPosterize");
        map.put("badtv", "kMoshBadTV");
        map.put("linocut", "kMoshLinocut");
        map.put("rgb", "kMoshRGBShift");
        map.put("mirror", "kMoshMirror");
        map.put("glow", "kMoshGlow");
        map.put("brightness", "kMoshBrightnessContrast");
        map.put("tilt", "kMoshTiltShift");
        map.put("smear", "kMoshSmear");
        map.put("glitcher", "kMoshJitter");

        map.put("polar", "JYIPolarPixelateFilter");
        map.put("wobble", "kJYIWobbleFragmentShaderString");
        map.put("edges", "kJYIEdgesFragmentShaderString");
        map.put("dotmatrix", "kJYIDotMatrixFragmentShaderString");
        map.put("duoTone", "kJYIDuoTuneFragmentShaderString");
        map.put("dotscreen", "kJYIHalfToneFragmentShaderString");
        map.put("rainbow", "kJYIRainbowFragmentShaderString");
        map.put("scanlines", "kJYIScanlinesFragmentShaderString");
        map.put("huesat", "kJYIHueSaturationFragmentShaderString");
        map.put("vignette", "kJYIVignetteFragmentShaderString");
        map.put("barrelBlur", "kJYIBarrelBlurFragmentShaderString");
        map.put("shadows", "kJYIShadowShaderString");
        map.put("highlights", "kJYIHighlightShaderString");
        map.put("blurRadial", "kJYIBlurRadialShaderString");

        map.put("spectra.focus", "kMoshSpectraFocus");
        map.put("spectra.aberration", "kMoshSpectraAberration");
        map.put("spectra.dispercion", "kMoshSpectraDispercion");
        map.put("spectra.convex", "kMoshSpectraConvex");
        SHADER_NAMES = map;
    }

    public static String getMoshShader(String name) {
        // Example: key "rgb" resolves to effects/HGYShaderToy/mosh/glsl/kMoshRGBShift.
        String path = "effects/HGYShaderToy/mosh/" + "glsl" + "/" + SHADER_NAMES.get(name);
        // The prelude renames iChannel0 and iChannel1 to inputImageTexture and inputImageTexture2
        // and fragColor to gl_FragColor. It also rewrites texture() as texture2D with fract()
        // applied to the coordinate, so samples wrap into the 0–1 range.
        return "#define iChannel0 inputImageTexture\n#define iChannel1 inputImageTexture2\n#define texture(a,b) texture2D(a,fract(b))\n#define fragColor gl_FragColor\n" + EncryptShaderUtil.instance.getShaderStringFromAsset(path);
    }

    public static LookupEffect getLookupEffect(String name) {
        // The name is used as a file name inside the mosh lookup folder, with no lookup through
        // SHADER_NAMES.
        return new LookupEffect("effects/HGYShaderToy/mosh/" + "lookup" + "/" + name);
    }

    public static String getShaderSource(String file) {
        // Prepends effects/ only when it is missing, so "HGYShaderToy/sixth/X" and
        // "effects/HGYShaderToy/sixth/X" resolve to the same asset.
        String path = file.startsWith("effects/") ? file : "effects/" + file;
        return "#define iChannel0 inputImageTexture\n#define iChannel1 inputImageTexture2\n#define texture(a,b) texture2D(a,fract(b))\n#define fragColor gl_FragColor\n" + EncryptShaderUtil.instance.getShaderStringFromAsset(path);
    }
}

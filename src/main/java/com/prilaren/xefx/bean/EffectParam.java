/*
 * Holds optional float lists for eight effects, read from JSON and written back without the absent
 * ones. The getters turn each list into a new float array. All but the two VHS getters can scale
 * every value by an intensity, and their no-argument forms pass 1. hasEffectParam asks whether any
 * list is present, and hasPrequelParams whether one of five is.
 */
package com.prilaren.xefx.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class EffectParam {
    /**
     * NON_NULL drops a null list from serialized output instead of writing it as null; the same
     * holds for each list below.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("VHSParams")
    public List<Float> VHSParams;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("VHS2Params")
    public List<Float> VHS2Params;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("hazyParams")
    public List<Float> hazyParams;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("radialBlurParams")
    public List<Float> radialBlurParams;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("filmParams")
    public List<Float> filmParams;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("grainParams")
    public List<Float> grainParams;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("aroundBlurParams")
    public List<Float> aroundBlurParams;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("blurParams")
    public List<Float> blurParams;

    /**
     * True when at least one of the eight lists is non-null, even if that list is empty.
     */
    @JsonIgnore
    public boolean hasEffectParam() {
        return VHSParams != null || VHS2Params != null || hazyParams != null || radialBlurParams != null
                || filmParams != null || grainParams != null || aroundBlurParams != null || blurParams != null;
    }

    /**
     * Covers VHS, VHS2, radialBlur, film and aroundBlur only, so hazy, grain or blur params alone
     * leave this false.
     */
    @JsonIgnore
    public boolean hasPrequelParams() {
        return VHSParams != null || VHS2Params != null || radialBlurParams != null || filmParams != null || aroundBlurParams != null;
    }

    @JsonIgnore
    public float[] getVHSParams() {
        // A missing list gives null rather than an empty array, so callers must check. The array
        // is new on each call, so writing to it leaves the list unchanged.
        if (VHSParams == null) {
            return null;
        }
        float[] params = new float[VHSParams.size()];
        for (int i = 0; i < VHSParams.size(); i++) {
            params[i] = VHSParams.get(i);
        }
        return params;
    }

    /**
     * Same conversion as getVHSParams, with no intensity scaling.
     */
    @JsonIgnore
    public float[] getVHS2Params() {
        if (VHS2Params == null) {
            return null;
        }
        float[] params = new float[VHS2Params.size()];
        for (int i = 0; i < VHS2Params.size(); i++) {
            params[i] = VHS2Params.get(i);
        }
        return params;
    }

    @JsonIgnore
    public float[] getHazyParams() {
        // Intensity 1 returns the stored values unchanged.
        return getHazyParams(1);
    }

    /**
     * Multiplies each value by intensity: hazyParams [0.5, 2.0] with intensity 0.4 gives [0.2,
     * 0.8], and intensity 0 gives zeros of the same length.
     */
    @JsonIgnore
    public float[] getHazyParams(float intensity) {
        if (hazyParams == null) {
            return null;
        }
        float[] params = new float[hazyParams.size()];
        int index = 0;
        for (float param : hazyParams) {
            params[index++] = param * intensity;
        }
        return params;
    }

    @JsonIgnore
    public float[] getRadialBlurParams() {
        return getRadialBlurParams(1);
    }

    /**
     * Same null rule and scaling as getHazyParams, applied to radialBlurParams.
     */
    @JsonIgnore
    public float[] getRadialBlurParams(float intensity) {
        if (radialBlurParams == null) {
            return null;
        }
        float[] params = new float[radialBlurParams.size()];
        int index = 0;
        for (float param : radialBlurParams) {
            params[index++] = param * intensity;
        }
        return params;
    }

    @JsonIgnore
    public float[] getFilmParams() {
        return getFilmParams(1);
    }

    @JsonIgnore
    public float[] getFilmParams(float intensity) {
        if (filmParams == null) {
            return null;
        }
        float[] params = new float[filmParams.size()];
        int index = 0;
        for (float param : filmParams) {
            params[index++] = param * intensity;
        }
        return params;
    }

    @JsonIgnore
    public float[] getGrainParams() {
        return getGrainParams(1);
    }

    /**
     * The grain, aroundBlur and blur getters below follow the same pattern: a null list gives
     * null, otherwise each value is multiplied by intensity.
     */
    @JsonIgnore
    public float[] getGrainParams(float intensity) {
        if (grainParams == null) {
            return null;
        }
        float[] params = new float[grainParams.size()];
        int index = 0;
        for (float param : grainParams) {
            params[index++] = param * intensity;
        }
        return params;
    }

    @JsonIgnore
    public float[] getAroundBlurParams() {
        return getAroundBlurParams(1);
    }

    @JsonIgnore
    public float[] getAroundBlurParams(float intensity) {
        if (aroundBlurParams == null) {
            return null;
        }
        float[] params = new float[aroundBlurParams.size()];
        int index = 0;
        for (float param : aroundBlurParams) {
            params[index++] = param * intensity;
        }
        return params;
    }

    @JsonIgnore
    public float[] getBlurParams() {
        return getBlurParams(1);
    }

    @JsonIgnore
    public float[] getBlurParams(float intensity) {
        if (blurParams == null) {
            return null;
        }
        float[] params = new float[blurParams.size()];
        int index = 0;
        for (float param : blurParams) {
            params[index++] = param * intensity;
        }
        return params;
    }
}

/*
 * Effect description read by Jackson: a list of blend images plus an optional parameter block. The
 * getters filter blendImages by BlendImage.type (blend, LUT, multi-LUT). The has* and canAdjust
 * queries report whether an image of a type exists or is adjustable, or whether hazy params are
 * present. The getters write resDir into the shared BlendImage objects, so the last directory
 * passed applies for every later caller. JsonIgnore keeps these derived methods out of serialized
 * output, and NON_NULL leaves absent fields out.
 */
package com.prilaren.xefx.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BaseEffect {

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("blendImages")
    public List<BlendImage> blendImages;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("effectParams")
    public EffectParam effectParams;


    @JsonIgnore
    public boolean hasCanAdjustTexture() {
        if (blendImages == null) {
            return false;
        }
        for (BlendImage image : blendImages) {
            // Only blend-type images count; canAdjust is true by default when the JSON omits it.
            if (image.type == BlendImage.TYPE_BLEND) {
                if (image.canAdjust) {
                    return true;
                }
            }
        }
        return false;
    }

    @JsonIgnore
    public List<BlendImage> getEffectBlendImages() {
        return getEffectBlendImages(null);
    }

    @JsonIgnore
    public List<BlendImage> getEffectBlendImages(File resDir) {
        if (blendImages == null) {
            return null;
        }
        // A null blendImages gives null, but no matches give an empty list, so callers must handle
        // both. The list is sized to the full count as an upper bound.
        List<BlendImage> textureImages = new ArrayList<>(blendImages.size());
        for (BlendImage image : blendImages) {
            if (image.type == BlendImage.TYPE_BLEND) {
                // Sets resDir on the shared image, so its getImagePath resolves against this
                // directory from now on. The no-arg overload passes null, which turns paths back
                // into the bare imageName.
                image.resDir = resDir;
                textureImages.add(image);
            }
        }
        return textureImages;
    }

    @JsonIgnore
    public List<BlendImage> getLutBlendImages() {
        return getLutBlendImages(null);
    }

    @JsonIgnore
    public List<BlendImage> getLutBlendImages(File resDir) {
        if (blendImages == null) {
            return null;
        }
        List<BlendImage> lutImages = new ArrayList<>(blendImages.size());
        for (BlendImage image : blendImages) {
            if (image.type == BlendImage.TYPE_LUT) {
                image.resDir = resDir;
                lutImages.add(image);
            }
        }
        return lutImages;
    }

    @JsonIgnore
    public List<BlendImage> getMultiLutBlendImages() {
        return getMultiLutBlendImages(null);
    }

    @JsonIgnore
    public List<BlendImage> getMultiLutBlendImages(File resDir) {
        if (blendImages == null) {
            return null;
        }
        List<BlendImage> lutImages = new ArrayList<>(blendImages.size());
        for (BlendImage image : blendImages) {
            if (image.type == BlendImage.TYPE_MULTI_LUT) {
                image.resDir = resDir;
                lutImages.add(image);
            }
        }
        return lutImages;
    }

    @JsonIgnore
    public boolean hasCanAdjustMultiLut() {
        if (blendImages == null) {
            return false;
        }
        for (BlendImage image : blendImages) {
            if (image.type == BlendImage.TYPE_MULTI_LUT && image.canAdjust) {
                return true;
            }
        }
        return false;
    }

    @JsonIgnore
    public boolean hasAdjustLutBlendImages() {
        if (blendImages == null) {
            return false;
        }
        for (BlendImage image : blendImages) {
            // Tests presence only: true for any LUT or multi-LUT image whatever its canAdjust
            // flag, unlike hasCanAdjustLut.
            if (image.type == BlendImage.TYPE_LUT ||
                image.type == BlendImage.TYPE_MULTI_LUT) {
                return true;
            }
        }
        return false;
    }

    @JsonIgnore
    public boolean hasCanAdjustLut() {
        if (blendImages == null) {
            return false;
        }
        // Both LUT kinds count, so one adjustable multi-LUT image makes this and
        // hasCanAdjustMultiLut both true.
        for (BlendImage image : blendImages) {
            if ((image.type == BlendImage.TYPE_LUT ||
                image.type == BlendImage.TYPE_MULTI_LUT) &&
                image.canAdjust) {
                return true;
            }
        }
        return false;
    }

    @JsonIgnore
    public boolean hasEffectBlendImages() {
        if (blendImages == null) {
            return false;
        }
        for (BlendImage image : blendImages) {
            if (image.type == BlendImage.TYPE_BLEND) {
                return true;
            }
        }
        return false;
    }

    @JsonIgnore
    public boolean hasEffectParam() {
        return effectParams != null && effectParams.hasEffectParam();
    }

    @JsonIgnore
    public boolean hasPrequelParam() {
        return effectParams != null && effectParams.hasPrequelParams();
    }

    @JsonIgnore
    public boolean hasHazyParam() {
        return effectParams != null && effectParams.hazyParams != null;
    }

    @JsonIgnore
    public boolean canAdjustHazy() {
        // Same test as hasHazyParam: hazy params count as adjustable whenever present.
        return effectParams != null && effectParams.hazyParams != null;
    }

    @JsonIgnore
    public boolean canAdjust() {
        // True if any of the three sources is adjustable; multi-LUT is covered through
        // hasCanAdjustLut.
        return hasCanAdjustLut() || hasCanAdjustTexture() || canAdjustHazy();
    }
}

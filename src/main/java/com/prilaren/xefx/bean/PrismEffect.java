/*
 * Describes an effect built from optional background and foreground blend videos and a list of
 * prism shapes, filled by Jackson. The path and presence helpers return null or false when a part
 * is absent. The blend-image lookups call the BaseEffect overloads that take a directory, always
 * passing EffectConfigUtil.materialsDir.
 */
package com.prilaren.xefx.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.prilaren.xefx.media.shader.prism.PrismShape;
import com.prilaren.xefx.util.cache.EffectConfigUtil;

import java.util.List;

public class PrismEffect extends BaseEffect {

    @JsonProperty("bgVideo")
    public BlendVideo bgVideo;
    @JsonProperty("fgVideo")
    public BlendVideo fgVideo;

    @JsonProperty("prismShape")
    public List<PrismShape> prismShapes;

    @JsonIgnore
    public boolean hasShapes() {
        return prismShapes != null && prismShapes.size() > 0;
    }

    @JsonIgnore
    public String getBgVideoSDPath() {
        if (bgVideo != null) {
            return bgVideo.getVideoSDPath();
        }
        return null;
    }

    @JsonIgnore
    public String getFgVideoSDPath() {
        if (fgVideo != null) {
            return fgVideo.getVideoSDPath();
        }
        return null;
    }

    @JsonIgnore
    @Override
    public List<BlendImage> getLutBlendImages() {
        // Always passes EffectConfigUtil.materialsDir as the directory argument.
        return super.getLutBlendImages(EffectConfigUtil.materialsDir);
    }

    @JsonIgnore
    @Override
    public List<BlendImage> getEffectBlendImages() {
        return super.getEffectBlendImages(EffectConfigUtil.materialsDir);
    }

    @JsonIgnore
    public boolean isExistVideo() {
        return bgVideo != null || fgVideo != null;
    }


    @JsonIgnore
    @Override
    public boolean hasCanAdjustTexture() {
        // Returns true for every PrismEffect, whatever its shapes or videos.
        return true;
    }
}

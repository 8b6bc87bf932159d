/*
 * Describes an effect played from a video file stored in EffectConfigUtil.materialsDir, with its
 * crop, blend, opacity and adjustment settings and an optional screen effect layer and shader.
 * Path, existence and blend-image lookups all resolve against that same directory.
 */
package com.prilaren.xefx.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.prilaren.xefx.util.cache.EffectConfigUtil;

import java.io.File;
import java.util.List;

public class VideoEffect extends BaseEffect {
    @JsonProperty("fileName")
    public String fileName;

    @JsonProperty("crop")
    public boolean crop = true;

    @JsonProperty("blendMode")
    public int blendMode;

    /**
     * opacity 透明度 0~1
     */
    @JsonProperty("opacity")
    public float opacity = 1f;

    @JsonProperty("canAdjust")
    public boolean canAdjust = true;


    /**
     * 存储视频锁定帧的信息，可以用来获取视频锁定帧的bitmap
     */
    @JsonProperty("staticFrameTime")
    public float staticFrameTime = -1;


    /**
     * NON_NULL leaves this key out when a null value is serialized; the JSON key is effectLayer,
     * not the field name.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("effectLayer")
    public ViewEffectBean viewEffect;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("layerShader")
    public LayerShader layerShader;

    @JsonIgnore
    public String getVideoSDPath() {
        // fileName must be set, because File rejects a null child name.
        File videoFile = new File(EffectConfigUtil.materialsDir, fileName);
        return videoFile.getPath();
    }

    @JsonIgnore
    public boolean isExist() {
        File videoFile = new File(EffectConfigUtil.materialsDir, fileName);
        return videoFile.exists();
    }

    @Override
    public boolean hasCanAdjustTexture() {
        // Returns the raw flag, whereas canAdjust also turns true for LUT blend images: canAdjust
        // false with two blend images gives false here and true there.
        return canAdjust;
    }

    @Override
    @JsonProperty
    public boolean canAdjust() {
        // LUT 滤镜
        return canAdjust || blendImages != null && blendImages.size() > 0;
    }

    @Override
    @JsonIgnore
    public List<BlendImage> getLutBlendImages() {
        return super.getLutBlendImages(EffectConfigUtil.materialsDir);
    }

    @Override
    @JsonIgnore
    public List<BlendImage> getEffectBlendImages() {
        return getEffectBlendImages(EffectConfigUtil.materialsDir);
    }

    @Override
    @JsonIgnore
    public boolean hasEffectParam() {
        // A null effectParams counts as having no effect parameter.
        return this.effectParams != null && this.effectParams.hasEffectParam();
    }

    @Override
    @JsonIgnore
    public List<BlendImage> getMultiLutBlendImages() {
        return super.getMultiLutBlendImages(EffectConfigUtil.materialsDir);
    }

}

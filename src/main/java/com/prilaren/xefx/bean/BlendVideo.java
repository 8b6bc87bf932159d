/*
 * Video layer read from JSON with a blend mode and file name; getVideoSDPath resolves videoName
 * inside EffectConfigUtil.materialsDir.
 */
package com.prilaren.xefx.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.prilaren.xefx.util.cache.EffectConfigUtil;

import java.io.File;

public class BlendVideo {

    // blend mode
    @JsonProperty("blendMode")
    public int blendMode;

    // blend video name
    @JsonProperty("videoName")
    public String videoName;

    /**
     * Stays -1 when the JSON omits it.
     */
    @JsonProperty("staticFrameTime")
    public float staticFrameTime = -1.f;

    @JsonIgnore
    public String getVideoSDPath() {
        return new File(EffectConfigUtil.materialsDir, videoName).getPath();
    }

}

/*
 * One image layer of an effect, read from JSON: which image, its blend mode, its opacity and
 * whether it is a blend, LUT or multi-LUT layer. The JsonIgnore fields hold runtime state kept out
 * of JSON. BaseEffect's getters set resDir, and getImagePath joins it with imageName.
 */
package com.prilaren.xefx.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.prilaren.xefx.media.shader.BlendFilter;

import java.io.File;

public class BlendImage {

    // 叠加模式的叠加图
    public static final int TYPE_BLEND = 0;

    // 调色模式的叠加图
    public static final int TYPE_LUT = 1;

    // 多层调色叠加
    public static final int TYPE_MULTI_LUT = 2;

    @JsonProperty("blendMode")
    public int blendMode;

    @JsonProperty("imageName")
    public String imageName;

    /**
     * Fully opaque when the JSON omits it.
     */
    @JsonProperty("opacity")
    public float opacity = 1.f;

    // 叠加图类型
    @JsonProperty("type")
    public int type;

    @JsonProperty("canAdjust")
    public boolean canAdjust = true;

    @JsonIgnore
    public BlendFilter blendFilter;

    @JsonIgnore
    public File resDir;

    /**
     * Starts at -1 until a texture id is stored.
     */
    @JsonIgnore
    public int textureId = -1;

    @JsonIgnore
    public String getImagePath() {
        // Without resDir the bare imageName comes back; resDir /a/fx with imageName lut.png gives
        // /a/fx/lut.png.
        if (resDir == null) {
            return imageName;
        } else {
            return new File(resDir, imageName).getPath();
        }
    }
}

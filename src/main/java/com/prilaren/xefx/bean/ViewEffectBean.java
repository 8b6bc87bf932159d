/*
 * Describes a screen-level effect layer with its folder name, four optional decor images, fonts
 * and a shader. Each decor getter scales its image to the requested size while keeping the image's
 * size ratio, and loads it through EncryptShaderUtil from EffectConfigUtil.materialsDir. Blend
 * images resolve against the same directory.
 */
package com.prilaren.xefx.bean;

import android.graphics.Bitmap;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.prilaren.utils.EncryptShaderUtil;
import com.prilaren.xefx.util.cache.EffectConfigUtil;

import java.io.File;
import java.util.List;

/**
 * 视频合成中屏幕后效果
 */

public class ViewEffectBean extends BaseEffect {
    /**
     * 效果的逻辑文件夹名字
     */
    @JsonProperty("layerName")
    public String layerName;

    @JsonProperty("leftDecor")
    public ImageDecor leftDecor;

    @JsonProperty("topDecor")
    public ImageDecor topDecor;

    @JsonProperty("bottomDecor")
    public ImageDecor bottomDecor;

    @JsonProperty("fullScreenDecor")
    public ImageDecor fullScreenDecor;

    @JsonProperty("fonts")
    public List<String> fonts;

    /**
     * 此效果是否适用于视频中的内容
     */
    @JsonProperty("beAffected")
    public boolean beAffected;

    @JsonProperty("layerShader")
    public LayerShaderBean layerShader;

    @JsonIgnore
    public boolean haveViewName() {
        // A name made only of whitespace counts as absent.
        return layerName != null && layerName.trim().length() > 0;
    }

    /**
     * Fits the decor to reqWidth and takes height as width divided by the size ratio, so 1080 /
     * 4.0 gives 270; reqHeight only has to be positive. Truncation can give height 0, which
     * returns null, as a missing decor or a non-positive size does.
     */
    @JsonIgnore
    public Bitmap getTopDecor(int reqWidth, int reqHeight) {
        if (topDecor != null && reqWidth > 0 && reqHeight > 0) {
            int width = reqWidth;
            int height = (int) (reqWidth / topDecor.getSizeRatio());
            if (width > 0 && height > 0) {
                File imageFile = new File(EffectConfigUtil.materialsDir, topDecor.imageName);
                return EncryptShaderUtil.instance.getImageFromFullPath(imageFile.getPath(), width, height);
            }
        }
        return null;
    }

    /**
     * Uses the same sizing as the top decor: width is fixed and height comes from the ratio.
     */
    @JsonIgnore
    public Bitmap getBottomDecor(int reqWidth, int reqHeight) {
        if (bottomDecor != null && reqWidth > 0 && reqHeight > 0) {
            int width = reqWidth;
            int height = (int) (reqWidth / bottomDecor.getSizeRatio());
            if (width > 0 && height > 0) {
                File imageFile = new File(EffectConfigUtil.materialsDir, bottomDecor.imageName);
                return EncryptShaderUtil.instance.getImageFromFullPath(imageFile.getPath(), width, height);
            }
        }
        return null;
    }

    @JsonIgnore
    public Bitmap getFullScreenDecor(int reqWidth, int reqHeight) {
        // Also fits the width and uses reqHeight only for its sign, so the image may be taller or
        // shorter than the requested area.
        if (fullScreenDecor != null && reqWidth > 0 && reqHeight > 0) {
            int width = reqWidth;
            int height = (int) (reqWidth / fullScreenDecor.getSizeRatio());
            if (width > 0 && height > 0) {
                File imageFile = new File(EffectConfigUtil.materialsDir, fullScreenDecor.imageName);
                return EncryptShaderUtil.instance.getImageFromFullPath(imageFile.getPath(), width, height);
            }
        }
        return null;
    }

    /**
     * Works the reverse way from the other decors: height is fixed to reqHeight and width is
     * height times the ratio, so 1920 * 0.25 gives 480.
     */
    @JsonIgnore
    public Bitmap getLeftDecor(int reqWidth, int reqHeight) {
        if (leftDecor != null && reqWidth > 0 && reqHeight > 0) {
            int width = (int) (reqHeight * leftDecor.getSizeRatio());
            int height = reqHeight;
            if (width > 0 && height > 0) {
                File imageFile = new File(EffectConfigUtil.materialsDir, leftDecor.imageName);
                return EncryptShaderUtil.instance.getImageFromFullPath(imageFile.getPath(), width, height);
            }
        }
        return null;
    }

    @Override
    @JsonIgnore
    public List<BlendImage> getEffectBlendImages() {
        return super.getEffectBlendImages(EffectConfigUtil.materialsDir);
    }

    @Override
    @JsonIgnore
    public List<BlendImage> getLutBlendImages() {
        return super.getLutBlendImages(EffectConfigUtil.materialsDir);
    }

    @Override
    @JsonIgnore
    public boolean canAdjust() {
        // Only blend images make this effect adjustable; there is no canAdjust flag here.
        return this.blendImages != null && this.blendImages.size() > 0;
    }

    @JsonIgnore
    public String getFirstFontPath() {
        // Only the first font is used; a null or empty list gives an empty string.
        if (this.fonts != null && this.fonts.size() != 0) {
            File fontFile = EffectConfigUtil.getFontFile(this.fonts.get(0));
            return fontFile.getPath();
        }
        return "";
    }
}

/*
 * Configures an animated frame-sequence sticker effect that Jackson reads from JSON. The config
 * covers the frame source directory and numbering, playback duration, opacity, and a pixel layout
 * given against a reference container. generateFxSticker turns it into an FxStickerConfig: it
 * lists and sorts the frame files on disk, converts the pixel sizes and margins into fractions of
 * the container, and converts completeFrameNum into a 0-based index. Every layout value defaults
 * to -1, and the margin helpers pass -1 through unchanged.
 */
package com.prilaren.xefx.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.prilaren.xefx.util.cache.EffectConfigUtil;
import com.prilaren.xefx.view.fxsticker.FxStickerConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StickerEffect extends BaseEffect {

    @JsonProperty("srcDir")
    public String srcDir;

    @JsonProperty("startNum")
    public int startNum;

    @JsonProperty("endNum")
    public int endNum;

    @JsonProperty("imagesPrefix")
    public String imagesPrefix;

    @JsonProperty("duration")
    public float duration;

    @JsonProperty("completeFrameNum")
    public int completeFrameNum;    //在本帧显示完整贴纸

    @JsonProperty("fullScreen")
    public boolean fullScreen;

    @JsonProperty("opacity")
    public float opacity = 1.0f;

    /**
     * -1 means the JSON gave no value; the ratio getters below divide by these without checking.
     */
    @JsonProperty("containerWidth")
    public int containerWidth = -1;

    @JsonProperty("containerHeight")
    public int containerHeight = -1;

    @JsonProperty("width")
    public int width = -1;

    @JsonProperty("height")
    public int height = -1;

    @JsonProperty("marginLeft")
    public int marginLeft = -1;

    @JsonProperty("marginTop")
    public int marginTop = -1;

    @JsonProperty("marginRight")
    public int marginRight = -1;

    @JsonProperty("marginBottom")
    public int marginBottom = -1;

    @Override
    @JsonIgnore
    public boolean hasCanAdjustTexture() {
        return false;
    }

    @JsonIgnore
    public List<String> getStickerFrames() {
        // srcDir is resolved relative to EffectConfigUtil.materialsDir; a missing directory or an
        // empty one yields null, not an empty list.
        File dir = new File(EffectConfigUtil.materialsDir, srcDir);
        if (!dir.exists())
            return null;
        File[] files = dir.listFiles();
        if (files == null || files.length == 0) {
            return null;
        }
        List<String> frameList = new ArrayList<>(files.length);
        for (File file : files) {
            // Names with no digits fail to parse and are left out, as are names whose digits
            // overflow an int.
            if (extractNumber(file.getName()) < 0) {
                continue;
            }
            frameList.add(file.getPath());
        }
        // Frames sort by numeric value rather than by string, so frame2 comes before frame10.
        Collections.sort(frameList, (filePath1, filePath2) -> extractNumber(filePath1) - extractNumber(filePath2));
        return frameList;
    }

    @JsonIgnore
    private static int extractNumber(String filePath) {
        int num = -1;
        String name = filePath;
        try {
            // Every non-digit is stripped and the remaining digits are read as one number, e.g.
            // "frame_012.png" gives 12; on failure the -1 default is returned.
            num = Integer.parseInt(name.replaceAll("[^\\d]", ""));
        } catch (Exception ignore) {
        }
        return num;
    }

    @JsonIgnore
    public List<String> getStickerFrameNames() {
        List<String> frameList = new ArrayList<>();
        // The range is inclusive, e.g. prefix "s_", 1 to 3 gives s_1.png, s_2.png, s_3.png; if
        // endNum < startNum the list is empty.
        for (int i = startNum; i <= endNum; i++) {
            frameList.add(imagesPrefix + i + ".png");
        }
        return frameList;
    }

    @Override
    @JsonIgnore
    public List<BlendImage> getLutBlendImages() {
        return super.getLutBlendImages(EffectConfigUtil.materialsDir);
    }

    // 从哪一帧开始显示完整的贴纸
    @JsonIgnore
    public int getCompleteFrameIndex() {
        // Converts the frame number into a 0-based index, e.g. completeFrameNum 15 with startNum
        // 10 gives 5.
        return completeFrameNum - startNum;
    }

    @JsonIgnore
    public float getRatioContainer() {
        // Width over height; with both left at -1 this yields 1.0.
        return containerWidth * 1.0f / containerHeight;
    }

    @JsonIgnore
    public float getRatioSticker() {
        return width * 1.0f / height;
    }

    // 占 container 比例
    @JsonIgnore
    public float getStickerRatioWidth() {
        return width * 1.0f / containerWidth;
    }

    @JsonIgnore
    public float getStickerRatioHeight() {
        return height * 1.0f / containerHeight;
    }

    @JsonIgnore
    public float getStickerRatioLeft() {
        // -1 is kept as a "not set" marker; any other margin becomes a fraction of the container
        // width.
        return marginLeft == -1 ?  -1 : marginLeft * 1.0f / containerWidth;
    }

    @JsonIgnore
    public float getStickerRatioTop() {
        return marginTop == -1 ?  -1 : marginTop * 1.0f / containerHeight;
    }

    @JsonIgnore
    public float getStickerRatioRight() {
        return marginRight == -1 ?  -1 : marginRight * 1.0f / containerWidth;
    }

    @JsonIgnore
    public float getStickerRatioBottom() {
        return marginBottom == -1 ?  -1 : marginBottom * 1.0f / containerHeight;
    }

    @JsonIgnore
    public FxStickerConfig generateFxSticker(int index) {
        // Reads the frame directory from disk on each call, and fx.frames may be null.
        FxStickerConfig fx = new FxStickerConfig();
        fx.index = index;
        fx.duration = duration;
        fx.frames = getStickerFrames();
        fx.completeFrameIndex = getCompleteFrameIndex();
        fx.ratioContainer = getRatioContainer();
        fx.ratioSticker = getRatioSticker();

        fx.ratioWidth = getStickerRatioWidth();
        fx.ratioHeight = getStickerRatioHeight();
        fx.ratioLeft = getStickerRatioLeft();
        fx.ratioTop = getStickerRatioTop();
        fx.ratioRight = getStickerRatioRight();
        fx.ratioBottom = getStickerRatioBottom();

        fx.opacity = opacity;
        fx.fullScreen = fullScreen;
        return fx;
    }
}

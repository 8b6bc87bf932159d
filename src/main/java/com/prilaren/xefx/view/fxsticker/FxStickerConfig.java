package com.prilaren.xefx.view.fxsticker;

import java.util.List;

/**
 * What an FxStickerView plays: frame files shown in order over duration seconds, in a loop.
 * StickerPanel fills it for a pack sticker, StickerEffect.generateFxSticker for an effect's
 * sticker layer (placement given as ratios of the container).
 */
public class FxStickerConfig {
    // owner id in BitmapCache, also the key of the sticker's timeline bar
    public int stickerId;
    public int index;
    // seconds for one pass through frames
    public float duration;
    // frame image paths, in play order
    public List<String> frames;
    // passed to EncryptShaderUtil when a frame is decoded: 1 full size, 2 half size
    public int decodeFlag = 1;
    // width / height of a frame
    public float aspectRatio;

    public int completeFrameIndex;
    public float ratioContainer;
    public float ratioSticker;
    public float ratioWidth;
    public float ratioHeight;
    public float ratioLeft;
    public float ratioTop;
    public float ratioRight;
    public float ratioBottom;
    public float opacity;
    public boolean fullScreen;
}

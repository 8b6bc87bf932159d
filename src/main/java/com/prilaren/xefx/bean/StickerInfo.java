/*
 * Holds a sticker's on-screen transform together with its original timeline bar and an editable
 * copy of that bar.
 */
package com.prilaren.xefx.bean;

public class StickerInfo {

    public float rotation;
    public float x, y;
    public int width, height;
    public StickerBar originalStickerBar;
    public StickerBar copyStickerBar;

    public boolean hasStickerBar() {
        return originalStickerBar != null && copyStickerBar != null;
    }

    public StickerBar getOriginalStickerBar() {
        // Writes the copy's timing back into the original before returning it, so calling this
        // commits edits; both bars must be non-null.
        originalStickerBar.copyValue(copyStickerBar);
        return originalStickerBar;
    }
}

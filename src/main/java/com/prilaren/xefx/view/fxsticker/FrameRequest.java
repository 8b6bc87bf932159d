/*
 * Carries one sticker's frame list, the index the cache window centres on, and the flag passed to
 * the image decoder. copy lets BitmapCache overwrite a queued request in place.
 */
package com.prilaren.xefx.view.fxsticker;

import java.util.List;

public class FrameRequest {
    public int stickerId;
    public List<String> frames;
    public int frameIndex;
    public boolean active = true;
    public int decodeFlag = 1;

    public FrameRequest() {
    }

    public FrameRequest(int stickerId, List<String> frames, int frameIndex) {
        this.stickerId = stickerId;
        this.frames = frames;
        this.frameIndex = frameIndex;
    }

    public void copy(FrameRequest frame) {
        this.stickerId = frame.stickerId;
        this.frames = frame.frames;
        this.frameIndex = frame.frameIndex;
        this.active = frame.active;
        this.decodeFlag = frame.decodeFlag;
    }
}

/*
 * Carries one StickerBar in a public field, set by the constructor, for subscribers to read.
 */
package com.prilaren.xefx.event;

import com.prilaren.xefx.bean.StickerBar;

public class RemoveStickerBarEvent {

    public StickerBar stickerBar;

    public RemoveStickerBarEvent(StickerBar stickerBar) {
        this.stickerBar = stickerBar;
    }

}

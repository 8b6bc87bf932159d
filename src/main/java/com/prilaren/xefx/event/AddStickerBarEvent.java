/*
 * Carries a single StickerBar in a public field for event subscribers to read.
 */
package com.prilaren.xefx.event;

import com.prilaren.xefx.bean.StickerBar;

public class AddStickerBarEvent {

    public StickerBar stickerBar;

    public AddStickerBarEvent(StickerBar stickerBar) {
        this.stickerBar = stickerBar;
    }

}

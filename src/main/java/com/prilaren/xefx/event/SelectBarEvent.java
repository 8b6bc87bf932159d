/*
 * Carries either a StickerBar or a TextBar; each constructor sets one of the two fields and leaves
 * the other null.
 */
package com.prilaren.xefx.event;

import com.prilaren.xefx.bean.StickerBar;
import com.prilaren.xefx.bean.TextBar;

public class SelectBarEvent {

    public StickerBar stickerBar;
    public TextBar textBar;

    public SelectBarEvent(StickerBar stickerBar) {
        this.stickerBar = stickerBar;
    }

    public SelectBarEvent(TextBar textBar) {
        this.textBar = textBar;
    }

}

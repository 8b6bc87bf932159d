/*
 * Carries a selected flag and, depending on the constructor chosen, a StickerBar or a TextBar;
 * each constructor sets at most one bar field and leaves the other null.
 */
package com.prilaren.xefx.event;

import com.prilaren.xefx.bean.StickerBar;
import com.prilaren.xefx.bean.TextBar;

public class SelectStickerEvent {

    public boolean selected;
    public StickerBar stickerBar;
    public TextBar textBar;

    /**
     * Leaves both bar fields null, so subscribers get only the flag.
     */
    public SelectStickerEvent(boolean selected) {
        this.selected = selected;
    }

    public SelectStickerEvent(boolean selected, StickerBar stickerBar) {
        this.selected = selected;
        this.stickerBar = stickerBar;
    }

    public SelectStickerEvent(boolean selected, TextBar textBar) {
        this.selected = selected;
        this.textBar = textBar;
    }

}

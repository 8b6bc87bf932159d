package com.prilaren.textedit.text.data;

import java.io.Serializable;

/**
 * An element of an animation page (text, shape, sequence frame or picture). Elements without
 * colour ignore the colour setters.
 */
public abstract class HTBaseElementItem implements Serializable {
    public int page;
    public int index;

    public abstract int getElementType();

    public void setColor(int color) {
    }

    public int getColor() {
        return 0;
    }

    public void setColors(int[] colors) {
    }

    public int[] getColors() {
        return null;
    }

    public void setColorTextureId(int textureId) {
    }

    public int getColorTextureId() {
        return 0;
    }

    public int getColorType() {
        return 0;
    }
}

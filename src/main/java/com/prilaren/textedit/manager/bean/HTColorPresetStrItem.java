package com.prilaren.textedit.manager.bean;

import android.graphics.Color;

import java.io.Serializable;

/**
 * One colour of a colour preset, given as a colour string ("#RRGGBB" or "#AARRGGBB").
 */
public class HTColorPresetStrItem implements Serializable {
    public String color;

    public int getColor() {
        return Color.parseColor(color);
    }
}

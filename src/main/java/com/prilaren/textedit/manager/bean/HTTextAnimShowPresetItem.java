package com.prilaren.textedit.manager.bean;

import java.io.Serializable;

/**
 * Colour preset of an animation's preview (JSON "preset").
 */
public class HTTextAnimShowPresetItem implements Serializable {
    public int id;
    public String colors;
}

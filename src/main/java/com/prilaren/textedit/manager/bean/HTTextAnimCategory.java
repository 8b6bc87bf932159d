package com.prilaren.textedit.manager.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A tab of the animation list; type 1 holds presets.
 */
public class HTTextAnimCategory implements Serializable {
    public String title;
    public int type;
    public List<HTTextAnimGroup> items;
}

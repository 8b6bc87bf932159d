package com.prilaren.textedit.record;

import com.alibaba.fastjson.annotation.JSONField;
import com.prilaren.textedit.manager.bean.HTTextAnimItem;

import java.io.Serializable;

/**
 * A saved text style: the animation with its user values, and the files it is kept in.
 */
public class RecordItem implements Serializable {
    public HTTextAnimItem animItem;
    public boolean favorite;
    @JSONField(serialize = false)
    public boolean selected;
    public String recordFileName;
    public String bitmapFileName;
}

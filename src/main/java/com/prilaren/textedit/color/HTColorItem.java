package com.prilaren.textedit.color;

/**
 * A colour of textedit/config/hype_text_color.json.
 */
public class HTColorItem {
    public int pro;
    public int color;
}

/*
 * Holds one texture entry's id and its thumbnail and source strings, all serialisable.
 */
package com.prilaren.textedit.color;

import java.io.Serializable;

/**
 * A texture of textedit/config/hype_text_texture_config.json.
 */
public class HTTextureItem implements Serializable {
    public int id;
    public String thumbnail;
    public String source;
}

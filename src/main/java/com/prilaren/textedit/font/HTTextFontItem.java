package com.prilaren.textedit.font;

import com.alibaba.fastjson.annotation.JSONField;
import com.prilaren.xefx.util.download.DownloadState;

import java.io.Serializable;

/**
 * A font of textedit/config/hype_text_font.json.
 */
public class HTTextFontItem implements Serializable {
    public int id;
    public String name;
    public String file;
    public long byteCount;
    public String category;
    public int pro;
    /** Order of a Chinese font in Chinese locales; 0 for other fonts. */
    public int chinese;

    @JSONField(serialize = false)
    public boolean isSelect;
    @JSONField(serialize = false)
    public DownloadState downloadState;

    public int chineseFontFlag() {
        return chinese;
    }

    /** The name as used in thumbnail file names. */
    public String getFitName() {
        return name == null ? "" : name.replaceAll("[^A-Za-z0-9]", "_");
    }
}

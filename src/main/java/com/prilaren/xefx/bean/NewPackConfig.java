/*
 * Describes one new pack: its name, its display names for each locale, a preview video with its
 * ratio, and the names of the packs it holds. Jackson maps the plain fields, and JsonIgnore keeps
 * the helper methods out of serialization.
 */
package com.prilaren.xefx.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;
import java.util.Locale;

public class NewPackConfig {

    public String packName;

    public boolean displayed;
    public String displayPackName;
    public String displayPackNameCn;
    public String displayPackNameTc;
    public String displayPackNameJp;

    public String displayVideo;//显示的视频名
    public float videoRatio;

    //包里内容
    public List<String> packs;


    @JsonIgnore
    public boolean hasPacks() {
        return packs != null && packs.size() > 0;
    }

    @JsonIgnore
    public String getDisplayPackNameByLanguage() {
        String language = Locale.getDefault().getLanguage();
        if (Locale.CHINA.getLanguage().equals(language)) {
            if (Locale.getDefault().getCountry().equals("CN")) {
                return displayPackNameCn;
            }
            return displayPackNameTc;
        } else if (Locale.JAPAN.getLanguage().equals(language)) {
            return displayPackNameJp;
        }
        return displayPackName;
    }

}

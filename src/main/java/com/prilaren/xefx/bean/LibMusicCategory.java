/*
 * Holds one library music category with names for several languages and its list of LibMusic
 * entries, filled by Jackson; getCategoryByLanguage picks the name that fits the device locale.
 */
package com.prilaren.xefx.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Locale;

public class LibMusicCategory {

    @JsonProperty("category")
    public String category;
    @JsonProperty("category_zh")
    public String categoryZh;
    @JsonProperty("category_tc")
    public String categoryTc;
    @JsonProperty("category_jp")
    public String categoryJp;
    @JsonProperty("list")
    public List<LibMusic> musics;

    @JsonIgnore
    public String getCategoryByLanguage() {
        // Chinese with country CN gets categoryZh, Chinese with any other country gets categoryTc,
        // Japanese gets categoryJp, and every other language gets category. A missing localized
        // name returns null, not the default name.
        String language = Locale.getDefault().getLanguage();
        if (Locale.CHINA.getLanguage().equals(language)) {
            if (Locale.getDefault().getCountry().equals("CN")) {
                return categoryZh;
            }
            return categoryTc;
        } else if (Locale.JAPAN.getLanguage().equals(language)) {
            return categoryJp;
        }
        return category;
    }
}

/*
 * Describes a text color option loaded from JSON, with its parsed color int cached on first use.
 * The factory returns a free white default with id 0.
 */
package com.prilaren.xefx.bean;

import android.graphics.Color;

import com.fasterxml.jackson.annotation.JsonProperty;

public class TextColorBean {

    @JsonProperty("id")
    public int id;

    @JsonProperty("colorStr")
    public String colorStr;

    @JsonProperty("free")
    public boolean free;

    /**
     * Cache for the parsed colorStr; not mapped from JSON.
     */
    private Integer color;

    public static TextColorBean createTextColorBean() {
        TextColorBean textColorBean = new TextColorBean();
        textColorBean.free = true;
        textColorBean.id = 0;
        textColorBean.colorStr = "#ffffff";
        return textColorBean;
    }

    public Integer getColor() {
        if(color == null) {
            // Parsed once; later changes to colorStr are not seen, and a string Color.parseColor
            // rejects throws.
            color = Color.parseColor(colorStr);
        }
        return color;
    }

    /**
     * A value set here wins over colorStr until the next set; setting null makes the next getColor
     * parse colorStr again.
     */
    public void setColor(Integer color) {
        this.color = color;
    }
}

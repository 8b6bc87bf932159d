/*
 * Lists the toolbox tools, each paired with its string key; ToolboxBean parcels the ordinal, so
 * constant order matters.
 */
package com.prilaren.xefx.bean;

public enum ToolType {
    STICKER("stickers"),
    SKY("sky"),
    MUSIC("music"),
    EFFECT("layout"),
    CAMERA_FX("camerafx"),
    ANIM_TEXT("text"),
    DISPERSION("dispersion"),
    WATER_FLOW("water"),
    FILTER("filter"),
    MUSIC_PULSELY("MV");

    public String name;

    ToolType(String name) {
        this.name = name;
    }
}

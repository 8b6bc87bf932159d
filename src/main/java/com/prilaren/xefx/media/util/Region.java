package com.prilaren.xefx.media.util;

/** A rectangle as x, y, width, height (a surface area in pixels). */
public class Region {
    public int x;
    public int y;
    public int width;
    public int height;

    public Region(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}

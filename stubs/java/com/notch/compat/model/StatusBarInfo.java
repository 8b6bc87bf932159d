package com.notch.compat.model;

/**
 * Stand-in for the notch-compat library's result: whether the screen has a cutout and its height.
 */
public class StatusBarInfo {
    private final int cutoutHeight;

    public StatusBarInfo(int cutoutHeight) {
        this.cutoutHeight = cutoutHeight;
    }

    public boolean hasCutout() {
        return cutoutHeight > 0;
    }

    public int getCutoutHeight() {
        return cutoutHeight;
    }
}

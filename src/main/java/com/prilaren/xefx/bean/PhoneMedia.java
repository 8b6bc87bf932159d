/*
 * Holds one media item from the device with its raw size and rotation; getWidth and getHeight give
 * the size after rotation.
 */
package com.prilaren.xefx.bean;

public class PhoneMedia {

    public PhoneMediaType type;
    public String uri;
    public String title;
    public String displayName;
    public String album;
    public long duration;
    public String mimeType;
    public long size;
    public int rawWidth;
    public int rawHeight;
    public int rotation;

    public int getWidth() {
        // Swaps the sides unless rotation is a multiple of 180; for example, raw 1920x1080 at 90
        // or 270 degrees gives a width of 1080.
        return rotation % 180 == 0 ? rawWidth : rawHeight;
    }

    public int getHeight() {
        return rotation % 180 == 0 ? rawHeight : rawWidth;
    }
}

package com.prilaren.pluggingartifacts.loader;

import com.prilaren.xefx.bean.PhoneMediaType;

/**
 * One picked picture or video of the MV editor, with the edits made to it (start, rotation,
 * placement).
 */
public class ClipInfo {
    public PhoneMediaType type;
    public String mimeType;
    public String path;
    /**
     * Milliseconds.
     */
    public long duration;
    /**
     * Size as stored, before rotation; 0 until read.
     */
    public int sourceWidth;
    public int sourceHeight;
    public int rotation;
    /**
     * Microseconds into the source where the clip starts.
     */
    public long srcBeginTime;
    public int angle;
    public float[] vertexMatrix;

    /**
     * Rotations of 90 and 270 swap the sides: 1920x1080 at 90 gives width 1080.
     */
    public int getWidth() {
        return rotation % 180 == 0 ? sourceWidth : sourceHeight;
    }

    public int getHeight() {
        return rotation % 180 == 0 ? sourceHeight : sourceWidth;
    }
}

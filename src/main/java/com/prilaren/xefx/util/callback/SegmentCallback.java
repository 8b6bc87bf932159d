package com.prilaren.xefx.util.callback;

/** Called once a segmentation (or the resource it needs) is ready. */
public interface SegmentCallback {
    void onCallback();
}

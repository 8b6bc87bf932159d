package com.prilaren.xefx.media;

/** Kind of media being edited. Ordinals are parcelled: keep the order. */
public enum MediaType2 {
    VIDEO,
    IMAGE_VIDEO
}

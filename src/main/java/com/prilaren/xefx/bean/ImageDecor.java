/*
 * Holds the size and image name of a decoration read from JSON, and reports its width-to-height
 * ratio.
 */
package com.prilaren.xefx.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

public class ImageDecor {

    @JsonProperty("width")
    public int width;
    @JsonProperty("height")
    public int height;
    @JsonProperty("imageName")
    public String imageName;

    /**
     * A zero width or height gives 1 instead of an infinite or NaN ratio; width 1080 and height
     * 1920 give 0.5625.
     */
    @JsonIgnore
    public float getSizeRatio() {
        if (width == 0 || height == 0) {
            return 1;
        }
        return width * 1f / height;
    }
}

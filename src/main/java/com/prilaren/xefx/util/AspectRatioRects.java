package com.prilaren.xefx.util;

import android.graphics.Rect;

public class AspectRatioRects {

    /**
     * The largest rect of the given aspect ratio (width / height) centred in width x height. When
     * the ratios differ by less than epsilon, or the ratio is not usable, the whole area is returned.
     */
    public static Rect getCropRect(int width, int height, float aspectRatio, float epsilon) {
        if (width <= 0 || height <= 0 || !(aspectRatio > 0) || Float.isInfinite(aspectRatio)
                || Math.abs(width * 1f / height - aspectRatio) < epsilon) {
            return new Rect(0, 0, width, height);
        }
        int w = width;
        int h = Math.round(width / aspectRatio);
        if (h > height) {
            h = height;
            w = Math.round(height * aspectRatio);
        }
        int left = (width - w) / 2;
        int top = (height - h) / 2;
        return new Rect(left, top, left + w, top + h);
    }
}

/*
 * Fits a content aspect ratio inside a screen, centering it with bars on the two leftover sides.
 */
package com.prilaren.pluggingartifacts.util;

public class FitUtils {
    public static FitRect computeFitRect(float screenWidth, float screenHeight, float size) {
        float screenRatio = screenWidth / screenHeight;
        // size is width over height; a 1920x1080 screen (1.78) with size 1 gets width 1080 at x
        // 420, while 1080x1920 gets height 1080 at y 420.
        if (screenRatio > size) {
            float fitWidth = screenHeight * size;
            return new FitRect(screenWidth / 2f - fitWidth / 2f, 0, fitWidth, screenHeight);
        } else {
            float fitHeight = screenWidth / size;
            return new FitRect(0, screenHeight / 2f - fitHeight / 2f, screenWidth, fitHeight);
        }
    }

    public static class FitRect {
        public float x, y, width, height;

        public FitRect(float x, float y, float width, float height) {

            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }
    }

}

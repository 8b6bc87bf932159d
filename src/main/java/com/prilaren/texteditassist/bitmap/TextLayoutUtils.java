/*
 * Fits a rectangle of a given width-to-height ratio inside a box, as large as the box allows and
 * centred in it. fitSize does the work, and the two overloads only unpack a LayoutSize or ViewSize
 * into floats. The result keeps float offsets and sizes, and the *Int accessors round them for
 * pixel use.
 */
package com.prilaren.texteditassist.bitmap;

/**
 * Fits a rectangle of a given aspect ratio (width / height) inside a box.
 */
public class TextLayoutUtils {

    public static class ViewSize {
        public int width;
        public int height;

        public ViewSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public static class LayoutSize {
        public int width;
        public int height;

        public LayoutSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /** A rectangle placed in its box: left/top are its offsets from the box's corner. */
    public static class TextLayoutSize {
        public float left;
        public float top;
        public float width;
        public float height;

        public TextLayoutSize(float left, float top, float width, float height) {
            this.left = left;
            this.top = top;
            this.width = width;
            this.height = height;
        }

        /**
         * Math.round rounds halves up, so 2.5 gives 3 and -2.5 gives -2.
         */
        public int leftInt() {
            return Math.round(left);
        }

        public int topInt() {
            return Math.round(top);
        }

        public int widthInt() {
            return Math.round(width);
        }

        public int heightInt() {
            return Math.round(height);
        }
    }

    /** The largest rectangle of the ratio inside maxWidth x maxHeight, centred. */
    public static TextLayoutSize fitSize(float maxWidth, float maxHeight, float ratio) {
        // Tries full width first and clamps to full height when that is too tall. For a 1000x500
        // box at ratio 1, height 1000 exceeds 500, so the result is 500x500 at left 250, top 0. A
        // ratio of 0 makes height infinite, which clamps to width 0.
        float width = maxWidth;
        float height = maxWidth / ratio;
        if (height > maxHeight) {
            height = maxHeight;
            width = maxHeight * ratio;
        }
        return new TextLayoutSize((maxWidth - width) / 2f, (maxHeight - height) / 2f, width, height);
    }

    public static TextLayoutSize fitSize(LayoutSize size, float ratio) {
        return fitSize((float) size.width, (float) size.height, ratio);
    }

    public static TextLayoutSize layoutFor(ViewSize view, float ratio) {
        return fitSize((float) view.width, (float) view.height, ratio);
    }
}

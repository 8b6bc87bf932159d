/*
 * Static state shared process-wide; depth effect constructors read bitmapDepth.
 */
package com.ralretix.popphoto;

import android.graphics.Bitmap;

public class Globals {

    public static Bitmap bitmapDepth;

    public static boolean useDepthMap = true;
}

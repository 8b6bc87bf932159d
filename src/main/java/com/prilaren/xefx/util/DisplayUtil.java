package com.prilaren.xefx.util;

/**
 * The name FragmentEditActivity uses (it already imports another ScreenUtil); same as ScreenUtil.
 */
public class DisplayUtil {

    public static int dpToPx(float dp) {
        return ScreenUtil.dpToPx(dp);
    }
}

package com.prilaren.xefx.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.prilaren.utils.AppContext;

public class ScreenUtil {

    private static DisplayMetrics metrics() {
        Resources res = AppContext.context != null ? AppContext.context.getResources() : Resources.getSystem();
        return res.getDisplayMetrics();
    }

    /** Rounded, so dpToPx(10) is 30 on a 3x screen; negative values stay negative. */
    public static int dpToPx(float dp) {
        return Math.round(dp * metrics().density);
    }

    public static int spToPx(float sp) {
        return Math.round(sp * metrics().scaledDensity);
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }
}

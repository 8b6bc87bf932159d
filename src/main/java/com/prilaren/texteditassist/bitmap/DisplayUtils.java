package com.prilaren.texteditassist.bitmap;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.prilaren.utils.AppContext;

/**
 * Screen sizes and unit conversion for the text editor.
 */
public class DisplayUtils {

    private static DisplayMetrics metrics() {
        return AppContext.context.getResources().getDisplayMetrics();
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * metrics().density);
    }

    public static int dp2px(float dp) {
        return Math.round(dp * metrics().density);
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    private static int dimen(String name) {
        Resources res = AppContext.context.getResources();
        int id = res.getIdentifier(name, "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static int getStatusBarHeight() {
        return dimen("status_bar_height");
    }

    public static int getNavigationBarHeight() {
        return dimen("navigation_bar_height");
    }

    /** Height the navigation bar takes from the screen: 0 when the display shows none. */
    public static int getNavigationBarInset() {
        Resources res = AppContext.context.getResources();
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && res.getBoolean(id) ? getNavigationBarHeight() : 0;
    }
}

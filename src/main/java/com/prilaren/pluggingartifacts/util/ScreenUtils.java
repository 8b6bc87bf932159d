/*
 * Measures screen dimensions and system bar sizes, mostly through the application context held in
 * AppContext. Width is stored only after updateScreenSize runs with an activity; before that
 * getScreenWidth returns 0. Real display sizes are cached per orientation and the long-screen
 * check runs once, so both keep their first answer for the life of the process.
 * getNavigationBarHeight combines that real height with the activity's window height.
 */
package com.prilaren.pluggingartifacts.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.prilaren.utils.AppContext;

import java.lang.reflect.Method;

public class ScreenUtils {

    private static final Context appContext = AppContext.context;
    private static float screenWidth = 0;
    private static float screenHeight = 0;

    /**
     * Scales by display density and adds 0.5 without truncating, so 10 dp at density 2 returns
     * 20.5.
     */
    public static float dpToPx(final float dp) {
        return (dp * appContext.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Width comes from the activity's window metrics, while height is read from the real display
     * including the navigation bar: getRealMetrics from API 17, getRawHeight by reflection from
     * API 14, and plain window metrics if reflection fails. Below API 14 screenHeight keeps its
     * previous value.
     */
    public static void updateScreenSize(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        WindowManager manager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        //包括虚拟按键的屏幕高度
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            //新版本的api
            DisplayMetrics metrics = new DisplayMetrics();
            display.getRealMetrics(metrics);
            screenHeight = metrics.heightPixels;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            //反射的方法获取
            try {
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                screenHeight = (Integer) mGetRawH.invoke(display);
            } catch (Exception e) {
                DisplayMetrics dm1 = new DisplayMetrics();
                display.getMetrics(dm1);
                screenHeight = dm1.heightPixels;
            }
        }
    }

    /**
     * Height of the activity's window area: the screen less the navigation bar.
     */
    public static int getScreenHeight(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    public static int getStatusBarHeight() {
        // Looks up the platform dimen status_bar_height; returns 0 when the resource is absent.
        int id = appContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? appContext.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * What the navigation bar takes from the screen height; 0 when there is none.
     */
    public static int getNavigationBarHeight(Activity activity) {
        // Clamped at 0; a real height of 2340 and a window of 2210 give 130.
        return Math.max(0, getRealHeight(activity) - getScreenHeight(activity));
    }

    public static float getScreenWidth() {
        return screenWidth;
    }

    /**
     * Ordinary screens report the display metrics height, while long screens report the full real
     * height, navigation bar included.
     */
    public static float getScreenHeight() {
        if (!isLongScreen()) {
            return getDisplayMetricsHeight(appContext);
        } else {
            return getRealHeight(appContext);
        }
    }

    /**
     * Slot 0 holds the portrait size and slot 1 every other orientation; entries are filled lazily
     * and never cleared.
     */
    private static volatile Point[] cachedRealSizes = new Point[2];

    /**
     * 包含虚拟导航栏
     */
    public static int getRealHeight(Context context) {

        int api = Build.VERSION.SDK_INT;
        // Before API 17 getRealSize is unavailable, so the display metrics height is used.
        if (api < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return getDisplayMetricsHeight(context);
        }
        final int orientation;
        // A null context falls back to the application context for both orientation and window
        // manager.
        if (context != null) {
            orientation = context.getResources().getConfiguration().orientation;
        } else {
            orientation = AppContext.context.getResources().getConfiguration().orientation;
        }
        int index = 0;
        if (orientation != Configuration.ORIENTATION_PORTRAIT) {
            index = 1;
        }
        if (cachedRealSizes[index] == null) {
            WindowManager windowManager = null;
            if (context != null) {
                windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            } else {
                windowManager = (WindowManager) AppContext.context.getSystemService(Context.WINDOW_SERVICE);
            }
            if (windowManager == null) {
                // Without a window manager nothing is cached; with a null context this returns 0.
                return getDisplayMetricsHeight(context);
            }
            Display display = windowManager.getDefaultDisplay();
            Point metrics = new Point();
            display.getRealSize(metrics);
            cachedRealSizes[index] = metrics;
        }
        return cachedRealSizes[index].y;
    }

    public static int getDisplayMetricsHeight(Context context) {
        if (context != null) {
            return context.getResources().getDisplayMetrics().heightPixels;
        }
        return 0;
    }

    private static volatile boolean initialized = false;
    private static volatile boolean longScreen = false;

    /**
     * 是否长屏幕
     */
    public static boolean isLongScreen() {
        if (initialized) {
            return longScreen;
        }
        // Set before measuring, so any outcome, including the pre-Lollipop false, is final for
        // later calls.
        initialized = true;
        longScreen = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        WindowManager windowManager = (WindowManager) AppContext.context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            Display display = windowManager.getDefaultDisplay();
            Point size = new Point();
            display.getRealSize(size);
            float width;
            float height;
            // Orders the sides so the ratio is long over short regardless of rotation.
            if (size.x < size.y) {
                width = size.x;
                height = size.y;
            } else {
                width = size.y;
                height = size.x;
            }
            float scale = height / width;
            // 1080x2160 gives 2.0 and counts as long; 1080x1920 gives 1.78 and does not.
            if (scale >= 1.97f) {
                longScreen = true;
            }
        }
        return longScreen;
    }
}

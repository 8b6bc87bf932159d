package com.prilaren.xefx.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

public class DeviceUtil {

    private static final float GB = 1024f * 1024f * 1024f;
    private static final long MB = 1024L * 1024L;

    /** Total RAM in bytes as the system reports it (0 when unknown). */
    static long totalMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.totalMem;
    }

    /** Total RAM rounded to whole GB: a phone sold as 6 GB reports about 5.6 and gives 6. */
    public static int getMemoryGb(Context context) {
        return Math.round(totalMemory(context) / GB);
    }

    /** The app's heap limit in MB. */
    public static int getMemoryMb() {
        return (int) (Runtime.getRuntime().maxMemory() / MB);
    }

    /** Heap still free for the app in MB (limit minus what is in use). */
    public static int getAvailableMemoryMB() {
        Runtime rt = Runtime.getRuntime();
        return (int) ((rt.maxMemory() - (rt.totalMemory() - rt.freeMemory())) / MB);
    }

    /** Share of the app's heap still free, 0..1. */
    public static float getMemoryRatio(Context context) {
        Runtime rt = Runtime.getRuntime();
        return (rt.maxMemory() - (rt.totalMemory() - rt.freeMemory())) * 1f / rt.maxMemory();
    }

    /**
     * RAM in GB capped by the CPU tier of CpuTierUtil: a low tier counts at most 3, a medium one at
     * most 5. Callers compare against 4 (slower export) and 6 (animated covers).
     */
    public static int getDeviceLevel(Context context) {
        int level = getMemoryGb(context);
        int tier = CpuTierUtil.getTier();
        if (tier == CpuTierUtil.TIER_LOW) {
            level = Math.min(level, 3);
        } else if (tier == CpuTierUtil.TIER_MEDIUM) {
            level = Math.min(level, 5);
        }
        return level;
    }

    public static int getDeviceTier(Context context) {
        return getDeviceLevel(context);
    }

    /** 1 below 720 px short side, 2 from 720, 3 from 1080, 4 from 1440. */
    public static int getScreenLevel(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int shortSide = Math.min(dm.widthPixels, dm.heightPixels);
        if (shortSide >= 1440) return 4;
        if (shortSide >= 1080) return 3;
        if (shortSide >= 720) return 2;
        return 1;
    }

    /** Long side over short side of the display, e.g. about 2.1 for 2340x1080. */
    public static double getDeviceRatio(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int shortSide = Math.min(dm.widthPixels, dm.heightPixels);
        return shortSide <= 0 ? 0 : Math.max(dm.widthPixels, dm.heightPixels) * 1.0 / shortSide;
    }

    public static boolean isAndroidQ() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static boolean isAndroidQOrAbove() {
        return isAndroidQ();
    }

    public static boolean isInMultiWindow(Context context) {
        return context instanceof Activity && isActivityInMultiWindow((Activity) context);
    }

    public static boolean isActivityInMultiWindow(Activity activity) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && activity.isInMultiWindowMode();
    }

    /** Finishes every live activity; the process itself is left to the system. */
    public static void exitApp() {
        ActivityUtil.finishAll();
    }
}

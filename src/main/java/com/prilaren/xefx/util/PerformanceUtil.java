package com.prilaren.xefx.util;

import android.app.ActivityManager;
import android.content.Context;

import com.prilaren.utils.AppContext;

public class PerformanceUtil {

    /** The system's low-RAM flag, or under 3 GB of RAM. */
    public static boolean isLowEndDevice() {
        ActivityManager am = (ActivityManager) AppContext.context.getSystemService(Context.ACTIVITY_SERVICE);
        return am.isLowRamDevice() || DeviceUtil.getMemoryGb(AppContext.context) < 3;
    }

    /** Device level below 6 (see DeviceUtil.getDeviceLevel): decode images at half size. */
    public static boolean isMidLowDevice() {
        return DeviceUtil.getDeviceLevel(AppContext.context) < 6;
    }

    public static void trimMemoryIfLowEnd() {
        if (isLowEndDevice()) {
            MemoryUtils.getInstance().release();
        }
    }
}

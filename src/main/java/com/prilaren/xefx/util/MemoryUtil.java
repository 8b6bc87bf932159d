package com.prilaren.xefx.util;

import com.prilaren.utils.AppContext;

public class MemoryUtil {

    /** Total RAM in bytes. */
    public static long getTotalMemory() {
        return DeviceUtil.totalMemory(AppContext.context);
    }
}

package com.prilaren.pluggingartifacts.util;

import com.prilaren.xefx.util.ThreadUtil;

public class ThreadUtils {

    /**
     * Background: the callers block in these tasks (sleeps, exports, file writes).
     */
    public static void post(Runnable runnable) {
        ThreadUtil.execute(runnable);
    }

    public static void postDelayed(Runnable runnable, long delay) {
        ThreadUtil.postDelayed(runnable, delay);
    }

    public static void postNow(Runnable runnable) {
        // Goes through postDelayed with a 0 ms delay rather than through post.
        ThreadUtil.postDelayed(runnable, 0L);
    }
}

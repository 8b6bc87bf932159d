package com.prilaren.album.util;

import android.content.Context;

public class PxUtil {
    /**
     * Rounds to the nearest pixel, e.g. 2dp at density 2.75 gives 6.
     */
    public static int dp2px(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}

/*
 * Formats a microsecond duration as mm:ss text, prefixing hours only when nonzero.
 */
package com.prilaren.pluggingartifacts.util;

public class TimeUtils {
    /**
     * 时间格式化
     */
    public static String formatDuration(long duration) {
        //单位为秒
        long totalSeconds = duration / (1000000);
        // 3,725,000,000 gives 3725 s, shown as 1:02:05; 65,000,000 gives 01:05.
        int hours = (int) (totalSeconds / 3600);
        int minutes = (int) ((totalSeconds % 3600) / 60);
        int seconds = (int) (totalSeconds % 60);
        return (hours > 0 ? hours + ":" : "") + String.format("%02d:%02d", minutes, seconds);
    }
}

/*
 * Turns media lengths in milliseconds into clock strings for display.
 */
package com.prilaren.album.util;

public class TimeUtil {
    /**
     * Formats milliseconds as mm:ss plus tenths, e.g. 65432 gives "01:05.4".
     */
    public static String parseDuration(long durationMs) {
        long msPerMinute = 60 * 1000;
        String min = durationMs / msPerMinute + "";
        // Minutes are padded to two digits only below 10, so 100 minutes prints as "100:".
        min = (durationMs / msPerMinute < 10 ? "0" + min : min) + ":";

        // These are the milliseconds left after whole minutes. Seconds and tenths are cut off
        // rather than rounded, so 59999 gives "00:59.9".
        float rest = durationMs % msPerMinute;
        long seconds = (long) (rest / 1000f);
        String sec = (seconds < 10 ? "0" + seconds : seconds + "") + ".";

        long tenths = Math.round(rest % 1000f) / 100;
        if (tenths > 100) {
            tenths = (int) (tenths / 100f);
        } else if (tenths > 10) {
            tenths = (int) (tenths / 10f);
        }
        return min + sec + tenths;
    }

    /**
     * Rounds to whole seconds, e.g. 65400 gives "01:05".
     */
    public static String parseDurationMS(long durationMs) {
        // Rounds half up to whole seconds before splitting, so the carry reaches the minutes:
        // 59600 becomes 60000 and prints "01:00", not "00:60".
        durationMs = (durationMs + 500) / 1000 * 1000;
        long msPerMinute = 60 * 1000;
        String min = durationMs / msPerMinute + "";
        min = (durationMs / msPerMinute < 10 ? "0" + min : min) + ":";

        long sec = Math.round(durationMs % msPerMinute / 1000f);
        return min + ((sec < 10 ? "0" + sec : sec) + "");
    }
}

package com.prilaren.album.util;

public class TimeUtil {
    /**
     * Formats milliseconds as mm:ss plus tenths, e.g. 65432 gives "01:05.4".
     */
    public static String parseDuration(long lcc) {
        long lff = 60 * 1000;
        String min = lcc / lff + "";
        min = (lcc / lff < 10 ? "0" + min : min) + ":";

        float rest = lcc % lff;
        long secl = (long) (rest / 1000f);
        String sec = (secl < 10 ? "0" + secl : secl + "") + ".";

        long millsec = Math.round(rest % 1000f) / 100;
        if (millsec > 100) {
            millsec = (int) (millsec / 100f);
        } else if (millsec > 10) {
            millsec = (int) (millsec / 10f);
        }
        return min + sec + millsec;
    }

    /**
     * Rounds to whole seconds, e.g. 65400 gives "01:05".
     */
    public static String parseDurationMS(long lcc) {
        lcc = (lcc + 500) / 1000 * 1000;
        long lff = 60 * 1000;
        String min = lcc / lff + "";
        min = (lcc / lff < 10 ? "0" + min : min) + ":";

        long sec = Math.round(lcc % lff / 1000f);
        return min + ((sec < 10 ? "0" + sec : sec) + "");
    }
}

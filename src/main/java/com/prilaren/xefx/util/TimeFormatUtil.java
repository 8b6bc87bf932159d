package com.prilaren.xefx.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeFormatUtil {

    /** Milliseconds as "mm:ss", or "h:mm:ss" from one hour: 65000 gives "01:05". */
    public static String format(long ms) {
        long totalSeconds = Math.max(0, ms) / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        String mmss = String.format(Locale.US, "%02d:%02d", minutes, seconds);
        return hours > 0 ? hours + ":" + mmss : mmss;
    }

    public static String formatTime(long ms) {
        return format(ms);
    }

    /** A point in time (epoch ms) in the given pattern, e.g. "yyyy/MM/dd". */
    public static String formatTime(String pattern, long ms) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(ms));
    }
}

package com.prilaren.xefx.util;

import android.util.Size;

import com.prilaren.xefx.bean.CPUConfig;
import com.prilaren.xefx.util.cache.CpuLevelManager;

import java.util.List;

/**
 * CPU tier from config/cpu_level.json (highList / mediumList of chip names, matched against the
 * /proc/cpuinfo hardware name); with no entries the built-in lists of ChipDetector decide.
 * The tier sets the export size.
 */
public class CpuTierUtil {

    public static final int TIER_LOW = 0;
    public static final int TIER_MEDIUM = 1;
    public static final int TIER_HIGH = 2;

    private static volatile int tier = -1;

    public static void loadCpuConfig() {
        CPUConfig config = CpuLevelManager.getCpuConfig();
        String hardware = ChipDetector.readCpuHardware();
        boolean hasLists = config != null && (notEmpty(config.highList) || notEmpty(config.mediumList));
        if (hasLists) {
            tier = matches(hardware, config.highList) ? TIER_HIGH
                    : matches(hardware, config.mediumList) ? TIER_MEDIUM : TIER_LOW;
        } else {
            tier = ChipDetector.isHighEndChip(hardware) ? TIER_HIGH
                    : ChipDetector.isMidRangeChip(hardware) ? TIER_MEDIUM : TIER_LOW;
        }
    }

    /** Loads the config on first use. */
    public static int getTier() {
        if (tier < 0) {
            loadCpuConfig();
        }
        return tier;
    }

    /** Export size: the short side is capped at 1080 (high tier), 720 (medium) or 540 (low). */
    public static Size getOptimalSize(int width, int height) {
        int tier = getTier();
        return fitShortSide(width, height, tier == TIER_HIGH ? 1080 : tier == TIER_MEDIUM ? 720 : 540);
    }

    public static Size getSizeFor720p(int width, int height) {
        return fitShortSide(width, height, 720);
    }

    /** Never upscales; both sides are rounded to even numbers for the encoder. */
    private static Size fitShortSide(int width, int height, int maxShort) {
        float scale = Math.min(1f, maxShort * 1f / Math.max(1, Math.min(width, height)));
        int w = Math.round(width * scale / 2f) * 2;
        int h = Math.round(height * scale / 2f) * 2;
        return new Size(Math.max(2, w), Math.max(2, h));
    }

    private static boolean notEmpty(List<String> list) {
        return list != null && !list.isEmpty();
    }

    /** Case, blanks and underscores are ignored; the hardware name may contain the entry. */
    private static boolean matches(String hardware, List<String> list) {
        if (hardware == null || list == null) return false;
        String hw = normalise(hardware);
        for (String item : list) {
            if (item != null && !item.isEmpty() && hw.contains(normalise(item))) {
                return true;
            }
        }
        return false;
    }

    private static String normalise(String s) {
        return s.toLowerCase().replace(" ", "").replace("_", "");
    }
}

/*
 * Picks one rendering size tier for the device once, when the class loads, and exposes it through
 * useSize; the tier comes from the chip name ChipDetector reads and the total memory MemoryUtil
 * reports. Two static helpers then produce concrete export dimensions. getExportQualitySize maps a
 * quality number to a fixed pair of sizes. getExportSize fits a source size at a requested aspect
 * ratio inside a limit size, choosing which edge of the limit caps the result from the band the
 * ratio falls in.
 */
package com.prilaren.xefx.bean;

import com.prilaren.texteditassist.bitmap.TextLayoutUtils;
import com.prilaren.xefx.util.ChipDetector;
import com.prilaren.xefx.util.MemoryUtil;

public class DrawSize {
    /**
     * Assigned by the static block below, where every branch of the if-chain builds a tier, so it
     * holds a value once DrawSize is initialised.
     */
    public static DrawSize useSize;
    public String name;
    public float memoryGb;
    public int previewSize;
    public int maxSize;

    static {
        long totalMemory = MemoryUtil.getTotalMemory();
        // Dividing by 1024^3 treats the total as a byte count, and the float keeps fractions, so a
        // 5.5 GB reading is compared as 5.5 against the thresholds below.
        float totalMemoryGb = totalMemory * 1f / (1024 * 1024 * 1024);

        String cpuHardware = ChipDetector.readCpuHardware();

        // A high-end chip wins regardless of memory. Otherwise memory decides, except that a
        // mid-range chip lowers the bar for the second tier from over 6 GB to over 4 GB. With 5
        // GB, a mid-range chip gives previewSize 1920 and maxSize 2560, while a chip that is
        // neither high-end nor mid-range gives 1080 and 1920.
        if (ChipDetector.isHighEndChip(cpuHardware)) {
            useSize = new DrawSize("高端", totalMemoryGb, 1920, 3840);

        } else if (totalMemoryGb > 6 || (ChipDetector.isMidRangeChip(cpuHardware) && totalMemoryGb > 4)) {
            // 中高端
            useSize = new DrawSize("中高端", totalMemoryGb, 1920, 2560);

        } else if (totalMemoryGb > 3) {
            // 中端
            useSize = new DrawSize("中端", totalMemoryGb, 1080, 1920);

        } else if (totalMemoryGb > 2) {
            // 中低端
            useSize = new DrawSize("中低端", totalMemoryGb, 720, 1280);

        } else if (totalMemoryGb > 1) {
            // 低端
            useSize = new DrawSize("低端", totalMemoryGb, 720, 1280);

        } else {
            // 极低端设备
            useSize = new DrawSize("超低端", totalMemoryGb, 720, 852);
        }
    }

    public DrawSize(String name, float memoryGb, int previewSize, int maxSize) {
        this.name = name;
        this.memoryGb = memoryGb;
        this.previewSize = previewSize;
        this.maxSize = maxSize;
    }

    /**
     * Quality values not listed, including 0, fall back to the same pair as 720.
     */
    public static TextLayoutUtils.LayoutSize getExportQualitySize(int quality) {
        switch (quality) {
            case 3840:
                return new TextLayoutUtils.LayoutSize(2160, 3840);
            case 2160:
                return new TextLayoutUtils.LayoutSize(1440, 2560);
            case 1080:
                return new TextLayoutUtils.LayoutSize(1080, 1920);
            case 720:
                return new TextLayoutUtils.LayoutSize(720, 1280);
            case 480:
                return new TextLayoutUtils.LayoutSize(480, 852);
            case 360:
                return new TextLayoutUtils.LayoutSize(360, 640);
            default:
                return new TextLayoutUtils.LayoutSize(720, 1280);
        }
    }

    public static TextLayoutUtils.LayoutSize getExportSize(TextLayoutUtils.LayoutSize layoutSize,
                                                           TextLayoutUtils.LayoutSize originSize,
                                                           float exportSizeRatio) {
        // The band is chosen from the ratio of the size fitSize returns for originSize and
        // exportSizeRatio, not from exportSizeRatio directly.
        TextLayoutUtils.TextLayoutSize textLayoutSize1 = TextLayoutUtils.fitSize(originSize, exportSizeRatio);
        float ratio = textLayoutSize1.width / textLayoutSize1.height;

        float width, height;
        TextLayoutUtils.TextLayoutSize textLayoutSize2;

        // Four bands split at 9/16, 1 and 16/9, and in each one an edge of layoutSize caps the
        // result. If the origin is already smaller on the compared edge, fitSize is applied to the
        // origin at ratio instead. Example: layoutSize 1080x1920, ratio 0.5, origin height 3000
        // gives height 1920 and width 960.
        if (0 <= ratio && ratio < 9f / 16) {
            // 最长边 == height
            if (originSize.height < layoutSize.height) {
                // 取原尺寸(且使得宽比与目标尺寸的一致)
                textLayoutSize2 = TextLayoutUtils.fitSize(originSize, ratio);
                width = textLayoutSize2.width;
                height = textLayoutSize2.height;

            } else {
                // height取layoutSize.height
                height = layoutSize.height;
                width = ratio * height;
            }

        } else if (9f / 16 <= ratio && ratio < 1) {
            // 最长边 == height
            if (originSize.width < layoutSize.width) {
                // 取原尺寸(且使得高比与目标尺寸的一致)
                textLayoutSize2 = TextLayoutUtils.fitSize(originSize, ratio);
                width = textLayoutSize2.width;
                height = textLayoutSize2.height;

            } else {
                // width取layoutSize.width
                width = layoutSize.width;
                height = width / ratio;
            }

        } else if (1 <= ratio && ratio < 16f / 9) {
            // 最长边 == width
            if (originSize.height < layoutSize.width) {
                // 取原尺寸
                textLayoutSize2 = TextLayoutUtils.fitSize(originSize, ratio);
                width = textLayoutSize2.width;
                height = textLayoutSize2.height;

            } else {
                // height取layoutSize.width
                height = layoutSize.width;
                width = ratio * height;
            }

        } else {
            // 最长边 == width
            if (originSize.width < layoutSize.height) {
                // 取原尺寸
                textLayoutSize2 = TextLayoutUtils.fitSize(originSize, ratio);
                width = textLayoutSize2.width;
                height = textLayoutSize2.height;

            } else {
                // width取layoutSize.height
                width = layoutSize.height;
                // Reached for ratios of 16/9 and above, and also for a negative or NaN ratio,
                // since those fail every earlier test. Ratio 2 with layoutSize height 1920 gives
                // width 1920 and height 960.
                height = width / ratio;
            }
        }

        // The int casts drop fractions, so 1920 / 0.5625 = 3413.33 becomes 3413.
        return new TextLayoutUtils.LayoutSize((int) width, (int) height);
    }

}

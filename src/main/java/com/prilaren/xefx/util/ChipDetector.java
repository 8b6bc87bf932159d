/*
 * Sorts a chip name into a high-end or mid-range tier by comparing it against two fixed name
 * lists. Both the input and each list entry are lower-cased and stripped of spaces and underscores
 * before comparing. A match also counts when the input merely contains an entry, so longer names
 * that include one hit. readCpuHardware supplies a name from the last line of /proc/cpuinfo, or
 * from Build.HARDWARE when that line gives none. The two tier checks are independent: a caller
 * asks each one in turn, and a name on neither list is in neither tier.
 */
package com.prilaren.xefx.util;

import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ChipDetector {
    private static final List<String> highEndChips = new ArrayList<>(15);
    private static final List<String> midRangeChips = new ArrayList<>();

    static {
        // kirin
        highEndChips.add("HisiliconKirin990");
        highEndChips.add("HisiliconKirin980");
        highEndChips.add("HisiliconKirin970");
        highEndChips.add("HisiliconKirin820");
        highEndChips.add("HisiliconKirin810");
        highEndChips.add("kirin990");
        highEndChips.add("kirin980");
        highEndChips.add("kirin970");

        // qualcomm
        highEndChips.add("QualcommTechnologies,IncSM8250");
        highEndChips.add("QualcommTechnologies,IncSM8150_Plus");
        highEndChips.add("QualcommTechnologies,IncSM8150");
        highEndChips.add("QualcommTechnologies,IncSM8150P");
        highEndChips.add("QualcommTechnologies,IncSDM845");
        highEndChips.add("QualcommTechnologies,IncSDM730GAIE");
        highEndChips.add("QualcommTechnologies,IncSDM730");
        highEndChips.add("QualcommTechnologies,IncSDM765");
        highEndChips.add("QualcommTechnologies,IncSDM765GATE");
        highEndChips.add("QualcommTechnologies,IncMSM8998");

        // samsung
        highEndChips.add("SAMSUNGExynos9820");
        highEndChips.add("SAMSUNGExynos9810");
        highEndChips.add("SAMSUNGExynos8895");

        // mtk
        highEndChips.add("MT6885");
        highEndChips.add("MTK6785");

        // qualcomm
        midRangeChips.add("QualcommTechnologies,IncSDM636");
        midRangeChips.add("QualcommTechnologies,IncSDM660");
        midRangeChips.add("QualcommTechnologies,IncSDM665");
        midRangeChips.add("QualcommTechnologies,IncSDM670");
        midRangeChips.add("QualcommTechnologies,IncSDM675");
        midRangeChips.add("QualcommTechnologies,IncMSM8996");
        midRangeChips.add("QualcommTechnologies,IncMSM8996pro");
        midRangeChips.add("QualcommTechnologies,IncSM7125");
        midRangeChips.add("QualcommTechnologies,IncSM6150");
        midRangeChips.add("QualcommTechnologies,IncMSM8976SG");

        // kirin
        midRangeChips.add("HisiliconKirin710");
        midRangeChips.add("HisiliconKirin950");
        midRangeChips.add("HisiliconKirin955");
        midRangeChips.add("HisiliconKirin965");

        // samsung
        midRangeChips.add("samsungexynos8890");

        // mtk
        midRangeChips.add("MT6771");
        midRangeChips.add("MT6768");
        midRangeChips.add("MT6762");
        midRangeChips.add("MT6763");
    }

    public static boolean isHighEndChip(String chip) {
        return matchesChipList(chip, highEndChips);
    }

    public static boolean isMidRangeChip(String chip) {
        return matchesChipList(chip, midRangeChips);
    }

    /**
     * Empty or null input never matches. Entries are normalized again on every call, so list text
     * can keep its mixed case and underscores.
     */
    private static boolean matchesChipList(String chip, List<String> chips) {
        if (TextUtils.isEmpty(chip)) return false;
        // Only spaces and underscores are removed; commas and other punctuation stay. Example: "X
        // Y_Z" becomes "xyz", and an entry written with a comma only matches input that has the
        // same comma.
        chip = chip.toLowerCase();
        // trim inner blanks
        chip = chip.replaceAll(" ", "");
        chip = chip.replaceAll("_", "");
        boolean match = false;
        for (String item : chips) {
            item = item.toLowerCase();
            item = item.replaceAll(" ", "");
            item = item.replaceAll("_", "");

            // Containment makes an entry match longer names that include it: input "abc990x"
            // matches entry "abc990". The equals test is covered by contains.
            if (chip.equals(item) || chip.contains(item)) {
                match = true;
                break;
            }
        }
        return match;
    }

    /**
     * Keeps only the last line of the file and uses it only if it mentions "Hardware"; any other
     * content, or a read failure, falls back to Build.HARDWARE.
     */
    public static String readCpuHardware() {
        try (FileReader fr = new FileReader("/proc/cpuinfo");
             BufferedReader br = new BufferedReader(fr)) {
            String text = "";
            String line;
            while ((line = br.readLine()) != null) {
                text = line;
            }
            if (text.contains("Hardware")) {
                // The split uses the first colon followed by whitespace, and the limit of 2 keeps
                // any later colons in the value. Example: "Hardware\t: A B:C" gives "A B:C".
                String[] array = text.split(":\\s+", 2);
                return array[1];
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Build.HARDWARE;
    }
}

package com.text.sort.chars;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

/**
 * Stand-in for the char sort-key library, handing on to pinyin4j: the pinyin (no tone) of a
 * Chinese character, the character itself otherwise.
 */
public class CharSortKey {

    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
    }

    public static String of(char c) {
        try {
            String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            if (pinyin != null && pinyin.length > 0) {
                return pinyin[0];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return String.valueOf(c);
    }
}

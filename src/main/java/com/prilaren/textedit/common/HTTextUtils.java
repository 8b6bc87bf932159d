/*
 * Text helpers for the editor. wrapText breaks content into lines of at most a given length and
 * caps the number of lines, using wrapLine for each paragraph and isCjkChar to decide whether a
 * cut may fall inside a word. The other static methods convert style values on HTTextItem to and
 * from integer slider positions, mostly scaling by 100. Nested interfaces declare callbacks for
 * completion and for color changes at the start and end of a text animation.
 */
package com.prilaren.textedit.common;

import com.prilaren.textedit.manager.bean.HTTextAnimItem;
import com.prilaren.textedit.text.data.HTTextItem;

import java.util.ArrayList;
import java.util.List;

public class HTTextUtils {

    /**
     * Splits on newlines, wraps each paragraph, then joins the first maxLines lines with newlines
     * and no trailing one. Leading and repeated newlines are dropped, so blank lines are lost; for
     * example a, two newlines, b comes back as a and b separated by one newline.
     */
    public static String wrapText(String content, int wrapLength, int maxLines) {
        List<String> lines = new ArrayList<>();
        while (content.length() > 0) {
            int index = content.indexOf("\n");

            if (index == 0) {
                if (content.length() > 1) {
                    content = content.substring(1, content.length());
                } else {
                    content = "";
                }
                continue;
            }
            if (index > 0) {
                lines.addAll(wrapLine(content.substring(0, index), wrapLength));
                if (content.length() > index) {
                    // The newline stays at the front here and is removed by the index == 0 branch
                    // on the next pass.
                    content = content.substring(index);
                } else {
                    content = "";
                }
                continue;
            }

            lines.addAll(wrapLine(content, wrapLength));
            content = "";
        }

        StringBuilder sb = new StringBuilder();
        // A maxLines of 0 or less gives an empty string.
        for (int i = 0; i < Math.min(lines.size(), maxLines); i ++) {
            sb.append(lines.get(i));
            sb.append("\n");
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * Cuts at wrapLength, or at the last space before it when the next character isn't CJK, and
     * drops that space. For example, "hello world foo" with length 8 finds a space at 5 and gives
     * "hello", then "world", then "foo".
     */
    private static List<String> wrapLine(String content, int wrapLength) {
        List<String> lines = new ArrayList<>();
        while (content.length() > 0) {
            if (content.length() > wrapLength) {
                // 拆分，超出宽度换行
                String line = content.substring(0, wrapLength);
                // A CJK character can start a new line without a word break, so a hard cut is
                // used.
                if (isCjkChar(content.charAt(wrapLength))) {
                    lines.add(line);
                    content = content.substring(wrapLength);
                } else {
                    int pos = line.lastIndexOf(" ");
                    // With no space in the window, the line is one long word and is cut hard at
                    // wrapLength.
                    if (pos == -1) {
                        lines.add(line);
                        content = content.substring(wrapLength);
                    } else {
                        lines.add(content.substring(0, pos));
                        if (pos < content.length() - 1) {
                            content = content.substring(pos + 1);
                        } else {
                            content = "";
                        }
                    }
                }

            } else {
                // 不超出宽度
                lines.add(content);
                content = "";
            }
        }
        return lines;
    }

    /**
     * Covers U+4E00 to U+9FEF of the CJK Unified Ideographs block and U+F900 to U+FA2D of the CJK
     * Compatibility Ideographs. Kana, Hangul and other scripts return false.
     */
    public static boolean isCjkChar(final char c) {
        final boolean cjk1 = (c >= 0x4E00) && (c <= 0x9FEF);
        final boolean cjk2 = (c >= 0xF900) && (c <= 0xFA2D);
        return cjk1 || cjk2;
    }

    /**
     * The cast truncates, so 0.299 becomes 29 rather than 30.
     */
    public static int getOutlineWidthProgress(HTTextItem textItem) {
        return (int) (100 * textItem.outlineWidth);
    }

    public static float toOutlineWidth(int progress) {
        return progress / 100.0f;
    }

    public static int getShadowOpacityProgress(HTTextItem textItem) {
        return (int) (100 * textItem.shadowOpacity);
    }

    public static int getShadowBlurProgress(HTTextItem textItem) {
        return (int) (100 * textItem.shadowBlur);
    }

    public static int getShadowAngleValue(HTTextItem textItem) {
        return (int) textItem.shadowAngle;
    }

    public static int getShadowOffsetProgress(HTTextItem textItem) {
        return (int) (100 * textItem.shadowOffset);
    }

    public static float toShadowOpacity(int progress) {
        return progress / 100.0f;
    }

    public static float toShadowBlur(int progress) {
        return progress / 100.0f;
    }

    /**
     * The angle is passed through unscaled, unlike the other shadow values.
     */
    public static float toShadowAngle(int progress) {
        return progress;
    }

    public static float toShadowOffset(int progress) {
        return progress / 100.0f;
    }

    /**
     * Progress is shifted by 20 before scaling, so 0 gives -0.2, 20 gives 0 and 120 gives 1.0.
     */
    public static float toShadowDistance(int progress) {
        return (progress - 20) / 100.0f;
    }

    public static float toShadowSpread(int progress) {
        return progress / 100.0f;
    }

    public interface HTTextMarker {

    }

    public interface HTTextCallback {
        void onFinish();
    }

    /**
     * Both callbacks carry the fill, clip, stroke and stroke clip colors.
     */
    public interface HTTextAnimListener {
        void onAnimStart(HTTextAnimItem animItem, int newColor, int newClipColor, int newStrokeColor, int newStrokeClipColor);

        void onAnimEnd(HTTextAnimItem animItem, int newColor, int newClipColor, int newStrokeColor, int newStrokeClipColor);

    }

}

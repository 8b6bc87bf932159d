/*
 * Holds one text layer's placement, size, rotation, alignment and text with its bar, animation,
 * color and font beans, plus copy fields that keep an earlier state for restoring.
 */
package com.prilaren.xefx.bean;

import android.os.Build;
import android.text.Layout;

public class TextInfo {
    public static final int ALIGN_LEFT = 0;
    public static final int ALIGN_MIDDLE = 1;
    public static final int ALIGN_RIGHT = 2;

    public float x;
    public float y;
    public int width;
    public int height;
    public float rotation;

    public int alignStyle = ALIGN_LEFT;// 这是编辑时所使用的对齐方式字段
    public String text = "";

    public TextAnimBean textAnimBean;      // anim frame

    public TextBar textBar;

    public TextColorBean textColorBean;

    public TextFontBean textFontBean;

    // copy for restore
    public String copyText;

    public TextBar copyTextBar;

    public TextAnimBean copyTextAnimBean;

    public TextColorBean copyTextColorBean;

    public TextFontBean copyTextFontBean;


    /**
     * When a saved copy exists, its values are written into textBar on every call, so later edits
     * to textBar are overwritten; textBar must be non-null then.
     */
    public TextBar getTextBar() {
        if (copyTextBar == null) {
            return textBar;
        } else {
            textBar.copyValue(copyTextBar);
        }
        return textBar;
    }



    public Layout.Alignment getAlignment() {
        // Below Android 9 (API 28) text is always centered whatever alignStyle says. From then on
        // left, middle and right map to NORMAL, CENTER and OPPOSITE, and unknown values to NORMAL.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return Layout.Alignment.ALIGN_CENTER;
        }
        if (alignStyle == ALIGN_LEFT) {
            return Layout.Alignment.ALIGN_NORMAL;
        } else if (alignStyle == ALIGN_MIDDLE) {
            return Layout.Alignment.ALIGN_CENTER;
        } else if (alignStyle == ALIGN_RIGHT) {
            return Layout.Alignment.ALIGN_OPPOSITE;
        } else {
            return Layout.Alignment.ALIGN_NORMAL;
        }
    }
}

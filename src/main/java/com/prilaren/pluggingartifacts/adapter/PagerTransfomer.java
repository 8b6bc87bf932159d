/*
 * Stacks ViewPager pages: the centered page sits at elevation 70, neighbours lose elevation in
 * proportion to their offset, and each page shrinks toward its inner edge, never below 90%.
 */
package com.prilaren.pluggingartifacts.adapter;

import android.os.Build;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class PagerTransfomer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        if (position > 0.0f && position <= 1.0f) {
            applyRightPage(page, position);
        } else if (position < 0.0f && position >= -1.0f) {
            applyLeftPage(page, position);
        } else if (position == 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            page.setTranslationZ(70.f);
        }
        // Right-side pages pivot on their left edge and the others on their right edge, so they
        // shrink toward the centre.
        page.setPivotX(position > 0.0f ? 0f : page.getWidth());
        page.setPivotY(page.getHeight() / 2);
        // Scale is 1 − |position| with a floor of 0.9: at 0.05 it is 0.95, and at 0.5 it is 0.9.
        page.setScaleY((float) (1.0f - Math.abs(position) < 0.9f ? 0.9f : 1.0f - Math.abs(position)));
        page.setScaleX((float) ((1.0f - Math.abs(position)) < 0.9f ? 0.9f : (1.0f - Math.abs(position))));
    }


    private void applyLeftPage(View page, float position) {
        // Position −0.5 gives 35; a page a full step to the left gives 0.
        page.setTranslationZ(70 + position * 70);
    }

    private void applyRightPage(View page, float position) {
        page.setTranslationZ(70 + position * -70);
    }
}

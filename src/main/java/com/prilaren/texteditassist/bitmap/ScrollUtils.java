package com.prilaren.texteditassist.bitmap;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Brings a list position into view.
 */
public class ScrollUtils {

    public static void scrollTo(RecyclerView recyclerView, int position, boolean smooth) {
        if (recyclerView == null || position < 0) {
            return;
        }
        if (smooth) {
            recyclerView.smoothScrollToPosition(position);
        } else {
            recyclerView.scrollToPosition(position);
        }
    }
}

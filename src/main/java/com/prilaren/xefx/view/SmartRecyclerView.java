package com.prilaren.xefx.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The album's SmartRecyclerView under the names the app's panels give its three scroll jobs:
 * centre an item by scrolling (scrollToMiddle), centre it by re-laying out (smoothScrollToMiddle),
 * or bring it to the start (scrollToLeft).
 */
public class SmartRecyclerView extends com.prilaren.album.view.SmartRecyclerView {

    public SmartRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void scrollToCenter(int position) {
        scrollToMiddle(position);
    }

    public void scrollToItem(int position) {
        scrollToMiddle(position);
    }

    public void smoothScrollToCenter(int position) {
        smoothScrollToMiddle(position);
    }

    public void smoothScrollToItem(int position) {
        smoothScrollToMiddle(position);
    }

    public void centerItem(int position) {
        smoothScrollToMiddle(position);
    }

    public void scrollToIndex(int position) {
        smoothScrollToMiddle(position);
    }

    public void scrollToStart(int position) {
        scrollToLeft(position);
    }

    public void smoothScrollToStart(int position) {
        scrollToLeft(position);
    }

    public void moveToPosition(int position) {
        scrollToLeft(position);
    }
}

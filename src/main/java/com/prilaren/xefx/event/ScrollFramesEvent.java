/*
 * Carries a reverse flag and a previewTimeUs value, both set by the single constructor.
 */
package com.prilaren.xefx.event;

public class ScrollFramesEvent {
    public boolean reverse;
    public long previewTimeUs;

    public ScrollFramesEvent(boolean reverse, long previewTimeUs) {
        this.reverse = reverse;
        this.previewTimeUs = previewTimeUs;
    }
}

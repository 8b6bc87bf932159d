package com.prilaren.xefx;

import com.ryzenrise.seffct.R;

/**
 * Styleable attribute sets looked up through this class instead of R directly. The attrs of
 * TasksCompletedView are declared in the order ProgressView reads them by index (fill colour,
 * radius, track colour, progress colour, arc radius, show text, background size, stroke width).
 */
public class ResourceIds {

    public static class Styleable {
        public static final int[] TasksCompletedView = R.styleable.TasksCompletedView;
    }
}

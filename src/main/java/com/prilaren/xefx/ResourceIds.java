package com.prilaren.xefx;

import com.ryzenrise.seffct.R;

/**
 * The app's resource ids under the names its views use.
 */
public final class ResourceIds {

    public static final class Styleable {
        public static final int[] TasksCompletedView = R.styleable.TasksCompletedView;
    }
}

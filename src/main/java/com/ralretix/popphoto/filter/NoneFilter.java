/*
 * Filter that only sets up BaseFilter with one shader name and a framebuffer, adding no drawing of
 * its own.
 */
package com.ralretix.popphoto.filter;

import android.content.Context;

public class NoneFilter extends BaseFilter {
    public NoneFilter(Context context, FilterContext filterContext) {
        init(context, "fragment_sharder");
        initFBO(filterContext, false);
    }
}

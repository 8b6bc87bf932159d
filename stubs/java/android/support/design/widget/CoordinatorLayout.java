package android.support.design.widget;

import android.content.Context;
import android.widget.FrameLayout;

// Stands in for the support design library class of this name, which SmartRefreshLayout 2.0.x (a
// pre-AndroidX build) looks for around its content; the app has no support-library layouts, so
// no view is ever one of these.
public class CoordinatorLayout extends FrameLayout {

    public CoordinatorLayout(Context context) {
        super(context);
    }
}

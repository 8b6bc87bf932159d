package android.support.design.widget;

import android.content.Context;
import android.widget.LinearLayout;

// Stands in for the support design library class of this name, which SmartRefreshLayout 2.0.x (a
// pre-AndroidX build) looks for around its content; the app has no support-library layouts, so
// no view is ever one of these.
public class AppBarLayout extends LinearLayout {

    public interface OnOffsetChangedListener {
        void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset);
    }

    public AppBarLayout(Context context) {
        super(context);
    }

    public void addOnOffsetChangedListener(OnOffsetChangedListener listener) {
    }

    public int getTotalScrollRange() {
        return 0;
    }
}

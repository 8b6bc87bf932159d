package android.support.v4.view;

import android.content.Context;

// Stands in for the support library class of this name, which SmartRefreshLayout 2.0.x (a pre-AndroidX
// build) tests views against; AndroidX views are not instances of it.
public class ViewPager extends androidx.viewpager.widget.ViewPager {

    public ViewPager(Context context) {
        super(context);
    }
}

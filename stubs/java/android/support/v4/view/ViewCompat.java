package android.support.v4.view;

import android.view.View;

// Stands in for the support library class of this name, which SmartRefreshLayout 2.0.x (a pre-AndroidX
// build) uses; it hands on to the AndroidX one.
public class ViewCompat {

    public static boolean isNestedScrollingEnabled(View view) {
        return androidx.core.view.ViewCompat.isNestedScrollingEnabled(view);
    }
}
